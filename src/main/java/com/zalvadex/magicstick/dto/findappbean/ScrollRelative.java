package com.zalvadex.magicstick.dto.findappbean;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * The bar shown while the dial pad is hidden. A tap or an upward swipe on it ends with the finger
 * lifted, and that is reported once per gesture through ScrollListener.refreshPriorityUI, which
 * brings the dial pad back.
 */
public class ScrollRelative extends RelativeLayout {

    private ScrollListener scrollListener;

    public interface ScrollListener {
        void refreshPriorityUI();
    }

    public ScrollRelative(Context context) {
        super(context);
    }

    public ScrollRelative(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollRelative(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Taking the down event makes the rest of the gesture come here.
                return true;
            case MotionEvent.ACTION_UP:
                if (scrollListener != null) {
                    scrollListener.refreshPriorityUI();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
