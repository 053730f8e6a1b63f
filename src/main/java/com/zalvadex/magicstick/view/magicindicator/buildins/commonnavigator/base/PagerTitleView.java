package com.zalvadex.magicstick.view.magicindicator.buildins.commonnavigator.base;

/**
 * 一个标题 View 的选中状态回调.
 */
public interface PagerTitleView {

    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    /**
     * The page of this title is being scrolled away; leavePercent runs from 0 to 1.
     */
    void onLeave(int index, int totalCount, float leavePercent);

    /**
     * The page of this title is being scrolled in; enterPercent runs from 0 to 1.
     */
    void onEnter(int index, int totalCount, float enterPercent);
}
