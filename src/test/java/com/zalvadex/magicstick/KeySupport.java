package com.zalvadex.magicstick;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.view.View;
import android.view.WindowManager;

import com.zalvadex.magicstick.function.MyAccessibility;
import com.zalvadex.magicstick.function.WeChatAutoClicker;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.utils.MagicStickUtils;
import com.zalvadex.magicstick.utils.ShortcutHelper;
import com.zalvadex.magicstick.view.BikeDialog;
import com.zalvadex.magicstick.view.CommonUseAppDialog;
import com.zalvadex.magicstick.view.DialDialog;
import com.zalvadex.magicstick.view.QuickFileDialog;
import com.zalvadex.magicstick.view.ShortcutDialog;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the key tests (J15-J21, J34, J37): the key prefix, installed apps, and the app's
 * static state. Robolectric makes a new MoApplication for each test but keeps static fields, so
 * the singletons that hold the first caller's context are pointed at this test's application.
 */
public final class KeySupport {

    public static final String KEY = "_I_think_none_will_use_this_packname__1024__:";

    private KeySupport() {
    }

    /** Installs a package with one launcher activity. */
    public static ComponentName installApp(String pkg, String activity, int versionCode) throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        pm.installPackage(info);
        ComponentName cn = new ComponentName(pkg, activity);
        pm.addActivityIfNotPresent(cn);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(cn, filter);
        return cn;
    }

    public static void allowUsageAccess() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    /**
     * Grants usage access and records a daily usage bucket for the package, last used secondsAgo.
     * The time is the wall clock the app's Calendar reads (Robolectric fakes System.currentTimeMillis).
     */
    public static void usage(String pkg, int secondsAgo, long foreground) {
        allowUsageAccess();
        long lastUsed = Calendar.getInstance().getTimeInMillis() - secondsAgo * 1000L;
        shadowOf((UsageStatsManager) RuntimeEnvironment.getApplication().getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(
                UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                        .setPackageName(pkg).setFirstTimeStamp(lastUsed - foreground).setLastTimeStamp(lastUsed)
                        .setLastTimeUsed(lastUsed).setTotalTimeInForeground(foreground).build());
    }

    /** The views added to the window manager (dialogs and overlays). */
    public static List<View> windowViews() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    public static void freshStatics() {
        Application app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(ShortcutHelper.class, "appContext", app);
        for (String f : new String[]{"downloadDialog", "accessibilityDialog", "tipDialog"}) {
            ReflectionHelpers.setStaticField(ShortcutHelper.class, f, null);
        }
        for (Class<?> c : new Class<?>[]{CommonUseAppDialog.class, QuickFileDialog.class, DialDialog.class,
                BikeDialog.class, ShortcutDialog.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        ReflectionHelpers.setStaticField(AndroidUtils.class, "toast", null);
        ReflectionHelpers.setStaticField(MagicStickUtils.class, "camouflageView", null);
        MagicStickUtils.floatBallView = null;
        CommonUseAppDialog.recentApps = null;
        ShortcutHelper.lastClickTime = 0;
        MyAccessibility.connected = false;
        MyAccessibility.instance = null;
        WeChatAutoClicker.walletStepDone = true;
        WeChatAutoClicker.discoverStepDone = true;
    }
}
