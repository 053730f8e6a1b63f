/*
 * Keeps a floating ball, a shortcut float window and an eye-protection view in step with
 * preferences, screen orientation, status-bar visibility and the on-screen keyboard, from a sticky
 * background service. Setup happens in onStartCommand. It sets the static appContext and watches a
 * download folder on external storage. It binds RemoteService and rebinds it when the connection
 * drops. It then shows the overlays, starts hourly timers and registers broadcast receivers.
 * Installed launcher apps are loaded on a worker thread into MoApplication.appList. A server
 * lookup plus a local score then fill MoApplication.gamePackages, and AppInfoFinishEvent and
 * GameListFinishEvent are posted on EventBus. The handlers, timers and receivers read the static
 * appContext, which the first onStartCommand sets.
 */
package com.zalvadex.magicstick.service;

import android.app.ActivityManager;
import android.app.Service;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zalvadex.magicstick.aidl.IRemoteService;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.dao.ActionDao;
import com.zalvadex.magicstick.dao.MagicStickDao;
import com.zalvadex.magicstick.dto.bean.AppInfoBean;
import com.zalvadex.magicstick.dto.bean.FeatureKey;
import com.zalvadex.magicstick.dto.bean.GameListBean;
import com.zalvadex.magicstick.dto.bean.ShortPackageInfo;
import com.zalvadex.magicstick.dto.bean.UpdateBean;
import com.zalvadex.magicstick.event.GetAppInfoEvent;
import com.zalvadex.magicstick.event.AppInfoFinishEvent;
import com.zalvadex.magicstick.event.GameListFinishEvent;
import com.zalvadex.magicstick.event.UpdateTipEvent;
import com.zalvadex.magicstick.function.NotificationRed;
import com.zalvadex.magicstick.function.StickOverlay;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.utils.AppPrefs;
import com.zalvadex.magicstick.utils.DateUtils;
import com.zalvadex.magicstick.utils.EyeProtectManager;
import com.zalvadex.magicstick.utils.FloatBallManager;
import com.zalvadex.magicstick.utils.FloatWindowManager;
import com.zalvadex.magicstick.utils.HintViewManager;
import com.zalvadex.magicstick.utils.HomeWatcher;
import com.zalvadex.magicstick.utils.LogUtils;
import com.zalvadex.magicstick.utils.MagicStickUtils;
import com.zalvadex.magicstick.utils.PrefsHelper;
import com.zalvadex.magicstick.utils.RecursiveFileObserver;
import com.zalvadex.magicstick.utils.ShortcutHelper;
import com.zalvadex.magicstick.view.DialDialog;
import com.zalvadex.magicstick.view.QuickFileDialog;
import com.zalvadex.magicstick.view.FloatToast;
import com.zalvadex.magicstick.view.ScanDialog;
import com.zalvadex.magicstick.view.ShortcutDialog;
import com.zalvadex.magicstick.volley.ApiRequestFactory;
import com.zalvadex.magicstick.volley.RequestManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * onCreate registers with EventBus and onDestroy unregisters. onStartCommand may run many times in
 * between, so the file observer, hourly timer and receivers are created only while their fields
 * are null, and the keyboard poll is cancelled before it is replaced.
 */
public class FloatWindowService extends Service {
    /**
     * Created at most once per service instance in onUserPresent, so the unset-shortcut reminder
     * toast is shown at most once per instance.
     */
    private FloatToast tipView;
    private HomeWatcher homeWatcher;
    private LocalBinder binder;
    private HomeKeyReceiver homeKeyReceiver;
    private CamouflageReceiver camouflageReceiver;
    private RecursiveFileObserver downloadWatcher;
    private ServiceConnection remoteConnection;
    private JobScheduler jobScheduler;
    /**
     * Hourly timer from onStartCommand; created only while null and cancelled in onDestroy.
     */
    private Timer timer;
    /**
     * Drives the 300 ms keyboard poll set up in setupFloatWindow.
     */
    private Timer keyboardTimer;
    /**
     * Built on the thread that constructs the service, so the delayed portrait refresh in
     * onConfigurationChanged runs on that thread's looper.
     */
    private Handler mainHandler = new Handler();
    /**
     * Set from getBaseContext on the first onStartCommand and then kept; the handlers, timer
     * tasks, receivers and loading thread all read it.
     */
    public static Context appContext;
    /**
     * Last keyboard state seen by checkInputMethod, so the ball is moved once when the keyboard
     * appears and restored once when it disappears, not on every 300 ms tick.
     */
    private boolean keyboardShown = false;
    /**
     * Guards loadInstalledApps so only one loading thread runs at a time; volatile because the
     * worker thread sets it back to true.
     */
    private volatile boolean canLoadApps = true;
    /**
     * Updated by onConfigurationChanged; setupFloatWindow, onUserPresent and the probe view's
     * layout listener act only while it is portrait.
     */
    public static int orientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Static flag that onStartCommand sets to true.
     */
    public static boolean isRunning = false;
    /**
     * 1x1 probe window added by addOverlayView and removed in onDestroy if still attached.
     */
    private View view;
    /**
     * Ball's y position saved just before it is moved for the keyboard; message 1 of ballHandler
     * puts it back.
     */
    private int savedParamsY;

    /**
     * A label containing any of these adds 200 to the game score. Because a match sets the score
     * rather than adding to it, repeated entries change nothing. 200 passes the threshold of 100
     * unless the other parts sum below -100. For example, a 2-character label (-50), an APK under
     * 10 MB (-30) and an icon under 10 KB (-50) give 70, which is not counted.
     */
    String[] gameKeywords = {"消消", "消灭", "杀", "捕鱼", "战", "斗", "死", "棋", "牌", "单机", "三国",
            "赛车", "麻将", "德州", "作战", "消消乐", "赢", "斗地主", "欢乐", "绝地", "争霸", "魔法",
            "游戏", "疯狂", "找茬", "2048", "大战", "荒岛", "摩托", "冒险", "富翁", "江湖", "找茬"};

    /**
     * checkInputMethod runs on the Timer thread and sends messages here, so the ball is moved on
     * the thread this handler was built on.
     */
    private Handler ballHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // arg1 carries the keyboard height measured by checkInputMethod; it is 0 on API 20
                // and below, where no height is read.
                case 0:
                    if (FloatBallManager.floatBall != null) {
                        FloatBallManager.floatBall.setLocation(msg.arg1);
                    }
                    break;
                // Restores the y saved in savedParamsY when the keyboard has gone.
                case 1:
                    if (FloatBallManager.floatBall != null) {
                        FloatBallManager.floatBall.setParmsY(savedParamsY);
                    }
                    break;
            }
        }
    };

    /**
     * Re-shows the ball and float window after a global layout change of the probe view in
     * addOverlayView. what 0 shows them with the normal window flag. what 1 (status bar hidden)
     * shows the ball, or hides it without clearing its setting when 全屏时隐藏 is on, and passes
     * true to showSmallView.
     */
    private Handler layoutHandler = new Handler() {
        // Keeps its previous value when reading the preference throws, so a failed read reuses the
        // last answer.
        private boolean checkBall;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    try {
                        checkBall = AppPrefs.isFloatToggle(appContext);
                    } catch (Exception e1) {

                    }
                    if (checkBall) {
                        if (AppPrefs.isFloatToggle(appContext)) {
                            FloatBallManager.ensureShown(appContext);
                        } else {
                            FloatBallManager.hide(appContext, false);
                        }
                    }

                    if (AppPrefs.isOpenShortcut(appContext)) {
                        FloatWindowManager.showSmallView(appContext, false);
                    }
                    break;
                case 1:
                    try {
                        checkBall = AppPrefs.isFloatToggle(appContext);
                    } catch (Exception e1) {

                    }
                    if (checkBall) {
                        if (AppPrefs.isAutoHide(appContext)) {
                            FloatBallManager.hide(appContext, false);
                        } else {
                            FloatBallManager.ensureShown(appContext);
                        }
                    }
                    if (AppPrefs.isOpenShortcut(appContext)) {
                        FloatWindowManager.showSmallView(appContext, true);
                    }
                    break;
            }
        }
    };
    /**
     * Starts at -1. Every landscape change sets it to 2, and a portrait change sets it to 1 once
     * rotationCount reaches 2.
     */
    int orientationState = -1;
    /**
     * Counts portrait changes; it is never reset, so every portrait change from the second one on
     * sets orientationState to 1.
     */
    int rotationCount = 0;


    /**
     * Returns the LocalBinder made in onCreate; its only method returns null.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Portrait re-shows the float window and the ball after a short delay. Landscape removes the
     * float window and hides the ball without clearing its setting.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The static field is updated before the branches, so the delayed runnable and other
        // callbacks see the new orientation.
        orientation = newConfig.orientation;
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // The refresh is posted 200 ms later on mainHandler, not run inside the configuration
            // callback.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FloatWindowManager.updateForOrientation(getApplicationContext(), 1, -1,
                            false);
                    if (AppPrefs.isFloatToggle(appContext)) {
                        FloatBallManager.ensureShown(appContext);
                    }
                }
            }, 200);

            // Example: the first portrait change makes the count 1 and leaves the state alone; the
            // second makes it 2 and sets the state to 1.
            rotationCount++;
            if (rotationCount >= 2) {
                orientationState = 1;
            }
        }

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientationState = 2;
            FloatWindowManager.removeSmallView();
            // A failing preference read is swallowed so the small view is still removed.
            try {
                if (AppPrefs.isFloatToggle(appContext)) {
                    FloatBallManager.hide(appContext, false);
                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Needed for onGetAppInfoEvent to receive GetAppInfoEvent; paired with the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
        // 保活检测记录：服务每次（重新）创建记一条
        new MagicStickDao(this).addKeepAliveInfo("服务启动");
        // One RemoteConnection is reused both by the bind in onStartCommand and by its own rebind
        // after a disconnect.
        if (remoteConnection == null) {
            remoteConnection = new RemoteConnection();
        }
        binder = new LocalBinder();
        // JobScheduler exists from API 21 (Lollipop), so older devices skip the job entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (jobScheduler == null) {
                LogUtils.debug("tmq", "測試Job");
                // A random job id from 0 to 99 is stored under "jobservice_random". cancelAll then
                // removes every job this app had scheduled before the new job is scheduled with
                // that id, so each service creation leaves one job under a fresh id.
                Random random = new Random();
                int randomId = random.nextInt(100);
                PrefsHelper.putValue(MoApplication.getInstance(), "jobservice_random", randomId);
                jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
                jobScheduler.cancelAll();
                MagicStickUtils.scheduleJob(jobScheduler, randomId);
            }
        }
    }

    /**
     * Cancels the hourly timer and the 300 ms keyboard poll, and removes the probe window.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters before the timers stop, so no further app-info events arrive during
        // teardown.
        EventBus.getDefault().unregister(this);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (keyboardTimer != null) {
            keyboardTimer.cancel();
        }
        // removeView is called only when the probe view is still attached, because removing an
        // unattached view throws.
        if (view != null && view.getParent() != null) {
            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(view);
        }
    }

    /**
     * Delivered on the main thread; loading itself moves to a worker thread, and a request made
     * while a load is running is dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetAppInfoEvent(GetAppInfoEvent event) {
        loadInstalledApps();
    }

    private void loadInstalledApps() {
        // The flag is checked and cleared on the calling thread before the worker starts, so a
        // second call right after this one sees false.
        if (canLoadApps) {
            canLoadApps = false;
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    PackageManager pm = getPackageManager();
                    // Asks for every launcher activity, so a package with two launcher activities
                    // appears twice in the list.
                    Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                    mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    List<ResolveInfo> resolveInfos = pm.queryIntentActivities(
                            mainIntent, 0);
                    // The shared list is replaced by the sorted list below, never emptied in place,
                    // because the main thread reads it meanwhile.
                    List<AppInfoBean> _appList = new ArrayList<AppInfoBean>();
                    for (int i = 0; i < resolveInfos.size(); i++) {
                        AppInfoBean appInfoBean = new AppInfoBean();
                        ResolveInfo resolveInfo = resolveInfos.get(i);
                        appInfoBean.packageName = resolveInfo.activityInfo.packageName;
                        appInfoBean.name = resolveInfo.loadLabel(
                                MoApplication.getInstance().getPackageManager()).toString();
                        appInfoBean.icon = resolveInfo.loadIcon(pm);

                        _appList.add(appInfoBean);
                    }

                    // The sorted list is published as a whole to MoApplication.appList, which
                    // rankGameCandidates then reads.
                    List<AppInfoBean> sortedList = MagicStickUtils
                            .sortAppsByPriority(appContext, _appList);
                    MoApplication.getInstance().appList = sortedList;

                    // Builds the request body as a brace-wrapped, comma-separated list of package
                    // names. For two apps a and b it gives "{,a,b,}"; for no apps it gives "{,}".
                    StringBuffer sb = new StringBuffer();
                    sb.append("{,");
                    for (int i = 0; i < MoApplication.getInstance().appList.size(); i++) {
                        sb.append(MoApplication.getInstance().appList.get(i).packageName + ",");
                    }
                    sb.append("}");
                    // On success, the server list replaces gamePackages and then local scoring
                    // runs. On error, only local scoring runs and the earlier contents of
                    // gamePackages are kept.
                    StringRequest gsonObjRequest =
                            ApiRequestFactory.getAppSearchRequest(new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try {

                                        ArrayList<GameListBean> gameListBeans = parseJsonList(response.toString(), GameListBean.class);
                                        // Cleared only after parsing succeeds, so a malformed
                                        // response leaves the earlier list and also skips
                                        // rankGameCandidates.
                                        MoApplication.getInstance().gamePackages.clear();
                                        List<String> l = ActionDao.getPackages();
                                        for (int j = 0; j < gameListBeans.size(); j++) {
                                            GameListBean gameListBean = gameListBeans.get(j);
                                            if (gameListBean.getAppType() != null && gameListBean.getAppType().equals("GAME")) {
                                                // Packages in ActionDao.getPackages() are left out
                                                // here and again in rankGameCandidates, so that list
                                                // always works as an exclusion list for scored and
                                                // server entries.
                                                if (l.contains(gameListBean.getPackageName())) {
                                                    continue;
                                                }
                                                MoApplication.getInstance().gamePackages.add(gameListBean.getPackageName());
                                            }

                                        }
                                        rankGameCandidates(pm);

                                    } catch (Exception e) {

                                    }
                                }

                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {

                                    rankGameCandidates(pm);
                                }
                            }, sb.toString());
                    RequestManager.getInstance(appContext)
                            .addToRequestQueue(gsonObjRequest);
                    // Posted as soon as the request is queued, not when it answers, so subscribers
                    // can read appList while gamePackages is still being filled.
                    EventBus.getDefault().post(new AppInfoFinishEvent());
                    // Cleared when the worker ends, so a later GetAppInfoEvent or start can
                    // reload; its network response may arrive after that.
                    canLoadApps = true;
                }
            }.start();
        }
    }


    /**
     * Parses in two steps: first into a list of generic JsonObject, then each element into cls
     * with Gson. For example, a two-element array gives a two-element list of T. JSON that is not
     * an array makes Gson throw, which the caller in loadInstalledApps catches.
     */
    public static <T> ArrayList<T> parseJsonList(String json, Class<T> cls) {

        Type type = new TypeToken<ArrayList<JsonObject>>() {
        }.getType();
        ArrayList<JsonObject> jsonObjects = new Gson().fromJson(json, type);

        ArrayList<T> arrayList = new ArrayList<>();

        for (JsonObject jsonObject : jsonObjects) {
            arrayList.add(new Gson().fromJson(jsonObject, cls));
        }
        return arrayList;
    }

    /**
     * Adds apps to gamePackages using a score built from label length, APK size, saved icon size
     * and keywords. A total of 100 or more counts as a game. It then appends the names from
     * ActionDao.getNames() and posts GameListFinishEvent.
     */
    private void rankGameCandidates(PackageManager pm) {
        // save icon
        for (int i = 0; i < MoApplication.getInstance().appList.size(); i++) {
            // Writes each app's icon to <label>.png under getFilesDir(). An existing file is not
            // rewritten, so apps with the same label share one file and the first writer wins.
            AppInfoBean bean = MoApplication.getInstance().appList.get(i);
            Drawable drawable = bean.icon;
            // Icons that are not bitmaps (adaptive icons since Android 8) are drawn into one.
            Bitmap bitmap;
            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            } else {
                // The intrinsic size of the drawable sets the bitmap size, and the drawable is
                // stretched to fill it.
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
            }

            // 保存圖片
            String filename = bean.name.toString() + ".png";
            // The same path is rebuilt further down to read the file size for the icon score, so
            // the two must stay identical.
            String filePath = getFilesDir() + File.separator + filename;
            File file = new File(filePath);
            if (!file.exists()) {
                try {
                    // PNG is lossless, so the quality value 100 is ignored by compress. A failed
                    // write is only logged and scoring continues.
                    OutputStream ops = new FileOutputStream(filePath);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, ops);
                    ops.close();
                } catch (Exception e) {
                    Log.e("TAG", "", e);
                }
            }
        }
        // These names are appended to gamePackages at the end whatever their score, and they skip
        // the exclusion list.
        List<String> names = ActionDao.getNames();
        // Exclusion list, shared with the server-result filter in loadInstalledApps.
        List<String> l = ActionDao.getPackages();
        // Only user apps and updated system apps reach the scoring below. Missing packages and
        // other system apps are skipped by the continue at the package check.
        for (int i = 0; i < MoApplication.getInstance().appList.size(); i++) {
            int aScore = 0;
            int bScore = 0;
            int cScore = 0;
            int dScore = 0;
            AppInfoBean bean = MoApplication.getInstance().appList.get(i);
            String name = bean.name.toString();
            // score by name length
            if (name.length() == 2) {
                // Label length score: 2 characters give -50 and 3 give -10. Otherwise the score is
                // (length-4)*5+20, capped at 100. Examples: 6 characters give 30, 20 or more give
                // 100, 1 character gives 5, and an empty label gives 0.
                aScore = -50;
            } else if (name.length() == 3) {
                aScore = -10;
            } else {
                aScore = name.length() - 4;
                aScore = aScore * 5 + 20;
                if (aScore > 100) {
                    aScore = 100;
                }
            }

            // score by apk size
            PackageInfo packageInfo = null;
            // A package missing from PackageManager leaves packageInfo null and is skipped by the
            // check that follows.
            try {
                packageInfo = pm.getPackageInfo(bean.packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            if (packageInfo == null || !AndroidUtils.isUserApp(packageInfo.applicationInfo)) {
                continue;
            }
            String apkDir = packageInfo.applicationInfo.publicSourceDir;
            File file = new File(apkDir);
            Integer fileLength = Integer.valueOf((int) file.length());
            // Size is in whole MB by integer division. Under 10 gives -30, 11 to 19 gives -20, and
            // over 30 gives size-30 (for example 120 MB gives 90). Exactly 10 MB or 20 to 30 MB
            // gives 0.
            int apkSize = fileLength / 1024 / 1024;
            if (apkSize < 10) {
                bScore = -30;
            } else if (apkSize > 10 && apkSize < 20) {
                bScore = -20;
            } else if (apkSize > 30) {
                bScore = apkSize - 30;
            }

            // score by saved icon size
            String filename = bean.name + ".png";
            // Reads the file written in the first loop. If it is missing because the write failed,
            // the icon score stays 0.
            String filePath = getFilesDir() + File.separator + filename;
            File imgFile = new File(filePath);
            if (imgFile.exists()) {
                // Size is in whole KB. Under 10 gives -50; over 25 gives (size-25)*2, capped at
                // 70, so 40 KB gives 30 and 60 KB or more gives 70. A size from 10 to 25 KB gives
                // 0.
                long iconSize = imgFile.length() / 1024;
                if (iconSize < 10) {
                    cScore = -50;
                } else if (iconSize > 25) {
                    cScore = (int) (iconSize - 25) * 2;
                    if (cScore > 70) {
                        cScore = 70;
                    }
                }

            }

            // score by game keywords in the name
            for (int index = 0; index < gameKeywords.length; index++) {
                // Substring match against the label, not the package name.
                if (name.contains(gameKeywords[index])) {
                    dScore = 200;
                }
            }

            // Example: a 5-character keyword label with a 50 MB APK and a 30 KB icon scores
            // 25+20+10+200=255. A 12-character label with no keyword, an 80 MB APK and a mid-size
            // icon scores 60+50+0=110. Both are added.
            if (aScore + bScore + cScore + dScore >= 100) {
                if (l.contains(bean.packageName)) {
                    continue;
                }
                // Avoids duplicating entries already added from the server response.
                if (MoApplication.getInstance().gamePackages.contains(bean.packageName)) {
                    continue;
                }
                MoApplication.getInstance().gamePackages.add(bean.packageName);
            }
        }

        // These entries are appended after scoring even if they were never installed or were
        // excluded above.
        for (int i = 0; i < names.size(); i++) {
            String packageName = names.get(i);
            if (MoApplication.getInstance().gamePackages.contains(packageName)) {
                continue;
            }
            MoApplication.getInstance().gamePackages.add(packageName);
        }

        // Posted from whichever thread ran the ranking; EventBus hands it to subscribers by their
        // thread mode.
        EventBus.getDefault().post(new GameListFinishEvent());
    }

    /**
     * Starts DowloadService only on Wi-Fi, only when a saved update reports a newer version than
     * the installed one, and only between 01:00 and 07:00 inclusive. Example: 03:30 is minute 210
     * and starts it; 00:59 is minute 59 and does not. The update data is whatever checkUpdate last
     * saved.
     */
    private void checkNightDownload() {
        if (AndroidUtils.isWifiConnected(this)) {
            UpdateBean latest = MagicStickUtils.getUpdateBean(this);
            if (latest != null && latest.getMessage() != null
                    && latest.getMessage().getVersion_num() > AndroidUtils.getVersionCode(this)) {
                Calendar calendar = Calendar.getInstance();
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minus = calendar.get(Calendar.MINUTE) + hour * 60;
                if (minus >= 60 && minus <= 7 * 60) {
                    Intent downloadIntent = new Intent(appContext, DowloadService.class);
                    startService(downloadIntent);
                }
            }
        }
    }

    /**
     * The preference defaults to false. When it is on, the notification is cancelled and posted
     * again, so each start leaves exactly one.
     */
    private void restoreCamouflageCall() {
        Boolean camouflageOn = (Boolean) PrefsHelper.getValue(MoApplication.getInstance(),
                "camouflags_calling", false);
        if (camouflageOn) {

            // 遮挡来电
            MagicStickUtils.cancelCamouflageCallNotification(MoApplication.getInstance());
            MagicStickUtils.showCamouflageCallNotification(MoApplication.getInstance());
        }
    }

    /**
     * Overlays appear only when checkOpPermission passes for 24 and the screen is portrait.
     * Otherwise nothing is shown until a later call or a configuration change. Exceptions here are
     * swallowed, so eye protection and the keyboard poll below are still set up.
     */
    private void setupFloatWindow() {
        boolean simpleMode = true;
        try {
            simpleMode = AppPrefs.isFloatToggle(this);
            if (MagicStickUtils.checkOpPermission(appContext, 24) && orientation == Configuration.ORIENTATION_PORTRAIT) {
                // 打开悬浮框
                if (simpleMode) {
                    // Shows the ball when the float toggle is on, and otherwise hides it with true
                    // as the second argument, unlike the false used elsewhere in this class.
                    FloatBallManager.ensureShown(appContext);
                } else {
                    FloatBallManager.hide(appContext, true);
                }
                if (AppPrefs.isOpenShortcut(appContext)) {
                    FloatWindowManager.showSmallView(appContext, false);
                }
                // Returns at once if the probe view is already attached, so repeated starts add
                // only one window.
                addOverlayView();
            }
        } catch (Exception e) {

        }

        // Applied on every call regardless of permission or orientation, so the view and its
        // notification always follow the current preference.
        final boolean eyeProtectOn = AppPrefs.isFloatProtectEyes(this);
        final EyeProtectManager eyeProtectManager = EyeProtectManager.getInstance(
                MoApplication.getInstance());
        if (eyeProtectOn) {
            // 顯示
            eyeProtectManager.showEyeProtectView(this);// 显示护眼view
            MagicStickUtils.showNightModeNotification(this);// 显示夜间模式通知栏
        } else {
            // 關閉
            eyeProtectManager.removeEyeProtectView(this);
            MagicStickUtils.cancelNightModeNotification(this);
        }

        // Runs immediately and then every 300 ms on the Timer thread. It acts only when keyboard
        // avoidance and the ball are both enabled. The poll of an earlier call is cancelled first.
        if (keyboardTimer != null) {
            // Cancelling first keeps repeated onStartCommand calls from stacking several polls.
            keyboardTimer.cancel();
        }
        keyboardTimer = new Timer();

        keyboardTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Preferences are read on every tick, so turning either option off stops the ball
                // moving within 300 ms without restarting the service.
                boolean registerTask = AppPrefs.isAvoidKeyboard(appContext);
                if (registerTask && AppPrefs.isFloatToggle(appContext)) {
                    checkInputMethod(getBaseContext());
                }
            }
        }, 0L, 300L);
    }

    private void registerReceivers() {
        // Each receiver is created and registered on appContext only once per service instance.
        if (homeKeyReceiver == null) {
            homeKeyReceiver = new HomeKeyReceiver();
            IntentFilter homeFilter = new IntentFilter();
            // ACTION_CLOSE_SYSTEM_DIALOGS carries a "reason" extra that HomeKeyReceiver checks for
            // home and recent-apps presses.
            homeFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            homeFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
            homeFilter.addAction(Intent.ACTION_SHUTDOWN);
            homeFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            homeFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            homeFilter.addAction(Intent.ACTION_HEADSET_PLUG);

            appContext.registerReceiver(homeKeyReceiver, homeFilter);
        }

        if (camouflageReceiver == null) {
            camouflageReceiver = new CamouflageReceiver();
            IntentFilter camouflageFilter = new IntentFilter();
            camouflageFilter.addAction("moping_intent_protect_eyes");
            camouflageFilter.addAction("moping_intent_camouflag_calling");
            camouflageFilter.addAction("moping_intent_camouflag_detail");

            appContext.registerReceiver(camouflageReceiver, camouflageFilter);
        }

        // A new HomeWatcher is built on every call, unlike the receivers above.
        homeWatcher = new HomeWatcher(appContext);
        homeWatcher.setOnScreenListener(new HomeWatcher.OnScreenListener() {

            @Override
            public void onScreenOff() {

                // When isScreenOpen is off, the small view is removed at screen-off and put back
                // by onUserPresent. The "finish" broadcast is sent in either case.
                if (!AppPrefs.isScreenOpen(appContext)) {
                    FloatWindowManager.removeSmallView();
                }
                MoApplication.getInstance().sendBroadcast(new Intent("finish"));
            }

            @Override
            public void onUserPresent() {
                // Re-shows the small view after unlock only in portrait and only when the shortcut
                // window is enabled.
                if (!AppPrefs.isScreenOpen(appContext)) {
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        if (AppPrefs.isOpenShortcut(appContext)) {
                            FloatWindowManager.showSmallView(appContext, false);
                        }
                    }
                }

                String createDate = AppPrefs.getFirstActiveTime(appContext);
                SimpleDateFormat format = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                Date date;
                try {
                    date = format.parse(createDate);
                    long time = date.getTime();
                    long now = System.currentTimeMillis();
                    long betweenTime = now - time;
                    // t1 is whole days since first activation and t2 is the hours left over.
                    // Example: 2 days 5 hours gives t2=5, so the reminder check runs. 2 days 30
                    // minutes gives t2=0, so it does not. A date that fails to parse throws and
                    // skips the reminder.
                    long t1 = betweenTime / (1000 * 3600 * 24);
                    betweenTime = betweenTime - t1 * (1000 * 3600 * 24);
                    long t2 = betweenTime / (1000 * 3600);
                    if (t2 < 1 || t2 > 24) {
                    } else {
                        // 是否开启快捷
                        boolean shortcutSet = AppPrefs.isShortcutSet(appContext);
                        // The check runs only while no shortcut setup has been recorded.
                        if (!shortcutSet) {
                            // 获取快捷指令
                            // 手势
                            boolean hasGesture = false;
                            // Checks slots 0 to 2. A slot counts as unset when it has neither a
                            // FeatureKey for j+1 nor a ShortPackageInfo at position j with type 0.
                            // One unset slot is enough to show the toast.
                            for (int j = 0; j < 3; j++) {
                                FeatureKey featureKey = ActionDao
                                        .getFeatureKey(j + 1);
                                ShortPackageInfo sp = new MagicStickDao(appContext)
                                        .findByPositionAndType(j, 0);
                                if (featureKey == null && sp == null) {
                                    hasGesture = true;
                                }
                            }

                            if (hasGesture) {
                                if (tipView == null) {
                                    tipView = FloatToast.make(appContext,
                                            "大人，你还有快捷操作没有设置呢");
                                    tipView.show();
                                }
                            }
                        }
                    }

                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                // On that manufacturer, a failed permission check on unlock records the float
                // option as off.
                if (MoApplication.getInstance().getDeviceManufacturer().toUpperCase().equals("VIVO")) {
                    boolean checkvivo = MagicStickUtils.checkOpPermission(appContext, 24);
                    if (!checkvivo) {
                        AppPrefs.setVivoFloatOpen(appContext, false);
                    }
                }
            }

            @Override
            public void onScreenDark() {
                LogUtils.debug("tmq", "空白activity---息屏");
            }
        });
    }

    /**
     * Adds a 1x1 window at the top left that ignores touches and focus, once per service. Its
     * layout changes are used as a signal to refresh eye protection and re-show the ball.
     */
    private void addOverlayView() {
        if (view != null && view.getParent() != null) {
            return;
        }
        view = new View(this);
        final WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // The window ignores touches and focus and is 1x1 at (0,0), so it takes no input from the
        // user.
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = 1;
        layoutParams.height = 1;
        // Adding the view throws if the window cannot be added. setupFloatWindow catches that,
        // leaving view set but unattached, so a later call tries again.
        wm.addView(view, layoutParams);
        view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        EyeProtectManager instance = EyeProtectManager.getInstance(MoApplication.getInstance());
                        // Eye protection is refreshed on every global layout, whatever the
                        // orientation.
                        instance.refresh();
                        try {
                            switch (orientation) {
                                case Configuration.ORIENTATION_PORTRAIT:
                                    // a zero y offset means the status bar is hidden
                                    int[] location = new int[2];
                                    // The y on screen of a view at y=0 shows whether the status
                                    // bar takes space above it.
                                    view.getLocationOnScreen(location);
                                    if (location[1] == 0) {
                                        // Removing any pending message 1 before re-posting means
                                        // repeated layouts with the bar hidden restart the 2 s
                                        // wait. A layout with the bar shown cancels the pending
                                        // message and sends message 0 at once.
                                        layoutHandler.removeMessages(1);
                                        layoutHandler.sendEmptyMessageDelayed(1, 2000);
                                    } else {
                                        layoutHandler.removeMessages(1);
                                        layoutHandler.sendEmptyMessage(0);
                                    }
                                    break;
                            }
                        } catch (Exception e) {

                        }
                    }
                });
    }

    /**
     * Runs on the keyboard Timer thread. The IME package is the part of DEFAULT_INPUT_METHOD
     * before "/". For example "com.example.ime/.ImeService" gives "com.example.ime".
     */
    public void checkInputMethod(Context context) {
        String defaultInputMethod = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);
        String name = defaultInputMethod.substring(0, defaultInputMethod.indexOf("/"));
        boolean inputMethodVisible = false;
        int lastY = 0;
        // On API 20 and below, the keyboard counts as shown when a process with the IME's package
        // name is marked visible. lastY then stays 0.
        if (Build.VERSION.SDK_INT <= 20) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = am
                    .getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                    if (appProcess.processName.equals(name)) {
                        inputMethodVisible = true;
                        break;
                    }
                }
            }

        } else {
            try {
                InputMethodManager imm = (InputMethodManager) context.getApplicationContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);

                // Above API 20, the hidden method getInputMethodWindowVisibleHeight is called by
                // reflection. A height over 100 px counts as shown, and any failure leaves the
                // keyboard counted as hidden.
                Method method = imm.getClass().getMethod("getInputMethodWindowVisibleHeight");
                method.setAccessible(true);
                lastY = (int) method.invoke(imm);
                Log.v("LOG", "height == " + lastY);
                if (lastY > 100) {
                    inputMethodVisible = true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (inputMethodVisible) {
            // Acts only on a hidden-to-shown change while a ball exists. The message moves the
            // ball by lastY, and the current y is kept for the restore.
            if (!keyboardShown && FloatBallManager.floatBall != null) {
                Message msg = new Message();
                msg.what = 0;
                msg.arg1 = lastY;
                ballHandler.sendMessage(msg);
                savedParamsY = FloatBallManager.floatBall.getParmsY();
                keyboardShown = true;
            }
        } else {
            // Acts only on a shown-to-hidden change; message 1 restores savedParamsY.
            if (keyboardShown) {
                Message msg = new Message();
                msg.what = 1;
                ballHandler.sendMessage(msg);
                keyboardShown = false;
            }
        }
    }

    private void startForegroundNotice() {
        // Two listed device models skip foreground mode. All others post the shortcut notification
        // with id 1.
        if (MoApplication.getInstance().getDeviceModel().equals("KOOMII-FOT9")
                || MoApplication.getInstance().getDeviceModel().equals("LL-U5")) {

        } else {
            startForeground(1,
                    MagicStickUtils.buildShortcutNotification(appContext));
        }
    }

    // 檢查版本號
    private void checkUpdate() {
        // The request is queued from the one-shot timer task. The response is parsed into an
        // UpdateBean, which is saved only when ret is 0, so checkNightDownload reads the last
        // successful result. Rules 2 and 3 both post UpdateTipEvent(true) when the server version
        // is newer; other rules post nothing. Errors and parse failures are ignored.
        JsonObjectRequest requestObject = ApiRequestFactory.getLastVersionRequest(new HashMap<String, Object>(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Gson gson = new Gson();
                    UpdateBean updateMessage = gson.fromJson(response.toString(), UpdateBean.class);
                    if (updateMessage.getRet() == 0) {
                        try {
                            MagicStickUtils.saveUpdateBean(getApplicationContext(), updateMessage);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    UpdateBean.MessageBean updateTipBean = updateMessage.getMessage();
                    if (updateTipBean != null) {
                        switch (updateTipBean.getCurrent_roule()) {
                            case 2:
                                if (updateTipBean.getVersion_num() > AndroidUtils
                                        .getVersionCode(appContext)) {
                                    EventBus.getDefault().post(new UpdateTipEvent(true));
                                }

                                break;
                            case 3:
                                if (updateTipBean.getVersion_num() > AndroidUtils
                                        .getVersionCode(appContext)) {
                                    EventBus.getDefault().post(new UpdateTipEvent(true));
                                }
                                break;

                        }

                    }
                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        RequestManager.getInstance(appContext).addToRequestQueue(requestObject);

    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Set once; later starts keep the first base context.
        if (appContext == null) {
            appContext = getBaseContext();
        }
        File file = new File(Environment.getExternalStorageDirectory(),
                "/tencent/MicroMsg/Download");
        if (downloadWatcher == null) {
            // The field keeps the root observer, and the root keeps one for each folder below it.
            downloadWatcher = new RecursiveFileObserver(file.getAbsolutePath(), 0);
            downloadWatcher.startWatchingAll();
        }

        Intent remoteService = new Intent();
        remoteService.setClass(this, RemoteService.class);
        // Binds on every start with BIND_IMPORTANT; RemoteConnection rebinds if the remote side
        // goes away.
        bindService(remoteService, remoteConnection, Context.BIND_IMPORTANT);

        isRunning = true;
        // Runs after isRunning is set and appContext is known, since setupFloatWindow reads
        // appContext.
        setupFloatWindow();

        startForegroundNotice();

        restoreCamouflageCall();

        // Reloads apps on each start unless a load is already running.
        loadInstalledApps();
        if (timer == null) {
            timer = new Timer();
            TimerTask timerTask = new TimerTask() {

                @Override
                public void run() {
                    ActionDao.saveActionFlag(DateUtils.getCurrentDate(), 1);
                    MagicStickUtils.uploadData(appContext);
                    MagicStickUtils.uploadActivateInfo(appContext);
                }
            };
            TimerTask task2 = new TimerTask() {

                @Override
                public void run() {
                    checkUpdate();
                    checkNightDownload();
                }
            };

            // Example: a start at 10:00 uploads at 10:00, 11:00, 12:00 and onward. The update
            // check and night-download check run once, at 11:00, because task2 has a delay but no
            // period.
            long timerDuration = 1000 * 60 * 60;
            timer.schedule(timerTask, 0, timerDuration);
            timer.schedule(task2, timerDuration);
        }

        registerReceivers();
        // The notification listener is toggled only when it is neither bound nor created, and not
        // on one manufacturer string.
        if (!NotificationRed.listenerBound && !NotificationRed.listenerCreated) {
            if (!"motorola".equals(MoApplication.getInstance().getDeviceManufacturer())) {
                LogUtils.debug("NotificationRed", "重启服务");
                MagicStickUtils
                        .toggleNotificationListener(this);
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed. onStartCommand
        // then runs again, possibly with a null intent, which this method does not read.
        return START_STICKY;
    }

    /**
     * 广播接收者
     */
    class HomeKeyReceiver extends BroadcastReceiver {

        /**
         * Extra key and values carried by ACTION_CLOSE_SYSTEM_DIALOGS to tell a home press from a
         * recent-apps press.
         */
        final String reasonKey = "reason";

        final String recentAppsReason = "recentapps";

        final String homeKeyReason = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The preference defaults to true. Only a headset-plug broadcast with the preference
            // off is ignored. With it on, the broadcast passes through and matches none of the
            // actions below.
            boolean headsetMusicOn = (boolean) PrefsHelper.getValue(MoApplication.getInstance(), "headset_open_music", Boolean.valueOf(true));
            if (Intent.ACTION_HEADSET_PLUG.equals(action) && !headsetMusicOn) {

            } else {
                HintViewManager instance = HintViewManager.getInstance(appContext);
                if (Intent.ACTION_SHUTDOWN.equals(action)
                        || Intent.ACTION_BOOT_COMPLETED.equals(action)
                        || Intent.ACTION_MEDIA_MOUNTED.equals(action)
                        || Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {

                    // Shutdown, boot and media mount or unmount all set the same "system_shutdown"
                    // flag to true.
                    PrefsHelper.putValue(FloatWindowService.this, "system_shutdown", true);
                }
                if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                    String reason = intent.getStringExtra(reasonKey);
                    if (reason != null) {
                        // 返回home
                        if (reason.equals(homeKeyReason)) {
                            AppPrefs.setTime(appContext, System.currentTimeMillis());
                            MagicStickUtils.hideCamouflageView();
                            instance.hide();
                            StickOverlay.hide();
                            ShortcutDialog.getInstance(appContext).dismiss();
                            QuickFileDialog.getInstance(appContext).dismiss();
                            DialDialog.getInstance(appContext).dismiss();
                            ScanDialog.getInstance(appContext).dismiss();
                        } else if (reason.equals(recentAppsReason)) {
                            StickOverlay.hide();
                        }
                    }

                }

            }
        }
    }

    /**
     * Handles three custom actions: turn off eye protection, turn off the camouflage call, or stop
     * the camouflage countdown.
     */
    class CamouflageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("moping_intent_protect_eyes".equals(action)) {
                // Clears the preference before removing the view, so a later setupFloatWindow does
                // not show it again.
                AppPrefs.setFloatProtectEyes(context, false);
                EyeProtectManager instance = EyeProtectManager.getInstance(MoApplication.getInstance());
                instance.removeEyeProtectView(context);
                MagicStickUtils.cancelNightModeNotification(context);
                MagicStickUtils.cancelNightModeNotification(context);
            }
            if ("moping_intent_camouflag_calling".equals(action)) {
                // Clears the same "camouflags_calling" flag that restoreCamouflageCall checks, so
                // later starts do not post the notification again.
                PrefsHelper.putValue(MoApplication.getInstance(), "camouflags_calling", false);
                MagicStickUtils
                        .cancelCamouflageCallNotification(MoApplication.getInstance());
                MagicStickUtils.showTip(MoApplication.getInstance(), "伪装占线功能已关闭");
            }
            if ("moping_intent_camouflag_detail".equals(action)) {
                MagicStickUtils.stopCamouflageCountdown(MoApplication.getInstance());
                // Removes pending message 3 from ShortcutHelper's handler along with stopping the
                // countdown.
                ShortcutHelper.delayHandler.removeMessages(3);
            }
        }
    }

    /**
     * Keeps this service bound to RemoteService. A connection does nothing, and a disconnect
     * restarts and rebinds the remote service with the same connection object.
     */
    class RemoteConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName componentName,
                                       IBinder iBinder) {

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            LogUtils.debug("FloatWindowService", "远程连接被干掉了");
            startService(new Intent(FloatWindowService.this, RemoteService.class));
            bindService(new Intent(FloatWindowService.this, RemoteService.class),
                    remoteConnection, Context.BIND_IMPORTANT);
        }
    }

    /**
     * Binder returned by onBind; getServiceInfo always returns null.
     */
    class LocalBinder extends IRemoteService.Stub {
        @Override
        public String getServiceInfo() {
            return null;
        }
    }
}
