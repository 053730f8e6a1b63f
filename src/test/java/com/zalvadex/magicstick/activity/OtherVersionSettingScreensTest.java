package com.zalvadex.magicstick.activity;

import android.content.Intent;
import android.widget.CheckBox;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.service.FloatWindowService;
import com.zalvadex.magicstick.utils.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The setting screens from other versions: each choice is written to its preference and shown
 * again the next time the screen opens.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionSettingScreensTest {

    private final MoApplication app = MoApplication.getInstance();

    @Test
    public void shortcutSwitchTurnsOffOnlyAfterConfirmation() {
        ShortCutSettingActivity screen = Robolectric.buildActivity(ShortCutSettingActivity.class).setup().get();
        CheckBox box = screen.findViewById(R.id.cb_open_shortcut);
        assertTrue(box.isChecked());

        screen.findViewById(R.id.rl_open_shortcut).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertTrue(AppPrefs.isOpenShortcut(app));
        screen.findViewById(R.id.rl_open_shortcut).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertFalse(AppPrefs.isOpenShortcut(app));
        assertFalse(box.isChecked());

        screen.findViewById(R.id.rl_open_shortcut).performClick();
        assertTrue(AppPrefs.isOpenShortcut(app));
        assertTrue(box.isChecked());
    }

    @Test
    public void notificationModeIsSavedAndTheServiceToldOnChange() {
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        assertTrue(((CheckBox) screen.findViewById(R.id.cb_notification_one)).isChecked());

        screen.findViewById(R.id.rl_notification_three).performClick();
        assertEquals(2, AppPrefs.getNotificationMode(app));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(FloatWindowService.class.getName(), service.getComponent().getClassName());
        screen.findViewById(R.id.rl_notification_three).performClick();
        assertNull(shadowOf(app).getNextStartedService());

        NotificationActivity again = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.cb_notification_three)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.cb_notification_one)).isChecked());
    }

    @Test
    public void hintStyleIsSaved() {
        ShortcutHintSettingActivity screen = Robolectric.buildActivity(ShortcutHintSettingActivity.class).setup().get();
        assertTrue(((CheckBox) screen.findViewById(R.id.cb_none)).isChecked());

        screen.findViewById(R.id.rl_white).performClick();
        assertEquals(2, AppPrefs.getHintStyle(app));

        ShortcutHintSettingActivity again = Robolectric.buildActivity(ShortcutHintSettingActivity.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.cb_white)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.cb_none)).isChecked());
        again.findViewById(R.id.rl_none).performClick();
        assertEquals(0, AppPrefs.getHintStyle(app));
    }
}
