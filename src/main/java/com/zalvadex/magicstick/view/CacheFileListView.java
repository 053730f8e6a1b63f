/*
 * A ListView that measures its height against an effectively unbounded AT_MOST limit, so it
 * reports the full height of every row instead of a scrolling window.
 */
package com.zalvadex.magicstick.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class CacheFileListView extends ListView {

    public CacheFileListView(Context context) {
        super(context);
    }

    public CacheFileListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CacheFileListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Integer.MAX_VALUE >> 2 is the largest size that fits the 30 bits MeasureSpec leaves beside
     * its two mode bits.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 展开全部条目，不在内部滚动
        super.onMeasure(widthMeasureSpec,  MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,MeasureSpec.AT_MOST));
    }

}
