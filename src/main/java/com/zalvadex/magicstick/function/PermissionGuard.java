package com.zalvadex.magicstick.function;

import android.content.Context;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.List;

/**
 * 三星：弹出给小魔贴申请权限的对话框时，自动点“允许”。
 * 只处理提到本应用名字的对话框，别的应用的权限申请不动。
 */
public class PermissionGuard {

    /** 允许按钮：运行时权限对话框的按钮和普通对话框的确定按钮 */
    private static final String[] ALLOW_BUTTON_IDS = {
            "com.android.packageinstaller:id/permission_allow_button",
            "com.android.permissioncontroller:id/permission_allow_button",
            "android:id/button1"};
    private static final String[] ALLOW_TEXTS = {"允许", "ALLOW", "Allow"};

    public static void handleEvent(AccessibilityEvent event, Context ctx) {
        // 自己的界面不处理
        if (event.getPackageName() != null && ctx.getPackageName().equals(event.getPackageName().toString())) {
            return;
        }
        AccessibilityNodeInfo root = MyAccessibility.instance != null ? MyAccessibility.instance.getRootInActiveWindow() : null;
        if (root == null) {
            root = event.getSource();
        }
        if (root == null) {
            return;
        }
        String appName = ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()).toString();
        List<AccessibilityNodeInfo> mentions = root.findAccessibilityNodeInfosByText(appName);
        if (mentions == null || mentions.isEmpty()) {
            return;
        }
        for (String id : ALLOW_BUTTON_IDS) {
            if (clickFirst(root.findAccessibilityNodeInfosByViewId(id), null)) {
                return;
            }
        }
        for (String text : ALLOW_TEXTS) {
            if (clickFirst(root.findAccessibilityNodeInfosByText(text), text)) {
                return;
            }
        }
    }

    /**
     * exactText 不为 null 时只点文字正好相同的按钮（“不允许”里也含有“允许”）
     */
    private static boolean clickFirst(List<AccessibilityNodeInfo> nodes, String exactText) {
        if (nodes == null) {
            return false;
        }
        for (AccessibilityNodeInfo node : nodes) {
            if (exactText != null && (node.getText() == null || !exactText.equals(node.getText().toString().trim()))) {
                continue;
            }
            if (node.isClickable() && node.isEnabled() && node.performAction(AccessibilityNodeInfo.ACTION_CLICK)) {
                return true;
            }
        }
        return false;
    }
}
