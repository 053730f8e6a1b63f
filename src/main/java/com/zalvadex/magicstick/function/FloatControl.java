package com.zalvadex.magicstick.function;

import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.utils.MagicStickUtils;

/**
 * 华为自启动修复：AutoStartActivity 打开手机管家的受保护应用页时，在上面显示引导提示
 * “找到【小魔贴】，允许后台运行，不要清理”。
 */
public class FloatControl {

    /**
     * 收起引导提示（开始之前清掉上一次留下的）
     */
    public static void disableAll() {
        MagicStickUtils.hideCamouflageView();
    }

    public static void showPopup() {
        MagicStickUtils.showCamouflageView(MoApplication.getInstance(), 2);
    }

    /**
     * 15 秒引导时间到：收起提示，AutoStartActivity 随后回到前台
     */
    public static void enableAll() {
        MagicStickUtils.hideCamouflageView();
    }
}
