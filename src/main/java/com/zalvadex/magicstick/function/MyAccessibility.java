package com.zalvadex.magicstick.function;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.view.accessibility.AccessibilityEvent;

import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.cache.AppConfig;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.utils.LogUtils;
import com.zalvadex.magicstick.utils.MagicStickUtils;
import com.zalvadex.magicstick.utils.ShortcutHelper;

/**
 * Accessibility service that fans each window event out to several helpers; its static fields let
 * other classes read its state.
 */
public class MyAccessibility extends AccessibilityService {

    /**
     * 1 while the chat monitoring task runs, 0 otherwise; only startWechatTask and stopWechatTask
     * set it.
     */
    public static int wechatState = 0;    //微信监控状态
    /**
     * True from onServiceConnected until onUnbind.
     */
    public static boolean connected = false;  // 无障碍服务是否连接了
    public static boolean redPacketMode = false;
    public static int counter = 0;
    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever the service is not alive.
     */
    public static MyAccessibility instance;
    /**
     * Where the last trip to the accessibility settings came from: 2 = the guide of the back /
     * recents keys (ShortcutHelper), whose own poll brings HomeActivity back; 0 = none.
     */
    public static int openSource = 0;
    /**
     * 2 = the float ball's guide (FloatBallView): once the service is on, AccessibilityHelper
     * leaves the settings screens and takes the guide tip down; 0 = none.
     */
    public static int launchType = 0;
    Handler handler = new Handler();

    /**
     * Clears what an earlier guide left behind before a new trip to the accessibility settings.
     */
    public static void resetState() {
        openSource = 0;
        launchType = 0;
        AppConfig.needBallBackTip = false;
    }

    /**
     * Float ball guide: when the service connects, say that the ball's back key works now.
     */
    public static void prepare() {
        resetState();
        AppConfig.needBallBackTip = true;
    }

    public static void startWechatTask() {
        wechatState = 1;
        WechatChatHelper.prepare();
    }

    public static void stopWechatTask() {
        wechatState = 0;
    }

    private void handleEvent(AccessibilityEvent event) {
        // Both values are upper-cased so the equals checks below ignore case.
        String brand = MoApplication.getInstance().getDeviceManufacturer().toUpperCase();  //设备类型
        String currentModelNumber = MoApplication.getInstance().getDeviceModel().toUpperCase();

        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            LogUtils.debug("MyAccessibility", "packName = " + event.getPackageName().toString());
            LogUtils.debug("MyAccessibility", "class = " + event.getClassName().toString());
        }

        // 悬浮球返回功能
        AccessibilityHelper.getInstance().onAccessibilityEvent(event, getRootInActiveWindow(), this);

        // Chat handling runs only while the task is on and only on the single model named here.
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && MyAccessibility.wechatState == 1 && currentModelNumber.equals("TETC-F7")) {

            // 微信
            WechatChatHelper.handleEvent(event, connected, getApplicationContext());
        }

        // 自动打开应用权限
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && PackageSettingsHelper.enabled) {
            PackageSettingsHelper.onWindowChanged(getRootInActiveWindow());
        }

        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && brand.equals("SAMSUNG")) {
            // 三星 通用
            PermissionGuard.handleEvent(event, getApplicationContext());
        }

        // 进入微信进行自动点击任务(发现、钱包)
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED || event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            WeChatAutoClicker.handleEvent(event, getApplicationContext());
        }

        // 微信检测小红点
        if (RedDotClearer.foundRedDot && event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED &&
                ("com.tencent.mm.ui.base.h".equals(event.getClassName()) || "com.tencent.mm.plugin.readerapp.ui.ReaderAppUI".equals(event.getClassName())
                        || "com.tencent.mm.ui.conversation.BizConversationUI".equals(event.getClassName()))) {

            RedDotClearer.foundRedDot = true;
            RedDotClearer.handler.removeMessages(3);
            RedDotClearer.handler.removeMessages(4);
            RedDotClearer.handler.removeMessages(5);
            RedDotClearer.handler.removeMessages(6);

            ResolveInfo resolveInfo = AndroidUtils.getLauncherActivity("com.tencent.mm", MoApplication.getInstance());
            RedDotClearer.launchActivity(MoApplication.getInstance(), resolveInfo);

        }

        // Once that launcher screen appears, the red dot scan resumes on the current window.
        if (RedDotClearer.foundRedDot && event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED &&
                "com.tencent.mm.ui.LauncherUI".equals(event.getClassName())) {

            RedDotClearer.scanRedDots(event, getRootInActiveWindow());
        }


        // This has its own catch, but an exception from any earlier helper still skips it and
        // every later step for this event.
        try {
            if (PackageSettingsHelper.enabled) {
                PackageSettingsHelper.onWindowChanged(getRootInActiveWindow());
            }
        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Catches everything so one failing helper cannot crash the service.
        try {
            handleEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    public void onInterrupt() {


    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        if (AppConfig.needBallBackTip) {
            MagicStickUtils.showTip(getApplicationContext(), "悬浮球返回功能已开启");
            AppConfig.needBallBackTip = false;
        }

        connected = true;

        // Restarts the permission walk from the first package in the list.
        if (PackageSettingsHelper.enabled)
            PackageSettingsHelper.openAppDetails(0);

        // Resumes the pending auto-click steps in order: discover first, wallet only after
        // discover is done.
        if (!WeChatAutoClicker.discoverStepDone)
            ShortcutHelper.openWeChatApp(getApplicationContext(), 0);      // 发现
        else if (!WeChatAutoClicker.walletStepDone)
            ShortcutHelper.openWeChatApp(getApplicationContext(), 1);     // 钱包
    }

    @Override
    public boolean onUnbind(Intent intent) {
        connected = false;
        handler.removeCallbacksAndMessages(null);
        return super.onUnbind(intent);
    }

}
