package com.zalvadex.magicstick.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A row of item views that keeps scrolling sideways by itself, like the moving arrow lines of the
 * fake incoming-call screen. Items are added with addItemView; startScroll begins after the given
 * delay and moves scrollSpeed pixels every frame. The items should be alike: the row jumps back by
 * one item width whenever it has moved that far, so the motion looks endless.
 */
public class MarqueeView extends HorizontalScrollView implements Runnable {

    /** The items move from left to right. */
    public static final int LEFT_TO_RIGHT = 1;
    /** The items move from right to left. */
    public static final int RIGHT_TO_LEFT = 2;

    private static final int FRAME_DELAY = 30;

    private LinearLayout itemLayout;
    private int scrollSpeed = 5;
    private int scrollDirection = LEFT_TO_RIGHT;
    private boolean scrolling;

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        itemLayout = new LinearLayout(context);
        itemLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(itemLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void addItemView(View view) {
        itemLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Pixels moved per frame.
     */
    public void setScrollSpeed(int scrollSpeed) {
        this.scrollSpeed = scrollSpeed;
    }

    /**
     * LEFT_TO_RIGHT (1) or RIGHT_TO_LEFT (2).
     */
    public void setScrollDirection(int scrollDirection) {
        this.scrollDirection = scrollDirection;
    }

    /**
     * Starts scrolling after delay milliseconds.
     */
    public void startScroll(int delay) {
        removeCallbacks(this);
        scrolling = true;
        postDelayed(this, delay);
    }

    @Override
    public void run() {
        if (!scrolling) {
            return;
        }
        int itemWidth = itemLayout.getChildCount() > 0 ? itemLayout.getChildAt(0).getWidth() : 0;
        if (itemWidth > 0) {
            int x = getScrollX();
            if (scrollDirection == RIGHT_TO_LEFT) {
                // Content moves left while the scroll position grows.
                x += scrollSpeed;
                if (x >= itemWidth) {
                    x -= itemWidth;
                }
            } else {
                x -= scrollSpeed;
                if (x <= 0) {
                    x += itemWidth;
                }
            }
            scrollTo(x, 0);
        }
        postDelayed(this, FRAME_DELAY);
    }

    /**
     * The row is only decoration; touches pass through to the views below.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(this);
    }
}
