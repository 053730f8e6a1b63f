package com.zalvadex.magicstick.utils;

import android.accessibilityservice.AccessibilityService;
import android.app.*;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.*;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.*;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.TestSupport;
import com.zalvadex.magicstick.activity.*;
import com.zalvadex.magicstick.activity.shortcut.AlipayPayActivity;
import com.zalvadex.magicstick.activity.shortcut.LockScreenActivity;
import com.zalvadex.magicstick.cache.AppConfig;
import com.zalvadex.magicstick.dao.MagicStickDao;
import com.zalvadex.magicstick.dto.ActivateSerialDTO;
import com.zalvadex.magicstick.dto.bean.NewRecentBean;
import com.zalvadex.magicstick.function.MyAccessibility;
import com.zalvadex.magicstick.function.WeChatAutoClicker;
import com.zalvadex.magicstick.receiver.AdminManageReceiver;
import com.zalvadex.magicstick.service.FloatWindowService;
import com.zalvadex.magicstick.view.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Built-in keys as the strip dispatches them (ShortcutHelper.handleShortcut) and their launcher
 * shortcuts: pay, navigation, common apps, quick folders, quick dial, fake call, busy line and
 * partner hooks.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortcutKeysTest {

    private static final String KEY = "_I_think_none_will_use_this_packname__1024__:";
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> clicks = new ArrayList<>();

    /** Robolectric makes a new application per test but keeps static fields: point the singletons at this one. */
    public static void freshStatics() {
        ReflectionHelpers.setStaticField(ShortcutHelper.class, "appContext", RuntimeEnvironment.getApplication());
        for (String f : new String[]{"downloadDialog", "accessibilityDialog", "tipDialog", "usageDialog", "overlayTip"}) {
            ReflectionHelpers.setStaticField(ShortcutHelper.class, f, null);
        }
        for (Class<?> c : new Class<?>[]{CommonUseAppDialog.class, QuickFileDialog.class, DialDialog.class,
                BikeDialog.class, BackButtonWindow.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        ReflectionHelpers.setStaticField(AndroidUtils.class, "toast", null);
        ReflectionHelpers.setStaticField(MagicStickUtils.class, "camouflageView", null);
        MagicStickUtils.floatBallView = null;
        CommonUseAppDialog.recentApps = null;
        MyAccessibility.connected = false;
        WeChatAutoClicker.walletStepDone = true;
        WeChatAutoClicker.discoverStepDone = true;
    }

    /** The views added to the window manager (dialogs and overlays). */
    public static List<View> windowViews() {
        Object wm = RuntimeEnvironment.getApplication().getSystemService(WindowManager.class);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    @Before
    public void setUp() {
        freshStatics();
    }

    private void usageAccess(boolean allowed) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
    }

    /** Usage access, and a daily bucket for pkg last used secondsAgo by the wall clock the app's Calendar reads. */
    private void usage(String pkg, int secondsAgo, long foreground) {
        usageAccess(true);
        long last = Calendar.getInstance().getTimeInMillis() - secondsAgo * 1000L;
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(pkg).setFirstTimeStamp(last - foreground)
                        .setLastTimeStamp(last).setLastTimeUsed(last).setTotalTimeInForeground(foreground).build());
    }

    private void key(String name) {
        ShortcutHelper.handleShortcut(app, KEY + name, 0, false);
        idle(0);
    }

    private void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** A node; its clicks are recorded as "label:action". */
    private AccessibilityNodeInfo node(String text, boolean clickable, AccessibilityNodeInfo... children) {
        AccessibilityNodeInfo n = AccessibilityNodeInfo.obtain();
        n.setText(text);
        n.setClickable(clickable);
        String label = text != null ? text : "parent";
        shadowOf(n).setOnPerformActionListener((action, args) -> clicks.add(label + ":" + action));
        for (AccessibilityNodeInfo c : children) {
            shadowOf(n).addChild(c);
        }
        return n;
    }

    /** Shows pkg's window to the service; its search by text finds every node containing the text, as the platform's does. */
    private void show(MyAccessibility svc, String pkg, AccessibilityNodeInfo... children) {
        AccessibilityNodeInfo root = new AccessibilityNodeInfo() {
            @Override
            public List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text) {
                List<AccessibilityNodeInfo> found = new ArrayList<>();
                collect(this, text, found);
                return found;
            }
        };
        for (AccessibilityNodeInfo c : children) {
            shadowOf(root).addChild(c);
        }
        shadowOf(svc).setRootInActiveWindow(root);
        AccessibilityEvent e = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        e.setPackageName(pkg);
        e.setClassName(pkg + ".ui.LauncherUI");
        svc.onAccessibilityEvent(e);
    }

    private static void collect(AccessibilityNodeInfo n, String text, List<AccessibilityNodeInfo> out) {
        for (int i = 0; i < n.getChildCount(); i++) {
            AccessibilityNodeInfo c = n.getChild(i);
            if (c.getText() != null && c.getText().toString().contains(text)) {
                out.add(c);
            }
            collect(c, text, out);
        }
    }

    private String coverTitle() {
        for (View v : windowViews()) {
            if (v.findViewById(R.id.tv_title) != null) {
                return text(v.findViewById(R.id.tv_title));
            }
        }
        return null;
    }

    @Test
    public void wechatPayKeyGuidesToAccessibilityThenOpensWeChatAndClicksThroughToPayCode() throws Exception {
        ComponentName wechat = TestSupport.installApp("com.tencent.mm", null, 1360);
        key("sc_wechat_pay");
        ((PermissionDialog) ShadowDialog.getLatestDialog()).okButton.performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, started().getAction());

        // The user turns the service on: it resumes the pay request.
        MyAccessibility svc = Robolectric.buildService(MyAccessibility.class).create().get();
        ReflectionHelpers.callInstanceMethod(svc, "onServiceConnected");
        idle(600);
        assertEquals(wechat, started().getComponent());
        assertEquals("付款", coverTitle());

        show(svc, "com.tencent.mm", node("我的收藏", true), node(null, true, node("我", false)));
        show(svc, "com.android.systemui", node("钱包", true));
        show(svc, "com.tencent.mm", node("钱包", true), node("钱包设置", true));
        show(svc, "com.tencent.mm", node("收付款", true));
        show(svc, "com.tencent.mm", node("收付款", true));
        assertEquals(Arrays.asList("parent:16", "钱包:16", "收付款:16"), clicks);
        assertNull(coverTitle());
    }

    @Test
    public void alipayPayKeyAndLauncherShortcutOpenThePayCodeOnlyWithAlipay() throws Exception {
        key("sc_alipay_pay");
        assertNull(started());
        TestSupport.installApp("com.eg.android.AlipayGphone", null, 1);
        key("sc_alipay_pay");
        assertEquals(AppConfig.alipayPayUrl, started().getDataString());
        Robolectric.buildActivity(AlipayPayActivity.class).setup();
        assertEquals(AppConfig.alipayPayUrl, started().getDataString());
    }

    @Test
    public void backKeyGuidesToTheServiceThenPressesBackAndHomeKeyGoesHome() {
        key("sc_back_once");
        assertTrue(text(ShadowDialog.getLatestDialog().findViewById(R.id.permission_content)).startsWith("使用返回键功能"));
        MyAccessibility svc = Robolectric.buildService(MyAccessibility.class).create().get();
        ReflectionHelpers.callInstanceMethod(svc, "onServiceConnected");
        key("sc_back_once");
        assertEquals(Collections.singletonList(AccessibilityService.GLOBAL_ACTION_BACK), shadowOf(svc).getGlobalActionsPerformed());
        key("sc_home");
        assertTrue(started().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void lockKeyAsksForDeviceAdminAndLocksOnceItIsActive() {
        KeyguardManager keyguard = app.getSystemService(KeyguardManager.class);
        key("sc_lock_screen");
        Intent lock = started();
        LockScreenActivity first = Robolectric.buildActivity(LockScreenActivity.class, lock).setup().get();
        Intent ask = shadowOf(first).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
        shadowOf(first).receiveResult(ask, Activity.RESULT_OK, null);
        assertTrue(first.isFinishing());
        assertFalse(keyguard.isKeyguardLocked());

        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(new ComponentName(app, AdminManageReceiver.class));
        assertTrue(Robolectric.buildActivity(LockScreenActivity.class, lock).setup().get().isFinishing());
        assertTrue(keyguard.isKeyguardLocked());
    }

    @Test
    public void backAppKeyAsksForUsageAccessThenOpensTheAppBeforeTheCurrentOne() throws Exception {
        usageAccess(false);
        key("sc_back_app");
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, started().getAction());
        TestSupport.installApp("com.example.reader", null, 1);
        ComponentName browser = TestSupport.installApp("com.example.browser", null, 1);
        usage("com.example.reader", 1, 60000);
        usage("com.android.launcher3", 3, 60000);
        idle(600);
        assertEquals(HomeActivity.class.getName(), started().getComponent().getClassName());
        key("sc_back_app");   // only two recent apps: nothing to go back to
        assertNull(started());
        usage("com.android.systemui", 2, 60000);
        usage("com.example.browser", 4, 60000);
        key("sc_back_app");
        assertEquals(browser, started().getComponent());
    }

    @Test
    public void commonAppsKeyListsUsedAppsByTimeWithMustShowFirstAndNeverShowLeftOut() throws Exception {
        for (String p : new String[]{"com.example.a", "com.example.b", "com.example.c", "com.example.d"}) {
            TestSupport.installApp(p, null, 1);
        }
        usage("com.example.a", 1, 60000);
        usage("com.example.b", 2, 900000);
        usage("com.example.c", 3, 300000);
        new MagicStickDao(app).addRecentBlack("com.example.b");
        new MagicStickDao(app).addRecentWhite("com.example.d");
        key("sc_common_use_app");
        final ThreadPoolExecutor refreshes = ReflectionHelpers.getField(ThreadPools.getShortPool(), "executor");
        GridView grid = CommonUseAppDialog.getInstance(app).findViewById(R.id.gv_common_use_app);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            shown.add(((NewRecentBean) grid.getAdapter().getItem(i)).getPackageName());
        }
        assertEquals(Arrays.asList("com.example.d", "com.example.c", "com.example.a"), shown);
        grid.performItemClick(null, 1, 0);
        assertEquals("com.example.c", started().getComponent().getPackageName());
        assertFalse(CommonUseAppDialog.getInstance(app).isShowing());

        // Shown again from its cache while the background refresh finds another app: a tap opens the app it shows.
        TestSupport.waitFor("the first refresh", () -> refreshes.getCompletedTaskCount() == refreshes.getTaskCount());
        TestSupport.installApp("com.example.e", null, 1);
        usage("com.example.e", 4, 600000);
        key("sc_common_use_app");
        TestSupport.waitFor("the second refresh", () -> CommonUseAppDialog.recentApps.size() == 4);
        grid.performItemClick(null, 1, 0);
        assertEquals("com.example.c", started().getComponent().getPackageName());
    }

    @Test
    public void quickFolderKeyShowsItsCategoryAndTappingAnAppLaunchesIt() throws Exception {
        key("sc_quick_file_social");
        Dialog folder = QuickFileDialog.getInstance(app);
        assertEquals("未安装社交类App", text(folder.findViewById(R.id.tv_quick_file_none)));
        key("sc_quick_file_social");
        assertFalse(folder.isShowing());

        TestSupport.installApp("com.tencent.qqlive", null, 1);
        ComponentName iqiyi = TestSupport.installApp("com.qiyi.video", null, 1);
        key("sc_quick_file_video");
        assertEquals("视频", text(folder.findViewById(R.id.tv_quick_file_title)));
        assertEquals(View.GONE, folder.findViewById(R.id.rl_quick_file_none).getVisibility());
        GridView apps = folder.findViewById(R.id.gv_quick_file_app);
        assertEquals(2, apps.getAdapter().getCount());
        apps.performItemClick(null, 1, 0);
        assertEquals(iqiyi, started().getComponent());
    }

    private static RoboCursor cursor(String[] columns, Object... row) {
        RoboCursor c = new RoboCursor();
        c.setColumnNames(Arrays.asList(columns));
        c.setResults(new Object[][]{row});
        return c;
    }

    @Test
    public void dialKeyCallsASavedContact_dialScreenAddsOneFromContactsAndDeletesIt() {
        key("sc_dial");
        Dialog dial = DialDialog.getInstance(app);
        assertEquals(View.VISIBLE, dial.findViewById(R.id.tv_empty).getVisibility());
        dial.findViewById(R.id.iv_edit).performClick();
        DialActivity screen = Robolectric.buildActivity(DialActivity.class, started()).setup().get();
        screen.findViewById(R.id.btn_add_dial).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri mom = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7");
        shadowOf(app.getContentResolver()).setCursor(mom, cursor(new String[]{"_id", "display_name"}, "7", "妈妈"));
        shadowOf(app.getContentResolver()).setCursor(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                cursor(new String[]{"data1"}, "13800000000"));
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(mom));
        ListView rows = screen.findViewById(R.id.lv_dial);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("13800000000", text(row.findViewById(R.id.tv_dial_number)));

        key("sc_dial");
        GridView names = dial.findViewById(R.id.gv_dial);
        assertEquals(1, names.getChildCount());
        TextView button = names.getChildAt(0).findViewById(R.id.btn_name);
        assertEquals("妈妈", text(button));
        button.performClick();
        assertEquals("tel:13800000000", started().getDataString());

        row.findViewById(R.id.tv_dial_delete).performClick();
        assertEquals(0, rows.getAdapter().getCount());
    }

    private Notification countdown() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(22);
    }

    @Test
    public void fakeCallKeyCountsDownInNotification22ThenRingsWithTheStoredCaller() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Settings.System.putString(app.getContentResolver(), Settings.System.RINGTONE, "content://media/internal/audio/media/1");
        PrefsHelper.putValue(app, "camouflags_count", "李四##13912345678");
        key("sc_camouflag_phone");
        AccelerateHintDialog guide = (AccelerateHintDialog) ShadowDialog.getLatestDialog();
        assertEquals("立即体验", text(guide.openPermissionButton));
        guide.openPermissionButton.performClick();
        idle(1000);
        assertTrue(countdown().extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith("后李四打电话过来(点击取消)"));
        assertNull(started());

        idle(5000);
        assertNull(countdown());
        CamouflagHuaweiDetailActicity call = Robolectric.buildActivity(CamouflagHuaweiDetailActicity.class, started()).setup().get();
        assertEquals("李四", text(call.findViewById(R.id.tv_camouflag_name)));
        assertEquals("13912345678", text(call.findViewById(R.id.tv_camouflag_phone)).replace(" ", ""));
        assertTrue(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
        idle(11000);
        assertTrue(call.isFinishing());
    }

    /** Opens the home screen on its tools tab and taps the 伪装来电 tile. */
    private ActivityController<HomeActivity> fakeCallFromTheToolsTab() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        ((RadioGroup) home.get().findViewById(R.id.rg_base)).check(R.id.rb_tool);
        idle(0);
        GridView grid = home.get().findViewById(R.id.gv_home_use);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if ((KEY + "sc_camouflag_phone").equals(((com.zalvadex.magicstick.dto.bean.ShortCutBean) grid.getAdapter().getItem(i)).getPack_name())) {
                grid.performItemClick(null, i, 0);
            }
        }
        return home;
    }

    @Test
    public void aStoredCallerWithoutANumberRingsWithTheNameFromTheKeyAndFromTheToolsTab() {
        PrefsHelper.putValue(app, "first_use_cauflag", true);
        PrefsHelper.putValue(app, "camouflags_count", "李四##");
        key("sc_camouflag_phone");
        idle(6000);
        Intent call = started();
        assertEquals("李四", call.getStringExtra("camouflag_name"));
        assertEquals("", call.getStringExtra("camouflag_phone"));

        fakeCallFromTheToolsTab();
        idle(6000);
        call = started();
        assertEquals(CamouflagHuaweiDetailActicity.class.getName(), call.getComponent().getClassName());
        assertEquals("李四", call.getStringExtra("camouflag_name"));
        assertEquals("", call.getStringExtra("camouflag_phone"));
    }

    @Test
    public void aFakeCallFromTheToolsTabStillRingsAfterTheHomeScreenIsDestroyed() {
        fakeCallFromTheToolsTab().pause().stop().destroy();
        idle(6000);
        assertEquals(new ComponentName(app, CamouflagHuaweiDetailActicity.class), started().getComponent());
    }

    @Test
    public void theUsageAccessHintGoesAwayWhenAccessIsNotGrantedWithin30Seconds() {
        usageAccess(false);
        key("sc_back_app");
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, started().getAction());
        View hint = ReflectionHelpers.getField(ShortcutHelper.usageDialog, "guideView");
        assertTrue(windowViews().contains(hint));
        idle(31000);
        assertFalse(windowViews().contains(hint));
    }

    @Test
    public void fakeCallWithoutARingtoneStillRingsOut_customCallerNamedLikeAPresetStaysChosen() {
        PrefsHelper.putValue(app, "first_use_cauflag", true);
        PrefsHelper.putValue(app, "camouflags_count", "王总助理##13800138000");
        key("sc_camouflag_phone");
        idle(6000);
        CamouflagHuaweiDetailActicity call = Robolectric.buildActivity(CamouflagHuaweiDetailActicity.class, started()).setup().get();
        assertEquals("王总助理", text(call.findViewById(R.id.tv_camouflag_name)));
        idle(11000);
        assertTrue(call.isFinishing());

        CamouflagCountActivity contacts = Robolectric.buildActivity(CamouflagCountActivity.class).setup().get();
        assertTrue(((CheckBox) contacts.findViewById(R.id.cb_select_3)).isChecked());
        assertFalse(((CheckBox) contacts.findViewById(R.id.cb_select_1)).isChecked());
        assertEquals(View.VISIBLE, contacts.findViewById(R.id.rl_phone_count_3).getVisibility());
        assertEquals("王总助理", text(contacts.findViewById(R.id.rl_phone_count_name_3)));
    }

    @Test
    public void tappingTheCountdownCancelsTheCall_delay3MeansThreeMinutes() throws Exception {
        TestSupport.useStubServer();
        PrefsHelper.putValue(app, "first_use_cauflag", true);
        PrefsHelper.putValue(app, "camouflags_delay_time", 3);
        new File(Environment.getExternalStorageDirectory(), "tencent/MicroMsg/Download").mkdirs();
        ServiceController<FloatWindowService> service = Robolectric.buildService(FloatWindowService.class).create().startCommand(0, 1);
        key("sc_camouflag_phone");
        idle(1000);
        assertTrue(countdown().extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("02:5"));

        countdown().contentIntent.send();
        idle(1000);
        assertNull(countdown());
        idle(200000);
        for (Intent i = started(); i != null; i = started()) {
            assertNotEquals(new ComponentName(app, CamouflagHuaweiDetailActicity.class), i.getComponent());
        }
        service.destroy();
    }

    @Test
    public void busyLineKeyTogglesItsSettingAndNotification21() {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        key("sc_camouflag_calling");
        assertTrue((Boolean) PrefsHelper.getValue(app, "camouflags_calling", false));
        assertEquals("伪装占线", shadowOf(nm).getNotification(21).extras.getString(Notification.EXTRA_TITLE));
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

        ComponentName letv = TestSupport.installApp("com.letv.android.client", null, 1);
        key("sc_letv_video");
        TestSupport.waitFor("LeTV to open", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(letv, started().getComponent());
    }

    @Test
    public void taxiBikeAndHomeKeys() throws Exception {
        TestSupport.installApp("com.yongche.android", null, 1);
        key("sc_on_taxi");
        assertEquals("com.yongche.android.YIDAO", started().getAction());
        key("sc_share_bike");
        assertTrue(BikeDialog.getInstance(app).isShowing());
        key("sc_share_bike");
        ComponentName mobike = TestSupport.installApp("com.mobike.mobikeapp", null, 1);
        key("sc_share_bike");
        assertEquals(mobike, started().getComponent());
        for (String bike : new String[]{"so.ofo.labofo", "com.beastbike.bluegogo", "com.xiaoming.bike", "com.yl.ubike"}) {
            TestSupport.installApp(bike, null, 1);
        }
        key("sc_share_bike");   // five bikes: two rows
        key("sc_share_bike");
        shadowOf(app.getPackageManager()).removePackage("com.yl.ubike");
        key("sc_share_bike");   // four bikes fill one row, with no blank row under it
        assertEquals(DensityUtils.dip2px(app, 160), BikeDialog.getInstance(app).findViewById(R.id.ll_share_bike_main).getLayoutParams().height);
        key("magic_stick");
        assertEquals(HomeActivity.class.getName(), started().getComponent().getClassName());
    }
}
