package com.zalvadex.magicstick.activity;

import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.utils.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings: the 设置 row of the 我的 tab opens SettingActivity with its rows bound to the
 * stored settings; the vibrate row flips its setting, and stopping the shortcut service asks first.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void mineTabOpensSettingsWhoseRowsChangeTheStoredSettings() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((RadioGroup) home.findViewById(R.id.rg_base)).check(R.id.rb_mine);
        ShadowLooper.idleMainLooper();
        home.findViewById(R.id.rl_setting).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        assertEquals(settings.getString(R.string.insurance_title_setting), settings.titleText.getText().toString());
        assertEquals("右键", ((TextView) settings.findViewById(R.id.tv_click_type)).getText().toString());
        assertEquals("常用应用", ((TextView) settings.findViewById(R.id.tv_common_app)).getText().toString());
        CheckBox shock = settings.findViewById(R.id.cb_shock);
        assertTrue(shock.isChecked() && AppPrefs.isShock(settings));

        settings.findViewById(R.id.rl_shock).performClick();
        assertFalse(shock.isChecked() || AppPrefs.isShock(settings));

        Button service = settings.findViewById(R.id.btn_stop_shortcut);
        assertEquals("退出快捷键服务", service.getText().toString());
        service.performClick();
        assertTrue(AppPrefs.isOpenShortcut(settings));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(AppPrefs.isOpenShortcut(settings));
        assertEquals("开启快捷键服务", service.getText().toString());
        assertEquals("快捷键服务已停止", ShadowToast.getTextOfLatestToast());
    }
}
