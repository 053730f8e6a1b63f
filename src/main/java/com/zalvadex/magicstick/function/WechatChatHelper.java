package com.zalvadex.magicstick.function;

import android.content.Context;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.zalvadex.magicstick.activity.OpenAccessActivity;

import java.util.List;

/**
 * MyAccessibility.startWechatTask 开启的任务（只在 TETC-F7 上）：OpenAccessActivity 打开安全中心后，
 * 在安全中心里依次点“悬浮窗” → 本应用，给小魔贴打开悬浮窗权限，然后回到 OpenAccessActivity，
 * 由它检查权限是否已开启。
 */
public class WechatChatHelper {

    private static final String SECURITY_CENTER = "com.aliyun.SecurityCenter";

    private static int step = 0;

    /**
     * 从第一步开始
     */
    public static void prepare() {
        step = 0;
    }

    public static void handleEvent(AccessibilityEvent event, boolean connected, Context ctx) {
        if (!connected || event.getPackageName() == null || !SECURITY_CENTER.equals(event.getPackageName().toString())) {
            return;
        }
        String[] steps = {"悬浮窗", ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()).toString()};
        if (step >= steps.length) {
            return;
        }
        AccessibilityNodeInfo root = MyAccessibility.instance != null ? MyAccessibility.instance.getRootInActiveWindow() : null;
        if (root == null) {
            root = event.getSource();
        }
        if (root == null) {
            return;
        }
        if (clickFirst(root, steps[step])) {
            step++;
            if (step == steps.length) {
                Intent intent = new Intent(ctx, OpenAccessActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                ctx.startActivity(intent);
            }
        }
    }

    /**
     * 点第一个含有 text 的控件（不能点时点它的可点击父控件）
     */
    private static boolean clickFirst(AccessibilityNodeInfo root, String text) {
        List<AccessibilityNodeInfo> nodes = root.findAccessibilityNodeInfosByText(text);
        if (nodes == null) {
            return false;
        }
        for (AccessibilityNodeInfo node : nodes) {
            AccessibilityNodeInfo target = node;
            while (target != null && !target.isClickable()) {
                target = target.getParent();
            }
            if (target != null && target.performAction(AccessibilityNodeInfo.ACTION_CLICK)) {
                return true;
            }
        }
        return false;
    }
}
