package com.zalvadex.magicstick.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Looper;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.activity.ScreenShotActivity;
import com.zalvadex.magicstick.activity.shortcut.CaptureShortActivity;
import com.zalvadex.magicstick.cache.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screenshot key without a MediaProjection grant goes to ScreenShotActivity, which asks for it. */
@RunWith(RobolectricTestRunner.class)
public class ScreenshotTest {

    private static final String KEY = "_I_think_none_will_use_this_packname__1024__:sc_take_screen";
    private Application app;
    private Intent ask;

    @Before
    public void setUp() throws Exception {
        ShortcutSupport.fresh();
        app = RuntimeEnvironment.getApplication();
    }

    private ScreenShotActivity grantScreen() {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenShotActivity.class.getName(), started.getComponent().getClassName());
        ScreenShotActivity screen = Robolectric.buildActivity(ScreenShotActivity.class, started).setup().get();
        ShadowActivity.IntentForResult ask = shadowOf(screen).getNextStartedActivityForResult();
        Intent expected = ((MediaProjectionManager) app.getSystemService(Context.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent();
        assertTrue(expected.filterEquals(ask.intent));
        assertEquals(1, ask.requestCode);
        this.ask = ask.intent;
        return screen;
    }

    @Test
    public void screenshotKeyAsksForTheCaptureGrant() {
        ShortcutHelper.handleShortcut(app, KEY, 0, false);
        assertFalse(AppConfig.screenshotEnabled);
        grantScreen();

        AppConfig.screenshotEnabled = true;
        CaptureShortActivity trampoline = Robolectric.buildActivity(CaptureShortActivity.class).setup().get();
        assertTrue(trampoline.isFinishing());
        grantScreen();
    }

    @Test
    public void aCaptureUnderWayBlocksTheKeyAndADeniedGrantReleasesIt() {
        AppConfig.screenshotEnabled = false;
        ShortcutHelper.handleShortcut(app, KEY, 0, false);
        assertNull(shadowOf(app).getNextStartedActivity());

        AppConfig.screenshotEnabled = true;
        ShortcutHelper.handleShortcut(app, KEY, 0, false);
        ScreenShotActivity screen = grantScreen();
        shadowOf(screen).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertTrue(screen.isFinishing());
        assertTrue(AppConfig.screenshotEnabled);
        assertEquals(app.getString(R.string.screen_shot_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCaptureThatFailsWithTheGrantEndsAsADenial() {
        ShortcutHelper.handleShortcut(app, KEY, 0, false);
        ScreenShotActivity screen = grantScreen();
        shadowOf(screen).receiveResult(ask, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // the capture failed with the grant: the screen comes back with the grant cached
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenShotActivity.class.getName(), again.getComponent().getClassName());
        shadowOf(app).clearNextStartedActivities();
        ScreenShotActivity cached = Robolectric.buildActivity(ScreenShotActivity.class, again).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(cached.isFinishing());
        assertEquals(app.getString(R.string.screen_shot_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(AppConfig.screenshotEnabled);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
