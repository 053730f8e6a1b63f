/*
 * Makes the view's height follow its width through a width-to-height ratio that comes from XML or
 * from setRatio, and leaves normal measuring in place when the ratio is 0.
 */
package com.zalvadex.magicstick.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.zalvadex.magicstick.R;

/**
 * 按比例铺满宽度的图片
 *
 */
public class RatioImageView extends ImageView {
    private float ratio = 0; // 宽高比

    public RatioImageView(Context context) {
        super(context);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView);
        // Reads the first attribute of the RatioImageView styleable, defaulting to 0, which means
        // no ratio; only this constructor reads XML.
        ratio = typedArray.getFloat(0, 0);
        typedArray.recycle();
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height becomes exact width / ratio, so a width of 600 with a ratio of 1.5 yields
        // exactly 400 pixels.
        if (ratio != 0) {
            int newheigth = (int) (width / ratio);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(newheigth, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                break;
            default:
        }
        return super.onTouchEvent(event);
    }
}
