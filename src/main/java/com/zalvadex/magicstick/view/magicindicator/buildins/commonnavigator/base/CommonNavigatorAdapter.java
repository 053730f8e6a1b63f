package com.zalvadex.magicstick.view.magicindicator.buildins.commonnavigator.base;

import android.content.Context;

/**
 * CommonNavigator 的数据源: 标题个数, 每个位置的标题 View, 以及指示器.
 */
public abstract class CommonNavigatorAdapter {

    public abstract int getCount();

    public abstract PagerTitleView getTitleView(Context context, int index);

    public abstract PagerIndicator getIndicator(Context context);
}
