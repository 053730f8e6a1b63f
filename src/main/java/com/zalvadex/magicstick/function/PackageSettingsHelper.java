package com.zalvadex.magicstick.function;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.accessibility.AccessibilityNodeInfo;

import com.zalvadex.magicstick.activity.HomeActivity;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动为应用打开权限
 */
public class PackageSettingsHelper {

    public static boolean enabled = false;
    /**
     * Read when the class loads, so the application instance must exist before first use.
     */
    private static Context appContext = MoApplication.getInstance();
    public static List<String> packageNames = new ArrayList<>();
    public static boolean clicked = false;
    public static int index = 0;

    /**
     * An index past the end, which includes an empty list, ends the walk: go home, relaunch
     * HomeActivity in a cleared task, and disable the helper.
     */
    public static void openAppDetails(int index) {
        try {
            Uri uri = Uri.parse("package:" + packageNames.get(index));
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
        } catch (IndexOutOfBoundsException e) {
            Intent homeIntent = new Intent();
            homeIntent.setAction(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(homeIntent);
            try {
                // Blocks the calling thread for half a second between the two launches.
                Thread.sleep(500);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            Intent intent = new Intent(appContext, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            appContext.startActivity(intent);
            enabled = false;
        }
    }


    public static void onWindowChanged(AccessibilityNodeInfo root) {
        if (enabled) {
            checkPackageList(root);
        }
    }

    private static void checkPackageList(AccessibilityNodeInfo root) {
        if (packageNames == null) {
            return;
        } else {
            clickPermissionButton(root);
        }
    }

    private static void clickPermissionButton(AccessibilityNodeInfo root) {
        if (root != null) {
            try {
                List<AccessibilityNodeInfo> nodeInfos = root.findAccessibilityNodeInfosByViewId("android:id/button1");
                if ((null != nodeInfos) && (!nodeInfos.isEmpty())) {
                    LogUtils.debug("PermissionLog", "查找到控件");
                    // The first matching node is clicked.
                    nodeInfos.get(0).performAction(AccessibilityNodeInfo.ACTION_CLICK);
                    clicked = true;
                    // The call uses the current index and then advances it, e.g. index 0 opens
                    // packageNames[0] and leaves index at 1.
                    openAppDetails(index++);
                } else {
                    LogUtils.debug("PermissionLog", "没找到控件");
                    // 有些系统没有button1的id
                    List<AccessibilityNodeInfo> nodeInfo = root.findAccessibilityNodeInfosByViewId("com.android.settings:id/left_button");                if ((null != nodeInfo) && (!nodeInfo.isEmpty())) {
                        // This fallback clicks but does not advance to the next package.
                        nodeInfo.get(0).performAction(AccessibilityNodeInfo.ACTION_CLICK);
                    }
                }
            } catch (Exception e) {
                LogUtils.debug("PermissionLog", "exception = " + e.toString());
            }
        }
    }

}
