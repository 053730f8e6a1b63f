package com.zalvadex.magicstick.utils;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.GridView;
import android.widget.TextView;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.TestSupport;
import com.zalvadex.magicstick.activity.HomeActivity;
import com.zalvadex.magicstick.activity.shortcut.AlipayPayActivity;
import com.zalvadex.magicstick.activity.shortcut.LockScreenActivity;
import com.zalvadex.magicstick.cache.AppConfig;
import com.zalvadex.magicstick.dto.ActivateSerialDTO;
import com.zalvadex.magicstick.function.MyAccessibility;
import com.zalvadex.magicstick.receiver.AdminManageReceiver;
import com.zalvadex.magicstick.view.BikeDialog;
import com.zalvadex.magicstick.view.ShortcutDialog;
import com.zalvadex.magicstick.view.WarningDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;

import static com.zalvadex.magicstick.KeySupport.KEY;
import static com.zalvadex.magicstick.KeySupport.freshStatics;
import static com.zalvadex.magicstick.KeySupport.installApp;
import static com.zalvadex.magicstick.KeySupport.usage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Built-in keys as the strip dispatches them: pay (J15), navigation (J16), busy line (J21), partner hooks (J37). */
@RunWith(RobolectricTestRunner.class)
public class ShortcutKeysTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        freshStatics();
    }

    private void key(String name) {
        ShortcutHelper.handleShortcut(app, KEY + name, 0, false);
    }

    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void alipayPayKeyAndLauncherShortcutOpenThePayCodeOnlyWithAlipay() throws Exception {
        key("sc_alipay_pay");
        assertNull(started());
        installApp("com.eg.android.AlipayGphone", "com.eg.android.AlipayGphone.AlipayLogin", 1);
        key("sc_alipay_pay");
        Intent pay = started();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertEquals(AppConfig.alipayPayUrl, pay.getDataString());
        Robolectric.buildActivity(AlipayPayActivity.class).setup();
        assertEquals(AppConfig.alipayPayUrl, started().getDataString());
    }

    @Test
    public void backKeyGuidesToTheServiceThenPressesBackAndHomeKeyGoesHome() {
        key("sc_back_once");
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.permission_content);
        assertEquals("使用返回键功能，需先开启辅助功能。（若显示已开启，请先关闭再打开）", text.getText().toString());

        MyAccessibility svc = Robolectric.buildService(MyAccessibility.class).create().get();
        ReflectionHelpers.callInstanceMethod(svc, "onServiceConnected");
        key("sc_back_once");
        assertEquals(Collections.singletonList(AccessibilityService.GLOBAL_ACTION_BACK), shadowOf(svc).getGlobalActionsPerformed());

        key("sc_home");
        Intent home = started();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void lockKeyAsksForDeviceAdminAndLocksOnceItIsActive() {
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        key("sc_lock_screen");
        Intent lock = started();
        assertEquals(LockScreenActivity.class.getName(), lock.getComponent().getClassName());
        LockScreenActivity first = Robolectric.buildActivity(LockScreenActivity.class, lock).setup().get();
        Intent ask = shadowOf(first).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
        assertEquals(new ComponentName(app, AdminManageReceiver.class), ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        shadowOf(first).receiveResult(ask, Activity.RESULT_OK, null);
        assertTrue(first.isFinishing());
        assertFalse(keyguard.isKeyguardLocked());

        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(app, AdminManageReceiver.class));
        LockScreenActivity second = Robolectric.buildActivity(LockScreenActivity.class, lock).setup().get();
        assertTrue(keyguard.isKeyguardLocked());
        assertTrue(second.isFinishing());
    }

    @Test
    public void backAppKeyAsksForUsageAccessThenOpensTheAppBeforeTheCurrentOne() throws Exception {
        key("sc_back_app");
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, started().getAction());

        installApp("com.example.reader", "com.example.reader.Main", 1);
        ComponentName browser = installApp("com.example.browser", "com.example.browser.Main", 1);
        usage("com.example.reader", 1, 60000);
        usage("com.android.systemui", 2, 60000);
        usage("com.android.launcher3", 3, 60000);
        usage("com.example.browser", 4, 60000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(HomeActivity.class.getName(), started().getComponent().getClassName());

        key("sc_back_app");
        assertEquals(browser, started().getComponent());
    }

    @Test
    public void busyLineKeyTogglesItsSettingAndNotification21() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        key("sc_camouflag_calling");
        assertTrue((Boolean) PrefsHelper.getValue(app, "camouflags_calling", false));
        Notification n = shadowOf(nm).getNotification(21);
        assertEquals("伪装占线", n.extras.getString(Notification.EXTRA_TITLE));
        key("sc_camouflag_calling");
        assertFalse((Boolean) PrefsHelper.getValue(app, "camouflags_calling", true));
        assertNull(shadowOf(nm).getNotification(21));
    }

    @Test
    public void letvKeyAsksTheServerThenOpensTheOfferPageOrTheAppOrItsDownload() throws Exception {
        TestSupport.useStubServer();
        ActivateSerialDTO dto = new ActivateSerialDTO();
        dto.aid = "LE2018031";
        MagicStickUtils.saveActivateDto(app, dto);
        key("sc_letv_video");
        TestSupport.waitFor("the open offer", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("http://minisite.le.com/msite/mzVipAct/paySmartFilm/index.shtml?aid=LE2018031", started().getDataString());

        dto.aid = "LE2017120";
        MagicStickUtils.saveActivateDto(app, dto);
        key("sc_letv_video");
        TestSupport.waitFor("the closed offer", () -> AppPrefs.getPointRet(app) == 1);
        assertTrue(ShadowDialog.getLatestDialog() instanceof WarningDialog);
        assertNull(started());

        ComponentName letv = installApp("com.letv.android.client", "com.letv.android.client.activity.MainActivity", 1);
        key("sc_letv_video");
        TestSupport.waitFor("LeTV to open", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(letv, started().getComponent());
    }

    @Test
    public void taxiBikeHomeAndAllShortcutKeys() throws Exception {
        key("sc_on_taxi");
        assertTrue(ShadowDialog.getLatestDialog() instanceof WarningDialog);
        installApp("com.yongche.android", "com.yongche.android.Main", 1);
        key("sc_on_taxi");
        assertEquals("com.yongche.android.YIDAO", started().getAction());

        key("sc_share_bike");
        assertTrue(BikeDialog.getInstance(app).isShowing());
        key("sc_share_bike");
        assertFalse(BikeDialog.getInstance(app).isShowing());
        ComponentName mobike = installApp("com.mobike.mobikeapp", "com.mobike.mobikeapp.Main", 1);
        key("sc_share_bike");
        assertEquals(mobike, started().getComponent());

        key("magic_stick");
        assertEquals(HomeActivity.class.getName(), started().getComponent().getClassName());

        key("all_shorcut");
        ShortcutDialog all = ShortcutDialog.getInstance(app);
        assertTrue(all.isShowing());
        GridView grid = all.findViewById(R.id.gv_all_shorcut);
        assertEquals(MagicStickUtils.getAllShortcuts(app).size(), grid.getAdapter().getCount());
    }
}
