package com.zalvadex.magicstick.view.magicindicator.buildins.commonnavigator.base;

import android.view.ViewGroup;

/**
 * 画在标题下方的指示器(一个 View), 跟随 ViewPager 的滑动.
 */
public interface PagerIndicator {

    /**
     * The row that holds the title views; the indicator is drawn against their positions.
     */
    void setTitleContainer(ViewGroup titleContainer);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
