package com.zalvadex.magicstick.activity;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.widget.TextView;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.TestSupport;
import com.zalvadex.magicstick.service.FloatWindowService;
import com.zalvadex.magicstick.utils.PrefsHelper;
import com.zalvadex.magicstick.utils.ShortcutHelper;
import com.zalvadex.magicstick.view.AccelerateHintDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import static com.zalvadex.magicstick.KeySupport.KEY;
import static com.zalvadex.magicstick.KeySupport.freshStatics;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J20 fake incoming call: sc_camouflag_phone, countdown notification 22, the ringing screen, cancel. */
@RunWith(RobolectricTestRunner.class)
public class FakeCallTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void setUp() {
        freshStatics();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Settings.System.putString(app.getContentResolver(), Settings.System.RINGTONE, "content://media/internal/audio/media/1");
    }

    private void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private String countdownText() {
        Notification n = shadowOf(nm).getNotification(22);
        return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void fakeCallKeyCountsDownInNotification22ThenRingsWithTheStoredCaller() {
        PrefsHelper.putValue(app, "camouflags_count", "李四##13912345678");
        PrefsHelper.putValue(app, "camouflags_people", "朋友");
        ShortcutHelper.handleShortcut(app, KEY + "sc_camouflag_phone", 0, false);
        AccelerateHintDialog guide = (AccelerateHintDialog) ShadowDialog.getLatestDialog();
        assertEquals("立即体验", guide.openPermissionButton.getText().toString());
        guide.openPermissionButton.performClick();
        idle(1);
        assertTrue(countdownText(), countdownText().endsWith("后李四打电话过来(点击取消)"));
        assertNull(shadowOf(app).getNextStartedActivity());

        idle(5);
        assertNull(countdownText());
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(CamouflagHuaweiDetailActicity.class.getName(), call.getComponent().getClassName());
        CamouflagHuaweiDetailActicity screen = Robolectric.buildActivity(CamouflagHuaweiDetailActicity.class, call).setup().get();
        assertEquals("李四", ((TextView) screen.findViewById(R.id.tv_camouflag_name)).getText().toString());
        String phone = ((TextView) screen.findViewById(R.id.tv_camouflag_phone)).getText().toString();
        assertEquals("13912345678", phone.replace(" ", ""));
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        idle(11);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void tappingTheCountdownCancelsTheCallAndTheDelaySettingCountsInMinutesForThree() throws Exception {
        TestSupport.useStubServer();
        PrefsHelper.putValue(app, "first_use_cauflag", true);
        PrefsHelper.putValue(app, "camouflags_delay_time", 3);
        Robolectric.buildService(FloatWindowService.class).create().startCommand(0, 1);
        ShortcutHelper.handleShortcut(app, KEY + "sc_camouflag_phone", 0, false);
        idle(1);
        assertTrue(countdownText(), countdownText().startsWith("02:5"));

        shadowOf(nm).getNotification(22).contentIntent.send();
        idle(1);
        assertNull(countdownText());
        idle(200);
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            assertNotEquals(new ComponentName(app, CamouflagHuaweiDetailActicity.class), i.getComponent());
        }
    }
}
