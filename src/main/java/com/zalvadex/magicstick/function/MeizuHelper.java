package com.zalvadex.magicstick.function;

import android.content.Context;

import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.utils.MagicStickUtils;

/**
 * 魅族自启动修复：打开手机管家里本应用的权限页（后台管理在这里），并显示引导提示
 * “找到【小魔贴】，允许后台运行，不要清理”。AutoStartActivity 回到前台时会收起它。
 */
public class MeizuHelper {

    public static void showPopup() {
        MagicStickUtils.showCamouflageView(MoApplication.getInstance(), 2);
    }

    public static void disablePopup() {
        MagicStickUtils.hideCamouflageView();
    }

    /**
     * startComponent 会带上 packageName（本应用包名），权限页据此打开本应用那一页
     */
    public static void openSettings(Context ctx) {
        MagicStickUtils.startComponent(ctx, "com.meizu.safe", "com.meizu.safe.security.AppSecActivity");
    }
}
