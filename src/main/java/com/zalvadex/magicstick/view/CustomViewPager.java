/*
 * A ViewPager whose finger swiping can be turned off at runtime through setPagingEnabled, and
 * whose one-argument page changes jump without scrolling.
 */
package com.zalvadex.magicstick.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可禁用滑动的ViewPager
 **/
public class CustomViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With paging off, super is skipped and false is returned, so swipes are neither
        // intercepted nor scroll pages, and children still get the touches.
        return this.pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public void setCurrentItem(int index) {
        super.setCurrentItem(index, false);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

}
