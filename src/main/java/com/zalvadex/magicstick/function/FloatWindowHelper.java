package com.zalvadex.magicstick.function;

import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.utils.MagicStickUtils;

/**
 * 摩托罗拉自启动修复：AutoStartActivity 打开联想安全中心的后台管理页时，在上面显示引导提示
 * “找到【小魔贴】，允许后台运行，不要清理”。AutoStartActivity 回到前台时会收起它。
 */
public class FloatWindowHelper {

    public static void showPopup() {
        MagicStickUtils.showCamouflageView(MoApplication.getInstance(), 2);
    }

    public static void disablePopup() {
        MagicStickUtils.hideCamouflageView();
    }
}
