package com.zalvadex.magicstick.utils;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.zalvadex.magicstick.TestSupport;
import com.zalvadex.magicstick.cache.AppConfig;
import com.zalvadex.magicstick.view.AccelerateHintDialog;
import com.zalvadex.magicstick.view.CleanDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 手机加速 key asks for usage access first, then boosts (CleanDialog), at most once per 15 s. */
@RunWith(RobolectricTestRunner.class)
public class AccelerationTest {

    private static final String KEY = "_I_think_none_will_use_this_packname__1024__:sc_acceleration";
    private Application app;
    private ActivityManager am;

    @Before
    public void setUp() throws Exception {
        ShortcutSupport.fresh();
        app = RuntimeEnvironment.getApplication();
        am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        TestSupport.installApp("com.example.game", null, 0);
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                UsageStatsBuilder.newBuilder().setPackageName("com.example.game").setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE).build());
    }

    @After
    public void tearDown() {
        ShortcutSupport.closeDialogs();
    }

    private void usageAccess(int mode) {
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    private boolean tipShown() {
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (v instanceof TextView && "手机已达最佳状态".equals(((TextView) v).getText().toString())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void withoutUsageAccessTheGuideLeadsToSettingsThenTheBoostRuns() throws Exception {
        usageAccess(AppOpsManager.MODE_IGNORED);
        ShortcutHelper.handleShortcut(app, KEY, 0, false);
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof AccelerateHintDialog && guide.isShowing());
        ((AccelerateHintDialog) guide).openPermissionButton.performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        usageAccess(AppOpsManager.MODE_ALLOWED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(ShadowDialog.getLatestDialog() instanceof CleanDialog);
        TestSupport.waitFor("the background apps to be killed", () -> "com.example.game".equals(shadowOf(am).getBackgroundPackage()));
    }

    @Test
    public void aSecondBoostWithin15SecondsOnlySaysThePhoneIsFine() throws Exception {
        usageAccess(AppOpsManager.MODE_ALLOWED);
        ShortcutHelper.handleShortcut(app, KEY, 0, false);
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first instanceof CleanDialog && first.isShowing());
        first.dismiss();

        ShortcutHelper.handleShortcut(app, KEY, 0, false);
        assertSame(first, ShadowDialog.getLatestDialog());
        assertTrue(tipShown());
        TestSupport.waitFor("the tip to go", () -> !tipShown());

        AppConfig.lastBoostTime -= 16000; // the first boost was 16 s ago
        ShortcutHelper.handleShortcut(app, KEY, 0, false);
        assertTrue(ShadowDialog.getLatestDialog() instanceof CleanDialog);
        assertNotSame(first, ShadowDialog.getLatestDialog());
    }
}
