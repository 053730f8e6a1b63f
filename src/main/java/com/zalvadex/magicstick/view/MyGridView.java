package com.zalvadex.magicstick.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * GridView that measures all its rows, so it can sit at full height inside a scrolling parent,
 * and reports touches on its empty space (no cell under the finger) to a listener.
 */
public class MyGridView extends GridView {
    private OnTouchInvalidPositionListener listener;

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener != null && isEnabled()
                && pointToPosition((int) event.getX(), (int) event.getY()) == INVALID_POSITION) {
            // The grid still sees the event, so a press it started is cancelled cleanly; the
            // listener's answer decides whether the touch counts as handled.
            super.onTouchEvent(event);
            return listener.onTouchInvalidPosition(event.getActionMasked());
        }
        return super.onTouchEvent(event);
    }

    public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener listener) {
        this.listener = listener;
    }

    public interface OnTouchInvalidPositionListener {
        /**
         * @param motionEvent the action of the touch event
         * @return whether the touch is handled
         */
        boolean onTouchInvalidPosition(int motionEvent);
    }
}
