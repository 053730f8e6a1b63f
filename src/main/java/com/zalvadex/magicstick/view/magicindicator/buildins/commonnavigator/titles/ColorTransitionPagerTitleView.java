package com.zalvadex.magicstick.view.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;

/**
 * 翻页时文字颜色在 normalColor 和 selectedColor 之间渐变的标题.
 */
public class ColorTransitionPagerTitleView extends SimplePagerTitleView {

    public ColorTransitionPagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent) {
        setTextColor(blend(selectedColor, normalColor, leavePercent));
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent) {
        setTextColor(blend(normalColor, selectedColor, enterPercent));
    }

    /**
     * Mixes two ARGB colours channel by channel; fraction 0 gives from, 1 gives to.
     */
    private static int blend(int from, int to, float fraction) {
        int result = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int a = (from >>> shift) & 0xff;
            int b = (to >>> shift) & 0xff;
            result |= ((int) (a + (b - a) * fraction + 0.5f) & 0xff) << shift;
        }
        return result;
    }
}
