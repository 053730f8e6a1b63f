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
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalvadex.magicstick.TestSupport;
import com.zalvadex.magicstick.activity.shortcut.AllShorcutActivity;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.cache.AppConfig;
import com.zalvadex.magicstick.dao.ActionDao;
import com.zalvadex.magicstick.dao.MagicStickDao;
import com.zalvadex.magicstick.dao.MagicStickDbHelper;
import com.zalvadex.magicstick.dto.bean.ShortPackageInfo;
import com.zalvadex.magicstick.utils.AppPrefs;
import com.zalvadex.magicstick.utils.FloatBallManager;
import com.zalvadex.magicstick.utils.PrefsHelper;
import com.zalvadex.magicstick.view.FloatWindowSmallView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowService;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J4 and J36 as Android starts them: FloatWindowService puts the strip over the status bar (with
 * overlay permission and shortcuts on) and runs the keep-alive and hourly work; the job restarts it.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowServiceTest {

    public static final String KEY = "_I_think_none_will_use_this_packname__1024__:";

    /** The app keeps singletons in statics, which outlive a test's application: start each test clean. */
    public static void clearStatics() throws Exception {
        FloatWindowService.appContext = null;
        FloatWindowService.isRunning = false;
        FloatBallManager.floatBall = null;
        // The service watches WeChat's download folder; Robolectric's FileObserver needs it to exist.
        new java.io.File(android.os.Environment.getExternalStorageDirectory(), "tencent/MicroMsg/Download").mkdirs();
        String[][] fields = {{"utils.FloatWindowManager", "smallView", "windowManager"}, {"utils.EyeProtectManager", "instance"},
                {"view.ShortcutDialog", "instance"}, {"view.DialDialog", "instance"}, {"view.ScanDialog", "instance"},
                {"view.QuickFileDialog", "instance"}, {"view.BackButtonWindow", "instance"}, {"utils.HintViewManager", "instance"},
                {"utils.MagicStickUtils", "nightModeNotification"}, {"utils.ShortcutHelper", "appContext"}};
        for (String[] f : fields) {
            for (int i = 1; i < f.length; i++) {
                java.lang.reflect.Field field = Class.forName("com.zalvadex.magicstick." + f[0]).getDeclaredField(f[i]);
                field.setAccessible(true);
                field.set(null, f[i].equals("appContext") ? MoApplication.getInstance() : null);
            }
        }
    }

    /** Overlay permission as MagicStickUtils.checkOpPermission reads it (app op 24). */
    public static void grantOverlay() {
        Context app = MoApplication.getInstance();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(24, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    public static void installApp(String pkg) {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(MoApplication.getInstance().getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(MoApplication.getInstance().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    public static void assignSlot(int position, String packageName) {
        ShortPackageInfo slot = new ShortPackageInfo();
        slot.setPackageName(packageName);
        slot.setClassName(packageName);
        slot.setPosition(position);
        slot.setInvoke_type(0);
        new MagicStickDao(MoApplication.getInstance()).insertPackageInfo(slot);
    }

    public static List<View> windows() {
        WindowManager wm = (WindowManager) MoApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        return ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews();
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

    /** A floating tip (FloatToast) with this text is on screen. */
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

    @Test
    public void serviceStartShowsTheStripAndATapLaunchesTheSlotApp() throws Exception {
        grantOverlay();
        installApp("com.example.notes");
        assignSlot(0, "com.example.notes");

        Robolectric.buildService(FloatWindowService.class).create().startCommand(0, 0);
        FloatWindowSmallView strip = window(FloatWindowSmallView.class);
        assertNotNull(strip);
        assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, ((WindowManager.LayoutParams) strip.getLayoutParams()).type);

        touch(strip, MotionEvent.ACTION_DOWN, 1);
        touch(strip, MotionEvent.ACTION_UP, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppConfig.maxImageCount));
        Intent launched = shadowOf(MoApplication.getInstance()).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.notes", "com.example.notes.Main"), launched.getComponent());
        assertEquals(1, AppPrefs.getNumber(MoApplication.getInstance()));
    }

    @Test
    public void noStripWithoutOverlayPermissionOrWithShortcutsOff() throws Exception {
        FloatWindowService service = Robolectric.buildService(FloatWindowService.class).create().startCommand(0, 0).get();
        assertNull(window(FloatWindowSmallView.class));

        grantOverlay();
        AppPrefs.setOpenShortcut(service, false);
        service.onStartCommand(null, 0, 2);
        assertNull(window(FloatWindowSmallView.class));
        AppPrefs.setOpenShortcut(service, true);
        service.onStartCommand(null, 0, 3);
        assertNotNull(window(FloatWindowSmallView.class));
    }

    @Test
    public void startIsStickyInTheForegroundWithTheJobTheRemoteBindAndTheLogUpload() throws Exception {
        TestSupport.useStubServer();
        ActionDao.insertAction("设置应用", "记事本-设置");
        Context app = MoApplication.getInstance();

        FloatWindowService service = Robolectric.buildService(FloatWindowService.class).create().get();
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
