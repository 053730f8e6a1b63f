package com.zalvadex.magicstick.function;

import android.content.Context;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.zalvadex.magicstick.utils.MagicStickUtils;

import java.util.List;

/**
 * 微信自动点击：ShortcutHelper.openWeChatApp 打开微信并盖上遮罩（WechatCoverToast）后，
 * 在微信的窗口事件里逐步点下去：
 * 扫一扫（startFlow）：发现 → 扫一扫；付款（stopFlow）：我 → 钱包 → 收付款。
 * 最后一步点完（或超时、按了 Home 键）就结束流程并收起遮罩。
 */
public class WeChatAutoClicker {

    /**
     * false：扫一扫请求是在无障碍服务没开时发出的，服务连上后由 MyAccessibility.onServiceConnected
     * 再打开微信（openWeChatApp 开始时置回 true）。
     */
    public static boolean discoverStepDone = true;
    /** 同上，付款请求 */
    public static boolean walletStepDone = true;

    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String[] SCAN_STEPS = {"发现", "扫一扫"};
    private static final String[] PAY_STEPS = {"我", "钱包", "收付款"};
    /** 整个流程最长 15 秒，超时不再点 */
    private static final long FLOW_TIMEOUT = 15 * 1000;

    /** 当前流程的步骤，null 表示没有流程 */
    private static String[] steps;
    private static int step;
    private static long flowStartTime;

    /**
     * 扫一扫流程（openWeChatApp type 0）
     */
    public static void startFlow() {
        begin(SCAN_STEPS);
        if (!MyAccessibility.connected) {
            discoverStepDone = false;
        }
    }

    /**
     * 付款流程（openWeChatApp type 1）
     */
    public static void stopFlow() {
        begin(PAY_STEPS);
        if (!MyAccessibility.connected) {
            walletStepDone = false;
        }
    }

    private static void begin(String[] flowSteps) {
        steps = flowSteps;
        step = 0;
        flowStartTime = System.currentTimeMillis();
    }

    /**
     * 结束流程并收起遮罩
     */
    static void finish() {
        steps = null;
        step = 0;
        MagicStickUtils.hideFloatBall();
    }

    public static void handleEvent(AccessibilityEvent event, Context ctx) {
        if (steps == null || event.getPackageName() == null || !WECHAT_PACKAGE.equals(event.getPackageName().toString())) {
            return;
        }
        if (System.currentTimeMillis() - flowStartTime > FLOW_TIMEOUT) {
            finish();
            return;
        }
        AccessibilityNodeInfo root = null;
        if (MyAccessibility.instance != null) {
            root = MyAccessibility.instance.getRootInActiveWindow();
        }
        if (root == null) {
            root = event.getSource();
        }
        if (root == null) {
            return;
        }
        if (clickText(root, steps[step])) {
            step++;
            if (step >= steps.length) {
                finish();
            }
        }
    }

    /**
     * 点击文字正好是 text 的控件；它本身不能点时点它最近的可点击父控件。
     */
    static boolean clickText(AccessibilityNodeInfo root, String text) {
        List<AccessibilityNodeInfo> nodes = root.findAccessibilityNodeInfosByText(text);
        if (nodes == null) {
            return false;
        }
        for (AccessibilityNodeInfo node : nodes) {
            CharSequence nodeText = node.getText() != null ? node.getText() : node.getContentDescription();
            if (nodeText == null || !text.equals(nodeText.toString().trim())) {
                continue;
            }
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
