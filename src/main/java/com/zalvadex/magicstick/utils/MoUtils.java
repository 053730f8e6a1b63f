/*
 * Static helpers for a floating-shortcut app. Fixed shortcut catalogs are built as ShortCutBean
 * lists keyed by pseudo package ids that share one long prefix; one lookup turns such an id back
 * into a name and icon, and another returns help text by label. Other helpers read usage
 * statistics to find recent or foreground apps, store beans as Java-serialized Base64 strings in
 * the default SharedPreferences, send analytics and report requests, and check app-op permissions
 * with per-channel rules. Static fields hold one cached Vibrator, two floating windows, three
 * ongoing notifications, a countdown timer and one broadcast receiver, so each show or create call
 * pairs with its dismiss or cancel counterpart. The receiver registered by
 * createButtonNotification turns taps on that notification's five buttons into actions chosen by a
 * ButtonId extra.
 */
package com.zalvadex.magicstick.utils;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.RemoteViews;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.growingio.android.sdk.collection.GrowingIO;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.activity.AllShortcutNotifiActivity;
import com.zalvadex.magicstick.activity.ScanShortActivity;
import com.zalvadex.magicstick.activity.SosoCheckAllHalfActivity;
import com.zalvadex.magicstick.activity.shortcut.AlipayPayActivity;
import com.zalvadex.magicstick.activity.shortcut.BackAppActivity;
import com.zalvadex.magicstick.activity.shortcut.CamouflagPhoneActivity;
import com.zalvadex.magicstick.activity.shortcut.CaptureShortActivity;
import com.zalvadex.magicstick.activity.shortcut.CommonuseAppActivity;
import com.zalvadex.magicstick.activity.shortcut.DialShortActivity;
import com.zalvadex.magicstick.activity.shortcut.GameHelpShortActivity;
import com.zalvadex.magicstick.activity.shortcut.LeVideoActivity;
import com.zalvadex.magicstick.activity.shortcut.LightActivity;
import com.zalvadex.magicstick.activity.shortcut.LockScreenActivity;
import com.zalvadex.magicstick.activity.shortcut.ProtectEyesActivity;
import com.zalvadex.magicstick.activity.shortcut.RecordActivity;
import com.zalvadex.magicstick.activity.shortcut.SearchShortActivity;
import com.zalvadex.magicstick.activity.shortcut.ShareBikeActivity;
import com.zalvadex.magicstick.activity.shortcut.SmallAppShortActivity;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.constant.AppState;
import com.zalvadex.magicstick.db.EmojiHistoryStore;
import com.zalvadex.magicstick.db.ShortcutStore;
import com.zalvadex.magicstick.dto.ActivateSerialDTO;
import com.zalvadex.magicstick.dto.bean.AppInfoBean;
import com.zalvadex.magicstick.dto.bean.NewRecentBean;
import com.zalvadex.magicstick.dto.bean.SeeEveryDayBean;
import com.zalvadex.magicstick.dto.bean.ShortCutBean;
import com.zalvadex.magicstick.dto.bean.ShortCutHelpBean;
import com.zalvadex.magicstick.dto.bean.SmallAppBean;
import com.zalvadex.magicstick.dto.bean.UpdateBean;
import com.zalvadex.magicstick.dto.result.TParasJson;
import com.zalvadex.magicstick.function.NotificationRed;
import com.zalvadex.magicstick.http.EmojiSearchRequest;
import com.zalvadex.magicstick.http.RequestManager;
import com.zalvadex.magicstick.service.JobSchedulerService;
import com.zalvadex.magicstick.view.AppIconWindow;
import com.zalvadex.magicstick.view.FloatBallWindow;
import com.zalvadex.magicstick.view.FloatPopupWindow;
import com.zalvadex.magicstick.view.ToastWindow;
import com.tendcloud.tenddata.TCAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static members, so every field below is shared across the whole process. Callers on
 * different threads share the same cached windows, notifications and timer.
 */
public class MoUtils {
    /**
     * Built on the first showNightModeNotification call and reused after that.
     * cancelNightModeNotification clears it, so the next show builds a fresh one.
     */
    private static Notification nightModeNotification;
    /**
     * Built on the first showCallingNotification call and reused until cancelCallingNotification
     * clears it.
     */
    private static Notification callingNotification;
    /**
     * The one countdown that may run at a time. showCamouflageCountdown cancels any previous timer
     * before it stores a new one, and cancelCountdownNotification cancels it and sets it to null.
     */
    private static CountDownTimer countDownTimer;
    /**
     * Used twice: as the action of the IntentFilter registered for the receiver, and as the action
     * of every button PendingIntent. ButtonBroadcastReceiver compares incoming actions with this
     * same field, so one value always feeds both sides.
     */
    private static String buttonAction = "om.region.magicstick.intent.action.notifi";
    /**
     * The single receiver registered for buttonAction on the application context.
     */
    private static ButtonBroadcastReceiver buttonReceiver;

    /**
     * 上报激活人信息成功，则删除本地的信息
     */
    public static void reportSerial(Context context) {
        // Sends nothing when no serial is stored or it is empty. The stored serial is cleared only
        // when the parsed response code is 200. Any other code, and any network error, leaves it
        // in place, so a later call sends it again.
        String data = ShortcutStore.getSerial();
        if (!TextUtils.isEmpty(data)) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("data", data);
            // The serial travels in the request parameters under the single key "data".
            JsonObjectRequest request = EmojiSearchRequest.createDataRequest(params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    switch (TParasJson.getResult(response).code) {
                        case 200:
                            ShortcutStore.clearSerial();
                            break;
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            // The request is only queued here. The method returns at once, and the listeners above
            // run later when the response or error arrives.
            RequestManager.getInstance(context).add(request);
        }
    }

    /**
     * 上报微信今日数据
     */
    public static void reportWxUpload(Context context) {
        // The data stored for today's date key serves only as a send-or-skip test. The request
        // itself is built from the two listeners alone, and nothing stored is changed afterwards.
        String data = ShortcutStore.getWxUploadData(AppContext.getToday());
        if (!TextUtils.isEmpty(data)) {
            JsonObjectRequest request = EmojiSearchRequest.createWxUploadRequest(new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // A missing "ret" field reads as 0 with optInt, so a response without it is
                    // also logged as a success. Other values and network errors are ignored.
                    int ret = response.optInt("ret");
                    switch (ret) {
                        case 0:
                            LogUtils.debug("wxy", "上报成功");
                            break;

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            RequestManager.getInstance(context).add(request);
        }
    }

    /**
     * 保存状态栏高度
     *
     * @param context
     */
    public static void saveStatusBarHeight(Context context) {
        // Reads the platform's own dimen named "status_bar_height" from the "android" package by
        // name, because it is not exposed as a public constant.
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        // The pixel size is stored under "StatusBar_Height". If the lookup found nothing, the id
        // is 0 and getDimensionPixelSize throws Resources.NotFoundException, so nothing is stored.
        PreferenceUtils.put(context, "StatusBar_Height", resources.getDimensionPixelSize(resourceId));
    }

    /**
     * 使用API版本>=21获取前台应用包名
     *
     * @return
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static String getLastForegroundPackage() {
        // Stays empty below Lollipop, and also when no event from another package falls inside the
        // last hour.
        String currentApp = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UsageStatsManager usm = getUsageStatsManager(MoApplication.getInstance());
            Calendar calendar = Calendar.getInstance();
            calendar.getTimeInMillis();
            calendar.add(Calendar.HOUR, -1);
            calendar.getTimeInMillis();
            // The window is fixed at the last 60 * 60 * 1000 = 3,600,000 ms before now.
            UsageEvents usageEvents = usm.queryEvents(System.currentTimeMillis() - 60 * 60 * 1000, System.currentTimeMillis());
            UsageEvents.Event event = new UsageEvents.Event();
            // Events arrive in time order and currentApp is overwritten for each event of a
            // package other than this app. The result is the package of the latest such event of
            // any type, not only foreground moves.
            while (usageEvents.hasNextEvent()) {
                usageEvents.getNextEvent(event);
                if (!"com.zalvadex.magicstick".equals(event.getPackageName())) {
                    currentApp = event.getPackageName();
                }
            }
        }
        return currentApp;
    }

    /**
     * 计算激活天数
     */
    public static int getDaysSinceActivation(Context context) {
        // Parses the first-use date and today's date as yyyy-MM-dd and divides the gap by
        // 86,400,000 ms, dropping any remainder. For example, a first-use date three calendar days
        // before today gives 3. A missing or unparsable date ends in the catch and returns 0.
        String firstUseDate = AppSettings.getFirstUseDate(context);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
        int dayNum = 0;
        try {
            Date date2 = sdf2.parse(firstUseDate);
            long tsp = date2.getTime();
            // Formatting the parsed time and parsing it again yields the start of that day. Both
            // operands of the subtraction are then midnights in the same format.
            date2 = sdf.parse(sdf.format(tsp));
            Date date1 = sdf.parse(AppContext.getToday());
            long timeDis = date1.getTime() - date2.getTime();
            dayNum = (int) (timeDis / (1000 * 60 * 60 * 24));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dayNum;
    }

    public static void toggleNotificationListener(Context context) {
        LogUtils.debug("RedPackageActivitytoggle", "toggleNotificationListenerService");
        PackageManager pm = context.getPackageManager();
        // Disabling and then enabling the NotificationRed component cycles it while it ends in the
        // enabled state. Swapping the two calls would leave it disabled. DONT_KILL_APP keeps this
        // app's process alive through both changes.
        pm.setComponentEnabledSetting(
                new ComponentName(context, NotificationRed.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(
                new ComponentName(context, NotificationRed.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * 获取UsageStatsManager，失败时返回null
     */
    @TargetApi(22)
    public static UsageStatsManager getUsageStatsManager(Context context) {
        // Returns null both when getSystemService throws and when it yields no service. Callers
        // that use the result directly must expect null.
        UsageStatsManager usageStatsManager = null;
        try {
            usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        } catch (Exception e) {

        }
        return usageStatsManager;
    }

    /**
     * 获取当前最新的应用，从即刻起，到一个小时内
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static UsageStats getLatestUsedStats() {
        // Looks for the most recently used app in the last hour. The result is null below Lollipop
        // or when no usage entry passes the filter below.
        UsageStats latestUsedStats = null;
        List<UsageStats> filterStats = new ArrayList<UsageStats>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UsageStatsManager usageStatsManager = (UsageStatsManager) MoApplication.getInstance().getSystemService(Context.USAGE_STATS_SERVICE);
            Calendar calendar = Calendar.getInstance();
            long endTime = calendar.getTimeInMillis();
            calendar.add(Calendar.HOUR, -1);
            long startTime = calendar.getTimeInMillis();
            // INTERVAL_DAILY buckets that overlap the one-hour window are returned, so one package
            // can appear more than once. After sorting, its newest entry comes first anyway.
            List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, startTime, endTime);
            Comparator<UsageStats> comparator = new Comparator<UsageStats>() {
                @Override
                public int compare(UsageStats lhs, UsageStats rhs) {
                    // The sign of rhs minus lhs sorts newest first. For example, if rhs was used
                    // 5,000 ms later, num is 5,000, compare returns 1, and rhs goes ahead. Mapping
                    // the long difference to -1, 0 or 1, instead of casting it to int, keeps large
                    // gaps from flipping sign.
                    long num = rhs.getLastTimeUsed() - lhs.getLastTimeUsed();
                    LogUtils.debug("hlb", "应用包名:" + num);
                    return num > 0 ? 1 : (num < 0 ? -1 : 0);
                }
            };
            for (UsageStats us : stats) {
                ResolveInfo resolveInfo = AppUtils.getResolveInfo(us.getPackageName(), MoApplication.getInstance());
                //系统桌面没有启动入口时也缓存到集合中
                if (resolveInfo == null && us.getPackageName().contains("launcher")) {
                    filterStats.add(us);
                } else if (resolveInfo == null && us.getPackageName().contains("home")) {
                    filterStats.add(us);
                } else if (us.getPackageName().contains("android.systemui")) {
                    //当为状态栏包名时，我们不缓存到集合中
                    continue;
                } else if (resolveInfo != null) {
                    filterStats.add(us);
                }
            }
            // The sort runs only on the filtered list, so the status bar package never wins even
            // when it was touched last.
            Collections.sort(filterStats, comparator);
            if (filterStats.size() > 0) {
                latestUsedStats = filterStats.get(0);
            }
        }
        return latestUsedStats;
    }

    public static void startExternalActivity(Context context, String pkgName, String activityName) {
        // Any failure, such as a missing package or activity, is swallowed, so the call silently
        // does nothing. The target receives this app's package name under the extra "packageName".
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // An explicit component targets exactly this activity in the given package, with no
            // intent resolution. NEW_TASK lets a non-Activity context start it.
            intent.setComponent(new ComponentName(pkgName, activityName));
            intent.putExtra("packageName", context.getPackageName());
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    public static void installApk(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // apkPath is parsed as a complete URI string, not as a file path, so the caller must pass
        // the scheme as well.
        Uri uri = Uri.parse(apkPath);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public static void resetActivateFlag(Context context) {
        // Writes "0" under "actd" and commits synchronously, so the value is on disk when the
        // method returns.
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(context).edit();
        e.putString("actd", "0");
        e.commit();
    }

    public static boolean isLiveWallpaperRunning(Context context, String serviceName) {
        // A static wallpaper gives null WallpaperInfo, which yields false. Otherwise the
        // wallpaper's service class name must equal serviceName exactly.
        WallpaperInfo wallpaperInfo = WallpaperManager.getInstance(context).getWallpaperInfo();
        return wallpaperInfo != null && wallpaperInfo.getServiceName().equals(serviceName);
    }

    /**
     * 距上次触发不足4600毫秒时返回剩余的毫秒数，否则返回0
     */
    public static long getRemainingDelay(Context context) {
        long lastTime = AppSettings.getLastTriggerTime(context);
        // Returns how long to wait so that triggers stay at least 4,600 ms apart. For example, a
        // trigger 1,000 ms ago gives 3,600. A trigger exactly 4,600 ms ago gives 0, because the
        // right-hand branch then computes 0.
        return System.currentTimeMillis() - lastTime > 4600L ? 0L : 4600L - (System.currentTimeMillis() - lastTime);
    }

    /**
     * 录音文件的保存路径
     */
    public static String getRecordFilePath() {
        // mkdir creates only the last directory level, and its result is ignored. The file name is
        // appended to AppState.RECORD_DIR with no separator added, so that constant must end with
        // one.
        File dir = new File(AppState.RECORD_DIR);
        if (!dir.isDirectory()) {
            dir.mkdir();
        }
        String time = AppContext.getTimeForFileName();
        return AppState.RECORD_DIR + "录音_" + time + ".amr";
    }

    /**
     * 超过10万时以“万”为单位显示
     */
    public static String formatCount(int count) {
        // The division is integer division, so the remainder is dropped before Math.round sees it.
        // For example, 99,999 gives "99999", and 123,456 gives 123456 / 10000 = 12, so "12万".
        return count < 100000 ? "" + count : Math.round(count / 10000) + "万";
    }

    /**
     * Builds a launcher intent for the resolved activity and sends it through a PendingIntent. If
     * sending throws, it falls back to startActivity on the given context. With track set, it also
     * records the click and shows the app's icon window.
     */
    public static void launchApp(Context context, ResolveInfo info, int position, boolean track) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        // Request code 1 together with FLAG_UPDATE_CURRENT means each call updates the same
        // PendingIntent with this call's intent before it is sent.
        PendingIntent pendingIntent = PendingIntent.getActivity(MoApplication.getInstance(), 1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            pendingIntent.send();
        } catch (Exception e) {
            context.startActivity(intent);
        }
        if (track) {
            try {
                // The position is sent 1-based, so list index 0 is reported as number 1. Any
                // failure in labelling or showing the icon window is swallowed after the launch
                // has already happened.
                trackShortcutClick(context,
                        context.getPackageManager().getApplicationLabel(info.activityInfo.applicationInfo).toString(),
                        position + 1);
                AppIconWindow.create(context, info.loadIcon(context.getPackageManager()), position, false).show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Maps package names to the memory of one of their running services, from at most 100
     * services. It returns null, not an empty map, when no service is running.
     */
    public static Map<String, Integer> getRunningServiceMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        context.getPackageManager();
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(100);
        Map<String, Integer> memoryMap = new HashMap<>();
        if (serviceList.size() <= 0) {
            memoryMap = null;
        } else {
            for (int i = 0; i < serviceList.size(); i++) {
                String packageName = serviceList.get(i).service.getPackageName();
                // A package is measured only once, when it is first seen, because of the
                // memoryMap.get check. It must also have a launch entry and not match the system
                // UI, com.android or this app.
                if (!packageName.contains("android.systemui")
                        && !packageName.contains("com.android")
                        && !packageName.contains("com.zalvadex.magicstick")
                        && memoryMap.get(packageName) == null
                        && AppUtils.getResolveInfo(packageName, MoApplication.getInstance()) != null) {
                    //占用内存，单位字节
                    int memory = activityManager.getProcessMemoryInfo(new int[]{serviceList.get(i).pid})[0].getTotalPss()
                            * 1024;
                    if (memory != 0) {
                        memoryMap.put(packageName, memory);
                    }
                }
            }
        }
        return memoryMap;
    }

    /**
     * The name, id and icon arrays are read by the same index, so all three must keep the same
     * length and order. The loop runs to name.length, so a shorter id or icon array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static List<ShortCutBean> getQuickFileShortcuts() {
        List<ShortCutBean> shortCutBeanList = new ArrayList<>();
        String[] name = {"新闻", "社交", "视频", "音乐", "出行", "购物", "拍照", "生活"};
        String[] packageName = {"_I_think_none_will_use_this_packname__1024__:sc_quick_file_news",
                                "_I_think_none_will_use_this_packname__1024__:sc_quick_file_social",
                                "_I_think_none_will_use_this_packname__1024__:sc_quick_file_video",
                                "_I_think_none_will_use_this_packname__1024__:sc_quick_file_music",
                                "_I_think_none_will_use_this_packname__1024__:sc_quick_file_travel",
                                "_I_think_none_will_use_this_packname__1024__:sc_quick_file_shopping",
                                "_I_think_none_will_use_this_packname__1024__:sc_quick_file_photograph",
                                "_I_think_none_will_use_this_packname__1024__:sc_quick_file_life"};
        // The travel entry uses the bike icon. getShortCutBeanByPackage maps the travel id to the
        // same icon, so both views of this shortcut look alike.
        int[] iconRes = {R.drawable.icon_shorcut_quick_file_news, R.drawable.icon_shorcut_quick_file_social,
                         R.drawable.icon_shorcut_quick_file_video, R.drawable.icon_shorcut_quick_file_music,
                         R.drawable.icon_shorcut_bike, R.drawable.icon_shorcut_quick_file_shopping,
                         R.drawable.icon_shorcut_quick_file_photograph, R.drawable.icon_shorcut_quick_file_life};
        for (int i = 0; i < name.length; i++) {
            ShortCutBean shortCutBean = new ShortCutBean();
            shortCutBean.setName(name[i]);
            shortCutBean.setPack_name(packageName[i]);
            shortCutBean.setIcon(iconRes[i]);
            shortCutBeanList.add(shortCutBean);
        }
        return shortCutBeanList;
    }

    /**
     * Same parallel-array pattern as above, with three entries.
     */
    public static List<ShortCutBean> getGameShortcuts() {
        List<ShortCutBean> shortCutBeanList = new ArrayList<>();
        String[] name = {"游戏助手", "发表情", "伪装来电"};
        String[] packageName = {"_I_think_none_will_use_this_packname__1024__:sc_game_helper",
                                "_I_think_none_will_use_this_packname__1024__:sc_emoji",
                                "_I_think_none_will_use_this_packname__1024__:sc_camouflag_phone"};
        int[] iconRes = {R.drawable.icon_shorcut_game_helper, R.drawable.icon_shorcut_emoji,
                         R.drawable.icon_shorcut_camouflags_phone};
        for (int i = 0; i < name.length; i++) {
            ShortCutBean shortCutBean = new ShortCutBean();
            shortCutBean.setName(name[i]);
            shortCutBean.setPack_name(packageName[i]);
            shortCutBean.setIcon(iconRes[i]);
            shortCutBeanList.add(shortCutBean);
        }
        return shortCutBeanList;
    }

    /**
     * 缓存激活信息，激活码变更时重置计数
     */
    public static void saveActivateDTO(Context context, ActivateSerialDTO activateSerialDTO) throws IOException {
        // When a DTO is already stored and its aid differs from the new one, the activation count
        // is reset to 0 before saving. A first save, with nothing stored, keeps the count as it
        // is. The stored DTO is deserialized twice here, once per getActivateDTO call.
        if (getActivateDTO(context) != null) {
            if (!getActivateDTO(context).aid.equals(activateSerialDTO.aid)) {
                AppSettings.setActivateCount(context, 0);
            }
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream oos  = new ObjectOutputStream(byteArrayOutputStream);
        // The DTO must be Serializable. Otherwise writeObject throws NotSerializableException to
        // the caller, after the count reset above but before anything is written to preferences.
        oos.writeObject(activateSerialDTO);
        //将字节流编码成base64的字符窜
        String oAuth_Base64 = new String(Base64.encode(byteArrayOutputStream.toByteArray(), Base64.DEFAULT));
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Base64.DEFAULT inserts line breaks, and getActivateDTO decodes with the same flag. The
        // reader must stay in step with this encoding.
        e.putString("activateDTO", oAuth_Base64);
        e.commit();
    }

    public static ActivateSerialDTO getActivateDTO(Context context) {
        // Stays null when nothing was stored, or when the stored text cannot be decoded or no
        // longer matches the class. Every such failure is caught, so callers see only null.
        ActivateSerialDTO activateSerialDTO = null;
        try {
            String productBase64 = PreferenceManager.getDefaultSharedPreferences(context).getString("activateDTO", "");
            //读取字节
            byte[] base64 = Base64.decode(productBase64.getBytes(), Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(base64);
            ObjectInputStream ois = new ObjectInputStream(bais);
            //读取对象
            activateSerialDTO = (ActivateSerialDTO) ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return activateSerialDTO;
    }

    /**
     * Same scheme as saveActivateDTO, under the key "UpdateBean", with no comparison to the stored
     * value. A bean that cannot be serialized throws before anything is written.
     */
    public static void saveUpdateBean(Context context, UpdateBean updateBean) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(byteArrayOutputStream);
        oos.writeObject(updateBean);
        //将字节流编码成base64的字符窜
        String oAuth_Base64 = new String(Base64.encode(byteArrayOutputStream.toByteArray(), Base64.DEFAULT));
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(context).edit();
        e.putString("UpdateBean", oAuth_Base64);
        e.commit();
    }

    /**
     * Mirror of saveUpdateBean. It returns null when the key is absent or the stored data cannot
     * be read back as an UpdateBean.
     */
    public static UpdateBean getUpdateBean(Context context) {
        UpdateBean updateBean = null;
        try {
            String productBase64 = PreferenceManager.getDefaultSharedPreferences(context).getString("UpdateBean", "");
            //读取字节
            byte[] base64 = Base64.decode(productBase64.getBytes(), Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(base64);
            ObjectInputStream ois = new ObjectInputStream(bais);
            //读取对象
            updateBean = (UpdateBean) ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return updateBean;
    }

    /**
     * Same serialize-and-Base64 scheme, stored under the key "SmallAppBean". The commit is
     * synchronous.
     */
    public static void saveSmallAppBean(Context context, SmallAppBean smallAppBean) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(byteArrayOutputStream);
        oos.writeObject(smallAppBean);
        //将字节流编码成base64的字符窜
        String oAuth_Base64 = new String(Base64.encode(byteArrayOutputStream.toByteArray(), Base64.DEFAULT));
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(context).edit();
        e.putString("SmallAppBean", oAuth_Base64);
        e.commit();
    }

    /**
     * Mirror of saveSmallAppBean. Any read failure, including an absent key, returns null.
     */
    public static SmallAppBean getSmallAppBean(Context context) {
        SmallAppBean smallAppBean = null;
        try {
            String productBase64 = PreferenceManager.getDefaultSharedPreferences(context).getString("SmallAppBean", "");
            //读取字节
            byte[] base64 = Base64.decode(productBase64.getBytes(), Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(base64);
            ObjectInputStream ois = new ObjectInputStream(bais);
            //读取对象
            smallAppBean = (SmallAppBean) ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return smallAppBean;
    }

    /**
     * Reads the object stored under "SeeEveryDayBean" with the same Base64 and Java serialization
     * scheme. Any failure returns null.
     */
    public static SeeEveryDayBean getSeeEveryDayBean(Context context) {
        SeeEveryDayBean seeEveryDayBean = null;
        try {
            String productBase64 = PreferenceManager.getDefaultSharedPreferences(context).getString("SeeEveryDayBean", "");
            //读取字节
            byte[] base64 = Base64.decode(productBase64.getBytes(), Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(base64);
            ObjectInputStream ois = new ObjectInputStream(bais);
            //读取对象
            seeEveryDayBean = (SeeEveryDayBean) ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return seeEveryDayBean;
    }

    public static boolean isServiceRunning(Context context, String className) {
        // Only the first 150 running services are examined. A match beyond that limit would be
        // missed.
        int serviceCount = 150;
        boolean isRunning = false;
        ActivityManager localActivityManager = (ActivityManager) context.getSystemService("activity");
        List<ActivityManager.RunningServiceInfo> serviceList = localActivityManager.getRunningServices(serviceCount);
        if ((serviceList.size() <= 0)) {
            return isRunning;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            // Compares the full class name exactly, so the caller must pass a fully qualified
            // name. Package matching alone is not enough.
            if (serviceList.get(i).service.getClassName().equals(className) == true) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * Returns a fixed list of 13 ids and also passes each one to ShortcutStore.addPackage. Every
     * call therefore writes to the store, not just the first. The context argument is not used.
     */
    public static List<String> getShortcutPackages(Context context) {
        List<String> shortcutPackages = new ArrayList<>();
        String[] packageNames = new String[] {
            "_I_think_none_will_use_this_packname__1024__:sc_scan_shortsc_wechat_scan",
            "_I_think_none_will_use_this_packname__1024__:sc_scan_shortsc_alipay_scan",
            "_I_think_none_will_use_this_packname__1024__:sc_alipay_pay",
            "_I_think_none_will_use_this_packname__1024__:sc_red_package",
            "_I_think_none_will_use_this_packname__1024__:sc_take_photo",
            "_I_think_none_will_use_this_packname__1024__:sc_protect_eyes",
            "_I_think_none_will_use_this_packname__1024__:sc_take_screen",
            "_I_think_none_will_use_this_packname__1024__:sc_rubbish_clean",
            "_I_think_none_will_use_this_packname__1024__:sc_acceleration",
            "_I_think_none_will_use_this_packname__1024__:sc_camouflag_phone",
            "_I_think_none_will_use_this_packname__1024__:sc_emoji",
            "_I_think_none_will_use_this_packname__1024__:sc_share_bike",
            "_I_think_none_will_use_this_packname__1024__:magic_stick"};
        for (int i = 0; i < packageNames.length; i++) {
            shortcutPackages.add(packageNames[i]);
            ShortcutStore.addPackage(packageNames[i]);
        }
        return shortcutPackages;
    }

    /**
     * Eight default shortcuts with parallel name, id and icon arrays. The search label is paired
     * with the sc_take_photo id, and the night-mode label with sc_protect_eyes.
     * getShortCutBeanByPackage uses the same pairing.
     */
    public static List<ShortCutBean> getDefaultShortcuts(Context context) {
        String[] name = {"截屏", "手电筒", "手机加速","夜间模式", "搜索", "查找应用", "录音", "无操作"};
        String[] packageName = {"_I_think_none_will_use_this_packname__1024__:sc_take_screen",
                                "_I_think_none_will_use_this_packname__1024__:sc_light",
                                "_I_think_none_will_use_this_packname__1024__:sc_acceleration",
                                "_I_think_none_will_use_this_packname__1024__:sc_protect_eyes",
                                "_I_think_none_will_use_this_packname__1024__:sc_take_photo",
                                "_I_think_none_will_use_this_packname__1024__:find_app",
                                "_I_think_none_will_use_this_packname__1024__:sc_take_record",
                                "_I_think_none_will_use_this_packname__1024__:magic_null"};
        int[] iconRes = {R.drawable.icon_shorcut_screen, R.drawable.icon_shorcut_light, R.drawable.icon_shorcut_acceleration,
                         R.drawable.icon_shorcut_protect_eyes, R.drawable.icon_shorcut_search, R.drawable.icon_shorcut_find_app,
                         R.drawable.icon_shorcut_record,R.drawable.icon_shorcut_null};
        List<ShortCutBean> shortCutBeanList = new ArrayList<>();
        for (int i = 0; i < name.length; i++) {
            ShortCutBean shortCutBean = new ShortCutBean();
            shortCutBean.setName(name[i]);
            shortCutBean.setPack_name(packageName[i]);
            shortCutBean.setIcon(iconRes[i]);
            shortCutBeanList.add(shortCutBean);
        }
        //系统5.0以下，去掉截屏
        if (Build.VERSION.SDK_INT < 21) {
            shortCutBeanList.remove(0);
        }
        return shortCutBeanList;
    }

    /**
     * Four scan shortcuts in the order menu, WeChat, Alipay, web. getShortCutBeanByPackage picks
     * scan-style icons 0 to 3 in this same order.
     */
    public static List<ShortCutBean> getScanShortcuts() {
        String[] name = new String[] {"可选菜单", "微信扫一扫", "支付宝扫一扫", "网页扫一扫"};
        String[] packageName = new String[] {
            "_I_think_none_will_use_this_packname__1024__:sc_scan_shortsc_scan_menu",
            "_I_think_none_will_use_this_packname__1024__:sc_scan_shortsc_wechat_scan",
            "_I_think_none_will_use_this_packname__1024__:sc_scan_shortsc_alipay_scan",
            "_I_think_none_will_use_this_packname__1024__:sc_scan_shortsc_scan_web"
        };
        int[] iconRes = {
            R.drawable.icon_shorcut_scan_menu, R.drawable.icon_shorcut_wechat_scan,
            R.drawable.icon_shorcut_alipay_scan, R.drawable.icon_shorcut_scan_web
        };
        List<ShortCutBean> shortCutBeanList = new ArrayList<>();
        for (int i = 0; i < name.length; i++) {
            ShortCutBean shortCutBean = new ShortCutBean();
            shortCutBean.setName(name[i]);
            shortCutBean.setPack_name(packageName[i]);
            shortCutBean.setIcon(iconRes[i]);
            shortCutBeanList.add(shortCutBean);
        }
        return shortCutBeanList;
    }

    /**
     * Four payment-related shortcuts. The first three ids also appear in getBackShortcuts and
     * getShortcutPackages.
     */
    public static List<ShortCutBean> getPayShortcuts() {
        String[] name = new String[] {"微信扫码", "支付宝扫码", "支付宝付款","上一个应用"};
        String[] packageName = new String[] {
            "_I_think_none_will_use_this_packname__1024__:sc_scan_shortsc_wechat_scan",
            "_I_think_none_will_use_this_packname__1024__:sc_scan_shortsc_alipay_scan",
            "_I_think_none_will_use_this_packname__1024__:sc_alipay_pay",
            "_I_think_none_will_use_this_packname__1024__:sc_back_app"
        };
        int[] iconRes = {
            R.drawable.icon_shorcut_wechat_scan,
            R.drawable.icon_shorcut_alipay_scan, R.drawable.icon_shorcut_alipay_pay, R.drawable.icon_shorcut_back_app
        };
        List<ShortCutBean> shortCutBeanList = new ArrayList<>();
        for (int i = 0; i < name.length; i++) {
            ShortCutBean shortCutBean = new ShortCutBean();
            shortCutBean.setName(name[i]);
            shortCutBean.setPack_name(packageName[i]);
            shortCutBean.setIcon(iconRes[i]);
            shortCutBeanList.add(shortCutBean);
        }
        return shortCutBeanList;
    }

    /**
     * Seven entries: the four of getPayShortcuts, in the same order, followed by the back, home
     * and recents keys.
     */
    public static List<ShortCutBean> getBackShortcuts() {
        String[] name = new String[] {
            "微信扫码", "支付宝扫码",
            "支付宝付款", "上一个应用", "返回键", "Home键", "任务键"
        };
        String[] packageName = new String[] {
            "_I_think_none_will_use_this_packname__1024__:sc_scan_shortsc_wechat_scan",
            "_I_think_none_will_use_this_packname__1024__:sc_scan_shortsc_alipay_scan",
            "_I_think_none_will_use_this_packname__1024__:sc_alipay_pay",
            "_I_think_none_will_use_this_packname__1024__:sc_back_app",
            "_I_think_none_will_use_this_packname__1024__:sc_back_once",
            "_I_think_none_will_use_this_packname__1024__:sc_home",
            "_I_think_none_will_use_this_packname__1024__:sc_recently"
        };
        int[] iconRes = {
            R.drawable.icon_shorcut_wechat_scan,
            R.drawable.icon_shorcut_alipay_scan, R.drawable.icon_shorcut_alipay_pay,
            R.drawable.icon_shorcut_back_app,R.drawable.icon_shorcut_back,
            R.drawable.icon_shorcut_home,R.drawable.icon_shorcut_recently
        };
        List<ShortCutBean> shortCutBeanList = new ArrayList<>();
        for (int i = 0; i < name.length; i++) {
            ShortCutBean shortCutBean = new ShortCutBean();
            shortCutBean.setName(name[i]);
            shortCutBean.setPack_name(packageName[i]);
            shortCutBean.setIcon(iconRes[i]);
            shortCutBeanList.add(shortCutBean);
        }
        return shortCutBeanList;
    }

    /**
     * Eight tool shortcuts. The video-wallpaper id uses an "id_" segment after the shared prefix
     * instead of "sc_", and getShortCutBeanByPackage matches that exact string.
     */
    public static List<ShortCutBean> getToolShortcuts() {
        String[] name = new String[] {
            "垃圾清理", "手机加速", "夜间模式", "悬浮球", "发表情",
            "游戏助手", "伪装来电", "视频壁纸"
        };
        String[] packageName = new String[] {
            "_I_think_none_will_use_this_packname__1024__:sc_rubbish_clean",
            "_I_think_none_will_use_this_packname__1024__:sc_acceleration",
            "_I_think_none_will_use_this_packname__1024__:sc_protect_eyes",
            "_I_think_none_will_use_this_packname__1024__:sc_floatball",
            "_I_think_none_will_use_this_packname__1024__:sc_emoji",
            "_I_think_none_will_use_this_packname__1024__:sc_game_helper",
            "_I_think_none_will_use_this_packname__1024__:sc_camouflag_phone",
            "_I_think_none_will_use_this_packname__1024__:id_video_wallpaper"
        };
        int[] iconRes = {
            R.drawable.icon_rubbish_clean, R.drawable.icon_shorcut_acceleration,
            R.drawable.icon_shorcut_protect_eyes, R.drawable.float_ball, R.drawable.icon_shorcut_emoji,
            R.drawable.icon_shorcut_game_helper, R.drawable.icon_shorcut_camouflags_phone,
            R.drawable.icon_shortcut_video_wallpaper
        };

        List<ShortCutBean> shortCutBeanList = new ArrayList<>();
        for (int i = 0; i < name.length; i++) {
            ShortCutBean shortCutBean = new ShortCutBean();
            shortCutBean.setName(name[i]);
            shortCutBean.setPack_name(packageName[i]);
            shortCutBean.setIcon(iconRes[i]);

            shortCutBeanList.add(shortCutBean);
        }
        return shortCutBeanList;
    }

    /**
     * Five navigation entries: back, home, recents, previous app and lock screen. The help text
     * for "导航键" lists the same five.
     */
    public static List<ShortCutBean> getNavigationShortcuts() {
        String[] name = {
            "返回键", "Home键", "任务键",
            "上一个应用", "一键锁屏"
        };
        String[] packageName = {
            "_I_think_none_will_use_this_packname__1024__:sc_back_once",
            "_I_think_none_will_use_this_packname__1024__:sc_home",
            "_I_think_none_will_use_this_packname__1024__:sc_recently",
            "_I_think_none_will_use_this_packname__1024__:sc_back_app",
            "_I_think_none_will_use_this_packname__1024__:sc_lock_screen"
        };
        int[] iconRes = {
            R.drawable.icon_shorcut_back, R.drawable.icon_shorcut_home,
            R.drawable.icon_shorcut_recently, R.drawable.icon_shorcut_back_app, R.drawable.icon_shorcut_lock
        };
        List<ShortCutBean> shortCutBeanList = new ArrayList<>();
        for (int i = 0; i < name.length; i++) {
            ShortCutBean shortCutBean = new ShortCutBean();
            shortCutBean.setName(name[i]);
            shortCutBean.setPack_name(packageName[i]);
            shortCutBean.setIcon(iconRes[i]);
            shortCutBeanList.add(shortCutBean);
        }
        return shortCutBeanList;
    }

    /**
     * Looks up help text by the exact Chinese label. A label with no case leaves detail, icon and
     * msg at whatever ShortCutHelpBean starts with. A null name makes the String switch throw
     * NullPointerException.
     */
    public static ShortCutHelpBean getShortCutHelp(String name) {
        ShortCutHelpBean helpBean = new ShortCutHelpBean();
        helpBean.name = name;
        switch (name) {
            case "截屏":
                helpBean.detail = "最快捷的截屏方式。点击快捷键一键完成截屏，并支持查看和分享，还可以在设置页里的“截屏相册”对图片进行批量管理。";
                helpBean.icon = R.drawable.icon_shorcut_screen;
                helpBean.msg = "点击快捷键马上截屏";
                break;
            case "手电筒":
                helpBean.detail = "快捷打开手电筒。在锁屏界面可直接点亮手电筒，无需解锁手机。";
                helpBean.icon = R.drawable.icon_shorcut_light;
                helpBean.msg = "在锁屏界面就可以点亮";
                break;
            case "手机加速":
                helpBean.detail = "手机卡顿时候用手机加速。一键清理手机内存，让手机重新恢复活力。";
                helpBean.icon = R.drawable.icon_shorcut_acceleration;
                helpBean.msg = "随时清理手机内存，手机不卡顿";
                break;
            case "支付宝付款":
                helpBean.detail = "排队买单时，一键秒开支付宝APP付款界面。";
                helpBean.icon = R.drawable.icon_shorcut_alipay_pay;
                helpBean.msg = "秒开支付宝APP付款界面";
                break;
            case "扫一扫":
                helpBean.detail = "想扫描二维码时，可快捷打开扫一扫功能。除了支持扫描普通网页，还支持微信、支付宝，付款、加好友、加群快速搞定。";
                helpBean.icon = R.drawable.icon_shorcut_alipay_scan;
                helpBean.msg = "扫描二维码，支持微信、支付宝";
                break;
            case "搜索":
                helpBean.detail = "任何时候一键搜索。用百度搜索关键词，非常方便。";
                helpBean.icon = R.drawable.icon_shorcut_search;
                helpBean.msg = "任何时候调起百度搜索";
                break;
            case "录音":
                helpBean.detail = "一键开启录音，在锁屏界面也可以点击隐蔽录音。";
                helpBean.icon = R.drawable.icon_shorcut_record;
                helpBean.msg = "隐秘方式进行录音";
                break;
            case "一键拨号":
                helpBean.detail = "任何时候快速拨打常用联系人的号码，你可以设置最多6个联系人。";
                helpBean.icon = R.drawable.icon_shorcut_dial;
                helpBean.msg = "快速拨打常用联系人的号码";
                break;
            case "夜间模式":
                helpBean.detail = "晚上手机就用夜间模式，降低亮度和调整色温，保护你的眼睛。";
                helpBean.icon = R.drawable.icon_shorcut_protect_eyes;
                helpBean.msg = "晚上玩手机不伤眼";
                break;
            case "上一个应用":
                helpBean.detail = "返回上一个打开的应用,比如在玩王者荣耀时去查看微信消息，那么点击快捷键可快速返回游戏。";
                helpBean.icon = R.drawable.icon_shorcut_back_app;
                helpBean.msg = "返回上一个打开的应用";
                break;
            case "快捷文件夹":
                helpBean.detail = "可以将同类APP自动归类，包括新闻、视频、音乐等，并可以快捷访问。";
                helpBean.icon = R.drawable.icon_quick_file;
                helpBean.msg = "快捷打开自动分类的文件夹";
                break;
            case "一键锁屏":
                helpBean.detail = "通过快捷键一键锁屏，减少对电源键的损耗。";
                helpBean.icon = R.drawable.icon_shorcut_lock;
                helpBean.msg = "通过快捷键一键锁屏";
                break;
            case "小应用":
                helpBean.detail = "免去安装APP占用手机空间，日常应用的H5轻应用大全。";
                helpBean.icon = R.drawable.icon_shorcut_small_app;
                helpBean.msg = "不安装APP就可以使用的常见应用";
                break;
            case "常用应用":
                helpBean.detail = "可以快速访问最常使用的应用，还支持切换到最近应用。";
                helpBean.icon = R.drawable.icon_shorcut_app_circle;
                helpBean.msg = "快捷访问经常使用的应用";
                break;
            case "伪装来电":
                helpBean.detail = "将模拟有电话打入，并有真实的语音通话。相亲快速逃离现场的神器哦~";
                helpBean.icon = R.drawable.icon_shorcut_camouflags_phone;
                helpBean.msg = "模拟电话打入，找借口脱身的神器";
                break;
            case "导航键":
                helpBean.detail = "实现系统按键功能，包括返回键、Home键、任务键、上一个应用、一键锁屏。";
                helpBean.icon = R.drawable.icon_shorcut_camouflags_phone;
                helpBean.msg = " 返回键、Home键、任务键、上一个应用、一键锁屏 ";
                break;
            case "游戏助手":
                helpBean.detail = "支持游戏的快速访问、游戏加速、游戏免打扰功能（即将推出）";
                helpBean.icon = R.drawable.icon_shorcut_camouflags_phone;
                helpBean.msg = "手机游戏的快捷助手";
                break;
            case "发表情":
                helpBean.detail = "来自搜狗表情搜索的海量表情库，可以发送微信、QQ等社交应用";
                helpBean.icon = R.drawable.icon_shorcut_emoji;
                helpBean.msg = "海量网络表情任性发";
                break;
            default:
                break;
        }
        return helpBean;
    }

    public static ShortCutBean getShortCutBeanByPackage(Context context, String packageName) {
        // pack_name is always set to the argument. Name and icon are set only when the id matches
        // a case below, so an unknown id returns a bean with the id alone. A null id throws
        // NullPointerException in the switch.
        ShortCutBean shortCutBean = new ShortCutBean();
        shortCutBean.setPack_name(packageName);

        switch (packageName) {
            case "_I_think_none_will_use_this_packname__1024__:sc_take_photo":
                // The first group of ids takes its names from string resources, so they follow the
                // app's locale. Most later ids use fixed Chinese names.
                shortCutBean.setName(context.getResources().getString(R.string.one_key_search));
                shortCutBean.setIcon(R.drawable.icon_shorcut_search);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_take_record":
                shortCutBean.setName(context.getResources().getString(R.string.one_key_record));
                shortCutBean.setIcon(R.drawable.icon_shorcut_record);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_on_taxi":
                shortCutBean.setName(context.getResources().getString(R.string.quick_taxi));
                shortCutBean.setIcon(R.drawable.icon_shorcut_app_circle);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_take_screen":
                shortCutBean.setName(context.getResources().getString(R.string.one_key_capture));
                shortCutBean.setIcon(R.drawable.icon_shorcut_screen);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_light":
                shortCutBean.setName(context.getResources().getString(R.string.one_key_light));
                shortCutBean.setIcon(R.drawable.icon_shorcut_light);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_home":
                shortCutBean.setName(context.getResources().getString(R.string.one_key_home));
                shortCutBean.setIcon(R.drawable.icon_shorcut_home);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_recently":
                shortCutBean.setName(context.getResources().getString(R.string.one_key_recently));
                shortCutBean.setIcon(R.drawable.icon_shorcut_recently);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_acceleration":
                shortCutBean.setName(context.getResources().getString(R.string.one_key_acceleration));
                shortCutBean.setIcon(R.drawable.icon_shorcut_acceleration);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_scan_shortsc_alipay_scan":
                shortCutBean.setName(context.getResources().getString(R.string.one_alipay_scan));
                shortCutBean.setIcon(R.drawable.icon_shorcut_alipay_scan);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_alipay_pay":
                shortCutBean.setName(context.getResources().getString(R.string.one_alipay_pay));
                shortCutBean.setIcon(R.drawable.icon_shorcut_alipay_pay);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_protect_eyes":
                shortCutBean.setName(context.getResources().getString(R.string.one_protect_eyes));
                shortCutBean.setIcon(R.drawable.icon_shorcut_protect_eyes);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_scan_shortsc_wechat_scan":
                shortCutBean.setName(context.getResources().getString(R.string.one_wechat_scan));
                shortCutBean.setIcon(R.drawable.icon_shorcut_wechat_scan);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_wechat_pay":
                shortCutBean.setName(context.getResources().getString(R.string.one_wechat_pay));
                shortCutBean.setIcon(R.drawable.icon_shorcut_wechat_pay);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_scan_shortsc_scan_web":
                shortCutBean.setName("网页扫码");
                shortCutBean.setIcon(R.drawable.icon_shorcut_scan_web);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_scan_shortsc_scan_menu":
                shortCutBean.setName("可选菜单");
                shortCutBean.setIcon(R.drawable.icon_shorcut_scan_menu);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_scan_short":
                shortCutBean.setName("扫一扫");
                // The icon follows the stored scan style, 0 to 3. Any other value leaves the icon
                // unset while the name is still set.
                int scan_style = AppSettings.getScanStyle(context);
                switch (scan_style) {
                    case 0:
                        shortCutBean.setIcon(R.drawable.icon_shorcut_scan_menu);
                        break;
                    case 1:
                        shortCutBean.setIcon(R.drawable.icon_shorcut_wechat_scan);
                        break;
                    case 2:
                        shortCutBean.setIcon(R.drawable.icon_shorcut_alipay_scan);
                        break;
                    case 3:
                        shortCutBean.setIcon(R.drawable.icon_shorcut_scan_web);
                        break;
                }
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_dial":
                shortCutBean.setName("快速电话本");
                shortCutBean.setIcon(R.drawable.icon_shorcut_dial);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_small_app":
                shortCutBean.setName("小应用");
                shortCutBean.setIcon(R.drawable.icon_shorcut_small_app);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_back_app":
                shortCutBean.setName("上一个应用");
                shortCutBean.setIcon(R.drawable.icon_shorcut_back_app);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_lock_screen":
                shortCutBean.setName("一键锁屏");
                shortCutBean.setIcon(R.drawable.icon_shorcut_lock);
                break;
            // The share-bike id and the quick-file travel id below produce the same name and the
            // bike icon.
            case "_I_think_none_will_use_this_packname__1024__:sc_share_bike":
                shortCutBean.setName("出行");
                shortCutBean.setIcon(R.drawable.icon_shorcut_bike);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_camouflag_phone":
                shortCutBean.setName("伪装来电");
                shortCutBean.setIcon(R.drawable.icon_shorcut_camouflags_phone);
                break;
            case "_I_think_none_will_use_this_packname__1024__:id_video_wallpaper":
                shortCutBean.setName("视频壁纸");
                shortCutBean.setIcon(R.drawable.video_wallpaper_transprot);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_common_use_app":
                shortCutBean.setName("常用应用");
                shortCutBean.setIcon(R.drawable.icon_shorcut_app_circle);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_quick_file_social":
                shortCutBean.setName("社交");
                shortCutBean.setIcon(R.drawable.icon_shorcut_quick_file_social);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_quick_file_music":
                shortCutBean.setName("音乐");
                shortCutBean.setIcon(R.drawable.icon_shorcut_quick_file_music);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_quick_file_video":
                shortCutBean.setName("视频");
                shortCutBean.setIcon(R.drawable.icon_shorcut_quick_file_video);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_quick_file_shopping":
                shortCutBean.setName("购物");
                shortCutBean.setIcon(R.drawable.icon_shorcut_quick_file_shopping);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_quick_file_travel":
                shortCutBean.setName("出行");
                shortCutBean.setIcon(R.drawable.icon_shorcut_bike);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_quick_file_photograph":
                shortCutBean.setName("拍照");
                shortCutBean.setIcon(R.drawable.icon_shorcut_quick_file_photograph);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_quick_file_news":
                shortCutBean.setName("新闻");
                shortCutBean.setIcon(R.drawable.icon_shorcut_quick_file_news);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_quick_file_life":
                shortCutBean.setName("生活");
                shortCutBean.setIcon(R.drawable.icon_shorcut_quick_file_life);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_camouflag_calling":
                shortCutBean.setName("伪装占线");
                shortCutBean.setIcon(R.drawable.icon_shorcut_no_disturb);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_game_helper":
                shortCutBean.setName("游戏助手");
                shortCutBean.setIcon(R.drawable.icon_shorcut_game_helper);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_back_once":
                shortCutBean.setName("返回键");
                shortCutBean.setIcon(R.drawable.icon_shorcut_back);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_emoji":
                shortCutBean.setName("发表情");
                shortCutBean.setIcon(R.drawable.icon_shorcut_emoji);
                break;
            case "_I_think_none_will_use_this_packname__1024__:all_shorcut":
                shortCutBean.setName("快捷应用");
                shortCutBean.setIcon(R.drawable.app_icon);
                break;
            case "_I_think_none_will_use_this_packname__1024__:find_app":
                shortCutBean.setName("查找应用");
                shortCutBean.setIcon(R.drawable.icon_shorcut_find_app);
                break;
            case "_I_think_none_will_use_this_packname__1024__:magic_stick":
                shortCutBean.setName("小魔贴");
                shortCutBean.setIcon(R.drawable.icon_shorcut_app_circle);
                break;
            case "_I_think_none_will_use_this_packname__1024__:magic_null":
                shortCutBean.setName("无操作");
                shortCutBean.setIcon(R.drawable.icon_shorcut_null);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_goods":
                shortCutBean.setName("精选商品");
                shortCutBean.setIcon(R.drawable.icon_shortcut_goods);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_red_package":
                shortCutBean.setName("抢红包");
                shortCutBean.setIcon(R.drawable.red_package_new2);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_rubbish_clean":
                shortCutBean.setName("垃圾清理");
                shortCutBean.setIcon(R.drawable.icon_rubbish_clean);
                break;
        }
        return shortCutBean;
    }

    public static void vibrateIfEnabled(Context context) {
        // Vibrates only when the setting is on. The Vibrator is fetched on first use and cached in
        // the shared static field, so later calls reuse the service obtained from the first
        // context.
        if (AppSettings.isVibrateEnabled(context)) {
            if (vibrator == null) {
                vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            }
            // Pattern {0, 50} means no initial delay followed by 50 ms of vibration. Repeat index
            // -1 plays it once.
            long[] patter = {0, 50};
            vibrator.vibrate(patter, -1);
        }
    }

    public static void vibrateOnEvent(Context context) {
        // Same 50 ms pulse and shared Vibrator as vibrateIfEnabled, but gated on a different
        // setting.
        if (AppSettings.isVibrateOnEventEnabled(context)) {
            if (vibrator == null) {
                vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            }
            long[] patter = {0, 50};
            vibrator.vibrate(patter, -1);
        }
    }

    /**
     * Unconditional 50 ms pulse, using the same cached Vibrator as the two methods above.
     */
    public static void vibrate(Context context) {
        if (vibrator == null) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        long[] patter = {0, 50};
        vibrator.vibrate(patter, -1);
    }

    /**
     * Shared by the three vibrate methods. It is filled on first use and never cleared.
     */
    public static Vibrator vibrator = null;

    public static void addShortcut(Context context, ShortCutBean shortCutBean) {
        // Uses the legacy launcher install-shortcut broadcast. Whether a shortcut actually appears
        // depends on the receiving launcher. "duplicate" false asks it not to add a second copy
        // with the same name.
        Intent addShortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        addShortcutIntent.putExtra("duplicate", false);
        // 设置快捷方式的名字
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortCutBean.getName());
        // 设置快捷方式的图标
        Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(
                context.getApplicationContext(),
                shortCutBean.getIcon());
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        // 设置快捷方式中的Activity
        String name = shortCutBean.getName();
        Intent intent = null;
        // The target activity is chosen by the exact display name, so a bean named by
        // getShortCutBeanByPackage from a string resource only gets a target if that text equals
        // one of these labels. A null name throws NullPointerException here.
        switch (name) {
            // Both this label with a trailing colon and the plain label further down open
            // LockScreenActivity.
            case "一键锁屏:":
                intent = new Intent(context.getApplicationContext(),
                        LockScreenActivity.class);
                break;
            case "支付宝付款":
                intent = new Intent(context.getApplicationContext(),
                        AlipayPayActivity.class);
                break;
            case "出行":
                intent = new Intent(context.getApplicationContext(),
                        ShareBikeActivity.class);
                break;
            case "录音":
                intent = new Intent(context.getApplicationContext(),
                        RecordActivity.class);
                break;
            case "截屏":
                intent = new Intent(context.getApplicationContext(),
                        CaptureShortActivity.class);
                break;
            case "搜索":
                intent = new Intent(context.getApplicationContext(),
                        SearchShortActivity.class);
                break;
            case "小应用":
                intent = new Intent(context.getApplicationContext(),
                        SmallAppShortActivity.class);
                break;
            case "扫一扫":
                intent = new Intent(context.getApplicationContext(),
                        ScanShortActivity.class);
                break;
            case "手电筒":
                intent = new Intent(context.getApplicationContext(),
                        LightActivity.class);
                break;
            case "乐视视频":
                intent = new Intent(context.getApplicationContext(),
                        LeVideoActivity.class);
                break;
            case "一键拨号":
                intent = new Intent(context.getApplicationContext(),
                        DialShortActivity.class);
                break;
            case "一键锁屏":
                intent = new Intent(context.getApplicationContext(),
                        LockScreenActivity.class);
                break;
            case "伪装来电":
                intent = new Intent(context.getApplicationContext(),
                        CamouflagPhoneActivity.class);
                break;
            case "常用应用":
                intent = new Intent(context.getApplicationContext(),
                        CommonuseAppActivity.class);
                break;
            case "护眼模式":
                intent = new Intent(context.getApplicationContext(),
                        ProtectEyesActivity.class);
                break;
            case "游戏助手":
                intent = new Intent(context.getApplicationContext(),
                        GameHelpShortActivity.class);
                break;
            case "上一个应用":
                intent = new Intent(context.getApplicationContext(),
                        BackAppActivity.class);
                break;
        }
        // For an unmatched name, no shortcut intent is attached, yet the broadcast below is still
        // sent with only a name and an icon.
        if (intent != null) {
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        }
        // 发送广播
        context.sendBroadcast(addShortcutIntent);
    }

    public static void showPopupA(Context context, int layoutId) {
        // The window is created once and reused. While one exists, a different layoutId or context
        // passed here is ignored. Only after dismissPopupA does the next call build a new window.
        if (popupA == null) {
            popupA = new FloatPopupWindow(context, layoutId);
        }
        popupA.show();
    }

    public static void dismissPopupA() {
        if (popupA != null) {
            // Setting the field to null after dismissing is what lets showPopupA build a fresh
            // window next time.
            popupA.dismiss();
            popupA = null;
        }
    }

    /**
     * Holds the window shown by showPopupA. It is non-null only between a show and the matching
     * dismiss.
     */
    public static FloatPopupWindow popupA;

    public static void showPopupB(Context context, int layoutId) {
        // Same create-once pattern as showPopupA, but for the floating ball window.
        if (popupB == null) {
            popupB = new FloatBallWindow(context, layoutId);
        }
        popupB.show();
    }

    public static void dismissPopupB() {
        if (popupB != null) {
            // Nulls the field after dismissing so the next showPopupB creates a new window.
            popupB.dismiss();
            popupB = null;
        }
    }

    /**
     * Package-private state paired with showPopupB and dismissPopupB.
     */
    static FloatBallWindow popupB;

    /**
     * 显示Toast
     * @param context 上下文
     * @param message 信息
     */
    public static void showMessage(Context context, String message) {
        String channel = MoApplication.getInstance().getChannel().toUpperCase();
        // The EMUI property loses its first ten characters when it is longer than ten. For
        // example, a 13-character value keeps only its last three characters, and those must start
        // with "5". A value of ten characters or fewer is tested whole.
        String systemVersion = AppUtils.getSystemProperty("ro.build.version.emui");
        if(systemVersion!=null&&systemVersion.length()>10){
            systemVersion = systemVersion.substring(10);
        }
        // A custom ToastWindow is used for the HUAWEI channel when the trimmed value starts with
        // "5", and for every OPPO build. All other cases use the regular toast helper.
        if ((channel.equals("HUAWEI")&&systemVersion != null
                && systemVersion.startsWith("5"))||channel.equals("OPPO")) {
            ToastWindow.create(context, message).show();
        } else {
            AppUtils.showToast(context, message);
        }
    }

    /**
     * Records one shortcut click in three places: a GrowingIO "clickWindow" event, a local click
     * record under the "快捷键" category, and a TCAgent event. The TCAgent event id depends on the
     * stored "more_project_type".
     */
    public static void trackShortcutClick(Context context, String action, int num) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("time", AppContext.getCurrentTime());
            properties.put("name", action);
            properties.put("number", num);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GrowingIO.getInstance().track("clickWindow", properties);

        ShortcutStore.recordClick("快捷键", action);
        int moreFuncType = (int) PreferenceUtils.get(context.getApplicationContext(), "more_project_type", -1);
        String newUserFlag;
        String today = AppContext.getToday();
        // A user counts as new ("新") only on the same day as the first-use date, and as old ("老")
        // on any other day. For example, action "截屏" on the first day gives the label "截屏+新".
        if (AppSettings.getFirstUseDate(context).equals(today)) {
            newUserFlag = "新";
        } else {
            newUserFlag = "老";
        }
        // The value 1 selects the notification-bar event id, 2 the multitask one, and any other
        // value, including the default -1, the generic click event.
        if (moreFuncType == 1) {
            TCAgent.onEvent(context.getApplicationContext(), "通知栏快捷键", (action + "+" + newUserFlag));
        } else if (moreFuncType == 2) {
            TCAgent.onEvent(context.getApplicationContext(), "多任务快捷键", (action + "+" + newUserFlag));
        } else {
            TCAgent.onEvent(context.getApplicationContext(), "快捷键点击", (action + "+" + newUserFlag));
        }
    }

    //统计事件，区分新老用户
    public static void trackEvent(Context context, String eventId, String action) {
        // Uses the same new or old rule as trackShortcutClick. For example, eventId "快捷通知栏" with
        // action "发表情" from a user first seen on an earlier day sends the label "发表情+老".
        String newUserFlag;
        String today = AppContext.getToday();
        if (AppSettings.getFirstUseDate(context).equals(today)) {
            newUserFlag = "新";
        } else {
            newUserFlag = "老";
        }
        TCAgent.onEvent(context.getApplicationContext(), eventId, (action + "+" + newUserFlag));
    }

    public static boolean checkAppOpsPermission(Context context, int op) {
        // Below KitKat the method returns true without any check.
        boolean appOpsPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager aom = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                // The hidden checkOp(int, int, String) method is reached through reflection. Any
                // failure to find or invoke it lands in the catch and gives false.
                Method m = aom.getClass().getDeclaredMethod("checkOp", int.class, int.class, String.class);
                // Outside an incoming binder call, Binder.getCallingUid returns this process's own
                // uid, so the op is checked for this app.
                int result = (int) m.invoke(aom, op, Binder.getCallingUid(), context.getPackageName());
                //酷派状态判断
                String channel = MoApplication.getInstance().getChannel().toUpperCase();
                // For this channel, a release-version property whose first three characters parse
                // to 5.8 or more makes MODE_DEFAULT count as granted, and the method returns at
                // once. A property of fewer than three characters leaves the number at 0 and skips
                // this branch. A property whose first three characters are not a number makes
                // parseDouble throw, which ends in the catch with false.
                if (channel.equals("COOLPAD")) {
                    String systemVersion = AppUtils.getSystemProperty("ro.letv.release.version");
                    double systemVersionNum = 0;
                    if (systemVersion != null && systemVersion.length() >= 3) {
                        systemVersionNum = Double.parseDouble(systemVersion.substring(0, 3));
                    }
                    if (systemVersion != null && systemVersionNum >= 5.8 && AppOpsManager.MODE_DEFAULT == result) {
                        return true;
                    }
                }
                // The branches run in order, so only the first match decides. The LEX720 model and
                // the MOTOROLA, LENOVO, MEITU, GIONEE, ONEPLUS and SAMSUNG channels accept
                // MODE_DEFAULT as granted. VIVO is granted whatever the result. Every other case
                // needs MODE_ALLOWED.
                String model = MoApplication.getInstance().getModel();
                if (model.equals("LEX720") && AppOpsManager.MODE_DEFAULT == result) {
                    appOpsPermission = true;
                } else
                if ((channel.equals("MOTOROLA") || channel.equals("LENOVO")) && AppOpsManager.MODE_DEFAULT == result) {
                    appOpsPermission = true;
                } else
                if(channel.equals("MEITU") && AppOpsManager.MODE_DEFAULT == result){
                    appOpsPermission = true;
                }else
                if(channel.equals("VIVO")){
                    appOpsPermission = true;
                }else
                if(channel.equals("GIONEE") && AppOpsManager.MODE_DEFAULT == result){
                    appOpsPermission = true;
                }else
                if(channel.equals("ONEPLUS") && AppOpsManager.MODE_DEFAULT == result){
                    appOpsPermission = true;
                }else
                if(channel.equals("SAMSUNG") && AppOpsManager.MODE_DEFAULT == result){
                    appOpsPermission = true;
                }else
                if (result == AppOpsManager.MODE_ALLOWED) {
                    appOpsPermission = true;
                } else {
                    appOpsPermission = false;
                }
            } catch (Exception e) {
                appOpsPermission = false;
                e.printStackTrace();
            }
        } else {
            appOpsPermission = true;
        }
        return appOpsPermission;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void scheduleJob(JobScheduler jobScheduler,int jobId) {
        String versionName  = MoApplication.getInstance().getVersionName();
        // A version name starting with "7" gets a one-shot job whose minimum latency and deadline
        // are both 3,000 ms, so it runs about three seconds after scheduling. Any other version
        // gets a repeating job.
        if(versionName.startsWith("7")){
            JobInfo.Builder builder = new JobInfo.Builder(jobId, new ComponentName(MoApplication.getInstance().getPackageName(), JobSchedulerService.class.getName()));
            builder.setMinimumLatency(3 * 1000);//设置任务运行最少延迟时间
            builder.setOverrideDeadline(3 * 1000);//设置deadline,若到期还没有达到规定的条件则会开始执行
            builder.setPersisted(true);
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE);
            JobInfo info = builder.build();
            jobScheduler.schedule(info);
        }else{
            JobInfo.Builder builder = new JobInfo.Builder(jobId, new ComponentName(MoApplication.getInstance().getPackageName(), JobSchedulerService.class.getName()));
            // A 3,000 ms period is requested. Platforms from Android 7.0 raise periods below
            // fifteen minutes to that minimum.
            builder.setPeriodic(3 * 1000);//设置循环周期
            builder.setPersisted(true);
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE);
            JobInfo info = builder.build();
            jobScheduler.schedule(info);
        }
    }

    /**
     * Moves apps whose name equals a priority name to the front, in priority order, and keeps the
     * rest in their original order after them. For example, [计算器, X, 微信] becomes [微信, 计算器, X].
     * Several apps with the same priority name are all moved.
     */
    public static List<AppInfoBean> sortAppList(Context context, List<AppInfoBean> appList) {
        String[] appNames = new String[] {"微信","QQ","支付宝","手机淘宝","酷狗音乐","QQ音乐","今日头条","微博","王者荣耀",
                "相机","计算器","照片","音乐","日历"};
        List<AppInfoBean> sortAppList = new ArrayList<>();
        for (int i=0;i<appNames.length;i++){
            for (int j=0;j<appList.size();j++){
                String name = appList.get(j).name;
                if(appNames[i].equals(name)){
                    sortAppList.add(appList.get(j));
                }
            }
        }
        // The caller's list is modified: the moved entries are removed from it before its
        // remainder is appended to the result.
        appList.removeAll(sortAppList);
        sortAppList.addAll(appList);
        return sortAppList;
    }

    /**
     * 创建主程序的常驻通知栏
     * @param context
     * @return
     */
    public static Notification createAppNotification(Context context) {
        // Builds the ongoing app notification but does not post it; the caller must pass it to
        // NotificationManager. Tapping it opens AllShortcutNotifiActivity in a fresh task.
        android.support.v4.app.NotificationCompat.Builder mBuilder = new android.support.v4.app.NotificationCompat.Builder(context);
        Intent resultIntent = new Intent(context, AllShortcutNotifiActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        RemoteViews mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.remote_view_app_easy);
        final String channel = MoApplication.getInstance().getChannel().toUpperCase();
        // The alternate layout is used for the VIVO, OPPO, MEIZU, NUBIA and 360 channels.
        if (MoApplication.getInstance().getChannel().toUpperCase().equals("VIVO") || MoApplication.getInstance().getChannel().toUpperCase().equals("OPPO") ||
                MoApplication.getInstance().getChannel().toUpperCase().equals("MEIZU") || MoApplication.getInstance().getChannel().toUpperCase().equals("NUBIA") || MoApplication.getInstance().getChannel().toUpperCase().equals("360")) {
            mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.remote_view_app_easy_vivo);
        }
        if (channel.equals("HUAWEI")){
            String systemVersion = AppUtils.getSystemProperty("ro.build.version.emui");
            String emui = null;
            if(systemVersion!=null&&systemVersion.length()>10){
                emui = systemVersion.substring(10);
            }
            // On HUAWEI, the alternate layout is also used when the EMUI text after its first ten
            // characters starts with "4" or "3" and the API level is above 20. A value of ten
            // characters or fewer leaves emui null and keeps the current layout.
            if(emui!=null&&(emui.startsWith("4")||emui.startsWith("3")) && Build.VERSION.SDK_INT > 20){
                mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.remote_view_app_easy_vivo);
            }
        }
        // Request code 0 with flag 0 reuses an existing matching PendingIntent unchanged, which is
        // fine here because the intent never varies.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, resultIntent, 0);
        //设置自定义View
        mBuilder.setContent(mRemoteViews).setSmallIcon(R.drawable.white).setContentIntent(pendingIntent).setLargeIcon(
                BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon));
        mBuilder.setOngoing(true);
        return mBuilder.build();
    }

    /**
     * 创建带按钮的常驻通知栏
     *
     * @param context
     * @return
     */
    public static Notification createButtonNotification(Context context) {
        // A receiver is registered on the application context for buttonAction the first time this
        // method runs, and later calls reuse it.
        if (buttonReceiver == null) {
            ButtonBroadcastReceiver mButtonBroadcastReceiver = new ButtonBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(buttonAction);
            MoApplication.getInstance().registerReceiver(mButtonBroadcastReceiver, intentFilter);
            buttonReceiver = mButtonBroadcastReceiver;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        android.support.v4.app.NotificationCompat.Builder mBuilder = new android.support.v4.app.NotificationCompat.Builder(context);
        RemoteViews mRemoteViews = null;
        final String channel = MoApplication.getInstance().getChannel().toUpperCase();
        // Layout choice follows the same channel and EMUI rules as createAppNotification, but uses
        // the button layouts instead of the easy ones.
        mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.remote_view_app);
        if (MoApplication.getInstance().getChannel().toUpperCase().equals("VIVO") || MoApplication.getInstance().getChannel().toUpperCase().equals("OPPO") ||
                MoApplication.getInstance().getChannel().toUpperCase().equals("MEIZU") || MoApplication.getInstance().getChannel().toUpperCase().equals("NUBIA") || MoApplication.getInstance().getChannel().toUpperCase().equals("360")) {
            mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.remote_view_app_vivo);
        }
        if (channel.equals("HUAWEI")){
            String systemVersion = AppUtils.getSystemProperty("ro.build.version.emui");
            String emui = null;
            if(systemVersion!=null&&systemVersion.length()>10){
                emui = systemVersion.substring(10);
            }
            if(emui!=null&&(emui.startsWith("4")||emui.startsWith("3")) && Build.VERSION.SDK_INT > 20){
                mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.remote_view_app_vivo);
            }
        }
        // PendingIntents whose intents differ only in extras count as the same one. The distinct
        // request codes 100 to 104 are what keep the five buttons apart. With one shared code,
        // FLAG_UPDATE_CURRENT would leave every button carrying the last ButtonId, 4.
        Intent buttonIntent = new Intent(buttonAction);
        buttonIntent.putExtra("ButtonId", 0);
        PendingIntent pbuttonIntent = PendingIntent.getBroadcast(context, 100, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Button ids map to views as 0 common tools, 1 emoji, 2 WeChat scan, 3 Alipay scan, 4
        // Alipay pay. The receiver's switch uses the same numbers.
        mRemoteViews.setOnClickPendingIntent(R.id.ll_common_tools, pbuttonIntent);
        buttonIntent.putExtra("ButtonId", 1);
        pbuttonIntent = PendingIntent.getBroadcast(context, 101, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mRemoteViews.setOnClickPendingIntent(R.id.ll_common_emoji, pbuttonIntent);
        buttonIntent.putExtra("ButtonId", 2);
        pbuttonIntent = PendingIntent.getBroadcast(context, 102, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mRemoteViews.setOnClickPendingIntent(R.id.ll_wechat_scan, pbuttonIntent);
        buttonIntent.putExtra("ButtonId", 3);
        pbuttonIntent = PendingIntent.getBroadcast(context, 103, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mRemoteViews.setOnClickPendingIntent(R.id.ll_alipay_scan, pbuttonIntent);
        buttonIntent.putExtra("ButtonId", 4);
        pbuttonIntent = PendingIntent.getBroadcast(context, 104, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mRemoteViews.setOnClickPendingIntent(R.id.ll_alipay_pay, pbuttonIntent);
        //设置自定义View
        mBuilder.setContent(mRemoteViews).setSmallIcon(R.drawable.white).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon));
        // Returned unposted and ongoing. No content intent is set, so only the five buttons react
        // to taps.
        mBuilder.setOngoing(true);
        return mBuilder.build();
    }


    /**
     * Dispatches taps from the button notification. The instance registered by
     * createButtonNotification lives on the application context.
     */
    public static class ButtonBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(buttonAction)) {
                // A missing ButtonId reads as 0, so such a broadcast opens the all-shortcuts
                // screen.
                int buttonId = intent.getIntExtra("ButtonId", 0);
                // State is refreshed before any button action runs, for every id, including ids
                // with no case.
                AppUtils.refreshState(MoApplication.getInstance());
                switch (buttonId) {
                    case 0:
                        // Button 0 only opens the all-shortcuts screen. Unlike the other buttons,
                        // it neither counts the daily use nor sends an event.
                        Intent allIntent = new Intent(context, AllShortcutNotifiActivity.class);
                        allIntent.putExtra("normal",true);
                        allIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(allIntent);
                        break;
                    case 1:
                        // Buttons 1 to 4 each store a daily count for today and send a "快捷通知栏"
                        // event whose label names the action.
                        ShortcutStore.saveDailyCount(AppContext.getToday(), 2);
                        //统计: 快捷通知栏 + 发表情
                        trackEvent(context, "快捷通知栏", "发表情");
                        Intent soso = new Intent(MoApplication.getInstance(), SosoCheckAllHalfActivity.class);
                        soso.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                        // Launched through a PendingIntent with request code 20, with a direct
                        // startActivity from the application context as the fallback if sending
                        // throws.
                        PendingIntent pendingIntent = PendingIntent.getActivity(MoApplication.getInstance(), 20, soso, PendingIntent.FLAG_UPDATE_CURRENT);
                        try {
                            pendingIntent.send();
                        } catch (Exception e) {
                            MoApplication.getInstance().startActivity(soso);
                        }
                        break;
                    case 2:
                        //统计: 快捷通知栏 + 微信扫码
                        MoUtils.trackEvent(context, "快捷通知栏", "微信扫码");
                        ShortcutStore.saveDailyCount(AppContext.getToday(), 2);
                        FloatWindowHolder.startWechatScan();
                        break;
                    case 3:
                        //统计: 快捷通知栏 + 支付宝扫码
                        MoUtils.trackEvent(context, "快捷通知栏", "支付宝扫码");
                        ShortcutStore.saveDailyCount(AppContext.getToday(), 2);
                        FloatWindowHolder.startAlipayScan(context);
                        break;
                    case 4:
                        MoUtils.trackEvent(context, "快捷通知栏", "支付宝付款");
                        ShortcutStore.saveDailyCount(AppContext.getToday(), 2);
                        FloatWindowHolder.startAlipayPay(context);
                        break;
                }
            }
        }
    }

    public static Locale getAppLocale(Context context) {
        // "CN" selects Simplified Chinese, "US" selects English, and "flSystem" follows the device
        // language. Any other value keeps the Simplified Chinese default.
        String flLanguage = AppSettings.getLanguage(context);
        Locale locale = Locale.SIMPLIFIED_CHINESE;
        if (flLanguage.equals("CN")) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if (flLanguage.equals("US")) {
            locale = Locale.ENGLISH;
        } else if (flLanguage.equals("flSystem")) {
            String systemlanguage = Locale.getDefault().getLanguage();
            // The check is on the language code alone, so any Chinese system locale, including a
            // Traditional Chinese one, maps to Simplified Chinese. Every other language maps to
            // English.
            if (systemlanguage.contains("zh")) {
                locale = Locale.SIMPLIFIED_CHINESE;
            } else {
                locale = Locale.ENGLISH;
            }
        }
        return locale;
    }

    /**
     * 判断该应用是否有查看usagestat的开关
     *
     * @return
     */
    public static boolean hasUsageStatsPermission() {
        AppOpsManager appOps = (AppOpsManager) MoApplication.getInstance().getSystemService(Context.APP_OPS_SERVICE);
        // The mode stays 0 on KitKat and below, so those versions report the permission as
        // granted.
        int mode = 0;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    android.os.Process.myUid(), MoApplication.getInstance().getPackageName());
        }
        // Mode 0 is AppOpsManager.MODE_ALLOWED. MODE_DEFAULT counts as not granted here, unlike
        // the channel rules in checkAppOpsPermission.
        if (mode == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 得到最近使用的8个应用
     */
    public static List<NewRecentBean> getRecentApps() {
        // Collects launchable apps used in the last hour, merged per package and sorted by the
        // user's chosen order. It then inserts hidden packages near the front and trims to 8. Any
        // exception returns the list as built so far, which may be empty. Below Lollipop, or when
        // stats is null, it returns an empty list.
        List<NewRecentBean> filterStats = new ArrayList<NewRecentBean>();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                EmojiHistoryStore emojiStore = new EmojiHistoryStore(MoApplication.getInstance());
                List<String> hisPackages = emojiStore.getHistoryPackages();
                List<String> hiddenPackages = emojiStore.getHiddenPackages();
                Map<String, NewRecentBean> recentPackages = new HashMap<String, NewRecentBean>();
                UsageStatsManager usm = getUsageStatsManager(MoApplication.getInstance());

                Calendar calendar = Calendar.getInstance();
                long endTime = calendar.getTimeInMillis();
                // Subtracting one hour gives a window of 3,600,000 ms ending now.
                calendar.add(Calendar.HOUR_OF_DAY, -1);
                long startTime = calendar.getTimeInMillis();
                //针对用户点击清理记忆来处理获取到的最近打开应用集合
                long userCleanTime = (long) PreferenceUtils.get(MoApplication.getInstance(), "clear_common_use_time", 0L);
                List<UsageStats> stats = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, startTime, endTime);
                //根据用户的喜好来排序
                Comparator<NewRecentBean> comparator = null;
                int changeRecent = (int) PreferenceUtils.get(MoApplication.getInstance(), "change_common_recent_app", 1);
                // The default value 1 sorts by total foreground time, longest first. Any other
                // value sorts by last use time, newest first. Long.compare avoids overflow on
                // large differences.
                if (changeRecent == 1) {
                    comparator = new Comparator<NewRecentBean>() {
                        @Override
                        public int compare(NewRecentBean lhs, NewRecentBean rhs) {
                            return Long.compare(rhs.getUseTime(), lhs.getUseTime());
                        }
                    };
                } else {
                    comparator = new Comparator<NewRecentBean>() {
                        @Override
                        public int compare(NewRecentBean lhs, NewRecentBean rhs) {
                            return Long.compare(rhs.getLastUsed(), lhs.getLastUsed());
                        }
                    };
                }
                if (stats != null) {
                    for (UsageStats us : stats) {
                        //当包名曾经存在历史数据集合内，过滤
                        if (hisPackages.contains(us.getPackageName())) {
                            continue;
                        }
                        //当包名存在隐藏列表中，过滤
                        if (hiddenPackages.contains(us.getPackageName())) {
                            continue;
                        }
                        //上次使用时间不晚于用户点击清理记忆的时间时，过滤
                        if (us.getLastTimeUsed() <= userCleanTime) {
                            continue;
                        }
                        //前台使用时长为0时，过滤
                        if (us.getTotalTimeInForeground() == 0) {
                            continue;
                        }
                        //当包名属于状态栏包名时，过滤
                        if (us.getPackageName().contains("android.systemui")) {
                            continue;
                        }
                        //只保留有启动入口的应用，同一包名累计使用时长
                        ResolveInfo resolveInfo = AppUtils.getResolveInfo(us.getPackageName(),MoApplication.getInstance());
                        if (resolveInfo != null) {
                            // Daily buckets can list one package more than once. Only the
                            // foreground time is added up; lastUsed keeps the value from the first
                            // entry seen.
                            if (recentPackages.containsKey(us.getPackageName())) {
                                NewRecentBean newRecentBean = recentPackages.get(us.getPackageName());
                                newRecentBean.setUseTime(newRecentBean.getUseTime() + us.getTotalTimeInForeground());
                                recentPackages.put(us.getPackageName(), newRecentBean);
                            } else {
                                NewRecentBean newRecentBean = new NewRecentBean();
                                newRecentBean.setUseTime(us.getTotalTimeInForeground());
                                newRecentBean.setPackageName(us.getPackageName());
                                newRecentBean.setLastUsed(us.getLastTimeUsed());
                                recentPackages.put(us.getPackageName(), newRecentBean);
                            }
                        }
                    }
                    /**将map中转换为数组集合*/
                    for (Map.Entry<String, NewRecentBean> recentPackage : recentPackages.entrySet()) {
                        filterStats.add(recentPackage.getValue());
                    }
                    // The sort runs before the hidden packages are inserted, so those entries keep
                    // their inserted positions.
                    Collections.sort(filterStats, comparator);

                    //将隐藏的放入集合
                    for (int i = 0; i < hiddenPackages.size(); i++) {
                        if (!hisPackages.contains(hiddenPackages.get(i))) {
                            NewRecentBean newRecentBean = new NewRecentBean();
                            newRecentBean.setPackageName(hiddenPackages.get(i));
                            // Each hidden package goes to index i while the list is long enough,
                            // otherwise to the end. For example, hidden [A, B] with sorted [X, Y,
                            // Z] gives [A, B, X, Y, Z]. With an empty list it gives [A, B]. These
                            // entries carry only a package name.
                            if (filterStats.size() - 1 >= i) {
                                filterStats.add(i, newRecentBean);
                            } else {
                                filterStats.add(newRecentBean);
                            }
                        }
                    }

                    if(filterStats.size()>8){
                        // subList returns a view of the first eight entries, not an independent
                        // copy.
                        filterStats = filterStats.subList(0, 8);
                    }
                }
            }
        } catch (Exception e) {

        }
        return filterStats;

    }

    //夜间模式通知，点击退出夜间模式
    public static void showNightModeNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        String systemVersion = AppUtils.getSystemProperty("ro.build.version.emui");
        if (systemVersion != null && systemVersion.length() > 10) {
            systemVersion.substring(10);
        }
        Intent intent = new Intent();
        intent.setAction("moping_intent_protect_eyes");
        // The tap broadcasts "moping_intent_protect_eyes". Request code 18 is also used in
        // showCamouflageCountdown, but the different actions keep the two PendingIntents separate.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,18, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // The notification is built once and cached. Later calls re-post the cached object, so its
        // text and PendingIntent come from the first build.
        if (nightModeNotification == null) {
            nightModeNotification = new android.support.v4.app.NotificationCompat.Builder(
                    context.getApplicationContext()).setContentTitle(
                    "夜间模式").setContentText("正在护眼中，点击退出护眼模式").setContentIntent(
                    pendingIntent).setSmallIcon(R.drawable.white)
                            .setLargeIcon(BitmapFactory.decodeResource(
                                    context.getResources(), R.drawable.app_icon)).build();

            // Assigning the flags replaces every flag the builder set with FLAG_ONGOING_EVENT
            // alone.
            nightModeNotification.flags = Notification.FLAG_ONGOING_EVENT;
        }
        // Fixed id 20, so repeated calls update one entry instead of adding new ones.
        // cancelNightModeNotification removes the same id.
        notificationManager.notify(20, nightModeNotification);
    }

    public static void cancelNightModeNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (nightModeNotification != null) {
            // Clearing the cache makes the next show build a new notification.
            nightModeNotification = null;
        }
        notificationManager.cancel(20);
    }

    //伪装占线
    public static void showCallingNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent();
        intent.setAction("moping_intent_camouflag_calling");
        // Request code 19 and the "moping_intent_camouflag_calling" action make this PendingIntent
        // distinct from the night-mode one.
        PendingIntent pendingIntent = PendingIntent
                .getBroadcast(context, 19, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (callingNotification == null) {
            callingNotification = new android.support.v4.app.NotificationCompat.Builder(
                    context.getApplicationContext()).setContentTitle(
                    "伪装占线").setContentText("伪装占线运行中,点击退出伪装占线模式").setContentIntent(
                    pendingIntent).setSmallIcon(R.drawable.white)
                            .setLargeIcon(BitmapFactory.decodeResource(
                                    context.getResources(), R.drawable.app_icon)).build();

            callingNotification.flags = Notification.FLAG_ONGOING_EVENT;
        }
        // Posted under fixed id 21 and cleared by cancelCallingNotification.
        notificationManager.notify(21, callingNotification);
    }

    public static void cancelCallingNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (callingNotification != null) {
            // Dropping the cached object makes the next showCallingNotification build it again.
            callingNotification = null;
        }
        notificationManager.cancel(21);
    }

    //伪装倒计时
    private static Notification countdownNotification;
    /**
     * Starts a countdown that rewrites ongoing notification 22 every second and removes it when
     * time runs out. Any earlier countdown is cancelled first, so only one runs at a time.
     * CountDownTimer delivers its ticks through a Handler, so this must run on a thread with a
     * Looper.
     */
    public static void showCamouflageCountdown(final Context context) {
        final NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent();
        intent.setAction("moping_intent_camouflag_detail");
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 18, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        int delayTime = (int) PreferenceUtils.get(MoApplication.getInstance(), "camouflags_delay_time", 5);
        String nameFlPhoneMsg = (String) PreferenceUtils.get(context, "camouflags_count", "未知来电");
        // A stored value containing "##" yields the text before the first "##", so "name##number"
        // yields "name". A value without it, including the default "未知来电", yields "小张".
        final String nameFl = nameFlPhoneMsg.contains("##") ? nameFlPhoneMsg.split("##")[0] : "小张";
        // The stored value 100 means 600,000 ms (10 minutes), and 3 means 3 minutes (180,000 ms).
        // Any other value counts seconds, so the default 5 gives 5,000 ms.
        if (delayTime == 100) {
            delayTime = 600000;
        } else if (delayTime == 3) {
            delayTime = delayTime * 1000 * 60;
        } else {
            delayTime = delayTime * 1000;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(delayTime, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                String remainTime = AppContext.formatDuration(millisUntilFinished);
                String remindMessage = remainTime + " 后" + nameFl + "打电话过来(点击取消)";
                // A new notification object is built on each tick, replacing the field. Posting it
                // under the same id 22 updates the visible entry in place.
                countdownNotification = new android.support.v4.app.NotificationCompat.Builder(
                        context.getApplicationContext()).setContentTitle(
                        "小魔贴").setContentText(remindMessage).setContentIntent(pendingIntent)
                                .setSmallIcon(R.drawable.white).setLargeIcon(BitmapFactory.decodeResource(
                                        context.getResources(), R.drawable.app_icon)).build();
                countdownNotification.flags = Notification.FLAG_ONGOING_EVENT;
                notificationManager.notify(22, countdownNotification);
                LogUtils.info("hlb", "测试通知栏刷新:" + millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // At the end, the countdown removes its own notification and clears the timer
                // through the same path as a manual cancel.
                MoUtils.cancelCountdownNotification(MoApplication.getInstance());
            }
        };
        countDownTimer.start();
    }

    public static void cancelCountdownNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (countdownNotification != null) {
            countdownNotification = null;
        }
        // The timer is cancelled before the notification is removed, so no later tick can post id
        // 22 again after the cancel.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        notificationManager.cancel(22);
    }
}
