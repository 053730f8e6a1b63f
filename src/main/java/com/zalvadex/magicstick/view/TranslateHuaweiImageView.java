/*
 * Press-and-drag handle: touching it enlarges the view to 90dp and vibrates, each move reports the
 * horizontal step to a CenterListener, and release or cancel shrinks it back to 74dp. The view
 * itself is never moved; the listener gets the step on every move and, on release, the bounds
 * captured after the first layout. Its layout params are cast to RelativeLayout.LayoutParams, so
 * it must sit in a RelativeLayout.
 */
package com.zalvadex.magicstick.view;

import android.content.Context;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.utils.DensityUtils;

public class TranslateHuaweiImageView extends ImageView {

    private int screenWidth;

    /**
     * top, left, right and bottom hold the bounds read once after the first layout and are what
     * onRelease reports.
     */
    private int top;
    private int left;
    private int newLeft;
    private int right;
    private int bottom;
    private int marginX;
    private int deltaX;
    private int marginY;

    private int lastRawX, lastRawY;
    private CenterListener centerListener;

    private Scroller scroller;

    private boolean initialized;

    private RelativeLayout.LayoutParams layoutParams;

    public TranslateHuaweiImageView(Context context) {
        super(context);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    public TranslateHuaweiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        initialized = true;

        marginX = DensityUtils.dip2px(MoApplication.getInstance(), 34f);
        marginY = DensityUtils.dip2px(MoApplication.getInstance(), 34f);
        scroller = new Scroller(context);
        // Posted so that the bounds are read after the view is laid out rather than in the
        // constructor; until then the fields stay 0.
        post(new Runnable() {
            @Override
            public void run() {
                top = getTop();
                left = getLeft();
                right = getRight();
                bottom = getBottom();
            }
        });
    }

    /**
     * This constructor sets no scroller, margins or bounds.
     */
    public TranslateHuaweiImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void vibrate2() {

        Vibrator vibrator = (Vibrator) MoApplication.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
        // Pattern {0, 100} with repeat -1 starts at once and vibrates a single time for 100 ms.
        vibrator.vibrate(new long[]{0, 100}, -1);
    }

    @Override
    public void computeScroll() {
        // The null check is needed because only the two-argument constructor creates the scroller.
        if (scroller != null && scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastRawX = (int) event.getRawX();
                lastRawY = (int) event.getRawY();
                // Cleared on each press so that a tap with no movement reports 0 on release.
                deltaX = 0;
                int pressScale = DensityUtils.dip2px(MoApplication.getInstance(), 90f);
                layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
                layoutParams.height = pressScale;
                layoutParams.width = pressScale;
                setLayoutParams(layoutParams);

                vibrate2();
                if (centerListener != null) {
                    centerListener.onPress();
                }
                break;

            case MotionEvent.ACTION_MOVE:

                // The delta is measured from the previous event, not from the press.
                deltaX = ((int) event.getRawX() - lastRawX);

                newLeft = getLeft() + deltaX;

                int topBar = getTop();

                int newRight = getRight() + deltaX;

                int bottomBar = getBottom();


                if (centerListener != null) {
                    // Only the step goes to the listener; the view's own position is not changed
                    // here.
                    centerListener.onMove(deltaX);
                }

                lastRawX = (int) event.getRawX();
                lastRawY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                int scale = DensityUtils.dip2px(MoApplication.getInstance(), 74f);
                layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
                layoutParams.height = scale;
                layoutParams.width = scale;
                setLayoutParams(layoutParams);
                // Release passes the startup bounds plus the last move step: pressing at raw x 100
                // and moving to 110 and then 115 reports 5, not 15.
                if (centerListener != null)
                    centerListener.onRelease(left, top, right, bottom, deltaX);
                break;
            case MotionEvent.ACTION_OUTSIDE:
                break;
            default:
                break;
        }
        // Returning true claims the whole gesture, so move and up events keep arriving.
        return true;
    }

    public interface CenterListener {
        /**
         * 回调事件
         */
        void onPress();

        void onMove(int deltaX);

        void onRelease(int left, int top, int right, int bottom, int deltaX);
    }

    public void setOnCenterListener(CenterListener listener) {
        centerListener = listener;
    }
}
