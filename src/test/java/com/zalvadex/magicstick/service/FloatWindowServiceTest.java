package com.zalvadex.magicstick.service;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.TestSupport;
import com.zalvadex.magicstick.activity.FloatBallSettingActivity;
import com.zalvadex.magicstick.activity.shortcut.AllShorcutActivity;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.cache.AppConfig;
import com.zalvadex.magicstick.dao.ActionDao;
import com.zalvadex.magicstick.dao.MagicStickDao;
import com.zalvadex.magicstick.dao.MagicStickDbHelper;
import com.zalvadex.magicstick.dto.bean.ShortPackageInfo;
import com.zalvadex.magicstick.utils.AppPrefs;
import com.zalvadex.magicstick.utils.FloatBallManager;
import com.zalvadex.magicstick.utils.MagicStickUtils;
import com.zalvadex.magicstick.utils.PrefsHelper;
import com.zalvadex.magicstick.view.FloatBallView;
import com.zalvadex.magicstick.view.FloatWindowSmallView;
import com.zalvadex.magicstick.volley.RequestManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * As Android starts it: FloatWindowService puts the strip over the status bar (with
 * overlay permission and shortcuts on) and runs the keep-alive and hourly work; the job restarts it.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowServiceTest {

    public static final String KEY = "_I_think_none_will_use_this_packname__1024__:";
    private static final List<ServiceController<FloatWindowService>> started = new ArrayList<>();

    /** Creates the service as Android does; stopServices() destroys it so it leaves EventBus and its timer. */
    public static ServiceController<FloatWindowService> service() {
        started.add(Robolectric.buildService(FloatWindowService.class).create());
        return started.get(started.size() - 1);
    }

    public static void stopServices() {
        for (ServiceController<FloatWindowService> c : started) {
            c.destroy();
        }
        started.clear();
        // Its app-list lookup must not answer into the next test's application.
        RequestManager.getInstance(MoApplication.getInstance()).getRequestQueue().cancelAll("VolleyPatterns");
    }

    /** The app keeps singletons in statics, which outlive a test's application: start each test clean. */
    public static void clearStatics() throws Exception {
        FloatWindowService.appContext = null;
        FloatBallManager.floatBall = null;
        // The service watches WeChat's download folder; Robolectric's FileObserver needs it to exist.
        new File(Environment.getExternalStorageDirectory(), "tencent/MicroMsg/Download").mkdirs();
        for (String f : new String[]{"utils.FloatWindowManager.smallView", "utils.FloatWindowManager.windowManager",
                "utils.EyeProtectManager.instance", "view.ShortcutDialog.instance", "utils.MagicStickUtils.nightModeNotification",
                "utils.HomeWatcher.current", "utils.ShortcutHelper.appContext"}) {
            int dot = f.lastIndexOf('.');
            Field field = Class.forName("com.zalvadex.magicstick." + f.substring(0, dot)).getDeclaredField(f.substring(dot + 1));
            field.setAccessible(true);
            field.set(null, f.endsWith("appContext") ? MoApplication.getInstance() : null);
        }
    }

    /**
     * Robolectric's app-ops service answers MagicStickUtils.checkOpPermission (checkOp(24, ...)) with MODE_ALLOWED; this
     * makes the context's AppOpsManager answer MODE_DEFAULT, as on a phone where the overlay is not allowed.
     */
    static void denyOverlay(Context context) throws Exception {
        AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        Field f = AppOpsManager.class.getDeclaredField("mService");
        f.setAccessible(true);
        Object real = f.get(ops);
        f.set(ops, Proxy.newProxyInstance(f.getType().getClassLoader(), new Class<?>[]{f.getType()}, (proxy, m, a) ->
                m.getName().startsWith("checkOperation") && a[0].equals(24) ? AppOpsManager.MODE_DEFAULT : m.invoke(real, a)));
    }

    public static void assignSlot(int position, String packageName) {
        ShortPackageInfo slot = new ShortPackageInfo();
        slot.setPackageName(packageName);
        slot.setPosition(position);
        slot.setInvoke_type(0);
        new MagicStickDao(MoApplication.getInstance()).insertPackageInfo(slot);
    }

    public static List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(MoApplication.getInstance().getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    @SuppressWarnings("unchecked")
    public static <T> T window(Class<T> type) {
        for (View v : windows()) {
            if (type.isInstance(v)) {
                return (T) v;
            }
        }
        return null;
    }

    /** A floating tip (FloatToast, guide window) with this text is on screen. */
    public static boolean tipShown(String text) {
        for (View v : windows()) {
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
                return true;
            }
        }
        return false;
    }

    public static void touch(View v, int action, float y) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, 10, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Before
    public void setUp() throws Exception {
        clearStatics();
    }

    @After
    public void tearDown() {
        stopServices();
    }

    @Test
    public void serviceStartShowsTheStripAndATapLaunchesTheSlotApp() throws Exception {
        TestSupport.installApp("com.example.notes", null, 0);
        assignSlot(0, "com.example.notes");

        service().startCommand(0, 0);
        FloatWindowSmallView strip = window(FloatWindowSmallView.class);
        assertNotNull(strip);
        assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, ((WindowManager.LayoutParams) strip.getLayoutParams()).type);

        touch(strip, MotionEvent.ACTION_DOWN, 1);
        touch(strip, MotionEvent.ACTION_UP, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppConfig.doubleTapTimeout));
        Intent launched = shadowOf(MoApplication.getInstance()).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.notes", "com.example.notes.Main"), launched.getComponent());
        assertEquals(1, AppPrefs.getNumber(MoApplication.getInstance()));
    }

    @Test
    public void noStripWithoutOverlayPermissionOrWithShortcutsOff() throws Exception {
        FloatWindowService service = service().get();
        AppPrefs.setOpenShortcut(service, false);
        service.onStartCommand(null, 0, 1);
        assertNull(window(FloatWindowSmallView.class));

        AppPrefs.setOpenShortcut(service, true);
        denyOverlay(service.getBaseContext());
        service.onStartCommand(null, 0, 2);
        assertNull(window(FloatWindowSmallView.class));
    }

    /** The status bar goes away (the service's 1x1 probe window lays out at y 0): 2 s later the ball follows 全屏时隐藏. */
    private static void enterFullScreen() {
        for (View v : windows()) {
            if (v.getLayoutParams().width == 1 && v.getLayoutParams().height == 1) {
                v.getViewTreeObserver().dispatchOnGlobalLayout();
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
    }

    @Test
    public void inFullScreenTheBallStaysUnlessHideInFullScreenIsOn() throws Exception {
        Context app = MoApplication.getInstance();
        AppPrefs.setFloatToggle(app, true);
        service().startCommand(0, 0).startCommand(0, 0);
        int probes = 0;
        for (View v : windows()) {
            probes += v.getLayoutParams().width == 1 && v.getLayoutParams().height == 1 ? 1 : 0;
        }
        assertEquals(1, probes);   // a second start adds no second probe window
        enterFullScreen();
        assertNotNull(window(FloatBallView.class));

        Robolectric.buildActivity(FloatBallSettingActivity.class).setup().get().findViewById(R.id.rl_fullscreen_hide).performClick();
        enterFullScreen();
        assertNull(window(FloatBallView.class));
        assertTrue(AppPrefs.isFloatToggle(app));
    }

    @Test
    public void startIsStickyInTheForegroundWithTheJobTheRemoteBindAndTheLogUpload() throws Exception {
        TestSupport.useStubServer();
        ActionDao.insertAction("设置应用", "记事本-设置");
        assertEquals(1, actionRows());
        Context app = MoApplication.getInstance();

        FloatWindowService service = service().get();
        assertEquals(Service.START_STICKY, service.onStartCommand(new Intent(app, FloatWindowService.class), 0, 1));
        ShadowService shadow = shadowOf(service);
        assertEquals(1, shadow.getLastForegroundNotificationId());
        Notification n = shadow.getLastForegroundNotification();
        assertEquals("点击打开快捷工具栏", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(AllShorcutActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        List<JobInfo> jobs = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals(JobSchedulerService.class.getName(), jobs.get(0).getService().getClassName());
        assertEquals(PrefsHelper.getValue(app, "jobservice_random", -1), jobs.get(0).getId());
        assertTrue(jobs.get(0).isPeriodic());
        assertEquals(1, shadowOf(MoApplication.getInstance()).getBoundServiceConnections().size());

        // The hourly task runs at once: the log goes to /api/statistics_new and is cleared after code 200.
        TestSupport.waitFor("the action log to be uploaded and cleared", () -> actionRows() == 0);
    }

    @Test
    public void anActionLoggedWhileTheUploadIsUnderwayStaysForTheNextUpload() throws Exception {
        TestSupport.useStubServer();
        ActionDao.insertAction("设置应用", "记事本-设置");
        Thread.sleep(5);
        MagicStickUtils.uploadData(MoApplication.getInstance());
        Thread.sleep(5);
        ActionDao.insertAction("设置应用", "相机-设置");
        TestSupport.waitFor("the uploaded action to be cleared", () -> actionRows() != 2);
        assertEquals(1, actionRows());
        assertTrue(ActionDao.exportActionsJson().contains("相机-设置"));
    }

    @Test
    public void theStartListsTheGamesFromTheServerAndTheUserMinusTheBlackList() throws Exception {
        TestSupport.useStubServer();
        for (String pkg : new String[]{"com.example.game.puzzle", "com.example.game.runner", "com.example.notes"}) {
            TestSupport.installApp(pkg, null, 0);
        }
        ActionDao.addName("com.example.mygame");
        ActionDao.addPackage("com.example.game.runner");
        final List<String> games = MoApplication.getInstance().gamePackages;

        service().startCommand(0, 0);
        TestSupport.waitFor("the game list", () -> games.contains("com.example.mygame"));
        assertTrue(games.contains("com.example.game.puzzle"));
        assertFalse(games.contains("com.example.game.runner"));
        assertFalse(games.contains("com.example.notes"));
    }

    private static int actionRows() {
        Cursor c = MoApplication.getInstance().getDatabase().rawQuery("select count(*) from " + MagicStickDbHelper.newStatisticsTable, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    @Test
    public void theJobRestartsTheServiceOnlyWhenItIsNotRunning() throws Exception {
        Context app = MoApplication.getInstance();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, FloatWindowService.class);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        JobSchedulerService job = Robolectric.buildService(JobSchedulerService.class).create().get();

        shadowOf(am).setServices(Collections.singletonList(running));
        assertTrue(job.onStartJob(null));
        assertNull(shadowOf(MoApplication.getInstance()).getNextStartedService());

        shadowOf(am).setServices(Collections.<ActivityManager.RunningServiceInfo>emptyList());
        PrefsHelper.putValue(app, "jobservice_auto_open", false);
        job.onStartJob(null);
        assertNull(shadowOf(MoApplication.getInstance()).getNextStartedService());

        PrefsHelper.putValue(app, "jobservice_auto_open", true);
        job.onStartJob(null);
        assertEquals(FloatWindowService.class.getName(),
                shadowOf(MoApplication.getInstance()).getNextStartedService().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(job).getIsJobFinished());
        assertFalse(shadowOf(job).getIsRescheduleNeeded());
    }
}
