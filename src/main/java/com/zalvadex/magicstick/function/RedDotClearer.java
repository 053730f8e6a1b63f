package com.zalvadex.magicstick.function;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.HashSet;
import java.util.Set;

/**
 * 清微信小红点：在微信主界面（LauncherUI）上把带红点的“订阅号”“腾讯新闻”会话依次点开（点开就算看过），
 * 每打开一个，MyAccessibility 就把微信拉回主界面，再接着点下一个；都点过了就结束。
 */
public class RedDotClearer {

    /** 清红点进行中 */
    public static boolean foundRedDot = false;

    private static final String[] TARGETS = {"订阅号", "腾讯新闻"};
    private static final Set<String> opened = new HashSet<>();
    /** 刚点开的会话 */
    private static String current;

    /**
     * 点开会话后发出的消息，打开的页面一出现 MyAccessibility 就把它们都取消：
     * 3、4、5：1、2、3 秒后页面还没打开，再点一次；6：5 秒后还没打开，结束。
     */
    public static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                case 4:
                case 5:
                    if (current != null && MyAccessibility.instance != null) {
                        AccessibilityNodeInfo root = MyAccessibility.instance.getRootInActiveWindow();
                        if (root != null) {
                            WeChatAutoClicker.clickText(root, current);
                        }
                    }
                    break;
                case 6:
                    finish();
                    break;
            }
        }
    };

    /**
     * 拉起微信主界面（ResolveInfo 为微信的启动页）
     */
    public static void launchActivity(Context ctx, ResolveInfo resolveInfo) {
        if (resolveInfo == null) {
            finish();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
        ctx.startActivity(intent);
    }

    /**
     * 在主界面上点开下一个还没点过的会话；没有了就结束。
     */
    public static void scanRedDots(AccessibilityEvent event, AccessibilityNodeInfo root) {
        if (root == null) {
            return;
        }
        for (String target : TARGETS) {
            if (!opened.contains(target) && WeChatAutoClicker.clickText(root, target)) {
                opened.add(target);
                current = target;
                handler.sendEmptyMessageDelayed(3, 1000);
                handler.sendEmptyMessageDelayed(4, 2000);
                handler.sendEmptyMessageDelayed(5, 3000);
                handler.sendEmptyMessageDelayed(6, 5000);
                return;
            }
        }
        finish();
    }

    private static void finish() {
        foundRedDot = false;
        opened.clear();
        current = null;
        handler.removeMessages(3);
        handler.removeMessages(4);
        handler.removeMessages(5);
        handler.removeMessages(6);
    }
}
