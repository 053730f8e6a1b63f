package com.zalvadex.magicstick.function;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.zalvadex.magicstick.utils.ShortcutHelper;

/**
 * 悬浮球返回功能：悬浮球的引导把用户送进了辅助功能设置（MyAccessibility.launchType == 2），
 * 服务一连上就按返回键退出设置页，回到用户原来所在的应用，并收起引导提示。
 */
public class AccessibilityHelper {

    private static final String SETTINGS_PACKAGE = "com.android.settings";
    /** 设置页最多按几次返回（服务详情页 → 辅助功能列表 → 设置首页） */
    private static final int MAX_BACKS = 3;

    private static AccessibilityHelper instance;

    private int backCount = 0;

    public static AccessibilityHelper getInstance() {
        if (instance == null) {
            instance = new AccessibilityHelper();
        }
        return instance;
    }

    public void onAccessibilityEvent(AccessibilityEvent event, AccessibilityNodeInfo root, AccessibilityService service) {
        if (MyAccessibility.launchType != 2 || !MyAccessibility.connected
                || event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            return;
        }
        if (ShortcutHelper.overlayTip != null) {
            ShortcutHelper.overlayTip.hide();
            ShortcutHelper.overlayTip = null;
        }
        CharSequence packageName = event.getPackageName();
        if (packageName != null && SETTINGS_PACKAGE.equals(packageName.toString()) && backCount < MAX_BACKS) {
            // 还在设置里：再退一层
            backCount++;
            service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
        } else {
            // 已离开设置页（或退够了）：引导结束
            backCount = 0;
            MyAccessibility.launchType = 0;
        }
    }
}
