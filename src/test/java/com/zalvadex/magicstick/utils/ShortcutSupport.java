package com.zalvadex.magicstick.utils;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zalvadex.magicstick.activity.ShotApplication;
import com.zalvadex.magicstick.cache.AppConfig;
import com.zalvadex.magicstick.view.RecordDialog;
import com.zalvadex.magicstick.view.ScanDialog;
import com.zalvadex.magicstick.view.ShortcutDialog;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests of the shortcut tools share. Robolectric makes a new application for each test but keeps the classes loaded, so the app's
 * per-process singletons would still hold the application of an earlier test. This puts them
 * back to what a fresh process has.
 */
public final class ShortcutSupport {

    private ShortcutSupport() {
    }

    public static void fresh() throws Exception {
        set(ShortcutHelper.class, "appContext", RuntimeEnvironment.getApplication());
        for (String name : new String[]{"usageDialog", "tipDialog", "downloadDialog", "boostDialog", "flashController"}) {
            set(ShortcutHelper.class, name, null);
        }
        for (Class<?> c : new Class<?>[]{ShortcutDialog.class, ScanDialog.class, RecordDialog.class, FlashlightManager.class,
                FloatingLightSwitch.class, ScreenCapture.class, ShotApplication.class}) {
            set(c, "instance", null);
        }
        set(RecordUtils.class, "recorder", null);
        RecordUtils.recordState = 0;
        AppConfig.enableCache = true;
        AppConfig.lastBoostTime = 0;
    }

    /** Installs a package with a launcher activity, as an app the user has. */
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

    private static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
