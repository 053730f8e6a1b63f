package com.zalvadex.magicstick.view.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvadex.magicstick.view.magicindicator.buildins.UIUtil;
import com.zalvadex.magicstick.view.magicindicator.buildins.commonnavigator.base.PagerIndicator;

/**
 * 标题下方的一条线, 随翻页在两个标题之间移动.
 */
public class LinePagerIndicator extends View implements PagerIndicator {

    /**
     * The line spans the whole title view.
     */
    public static final int MODE_MATCH_EDGE = 0;
    /**
     * The line spans the title's text.
     */
    public static final int MODE_WRAP_CONTENT = 1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF lineRect = new RectF();
    private ViewGroup titleContainer;
    private int mode = MODE_MATCH_EDGE;
    private float lineHeight;
    private float yOffset;
    private float roundRadius;
    private int position;
    private float positionOffset;

    public LinePagerIndicator(Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
        lineHeight = UIUtil.dip2px(context, 3);
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
        invalidate();
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
        invalidate();
    }

    @Override
    public void setTitleContainer(ViewGroup titleContainer) {
        this.titleContainer = titleContainer;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        if (positionOffset == 0) {
            this.position = position;
            invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (titleContainer == null || titleContainer.getChildCount() == 0) {
            return;
        }
        int count = titleContainer.getChildCount();
        int index = Math.max(0, Math.min(position, count - 1));
        View current = titleContainer.getChildAt(index);
        View next = titleContainer.getChildAt(Math.min(index + 1, count - 1));
        float currentLeft = lineLeft(current);
        float currentRight = lineRight(current);
        float left = currentLeft + (lineLeft(next) - currentLeft) * positionOffset;
        float right = currentRight + (lineRight(next) - currentRight) * positionOffset;
        float bottom = getHeight() - yOffset;
        lineRect.set(left, bottom - lineHeight, right, bottom);
        canvas.drawRoundRect(lineRect, roundRadius, roundRadius, paint);
    }

    private float contentWidth(View title) {
        if (mode == MODE_WRAP_CONTENT && title instanceof TextView) {
            TextView textView = (TextView) title;
            float textWidth = textView.getPaint().measureText(textView.getText().toString());
            return Math.min(textWidth, title.getWidth());
        }
        return title.getWidth();
    }

    private float lineLeft(View title) {
        return title.getLeft() + (title.getWidth() - contentWidth(title)) / 2f;
    }

    private float lineRight(View title) {
        return lineLeft(title) + contentWidth(title);
    }
}
