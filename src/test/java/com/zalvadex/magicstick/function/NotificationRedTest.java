package com.zalvadex.magicstick.function;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.TextView;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.service.FloatWindowService;
import com.zalvadex.magicstick.utils.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static com.zalvadex.magicstick.service.FloatWindowServiceTest.clearStatics;
import static com.zalvadex.magicstick.service.FloatWindowServiceTest.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Service side: the system hands every posted notification to NotificationRed; a WeChat red packet with
 * the master switch on counts in red_number and shows the floating alert, whose tap opens the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationRedTest {

    private final Context app = MoApplication.getInstance();
    private NotificationRed red;

    @Before
    public void setUp() throws Exception {
        clearStatics();
        red = Robolectric.buildService(NotificationRed.class).create().get();
    }

    private void post(String pkg, String title, String text, PendingIntent open) {
        Notification n = new Notification.Builder(app).setContentTitle(title).setContentText(text).setContentIntent(open).build();
        red.onNotificationPosted(new StatusBarNotification(pkg, pkg, 1, null, Process.myUid(), 0, 0, n, Process.myUserHandle(), 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static View alert() {
        for (View v : windows()) {
            if (v.findViewById(R.id.image_red_package) != null) {
                return v;
            }
        }
        return null;
    }

    private static String text(View alert, int id) {
        return ((TextView) alert.findViewById(id)).getText().toString();
    }

    @Test
    public void aWechatRedPacketCountsAndShowsTheAlertWhoseTapOpensTheChat() throws Exception {
        PrefsHelper.putValue(app, "master_toggle", true);
        Intent chat = new Intent().setClassName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        PendingIntent open = PendingIntent.getActivity(app, 0, chat, 0);

        post("com.tencent.mm", "小明", "[微信红包]恭喜发财，大吉大利", open);
        assertEquals(1, PrefsHelper.getValue(app, "red_number", 0));
        assertEquals("小明发红包了!", text(alert(), R.id.name));
        assertEquals("恭喜发财，大吉大利", text(alert(), R.id.content));

        // A group packet replaces the alert: the sender from the text, the group as content.
        post("com.tencent.mm", "家人群", "[2条]小红: [微信红包]恭喜发财", open);
        assertEquals(2, PrefsHelper.getValue(app, "red_number", 0));
        assertEquals("小红发红包了!", text(alert(), R.id.name));
        assertEquals("家人群", text(alert(), R.id.content));

        alert().findViewById(R.id.image_red_package).performClick();
        assertEquals(chat.getComponent(), shadowOf(MoApplication.getInstance()).getNextStartedActivity().getComponent());
        assertNull(alert());
    }

    @Test
    public void nothingWithTheSwitchOffOrForAnOrdinaryNotificationButTheStripServiceRestarts() throws Exception {
        post("com.tencent.mm", "小明", "[微信红包]恭喜发财，大吉大利", null);
        PrefsHelper.putValue(app, "master_toggle", true);
        post("com.example.mail", "Alice", "Lunch at noon?", null);
        assertEquals(0, PrefsHelper.getValue(app, "red_number", 0));
        assertNull(alert());
        assertEquals(FloatWindowService.class.getName(), shadowOf(MoApplication.getInstance()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aSecondPacketKeepsItsAlertTenSecondsAndTwoAtOnceShowOneAlert() throws Exception {
        PrefsHelper.putValue(app, "master_toggle", true);
        post("com.tencent.mm", "小明", "[微信红包]恭喜发财", null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        post("com.tencent.mm", "小红", "[微信红包]大吉大利", null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("小红发红包了!", text(alert(), R.id.name));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(alert());

        // Two packets in the same moment while an alert is up: one alert, no crash.
        post("com.tencent.mm", "小明", "[微信红包]恭喜发财", null);
        Notification n = new Notification.Builder(app).setContentTitle("小红").setContentText("[微信红包]大吉大利").build();
        StatusBarNotification sbn = new StatusBarNotification("com.tencent.mm", "com.tencent.mm", 1, null, Process.myUid(), 0, 0, n, Process.myUserHandle(), 0);
        red.onNotificationPosted(sbn);
        red.onNotificationPosted(sbn);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        int alerts = 0;
        for (View v : windows()) {
            alerts += v.findViewById(R.id.image_red_package) != null ? 1 : 0;
        }
        assertEquals(1, alerts);
        assertEquals("小红发红包了!", text(alert(), R.id.name));
    }
}
