package com.zalvadex.magicstick.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.zalvadex.magicstick.activity.shortcut.ProtectEyesActivity;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.service.FloatWindowService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import static com.zalvadex.magicstick.service.FloatWindowServiceTest.clearStatics;
import static com.zalvadex.magicstick.service.FloatWindowServiceTest.service;
import static com.zalvadex.magicstick.service.FloatWindowServiceTest.stopServices;
import static com.zalvadex.magicstick.service.FloatWindowServiceTest.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher shortcut 护眼模式 lays the night filter over the screen with the ongoing notification 20;
 * tapping the notification (broadcast moping_intent_protect_eyes to the running FloatWindowService) ends it.
 */
@RunWith(RobolectricTestRunner.class)
public class EyeProtectManagerTest {

    private final Context app = MoApplication.getInstance();

    @Before
    public void setUp() throws Exception {
        clearStatics();
    }

    @After
    public void tearDown() {
        stopServices();
    }

    private static View filter() {
        for (View v : windows()) {
            if (((WindowManager.LayoutParams) v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                return v;
            }
        }
        return null;
    }

    private Notification nightNotification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(20);
    }

    @Test
    public void theShortcutTurnsTheFilterOnAndTheNotificationTapEndsIt() throws Exception {
        ServiceController<FloatWindowService> service = service().startCommand(0, 0);
        Robolectric.buildActivity(ProtectEyesActivity.class).create();
        assertNotNull(filter());
        assertTrue(AppPrefs.isFloatProtectEyes(app));
        Notification n = nightNotification();
        assertEquals("正在护眼中，点击退出护眼模式", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        n.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(filter());
        assertNull(nightNotification());
        assertFalse(EyeProtectManager.getInstance(app).isRunning());

        // Night mode is over: the next service start (e.g. opening the app) does not bring it back.
        service.startCommand(0, 0);
        assertNull(filter());
    }
}
