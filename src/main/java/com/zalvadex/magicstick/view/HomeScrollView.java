/*
 * A ScrollView that passes each scroll change to one optional listener and tells it when the top
 * or bottom is reached. The first child, captured after inflation, is the content whose height
 * marks the bottom.
 */
package com.zalvadex.magicstick.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class HomeScrollView extends ScrollView {

    public OnScrollChangeListener scrollListener;
    public View contentView;

    public HomeScrollView(Context context) {
        super(context);
    }

    public HomeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        if (getChildCount() > 0) {
            contentView = getChildAt(0);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrolled(this, l, t, oldl, oldt);
        }
        // onScrollStarted is called on every change, right after onScrolled, not only on the first
        // one.
        if (scrollListener != null) {
            scrollListener.onScrollStarted();
        }
        // Top means t is 0; bottom means the visible bottom reaches the content end, e.g. view
        // 800, content 2000, t 1200 gives 2000.
        if ((t == 0 || t + getHeight() >= contentView.getHeight()) && scrollListener != null) {
            scrollListener.onScrollEdgeReached();
        }
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        this.scrollListener = listener;
    }

    public interface OnScrollChangeListener {
        void onScrolled(HomeScrollView scrollView, int x, int y, int oldX, int oldY);
        void onScrollStarted();
        void onScrollEdgeReached();
    }
}
