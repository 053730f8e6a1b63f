/*
 * Draws text shifted upward by the gap between the font's top line and its ascent, removing the
 * extra space TextView leaves above the glyphs.
 */
package com.zalvadex.magicstick.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class NoPaddingTextView extends TextView {

    public NoPaddingTextView(Context context) {
        super(context);
    }

    public NoPaddingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    Paint.FontMetricsInt fontMetrics = null;

    @Override
    protected void onDraw(Canvas canvas) {
        // The metrics are read from the paint on the first draw and then reused.
        if(fontMetrics==null){
            fontMetrics= new Paint.FontMetricsInt();
            getPaint().getFontMetricsInt(fontMetrics);
        }
        // top lies at or above ascent and both are negative, so with top -30 and ascent -26 the
        // canvas moves up by 4 pixels.
        canvas.translate(0, fontMetrics.top - fontMetrics.ascent);
        super.onDraw(canvas);
    }
}
