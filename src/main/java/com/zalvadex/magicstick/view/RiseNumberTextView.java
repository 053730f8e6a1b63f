/*
 * Counts a TextView's text from a start value up to a target value over a set duration with a
 * ValueAnimator. Calling withNumber picks int or float mode and derives the start value from the
 * target. start() then launches the matching animator unless one is already running. The running
 * flag clears on the final frame, when the optional EndListener fires. Float mode formats through
 * decimalFormat, which is created in onFinishInflate.
 */
package com.zalvadex.magicstick.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalvadex.magicstick.dto.IRiseNumber;
import com.zalvadex.magicstick.utils.LogUtils;

import java.text.DecimalFormat;

public class RiseNumberTextView extends TextView implements IRiseNumber {
    public RiseNumberTextView(Context context) {
        super(context);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextSize(30);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public interface EndListener {
        void onEnd();
    }

    /**
     * Int 类型
     */
    static final int THRESHOLDS[] = {9, 99, 999, 9999, 99999, 999999, 9999999,
            99999999, 999999999, Integer.MAX_VALUE};
    /**
     * Set by the withNumber overload that was called: 1 for int, 2 for float.
     */
    private int animMode = 2;               //1->int 2->float(将整数转成小数)
    private float startValue, endValue;     //Float
    /**
     * 1 from start() until the last animation frame, otherwise 0.
     */
    private int running = 0;
    private long duration = 1500;
    private DecimalFormat decimalFormat;
    private EndListener endListener = null;

    /**
     * Counts the steps before the value falls within a threshold: 5000 passes 9, 99 and 999 but
     * not 9999, so it returns 4. Integer.MAX_VALUE ends the table, and values of 9 or less,
     * negatives included, return 1.
     */
    static int digitCount(int number) {
        int i = 0;
        for (; number > THRESHOLDS[i]; ++i)
            ;
        return i + 1;
    }

    private void animateFloat() {

        // Each frame's value is formatted with decimalFormat, which exists only after
        // onFinishInflate, so float mode requires an inflated view.
        ValueAnimator animator = ValueAnimator.ofFloat(startValue, endValue);
        LogUtils.debug("hlb","清理垃圾长度:"+startValue+":::"+endValue);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                //Get Float
                setText(decimalFormat.format(Float.parseFloat(animation.getAnimatedValue().toString())));
                //Stop Listener
                if (animation.getAnimatedFraction() >= 1.0f) {
                    // The flag resets only when the fraction reaches 1, which lets start() run
                    // again.
                    running = 0;
                    if (endListener != null)
                        endListener.onEnd();
                }
            }
        });
        animator.start();
    }


    private void animateInt() {
        // Int mode truncates the float start and end fields before animating.
        ValueAnimator animator = ValueAnimator.ofInt((int) startValue, (int) endValue);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                //Get Int
                setText(animation.getAnimatedValue().toString());
                //Stop Listener
                if (animation.getAnimatedFraction() >= 1.0f) {
                    running = 0;
                    if (endListener != null)
                        endListener.onEnd();
                }
            }
        });
        animator.start();
    }

    public boolean isRunning() {
        return (this.running == 1);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Always shows exactly one decimal place: 7 becomes "7.0" and 0.56 becomes "0.6".
        decimalFormat = new DecimalFormat("##0.0");//格式化小数
    }

    @Override
    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public void setOnEndListener(EndListener callback) {
        endListener = callback;
    }

    @Override
    public void start() {
        // A call made while an animation runs is ignored, not restarted.
        if (!isRunning()) {
            running = 1;
            if (animMode == 1) {
                animateInt();
            } else {
                animateFloat();
            }
        }
    }

    @Override
    public void withNumber(float number) {
        endValue = number;
        animMode = 2;
        // Above 1000 the float count starts one leading-digit step lower, so 5000 starts at 5000 -
        // 10^3 = 4000; at 1000 or less it starts from half, so 801 starts at 400.5.
        if (number > 1000) {
            int digits = digitCount((int) number);
            startValue = number - (float) Math.pow(10, digits - 1);
        } else {
            startValue = number / 2;
        }
    }

    @Override
    public void withNumber(int number) {
        endValue = number;
        animMode = 1;
        // The int version subtracts one order less, so 5000 starts at 5000 - 10^2 = 4900.
        if (number > 1000) {
            int digits = digitCount(number);
            startValue = (float) number - (float) Math.pow(10, digits - 2);
        } else {
            // This is integer division, so 801 starts at 400.
            startValue = number / 2;
        }
    }
}
