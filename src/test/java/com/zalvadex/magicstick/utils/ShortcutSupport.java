package com.zalvadex.magicstick.utils;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.zalvadex.magicstick.activity.ShotApplication;
import com.zalvadex.magicstick.cache.AppConfig;
import com.zalvadex.magicstick.view.RecordDialog;
import com.zalvadex.magicstick.view.ScanDialog;
import com.zalvadex.magicstick.view.ShortcutDialog;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests of the shortcut center and the built-in tools (J6-J14). */
public final class ShortcutSupport {

    private ShortcutSupport() {
    }

    /** Robolectric keeps static fields between tests: puts the per-process state back to a fresh start. */
    public static void fresh() {
        ReflectionHelpers.setStaticField(ShortcutHelper.class, "appContext", RuntimeEnvironment.getApplication());
        for (String name : new String[]{"usageDialog", "tipDialog", "downloadDialog", "boostDialog", "flashController"}) {
            ReflectionHelpers.setStaticField(ShortcutHelper.class, name, null);
        }
        for (Class<?> c : new Class<?>[]{ShortcutDialog.class, ScanDialog.class, RecordDialog.class, FlashlightManager.class,
                FloatingLightSwitch.class, ScreenCapture.class, ShotApplication.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        ReflectionHelpers.setStaticField(RecordUtils.class, "recorder", null);
        ReflectionHelpers.setStaticField(RecordUtils.class, "receiverRegistered", false);
        RecordUtils.recordState = 0;
        AppConfig.enableCache = true;
        AppConfig.lastBoostTime = 0;
    }

    /** Robolectric removes windows left open at the start of the next test, whose layout pass is gone by then. */
    public static void closeDialogs() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Installs a package with a launcher activity. */
    public static void installApp(String pkg) throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(pm).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(pm).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, launcher);
    }
}
