package com.zalvadex.magicstick.utils;

import android.app.Dialog;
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

/** Shared by the tests of the shortcut center and the built-in tools. */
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
        AppConfig.screenshotEnabled = true;
        AppConfig.lastBoostTime = 0;
    }

    /** Robolectric removes windows left open at the start of the next test, whose layout pass is gone by then. */
    public static void closeDialogs() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
