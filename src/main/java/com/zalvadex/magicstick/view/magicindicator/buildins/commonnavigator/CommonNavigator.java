package com.zalvadex.magicstick.view.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.zalvadex.magicstick.view.magicindicator.buildins.commonnavigator.base.CommonNavigatorAdapter;
import com.zalvadex.magicstick.view.magicindicator.buildins.commonnavigator.base.PagerIndicator;
import com.zalvadex.magicstick.view.magicindicator.buildins.commonnavigator.base.PagerTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 可横向滚动的一排标题加一个指示器; 当前页的标题滚到中间.
 */
public class CommonNavigator extends HorizontalScrollView {

    private final LinearLayout titleContainer;
    private final FrameLayout contentLayout;
    private CommonNavigatorAdapter adapter;
    private PagerIndicator indicator;
    private final List<PagerTitleView> titleViews = new ArrayList<>();
    private int currentIndex;
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    public CommonNavigator(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        contentLayout = new FrameLayout(context);
        titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.addView(titleContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(contentLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        this.adapter = adapter;
        titleContainer.removeAllViews();
        titleViews.clear();
        if (indicator instanceof View) {
            contentLayout.removeView((View) indicator);
        }
        indicator = null;
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            PagerTitleView titleView = adapter.getTitleView(getContext(), i);
            titleViews.add(titleView);
            if (titleView instanceof View) {
                titleContainer.addView((View) titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            }
        }
        indicator = adapter.getIndicator(getContext());
        if (indicator != null) {
            indicator.setTitleContainer(titleContainer);
            if (indicator instanceof View) {
                // Added after the titles, so the line is drawn over them.
                contentLayout.addView((View) indicator, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }
        }
        currentIndex = Math.min(currentIndex, Math.max(0, count - 1));
        onPageSelected(currentIndex);
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int count = titleViews.size();
        if (position >= 0 && position + 1 < count && positionOffset > 0) {
            titleViews.get(position).onLeave(position, count, positionOffset);
            titleViews.get(position + 1).onEnter(position + 1, count, positionOffset);
        }
        if (indicator != null) {
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        if (scrollState != ViewPager.SCROLL_STATE_IDLE || positionOffset == 0) {
            scrollToTitle(position, positionOffset, false);
        }
    }

    public void onPageSelected(int position) {
        currentIndex = position;
        int count = titleViews.size();
        for (int i = 0; i < count; i++) {
            if (i == position) {
                titleViews.get(i).onSelected(i, count);
            } else {
                titleViews.get(i).onDeselected(i, count);
            }
        }
        if (indicator != null) {
            indicator.onPageSelected(position);
        }
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            scrollToTitle(position, 0, true);
        }
    }

    public void onPageScrollStateChanged(int state) {
        scrollState = state;
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // Settle the colours on the page the pager stopped at.
            onPageSelected(currentIndex);
        }
        if (indicator != null) {
            indicator.onPageScrollStateChanged(state);
        }
    }

    /**
     * Scrolls so that the centre between title position and the next one (by offset) sits in the
     * middle of the strip.
     */
    private void scrollToTitle(int position, float offset, boolean smooth) {
        int count = titleContainer.getChildCount();
        if (position < 0 || position >= count || getWidth() == 0) {
            return;
        }
        View current = titleContainer.getChildAt(position);
        View next = titleContainer.getChildAt(Math.min(position + 1, count - 1));
        float currentCenter = current.getLeft() + current.getWidth() / 2f;
        float nextCenter = next.getLeft() + next.getWidth() / 2f;
        int x = (int) (currentCenter + (nextCenter - currentCenter) * offset - getWidth() / 2f);
        if (smooth) {
            smoothScrollTo(x, 0);
        } else {
            scrollTo(x, 0);
        }
    }
}
