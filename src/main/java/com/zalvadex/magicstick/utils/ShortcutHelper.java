/*
 * Dispatches floating-shortcut actions to system features, this app's screens and other installed
 * apps; handleShortcut maps a prefixed key string to one of the static helpers here. Most launches
 * send a PendingIntent and, if send throws, call startActivity directly and then show a
 * CountdownDialog for any cooldown MagicStickUtils reports. Features that need usage access or the
 * accessibility service open the settings screen when it is missing and poll through delayHandler
 * every 500 ms, with a partner message ending the poll after 30 s. All state is static: reused
 * dialogs, the pre-Lollipop torch camera, the WeChat click time and two Handlers.
 */
package com.zalvadex.magicstick.utils;

import android.accessibilityservice.AccessibilityService;
import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.activity.CamouflagHuaweiDetailActicity;
import com.zalvadex.magicstick.activity.CaptureActivity;
import com.zalvadex.magicstick.activity.EmojiSearchHalfActivity;
import com.zalvadex.magicstick.activity.FindAppActivity;
import com.zalvadex.magicstick.activity.GameHelpActivity;
import com.zalvadex.magicstick.activity.HomeActivity;
import com.zalvadex.magicstick.activity.SearchActivity;
import com.zalvadex.magicstick.activity.SmallAppActivity;
import com.zalvadex.magicstick.activity.SosoCheckAllActivity;
import com.zalvadex.magicstick.activity.WebActivity;
import com.zalvadex.magicstick.activity.shortcut.LockScreenActivity;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.cache.AppConfig;
import com.zalvadex.magicstick.dto.ActivateSerialDTO;
import com.zalvadex.magicstick.dto.bean.FeatureKey;
import com.zalvadex.magicstick.dto.bean.SeeEveryDayBean;
import com.zalvadex.magicstick.event.GuideEvent;
import com.zalvadex.magicstick.function.MyAccessibility;
import com.zalvadex.magicstick.function.WeChatAutoClicker;
import com.zalvadex.magicstick.view.AccelerateHintDialog;
import com.zalvadex.magicstick.view.BikeDialog;
import com.zalvadex.magicstick.view.CleanDialog;
import com.zalvadex.magicstick.view.CommonUseAppDialog;
import com.zalvadex.magicstick.view.CountdownDialog;
import com.zalvadex.magicstick.view.DialDialog;
import com.zalvadex.magicstick.view.FloatTipDialog;
import com.zalvadex.magicstick.view.FloatToast;
import com.zalvadex.magicstick.view.PermissionDialog;
import com.zalvadex.magicstick.view.QuickFileDialog;
import com.zalvadex.magicstick.view.ScanDialog;
import com.zalvadex.magicstick.view.ShortcutDialog;
import com.zalvadex.magicstick.view.FloatToast2;
import com.zalvadex.magicstick.view.AccessGuideWindow;
import com.zalvadex.magicstick.view.WarningDialog;
import com.zalvadex.magicstick.volley.ApiRequestFactory;
import com.zalvadex.magicstick.volley.RequestManager;
import com.tendcloud.tenddata.TCAgent;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class ShortcutHelper {


    /**
     * Captured once, when the class is first loaded, from MoApplication.getInstance(), and it
     * keeps whatever that call returned then, so the application object must exist before any
     * member here is touched. Most dialogs, toasts and fallback startActivity calls below use it
     * instead of the caller's context.
     */
    private static Context appContext = MoApplication.getInstance();


    /**
     * Reassigned from FlashlightManager.getInstance on each torch toggle taken on Lollipop and
     * later.
     */
    private static  FlashlightManager flashController;
  //快速应用弹框
    public static AccessGuideWindow usageDialog;

    public static AccessGuideWindow overlayTip;
 //倒计时提示框
    public static CountdownDialog tipDialog;
//下载弹框
    static WarningDialog downloadDialog;
    //手机加速弹框
    private static CleanDialog boostDialog;
    //微信扫码弹框
    private static PermissionDialog accessibilityDialog;
    /**
     * Set back to null by dismissFloatDialog after dismissing, so a later null check treats it as
     * gone.
     */
    private static FloatTipDialog floatDialog;

    /**
     * Pre-Lollipop torch camera: non-null while toggleFlashlight has opened it and closeCamera has
     * not yet released it; closeCamera sets it back to null so the next toggle reopens it.
     */
    private static Camera camera = null;
    /**
     * Torch state for the pre-Lollipop path. It is flipped, not assigned, in toggleFlashlight
     * (after Camera.open succeeds) and in closeCamera (only when a camera is held), so the two
     * flips must stay paired; one without the other leaves the flag out of step with the light.
     */
    private static boolean flashOn = false;
    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * initialises this class, and that thread must have a Looper. openWeChatApp clears every
     * callback on it before queueing new ones, and it carries only that method's pending tasks.
     */
    static Handler uiHandler = new Handler();
    /**
     * Time in ms of the last accepted WeChat flow launch; openWeChatScanFlow refuses a new one
     * that falls within 5000 ms of it. Starting at 0 lets the first request through.
     */
    public static long lastClickTime = 0L;


    /**
     * Opens the WeChat scanner directly through a custom action handled by the com.tencent.mm
     * package, after checking that the package has a launcher activity; if it has none, a
     * not-installed tip is shown and nothing is launched.
     */
    public static void openWeChatScan() {
        if (AndroidUtils.getLauncherActivity("com.tencent.mm", MoApplication.getInstance()) == null) {
            MagicStickUtils.showTip(MoApplication.getInstance(), "微信未安装");
        } else {
            Intent intent = new Intent("com.tencent.mm.action.BIZSHORTCUT");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("mFlags", 1536);
            Bundle bundle = new Bundle();
            bundle.putBoolean("LauncherUI.From.Scaner.Shortcut", true);
            intent.putExtras(bundle);
            // Request code 15 is also used in closeCamouflageCall, but the two Intents differ in
            // action and component, so they resolve to separate PendingIntents. If send throws
            // CanceledException the trace is printed and nothing else is tried.
            PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 15, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            try {
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Toggles the common-apps overlay when usage access is granted: a press while it is showing
     * dismisses it. Without usage access it opens the Usage Access settings, shows the
     * AccessGuideWindow hint and starts delayHandler's 1/2 poll, which brings HomeActivity forward
     * once the permission appears.
     */
    public static void showCommonApps(int position) {
        if (hasUsageStatsPermission()) {
            MagicStickUtils.trackShortcutClick(appContext, "常用应用", position + 1);
            final CommonUseAppDialog commonDialog = CommonUseAppDialog.getInstance(appContext);
            // Devices whose manufacturer string upper-cases to OPPO get TYPE_SYSTEM_ERROR, other
            // devices TYPE_SYSTEM_ALERT; several other overlay dialogs in this class repeat the
            // same switch. The type is set before the dialog is shown so it is in place when the
            // window is added.
            if (MoApplication.getInstance().getDeviceManufacturer().toUpperCase().equals("OPPO")) {
                commonDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
            } else {
                commonDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
            // isShowing on the instance from getInstance decides the toggle: if the dialog is
            // already up from an earlier press, this press closes it instead of opening it again.
            if (commonDialog.isShowing()) {
                commonDialog.dismiss();
            } else {
                commonDialog.showDialog();
                // The list is refreshed only if CommonUseAppDialog.recentApps is already loaded. On a
                // first open it stays as showDialog left it.
                if (CommonUseAppDialog.recentApps != null) {
                    CommonUseAppDialog.refreshRecentApps();
                }
            }
        } else {
            // Falls back to startActivity only on CanceledException from send. Request code 10 is
            // also used by goBackToLastApp and by openAlipayPay's version-7 launch; the Alipay
            // Intent differs, so it keeps its own PendingIntent.
            Intent packageIntent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            packageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent more_pendingPackageIntent = PendingIntent.getActivity(MoApplication.getInstance(), 10,
                    packageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            try {
                more_pendingPackageIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
                MoApplication.getInstance().startActivity(packageIntent);
            }
            // A new AccessGuideWindow replaces whatever usageDialog held, then message 1 starts
            // the 500 ms permission poll and message 2 is queued to end it after 30 000 ms; both
            // are handled in delayHandler, which hides this window.
            usageDialog = new AccessGuideWindow(appContext, 4);
            usageDialog.show();
            delayHandler.sendEmptyMessageDelayed(1, 500);
            delayHandler.sendEmptyMessageDelayed(2, 30000);
        }
    }


    /**
     * Relaunches the app used before the current one, as chosen by getRecentAppInfo, optionally
     * flashing its icon at the shortcut position. Without usage access it takes the same
     * settings-and-poll path as showCommonApps.
     */
    public static void goBackToLastApp(int position, boolean isShowIcon) {
        if (hasUsageStatsPermission()) {

            ResolveInfo app = getRecentAppInfo();
            // No suitable recent app (fewer than three filtered entries, or no launcher activity
            // for the pick): the press does nothing and shows no message.
            if (app == null) {
                return;
            }
            Drawable icon = app.loadIcon(appContext.getPackageManager());
            if (isShowIcon) {
                FloatToast2.create(appContext, icon, position, false).show();
            }
            AndroidUtils.sendLaunchPendingIntent(appContext, app);

            // The confirmation toast appears at most once per 86 400 000 ms (24 h), and the
            // default 0 lets the first call pass. Example: last shown at 08:00 one day, a press at
            // 07:00 the next day is 23 h later and stays silent, while a press at 09:00 is 25 h
            // later, shows the toast and stores the new time under time_back_app.
            long lastShowTime = (long) PrefsHelper.getValue(appContext, "time_back_app", 0L);
            if (System.currentTimeMillis() - lastShowTime > 86400000L) {
                PrefsHelper.putValue(appContext, "time_back_app", System.currentTimeMillis());
                Toast toast = Toast.makeText(appContext, "已返回上一个应用", Toast.LENGTH_SHORT);
                VdsAgent.showToast(toast);
            }
        } else {
            Intent packageIntent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            packageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent more_pendingPackageIntent = PendingIntent.getActivity(MoApplication.getInstance(), 10,
                    packageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            try {
                more_pendingPackageIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
                MoApplication.getInstance().startActivity(packageIntent);
            }

            usageDialog = new AccessGuideWindow(appContext, 4);
            usageDialog.show();
            delayHandler.sendEmptyMessageDelayed(1, 500);
            delayHandler.sendEmptyMessageDelayed(2, 30000);
        }
    }

    /**
     * 设置返回
     */
    public static void performBack(AccessibilityService mService) {
        // Needs MyAccessibility.connected; when it is false, a guide dialog leads to the
        // accessibility settings instead. On the enabled path, mService must be non-null.
        if (isAccessibilityEnabled()) {
            // Global actions need API 16 (Jelly Bean); below it the press only shows an upgrade
            // toast.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {//方判断系统Build.VERSION.SDK_INT的版本号，4.1以上才支持
                Toast toast = Toast.makeText(mService, "Android 4.1 及以上系统才支持此功能，请升级后重试 ", Toast.LENGTH_LONG);
                VdsAgent.showToast(toast);
            } else {
                // Asks the system, through the connected accessibility service, to act as if the
                // Back key were pressed in whatever app is in front.
                mService.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
            }
        } else {
            showAccessibilityGuide("back");
        }
    }

    /**
     * Schedules a simulated incoming call: delayHandler message 3 fires closeCamouflageCall after
     * the stored delay, and the MagicStickUtils countdown is restarted. On the first use an
     * introduction dialog is shown and the scheduling waits for its button.
     */
    public static void startCamouflageCall(Context context) {
        // The preference starts false and is set to true on that first use, so false here means
        // the introduction has not been shown yet. A null result skips the introduction.
        Boolean isFirst = (Boolean) PrefsHelper.getValue(context, "first_use_cauflag", false);
        if (isFirst != null && !isFirst) {
            PrefsHelper.putValue(context, "first_use_cauflag", true);
            final AccelerateHintDialog dialog = new AccelerateHintDialog(context);
            if (MoApplication.getInstance().getDeviceManufacturer().toUpperCase().equals("OPPO")) {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
            } else {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            dialog.contentImage.setImageResource(R.drawable.pic_window_pretend_call);
            dialog.openPermissionButton.setText("立即体验");
            dialog.setOpenPermissionListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    dialog.dismiss();

                    // 启动计时器
                    int seconds = (int) PrefsHelper.getValue(MoApplication.getInstance(), "camouflags_delay_time", 5);
                    // Removing message 3 first keeps a single pending call: pressing again
                    // replaces the earlier schedule instead of adding a second call.
                    delayHandler.removeMessages(3);
                    // camouflags_delay_time is stored in seconds with two special values. 100
                    // means 600 000 ms (10 minutes); 3 means 3 × 1000 × 60 = 180 000 ms (3
                    // minutes); any other value n means n × 1000 ms, so the default 5 gives 5000
                    // ms.
                    if (seconds == 100) {
                        delayHandler.sendEmptyMessageDelayed(3, 600 * 1000);
                        MagicStickUtils.showTip(appContext, "10分钟后模拟来电");
                    } else if (seconds == 3) {
                        delayHandler.sendEmptyMessageDelayed(3, seconds * 1000 * 60);
                        MagicStickUtils.showTip(appContext, "3分钟后模拟来电");
                    } else {
                        delayHandler.sendEmptyMessageDelayed(3, seconds * 1000);
                        MagicStickUtils.showTip(appContext, seconds + "秒钟后模拟来电");
                    }
                    // The countdown is stopped and then started, restarting it in step with the
                    // freshly queued message 3.
                    MagicStickUtils.stopCamouflageCountdown(MoApplication.getInstance());
                    MagicStickUtils.startCamouflageCountdown(MoApplication.getInstance());
                }
            });
        } else {
            // Introduction already seen: the same delay rules as in the click handler above apply
            // at once.
            int seconds = (int) PrefsHelper.getValue(MoApplication.getInstance(), "camouflags_delay_time", 5);
            delayHandler.removeMessages(3);
            if (seconds == 100) {
                delayHandler.sendEmptyMessageDelayed(3, 600 * 1000);
                MagicStickUtils.showTip(appContext, "10分钟后模拟来电");
            } else if (seconds == 3) {
                delayHandler.sendEmptyMessageDelayed(3, seconds * 1000 * 60);
                MagicStickUtils.showTip(appContext, "3分钟后模拟来电");
            } else {
                delayHandler.sendEmptyMessageDelayed(3, seconds * 1000);
                MagicStickUtils.showTip(appContext, seconds + "秒钟后模拟来电");
            }
            MagicStickUtils.stopCamouflageCountdown(MoApplication.getInstance());
            MagicStickUtils.startCamouflageCountdown(MoApplication.getInstance());
        }
    }


    /**
     * Opens the ride app com.yongche.android through its custom action, or offers its download
     * when it has no launcher activity. The FeatureKey supplies the package, Chinese and English
     * names and the download URL for that prompt.
     */
    public static void openYongche(final Context context, int position) {
        FeatureKey pkgName = new FeatureKey();
        pkgName.packname = "com.yongche.android";
        pkgName.name = "易到用车";
        pkgName.name_en = "yidao";
        pkgName.url = "http://www.yongche.com/download/yongche.php?source=smartskin";
        if (AndroidUtils.getLauncherActivity("com.yongche.android", context) == null) {

            showDownloadPrompt(context, pkgName, position);
        } else {
            Intent yidaoIntent = new Intent();
            yidaoIntent.setAction("com.yongche.android.YIDAO");
            Uri data = Uri.parse("info://letv");
            yidaoIntent.setData(data);
            yidaoIntent.addCategory(Intent.CATEGORY_DEFAULT);
            yidaoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Bundle extras = new Bundle();
            extras.putInt("from_Type", 191637);

            yidaoIntent.putExtras(extras);
            // Started on the caller's context; the Intent carries FLAG_ACTIVITY_NEW_TASK, so a
            // non-activity context such as the application can start it.
            context.startActivity(yidaoIntent);
            // Unlike most launches here, the cooldown is checked after a successful direct start
            // too. getRemainingCooldown is called twice, and the second value is the duration
            // handed to showTimedDialog.
            if (MagicStickUtils.getRemainingCooldown(context) != 0) {
                showTimedDialog(context, MagicStickUtils.getRemainingCooldown(context));
            }

        }
    }


    /**
     * Starts SearchActivity through PendingIntent request code 5, telling it in isShow whether
     * this app's UI is currently resumed and passing type 1.
     */
    public static void openSearch(Context context, int position, String url) {
        Intent intent = new Intent();
        intent.setClass(appContext, SearchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        boolean ifAppShow = MoApplication.getInstance().isResumed();
        intent.putExtra("isShow", ifAppShow);
        intent.putExtra("type", 1);
        PendingIntent searchPendingIntent = PendingIntent.getActivity(MoApplication.getInstance(), 5, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            searchPendingIntent.send();
        } catch (Exception e) {
            // Any exception from send, not only CanceledException, leads to a direct startActivity
            // with the same Intent.
            appContext.startActivity(intent);
        }
    }

    /**
     * Shows the shared CountdownDialog for about time ms. It does nothing while the dialog is
     * already showing, and the dialog is created lazily with the context of the first caller,
     * which later callers reuse.
     */
    public static void showTimedDialog(Context context, long time) {
        if (tipDialog == null || !tipDialog.isShowing()) {
            if (tipDialog == null) {
                tipDialog = new CountdownDialog(context);
            }
            if (MoApplication.getInstance().getDeviceManufacturer().toUpperCase().equals("OPPO")) {
                tipDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
            } else {
                tipDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
            tipDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            // The show is delayed 400 ms and the dismiss is queued for time ms from now, both on
            // delayHandler. Example: time = 3000 shows the dialog at 400 ms and dismisses it at
            // 3000 ms, leaving it up for about 2.6 s.
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tipDialog.show();
                }
            }, 400);

            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (tipDialog != null) {
                        tipDialog.dismiss();
                    }
                }
            }, time);
        }
    }

    /**
     * One download dialog is reused across calls. Each call replaces its text and listener, so the
     * most recent caller's key is the one downloaded.
     */
    public static void showDownloadPrompt(final Context context, final FeatureKey key, final int position) {
        // Created on first use with that caller's context and kept in the static field; later
        // calls reuse it with new text and a new listener.
        if (downloadDialog == null) {
            downloadDialog = new WarningDialog(context);
        }
        if (MoApplication.getInstance().getDeviceManufacturer().toUpperCase().equals("OPPO")) {
            downloadDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
        } else {
            downloadDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        downloadDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        downloadDialog.show();
        String name = null;
        // The Chinese name is used only when getLocale returns the Locale.SIMPLIFIED_CHINESE
        // constant, compared with ==; any other locale gets name_en.
        if ((MagicStickUtils.getLocale(context)) == Locale.SIMPLIFIED_CHINESE) {
            name = key.name;
        } else {
            name = key.name_en;
        }
        // The message is the dialog_downinfo string, the chosen app name, a comma and a line
        // break, then dialog_downinfo1; the button labels come from dialog_cancel_nodown and
        // dialog_down.
        downloadDialog.setContent(context.getResources().getString(R.string.dialog_downinfo)
                        + name + "," + "\n" + context.getResources().getString(R.string.dialog_downinfo1),

                context.getResources().getString(R.string.dialog_cancel_nodown), context.getResources().getString(R.string.dialog_down), new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View view) {
                        VdsAgent.onClick(this, view);

                        // An empty or null url leaves the dialog open and only shows a toast;
                        // otherwise the dialog is dismissed before the download page is opened.
                        if (TextUtils.isEmpty(key.url)) {
                            AndroidUtils.showToast(context, "暂无下载地址");
                        } else {
                            try {
                                downloadDialog.dismiss();
                                Intent intent = new Intent();
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setAction(Intent.ACTION_VIEW);

                                Uri download = Uri.parse(key
                                        .url);
                                intent.setData(download);
                                // The page opens through ACTION_VIEW on the URL, sent as
                                // PendingIntent request code 13, which nothing else here uses. If
                                // send throws, the page is started directly and the cooldown
                                // dialog may follow.
                                PendingIntent pendingIntent = PendingIntent.getActivity(
                                        MoApplication.getInstance(), 13, intent,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                                try {
                                    pendingIntent.send();

                                } catch (Exception e) {
                                    appContext.startActivity(intent);
                                    // 防频繁跳转显示的弹窗
                                    if (MagicStickUtils.getRemainingCooldown(appContext) != 0) {
                                        showTimedDialog(appContext, MagicStickUtils.getRemainingCooldown(appContext));
                                    }
                                }
                            } catch (Exception e) {
                                // Reached when building or starting the view Intent throws, for
                                // example when the fallback startActivity finds nothing that can
                                // handle the URL.
                                AndroidUtils.showToast(context, "下载地址错误");
                            }
                        }
                    }
                });
    }

    /**
     * 快捷键分发
     */
    public static void handleShortcut(Context context, String packName, final int position, final boolean showIcon) {
        // packName must be non-null, since a switch on a null String throws NullPointerException.
        // Every key is the same fixed prefix followed by a feature id; keys with no matching case
        // fall to default, and the see-day check after the switch runs for every key.
        switch (packName) {
            // The sc_take_photo key leads to openSearch, which starts SearchActivity.
            case "_I_think_none_will_use_this_packname__1024__:sc_take_photo":
                openSearch(context, 1, "https://m.baidu.com/s?from=1014375a&word=");
                // Statistics get position + 1, a 1-based slot number: the shortcut at index 0 is
                // recorded as slot 1.
                MagicStickUtils.trackShortcutClick(context, "搜索", position + 1);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_take_record": {
                // RecordUtils.toggleRecording receives the raw 0-based position; the record icon
                // toast, when showIcon is set, comes after it.
                RecordUtils.toggleRecording(context, position);
                Drawable icon = context.getResources().getDrawable(R.drawable.record);
                if (showIcon) {
                    FloatToast2.create(appContext, icon, position, false).show();
                }
                break;
            }
            case "_I_think_none_will_use_this_packname__1024__:sc_on_taxi":
                openYongche(context, position);
                MagicStickUtils.trackShortcutClick(context, "快捷打车", position + 1);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_take_screen":
                // The sc_take_screen key calls stopEyeProtection, which takes a screenshot only
                // while AppConfig.screenshotEnabled is true and clears that flag first.
                stopEyeProtection(context);
                MagicStickUtils.trackShortcutClick(context, "截屏", position + 1);
                TCAgent.onEvent(appContext.getApplicationContext(), "截屏", "截屏次数");
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_light":
                toggleFlashlight(context);
                MagicStickUtils.trackShortcutClick(context, "手电筒", position + 1);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_home":
                goHome(context);
                MagicStickUtils.trackShortcutClick(context, "Home键", position + 1);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_recently":
                // Recents is tried through the status bar service by reflection, falling back to
                // the accessibility global action.
                toggleRecentTasks();
                MagicStickUtils.trackShortcutClick(context, "最近任务", position + 1);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_acceleration":
                // The speed-up key runs showUsageAccessGuide: the cleaning dialog when usage
                // access is granted, an introduction leading to the settings otherwise.
                showUsageAccessGuide(context);
                MagicStickUtils.trackShortcutClick(context, "手机加速", position + 1);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_letv_video":
                openLeVideo(context, position);
                MagicStickUtils.trackShortcutClick(context, "乐视视频", position + 1);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_scan_shortsc_alipay_scan": {
                Drawable icon = appContext.getResources().getDrawable(R.drawable.alipay_scan);
                if (showIcon) {
                    FloatToast2.create(appContext, icon, position, false).show();
                }
                TCAgent.onEvent(context.getApplicationContext(), "扫一扫", "打开方式-支付宝扫一扫");
                openAlipayScan(appContext);
                break;
            }
            case "_I_think_none_will_use_this_packname__1024__:sc_alipay_pay": {
                MagicStickUtils.trackShortcutClick(context, "支付宝付款", position + 1);
                Drawable icon = appContext.getResources().getDrawable(R.drawable.alipay_pay);
                if (showIcon) {
                    FloatToast2.create(appContext, icon, position, false).show();
                }
                openAlipayPay(context);
                break;
            }
            case "_I_think_none_will_use_this_packname__1024__:sc_scan_shortsc_scan_web": {
                Drawable icon = appContext.getResources().getDrawable(R.drawable.scan_web);
                if (showIcon) {
                    FloatToast2.create(appContext, icon, position, false).show();
                }
                TCAgent.onEvent(context.getApplicationContext(), "扫一扫", "打开方式-网页扫一扫");
                Intent intent = new Intent();
                intent.setClass(appContext, CaptureActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("isShow", MoApplication.getInstance().isResumed());
                intent.putExtra("type", 1);
                PendingIntent capturePendingIntent = PendingIntent.getActivity(MoApplication.getInstance(), 5, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // Launch pattern used across this class: send the PendingIntent; if it throws,
                // start the Intent directly and, when MagicStickUtils.getRemainingCooldown is
                // non-zero, show the CountdownDialog for that many ms. Request code 5 matches
                // openSearch, but the Intents name different activities, so they stay separate
                // PendingIntents.
                try {
                    capturePendingIntent.send();
                } catch (Exception e) {
                    appContext.startActivity(intent);
                    // 防频繁跳转显示的弹窗
                    if (MagicStickUtils.getRemainingCooldown(appContext) != 0) {
                        showTimedDialog(appContext, MagicStickUtils.getRemainingCooldown(appContext));
                    }
                }
                break;
            }
            case "_I_think_none_will_use_this_packname__1024__:sc_scan_shortsc_scan_menu":
                TCAgent.onEvent(context.getApplicationContext(), "扫一扫", "打开方式-可选菜单");
                // The scan menu dialog is shown with TYPE_SYSTEM_ALERT on every device, without
                // the manufacturer switch used elsewhere.
                ScanDialog.getInstance(appContext).getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                ScanDialog.getInstance(appContext).show();
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_protect_eyes": {
                Drawable icon = appContext.getResources().getDrawable(R.drawable.protect_eyes);
                if (showIcon) {
                    FloatToast2.create(appContext, icon, position, false).show();
                }
                toggleProtectEyes(context);
                MagicStickUtils.trackShortcutClick(context, "夜间模式", position + 1);
                break;
            }
            case "_I_think_none_will_use_this_packname__1024__:sc_scan_shortsc_wechat_scan": {
                Drawable icon = appContext.getResources().getDrawable(R.drawable.wechat_scan);
                if (showIcon) {
                    FloatToast2.create(appContext, icon, position, false).show();
                }
                TCAgent.onEvent(context.getApplicationContext(), "扫一扫", "打开方式-微信扫一扫");
                openWeChatScan();
                break;
            }
            case "_I_think_none_will_use_this_packname__1024__:sc_wechat_pay": {
                Drawable icon = appContext.getResources().getDrawable(R.drawable.wechat_pay);
                if (showIcon) {
                    FloatToast2.create(appContext, icon, position, false).show();
                }
                MagicStickUtils.trackShortcutClick(context, "微信支付", position + 1);
                // Type 1 selects the pay route in openWeChatScanFlow and openWeChatApp, and makes
                // openWeChatApp refuse WeChat builds whose version code is below 720.
                openWeChatScanFlow(context, 1);
                break;
            }
            case "_I_think_none_will_use_this_packname__1024__:sc_scan_short":
                MagicStickUtils.trackShortcutClick(context, "扫一扫", position + 1);
                // AppPrefs.getScanType picks the scan route: 0 the menu dialog, 1 the WeChat
                // scanner, 2 the Alipay scanner, 3 this app's CaptureActivity. Any other value
                // only records the click.
                switch (AppPrefs.getScanType(context)) {
                    case 0:
                        TCAgent.onEvent(context.getApplicationContext(), "扫一扫", "打开方式-可选菜单");
                        ScanDialog.getInstance(appContext).getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                        ScanDialog.getInstance(appContext).show();
                        break;
                    case 1: {
                        Drawable icon = appContext.getResources().getDrawable(R.drawable.wechat_scan);
                        if (showIcon) {
                            FloatToast2.create(appContext, icon, position, false).show();
                        }
                        TCAgent.onEvent(context.getApplicationContext(), "扫一扫", "打开方式-微信扫一扫");
                        openWeChatScan();
                        break;
                    }
                    case 2: {
                        Drawable icon = appContext.getResources().getDrawable(R.drawable.alipay_scan);
                        if (showIcon) {
                            FloatToast2.create(appContext, icon, position, false).show();
                        }
                        TCAgent.onEvent(context.getApplicationContext(), "扫一扫", "打开方式-支付宝扫一扫");
                        openAlipayScan(appContext);
                        break;
                    }
                    case 3: {
                        Drawable icon = appContext.getResources().getDrawable(R.drawable.scan_web);
                        if (showIcon) {
                            FloatToast2.create(appContext, icon, position, false).show();
                        }
                        TCAgent.onEvent(context.getApplicationContext(), "扫一扫", "打开方式-网页扫一扫");
                        Intent intent = new Intent();
                        intent.setClass(appContext, CaptureActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("isShow", MoApplication.getInstance().isResumed());
                        intent.putExtra("type", 1);
                        PendingIntent capturePendingIntent = PendingIntent.getActivity(MoApplication.getInstance(), 5, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        try {
                            capturePendingIntent.send();
                        } catch (Exception e) {
                            appContext.startActivity(intent);
                            // 防频繁跳转显示的弹窗
                            if (MagicStickUtils.getRemainingCooldown(appContext) != 0) {
                                showTimedDialog(appContext, MagicStickUtils.getRemainingCooldown(appContext));
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_dial":
                MagicStickUtils.trackShortcutClick(context, "一键拨号", position + 1);
                // The dial dialog is shown through showDialog with TYPE_SYSTEM_ALERT; this key
                // shows no icon toast.
                DialDialog.getInstance(appContext).getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                DialDialog.getInstance(appContext).showDialog();
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_back_app":
                MagicStickUtils.trackShortcutClick(context, "上一个应用", position + 1);
                goBackToLastApp(position, showIcon);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_share_bike":
                MagicStickUtils.trackShortcutClick(context, "共享单车", position + 1);
                showShareBike();
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_common_use_app":
                // showCommonApps records its own click, and only when usage access is granted.
                showCommonApps(position);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_quick_file_social":
                // Each quick-folder key passes its category name to showQuickFolder, which also
                // records the click.
                showQuickFolder("社交", position);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_quick_file_video":
                showQuickFolder("视频", position);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_quick_file_music":
                showQuickFolder("音乐", position);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_quick_file_shopping":
                showQuickFolder("购物", position);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_quick_file_travel":
                showQuickFolder("出行", position);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_quick_file_photograph":
                showQuickFolder("拍照", position);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_quick_file_news":
                showQuickFolder("新闻", position);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_quick_file_life":
                showQuickFolder("生活", position);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_camouflag_calling":
                MagicStickUtils.trackShortcutClick(context, "伪装占线", position + 1);
                // Toggles a stored on/off preference with a tip and a notification; nothing is
                // launched.
                toggleCamouflageCalling();
                break;
            case "_I_think_none_will_use_this_packname__1024__:find_app": {
                Drawable icon = appContext.getResources().getDrawable(R.drawable.icon_find_app);
                if (showIcon) {
                    FloatToast2.create(appContext, icon, position, false).show();
                }
                Intent intent = new Intent(appContext, FindAppActivity.class);
                intent.putExtra("isShow", MoApplication.getInstance().isResumed());
                // NEW_TASK together with CLEAR_TASK clears any existing task of FindAppActivity
                // before it starts.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Request code 6 is reused by the sc_small_app key; the Intents target different
                // activities, so FLAG_UPDATE_CURRENT does not mix their extras.
                PendingIntent findPendingIntent = PendingIntent.getActivity(MoApplication.getInstance(), 6, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    findPendingIntent.send();
                } catch (Exception e) {
                    appContext.startActivity(intent);
                    // 防频繁跳转显示的弹窗
                    if (MagicStickUtils.getRemainingCooldown(appContext) != 0) {
                        showTimedDialog(appContext, MagicStickUtils.getRemainingCooldown(appContext));
                    }
                }
                break;
            }
            case "_I_think_none_will_use_this_packname__1024__:sc_camouflag_phone":
                MagicStickUtils.trackShortcutClick(context, "伪装来电", position + 1);
                startCamouflageCall(context);
                break;
            case "_I_think_none_will_use_this_packname__1024__:all_shorcut":
                ShortcutDialog.getInstance(appContext).getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                // position is written to launchMode on the shared instance before show, so the
                // dialog reads the current slot.
                ShortcutDialog.getInstance(appContext).launchMode = position;
                ShortcutDialog.getInstance(appContext).show();
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_back_once":
                MagicStickUtils.trackShortcutClick(context, "返回键", position + 1);
                // MyAccessibility.instance is passed as it is; performBack uses it only when
                // MyAccessibility.connected is true.
                performBack(MyAccessibility.instance);
                break;
            case "_I_think_none_will_use_this_packname__1024__:sc_emoji": {
                Intent intent;
                // emoji_toggle defaults to 开 (on), which opens SosoCheckAllActivity; any other
                // stored value opens EmojiSearchHalfActivity. This key shows no cooldown dialog on
                // fallback.
                if ("开".equals((String) PrefsHelper.getValue(MoApplication.getInstance(), "emoji_toggle", "开"))) {
                    intent = new Intent(MoApplication.getInstance(), SosoCheckAllActivity.class);
                } else {
                    intent = new Intent(MoApplication.getInstance(), EmojiSearchHalfActivity.class);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent emojiPendingIntent = PendingIntent.getActivity(MoApplication.getInstance(), 18, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    emojiPendingIntent.send();
                } catch (Exception e) {
                    appContext.startActivity(intent);
                }
                break;
            }
            case "_I_think_none_will_use_this_packname__1024__:sc_small_app": {
                MagicStickUtils.trackShortcutClick(context, "小应用", position + 1);
                Drawable icon = appContext.getResources().getDrawable(R.drawable.icon_small_app);
                if (showIcon) {
                    FloatToast2.create(appContext, icon, position, false).show();
                }
                Intent intent = new Intent(appContext, SmallAppActivity.class);
                intent.putExtra("isShow", MoApplication.getInstance().isResumed());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent smallAppPendingIntent = PendingIntent.getActivity(MoApplication.getInstance(), 6, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    smallAppPendingIntent.send();
                } catch (Exception e) {
                    appContext.startActivity(intent);
                    // 防频繁跳转显示的弹窗
                    if (MagicStickUtils.getRemainingCooldown(appContext) != 0) {
                        showTimedDialog(appContext, MagicStickUtils.getRemainingCooldown(appContext));
                    }
                }
                break;
            }
            case "_I_think_none_will_use_this_packname__1024__:sc_lock_screen": {
                MagicStickUtils.trackShortcutClick(context, "一键锁屏", position + 1);
                Intent intent = new Intent(appContext, LockScreenActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The lock-screen and game-helper launches pass the resumed state under ifAppShow
                // rather than isShow; the key must match what each activity reads.
                intent.putExtra("ifAppShow", MoApplication.getInstance().isResumed());
                PendingIntent lockPendingIntent = PendingIntent.getActivity(MoApplication.getInstance(), 20, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    lockPendingIntent.send();
                } catch (Exception e) {
                    appContext.startActivity(intent);
                    // 防频繁跳转显示的弹窗
                    if (MagicStickUtils.getRemainingCooldown(appContext) != 0) {
                        showTimedDialog(appContext, MagicStickUtils.getRemainingCooldown(appContext));
                    }
                }
                break;
            }
            case "_I_think_none_will_use_this_packname__1024__:sc_game_helper": {
                MagicStickUtils.trackShortcutClick(context, "游戏助手", position + 1);
                Intent intent = new Intent(appContext, GameHelpActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("ifAppShow", MoApplication.getInstance().isResumed());
                PendingIntent gamePendingIntent = PendingIntent.getActivity(MoApplication.getInstance(), 21, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    gamePendingIntent.send();
                } catch (Exception e) {
                    appContext.startActivity(intent);
                    // 防频繁跳转显示的弹窗
                    if (MagicStickUtils.getRemainingCooldown(appContext) != 0) {
                        showTimedDialog(appContext, MagicStickUtils.getRemainingCooldown(appContext));
                    }
                }
                break;
            }
            case "_I_think_none_will_use_this_packname__1024__:magic_stick": {
                Intent intent = new Intent();
                intent.setClass(appContext, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent homePendingIntent = PendingIntent.getActivity(MoApplication.getInstance(), 25, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    homePendingIntent.send();
                } catch (Exception e) {
                    appContext.startActivity(intent);
                    // 防频繁跳转显示的弹窗
                    if (MagicStickUtils.getRemainingCooldown(appContext) != 0) {
                        showTimedDialog(appContext, MagicStickUtils.getRemainingCooldown(appContext));
                    }
                }
                break;
            }
            // Unknown keys, including the see-day keys handled below, do nothing in the switch.
            default:
                break;
        }
        // 天天看：快捷键后缀为列表下标
        if (packName.startsWith("_I_think_none_will_use_this_packname__1024__:sc_see_day")) {
            // The text after the sc_see_day prefix is the list index. Example: prefix plus "2"
            // gives index "2", so message entry 2 supplies the url, name and icon; a non-number or
            // out-of-range index is caught, leaving url and name null.
            String index = packName.substring("_I_think_none_will_use_this_packname__1024__:sc_see_day".length(), packName.length());
            SeeEveryDayBean bean = MagicStickUtils.getSeeEveryDayBean(appContext);
            String name = null;
            String url = null;
            if (bean != null) {
                List<SeeEveryDayBean.MessageBean> message = bean.getMessage();
                try {
                    int parseInt = Integer.parseInt(index);
                    url = message.get(parseInt).getUrlX();
                    name = message.get(parseInt).getNameX();
                    // Glide loads the icon asynchronously, so the icon toast appears when the
                    // bitmap is ready, which can be after the web page below has been launched.
                    Glide.with(appContext).load(message.get(parseInt).getIconX()).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            if (showIcon) {
                                BitmapDrawable icon = new BitmapDrawable(resource);
                                FloatToast2.create(appContext, icon, position, false).show();
                            }
                        }
                    });
                } catch (NumberFormatException | IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
            // Runs whether or not the lookup succeeded; after a failed lookup the event label
            // becomes "null快捷键" and WebActivity receives a null url extra.
            TCAgent.onEvent(appContext.getApplicationContext(), "天天看", name + "快捷键");
            Intent intent = new Intent(appContext, WebActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("isShow", MoApplication.getInstance().isResumed());
            intent.putExtra("url", url);
            // Request code 7 is used only here.
            PendingIntent webPendingIntent = PendingIntent.getActivity(MoApplication.getInstance(), 7, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            try {
                webPendingIntent.send();
            } catch (Exception e) {
                appContext.startActivity(intent);
                // 防频繁跳转显示的弹窗
                if (MagicStickUtils.getRemainingCooldown(appContext) != 0) {
                    showTimedDialog(appContext, MagicStickUtils.getRemainingCooldown(appContext));
                }
            }
        }
    }


    /**
     * 分享单车
     */
    public static void showShareBike() {
        // Toggles the BikeDialog from getInstance: dismissed when showing, otherwise opened
        // through showShareBikes.
        final BikeDialog bikeDialog = BikeDialog.getInstance(appContext);
        if (MoApplication.getInstance().getDeviceManufacturer().toUpperCase().equals("OPPO")) {
            bikeDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
        } else {
            bikeDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        if (bikeDialog.isShowing()) {
            bikeDialog.dismiss();
        } else {
            bikeDialog.showShareBikes();
        }
    }

    /**
     * 多任务设置
     */
    public static void performRecent(AccessibilityService mService) {
        // Same structure as performBack with the Recents global action; without a connected
        // service it shows the "recent" variant of the accessibility guide.
        if (isAccessibilityEnabled()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {//方判断系统Build.VERSION.SDK_INT的版本号，4.1以上才支持
                Toast toast = Toast.makeText(mService, "Android 4.1 及以上系统才支持此功能，请升级后重试 ", Toast.LENGTH_LONG);
                VdsAgent.showToast(toast);
            } else {
                mService.performGlobalAction(AccessibilityService.GLOBAL_ACTION_RECENTS);
            }
        } else {
            showAccessibilityGuide("recent");
        }
    }

    /**
     * Builds a new PermissionDialog on each call. An action of "recent" chooses the multitasking
     * message; any other value gets the Back-key message.
     */
    private static void showAccessibilityGuide(final String action) {
        final PermissionDialog dialog = new PermissionDialog(MoApplication.getInstance());
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.showDialog();
        String content = "recent".equals(action) ? "使用多任务功能，需先开启辅助功能。（若显示已开启，请先关闭再打开）" : "使用返回键功能，需先开启辅助功能。（若显示已开启，请先关闭再打开）";
        dialog.setTexts(MoApplication.getInstance().getResources().getString(R.string.simple_dialog),
                content,
                MoApplication.getInstance().getResources()
                        .getString(R.string.floatball_postive_button),
                MoApplication.getInstance().getResources()
                        .getString(R.string.floatball_negative_button));

        dialog.setButtonListeners(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // Before leaving for the settings screen, a running eye-protection overlay is
                // switched off: its preference is cleared, its view removed and its notification
                // cancelled.
                if (EyeProtectManager.getInstance(MoApplication.getInstance()).isRunning()) {
                    AppPrefs.setFloatProtectEyes(appContext, false);
                    EyeProtectManager.getInstance(MoApplication.getInstance()).removeEyeProtectView(appContext);
                    MagicStickUtils.cancelNightModeNotification(appContext);
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
                // openAccessibilitySettings also starts delayHandler's 4/5 poll. After the
                // settings launch is sent, the readiness flag and MyAccessibility state are reset
                // and openSource is set to 2.
                openAccessibilitySettings(appContext);
                AppConfig.accessibilityReady = false;
                MyAccessibility.resetState();
                MyAccessibility.openSource = 2;
            }

        }, new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                dialog.dismiss();
            }
        });
    }

    /**
     * Records the folder click, posts a GuideEvent with the position on EventBus's default bus,
     * then toggles the QuickFileDialog to show that category. The event is posted on both the
     * opening and the closing press.
     */
    public static void showQuickFolder(String name, int position) {
        MagicStickUtils.trackShortcutClick(appContext, "快捷文件夹-" + name, position + 1);
        QuickFileDialog folderDialog = QuickFileDialog.getInstance(appContext);
        EventBus.getDefault().post(new GuideEvent(position));
        if (MoApplication.getInstance().getDeviceManufacturer().toUpperCase().equals("OPPO")) {
            folderDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
        } else {
            folderDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        if (folderDialog.isShowing()) {
            folderDialog.dismiss();
        } else {
            folderDialog.showCategory(name);
        }
    }

    /**
     * With click type 0, asks the server in a Volley JSON request (carrying the activation aid
     * when there is one) whether to open the promotion page: ret 0 with an aid opens it in a
     * browser, any other ret or a network error launches the video app through openLetv. Other
     * click types go straight to openLetv.
     */
    public static void openLeVideo(final Context context, final int position) {
        if (AppPrefs.getClickType(context) == 0) {
            final ActivateSerialDTO dto = MagicStickUtils.getActivateDto(context);
            Map<String, Object> params = new HashMap<>();
            if (dto != null) {
                params.put("aid", dto.aid);
            }
            JsonObjectRequest jsonRequest = ApiRequestFactory.getLeCheckRequest(params, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    // A missing ret field reads as 0 through optInt, and the value is stored with
                    // setPointRet before branching.
                    int ret = response.optInt("ret");
                    AppPrefs.setPointRet(context, ret);
                    if (ret == 0 && dto != null) {
                        try {
                            Intent intent = new Intent();
                            // The stock browser activity is named explicitly first; if that start
                            // throws, for example because the package is absent, the catch repeats
                            // the launch as an implicit ACTION_VIEW.
                            intent.setClassName("com.android.browser",
                                    "com.android.browser.BrowserActivity");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction(Intent.ACTION_VIEW);
                            Uri content_url = Uri
                                    .parse("http://minisite.le.com/msite/mzVipAct/paySmartFilm/index.shtml?aid="
                                            + dto.aid);
                            intent.setData(content_url);
                            context.startActivity(intent);
                            //统计领取页
                            MagicStickUtils.trackShortcutClick(context, "乐视活动领取页", position + 1);
                        } catch (Exception e) {
                            Intent intent = new Intent();
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction(Intent.ACTION_VIEW);
                            Uri content_url = Uri
                                    .parse("http://minisite.le.com/msite/mzVipAct/paySmartFilm/index.shtml?aid="
                                            + dto.aid);
                            intent.setData(content_url);
                            context.startActivity(intent);
                            //统计领取页
                            MagicStickUtils.trackShortcutClick(context, "乐视活动领取页", position + 1);
                        }
                    } else {
                        openLetv(context, position);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError arg0) {
                    openLetv(context, position);
                }
            });
            // 2000 ms timeout and zero retries, so a slow server falls back to openLetv after one
            // attempt.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            RequestManager.getInstance(context).addToRequestQueue(jsonRequest);
        } else {
            openLetv(context, position);
        }

        // 防频繁跳转显示的弹窗
        if (MagicStickUtils.getRemainingCooldown(context) != 0) {
            // This check runs right after the request is queued, before any response, so it
            // reflects the cooldown at press time rather than after the launch.
            showTimedDialog(context, MagicStickUtils.getRemainingCooldown(context));
        }
    }


    /**
     * Home键
     */
    public static void goHome(Context context) {
        // ACTION_MAIN with CATEGORY_HOME starts the default home screen. Request code 20 is shared
        // with the lock-screen key, delayHandler message 4 and openAccessibilitySettings; their
        // Intents differ, so each is a separate PendingIntent.
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                MoApplication.getInstance(), 20, homeIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
            context.startActivity(homeIntent);
        }
    }


    /**
     * Launches the video app com.letv.android.client through MagicStickUtils.launchAppFromResolve
     * when it has a launcher activity; otherwise shows the shared download prompt with its
     * FeatureKey.
     */
    public static void openLetv(Context context, int position) {
        FeatureKey pkgName = new FeatureKey();
        pkgName.packname = "com.letv.android.client";
        pkgName.name = "乐视视频";
        pkgName.name_en = "letv";
        pkgName.url = "http://app.m.letv.com/download_general.php?ref=010112259";
        ResolveInfo app = AndroidUtils.getLauncherActivity(
                pkgName.packname, context);
        if (app == null) {
            showDownloadPrompt(context, pkgName, position);
        } else {
            MagicStickUtils.launchAppFromResolve(context, app,
                    position);
        }
    }


    /**
     * Checks the GET_USAGE_STATS app-op for this app's uid with checkOpNoThrow, which reports the
     * mode instead of throwing on denial.
     */
    public static boolean hasUsageStatsPermission() {
        AppOpsManager appOps = (AppOpsManager) MoApplication.getInstance().getSystemService(Context.APP_OPS_SERVICE);
        // On API 19 and below the check is skipped and mode stays 0, which is
        // AppOpsManager.MODE_ALLOWED, so the result is true there.
        int mode = 0;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), MoApplication.getInstance().getPackageName());
        }
        return (mode == AppOpsManager.MODE_ALLOWED);
    }

    /**
     * Dismisses and drops floatDialog; with nothing held it returns without effect.
     */
    public static void dismissFloatDialog() {
        if (floatDialog != null) {
            floatDialog.dismiss();
            floatDialog = null;
        }
    }

    /**
     * Synchronized so two calls here cannot both see the flag true: the first clears
     * AppConfig.screenshotEnabled before taking the screenshot, and later calls return until
     * something sets the flag again.
     */
    public synchronized static void stopEyeProtection(Context context) {
        if (AppConfig.screenshotEnabled) {
            AppConfig.screenshotEnabled = false;
            ScreenCapture.getInstance(context).takeScreenshot();
        }
    }


    /**
     * Entry for the WeChat flows: checks the package, then either launches it with the
     * accessibility clicker armed (when MyAccessibility.connected) or shows the guide to enable
     * the service.
     */
    public static void openWeChatScanFlow(Context context, int type) {
        if (AndroidUtils.getLauncherActivity("com.tencent.mm", context) == null) {
            AndroidUtils.showToastOnUiThread("微信未安装");
            return;
        }
        if (MyAccessibility.connected) {
            long curTime = System.currentTimeMillis();
            long delTime = curTime - lastClickTime;
            // Launches within 5000 ms of the last accepted one are refused, and a refusal does not
            // update lastClickTime. Example: accepted at t = 0, a press at t = 3000 is refused and
            // one at t = 6000 goes through. A delta of 0 or less, such as the same millisecond or
            // a clock moved back, also goes through.
            if (0 < delTime && delTime < 5000) {
                AndroidUtils.showToastOnUiThread("您的点击次数过快");
            } else {
                openWeChatApp(context, type);
                lastClickTime = curTime;
            }

        } else {
            // type is carried to the guide so its button arms the same flow.
            showWeChatAccessibilityGuide(context, type);
        }
    }


    /**
     * Opens the Recents screen by calling toggleRecentApps on the status bar service through
     * hidden-API reflection; if any step throws, it uses the accessibility Recents action instead.
     */
    public static void toggleRecentTasks() {
        //启动Recent Task
        try {
            // Fetches the "statusbar" binder from ServiceManager, loads the class named by its
            // interface descriptor, takes that class's first public nested class as the binder
            // stub and converts the binder with its asInterface.
            Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
            Method getService = serviceManagerClass.getMethod("getService", String.class);
            IBinder retbinder = (IBinder) getService.invoke(serviceManagerClass, "statusbar");
            Class<?> statusBarClass = Class.forName(retbinder.getInterfaceDescriptor());
            Class<?> sStub = statusBarClass.getClasses()[0];
            Method asInterface = sStub.getMethod("asInterface", IBinder.class);
            Object statusBarObject = asInterface.invoke(null, retbinder);
            Method toggleRecentApps = statusBarClass.getMethod("toggleRecentApps");
            toggleRecentApps.setAccessible(true);
            toggleRecentApps.invoke(statusBarObject);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a null binder or a missing method, ends here.
            performRecent(MyAccessibility.instance);
        }

    }


    /**
     * 开启/关闭手电筒
     *
     * @param context
     */
    public synchronized static void toggleFlashlight(Context context) {
        // Before Lollipop the torch uses the old Camera API and the flashOn and camera fields;
        // from Lollipop on, FlashlightManager keeps the state.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                if (flashOn) {
                    // closeCamera flips flashOn back and hides the floating switch; hide is then
                    // called again here.
                    closeCamera(context);
                    FloatingLightSwitch.getInstance(context).hide();
                } else {
                    // Scans the system features for FEATURE_CAMERA_FLASH; with no flash feature
                    // the loop matches nothing and the press does nothing, without a message.
                    FeatureInfo[] list = context.getPackageManager().getSystemAvailableFeatures();
                    for (FeatureInfo f : list) {
                        if (PackageManager.FEATURE_CAMERA_FLASH.equals(f.name)) {
                            if (camera == null) {
                                // The camera is opened and flashOn flipped only when no camera is
                                // held; if Camera.open throws, flashOn stays false and the failure
                                // toast is shown.
                                camera = Camera.open();
                                flashOn = !flashOn;
                                FloatingLightSwitch.getInstance(context).show();
                            }
                            // Sets FLASH_MODE_TORCH on the camera parameters and starts the
                            // preview to switch the light on.
                            Camera.Parameters parameters = camera.getParameters();
                            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                            camera.setParameters(parameters);
                            camera.startPreview();
                        }
                    }
                }
            } catch (Exception e) {
                AndroidUtils.showToast(context, context.getResources().getString(R.string.open_flashlight_failed));
            }
        } else {
            try {
                // Only devices reporting FEATURE_CAMERA_FLASH toggle; others get the failure
                // toast.
                flashController = FlashlightManager.getInstance(context);
                if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                    flashController.syncState();
                    // torchOn is flipped here, after syncState, so FlashlightManager's flag
                    // follows this caller's toggles.
                    flashController.torchOn = !flashController.torchOn;
                } else {
                    AndroidUtils.showToast(context, context.getResources().getString(R.string.open_flashlight_failed));
                }
            } catch (Exception e) {
                AndroidUtils.showToast(context, context.getResources().getString(R.string.open_flashlight_failed));
            }
        }

    }

    /**
     * Launches the WeChat launcher activity 500 ms after collapsing the status bar, once the
     * clicker's step flag is set. It relies on the caller having checked that the package has a
     * launcher activity, since mResolveInfo is dereferenced in the delayed task.
     */
    public static void openWeChatApp(final Context context, final int type) {
        final ResolveInfo mResolveInfo = AndroidUtils.getLauncherActivity("com.tencent.mm", context);
        int versionCode = AndroidUtils.getWeChatVersionCode(context);
        // Only type 1 has a minimum: version codes below 720 get an update toast and nothing runs.
        if (versionCode < 720 && type == 1) {
            AndroidUtils.showToast(context, "微信版本过低,请更新微信至最新版后重试");
        } else {
            try {
                // Clears every pending task on uiHandler first, so a launch still waiting from an
                // earlier press is dropped and only this one runs.
                uiHandler.removeCallbacksAndMessages(null);
                // Posted with 0 delay ahead of the 500 ms launch task, so it runs first: type 1
                // sets walletStepDone, any other type discoverStepDone.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (type == 1) {
                            WeChatAutoClicker.walletStepDone = true;
                        } else {
                            WeChatAutoClicker.discoverStepDone = true;
                        }
                    }
                }, 0);
                final Runnable launchFloatTask = new Runnable() {
                    @Override
                    public void run() {
                        // type 0 arms the WeChatAutoClicker scan clicks (startFlow); type 1 its pay clicks (stopFlow).
                        MagicStickUtils.showFloatBall(appContext, type);
                        if (type == 0) {
                            WeChatAutoClicker.startFlow();
                        } else {
                            WeChatAutoClicker.stopFlow();
                        }
                        Intent launch = new Intent(Intent.ACTION_MAIN);
                        launch.addCategory(Intent.CATEGORY_LAUNCHER);
                        launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Explicit component from the ResolveInfo with CLEAR_TOP, which clears
                        // activities above an existing instance of that launcher activity. Request
                        // code 12 is used only here.
                        launch.setComponent(new ComponentName(mResolveInfo.activityInfo.packageName, mResolveInfo.activityInfo.name));
                        PendingIntent searchPendingIntent = PendingIntent.getActivity
                                (MoApplication.getInstance(), 12, launch, PendingIntent.FLAG_UPDATE_CURRENT);
                        try {
                            searchPendingIntent.send();
                        } catch (Exception e1) {
                            appContext.startActivity(launch);
                            // 防频繁跳转显示的弹窗
                            if (MagicStickUtils.getRemainingCooldown(appContext) != 0) {
                                showTimedDialog(appContext, MagicStickUtils.getRemainingCooldown(appContext));
                            }
                        }
                    }
                };
                // The status bar is collapsed before the delayed launch is queued.
                AndroidUtils.collapseStatusBar(context);
                uiHandler.postDelayed(launchFloatTask, 500);
            } catch (Exception e) {
            }

        }
    }

    /**
     * Does nothing when no camera is held. Otherwise hides the floating switch, stops the preview,
     * releases the camera and flips flashOn, which the open path had flipped to true.
     */
    public static void closeCamera(Context context) {
        if (camera != null) {
            FloatingLightSwitch.getInstance(context).hide();
            camera.stopPreview();
            camera.release();
            camera = null;
            flashOn = !flashOn;
        }
    }

    public static void showWeChatAccessibilityGuide(final Context context, final int type) {
        // Skips when its dialog is already showing; otherwise builds a new PermissionDialog with
        // the app context and stores it, replacing a dismissed one.
        if (accessibilityDialog == null || !accessibilityDialog.isShowing()) {
            accessibilityDialog = new PermissionDialog(appContext);
            accessibilityDialog.getWindow().setType(WindowManager.LayoutParams
                    .TYPE_SYSTEM_ALERT);
            accessibilityDialog.showDialog();
            accessibilityDialog.setTexts(context.getResources().getString(R.string.simple_dialog),
                    "使用微信扫一扫功能，需先开启辅助功能。（若显示已开启，请先关闭再打开）",
                    context.getResources().getString(R.string.floatball_postive_button),
                    context.getResources().getString(R.string.floatball_negative_button));
            accessibilityDialog.setButtonListeners(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    // As in showAccessibilityGuide, a running eye-protection overlay is switched
                    // off before the settings screen opens, here with a toast saying so.
                    if (EyeProtectManager.getInstance(MoApplication.getInstance()).isRunning()) {
                        Toast toast = Toast.makeText(appContext, appContext.getResources().getString(R.string.dismiss_protect_eyes), Toast.LENGTH_SHORT);
                        VdsAgent.showToast(toast);
                        AppPrefs.setFloatProtectEyes(appContext, false);
                        EyeProtectManager.getInstance(MoApplication.getInstance()).removeEyeProtectView(appContext);
                        MagicStickUtils.cancelNightModeNotification(appContext);
                    }
                    if (accessibilityDialog != null) {
                        accessibilityDialog.dismiss();
                    }
                    // Same rule as openWeChatApp: type 0 arms the scan clicks, any other type the pay clicks.
                    if (type == 0) {
                        WeChatAutoClicker.startFlow();
                    } else {
                        WeChatAutoClicker.stopFlow();
                    }
                    TCAgent.onEvent(context, "微信快捷功能", "微信扫码跳转辅助功能");

                    // Opens the accessibility settings directly, without a PendingIntent and
                    // without the 4/5 poll that openAccessibilitySettings starts.
                    Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appContext.startActivity(intent);

                    // On the device model that upper-cases to MHA-AL00 only a toast with the
                    // set_back_accebillty_normal text is shown; other models get the camouflage
                    // view from MagicStickUtils with argument 0.
                    if (MoApplication.getInstance().getDeviceModel().toUpperCase().equals("MHA-AL00")) {
                        AndroidUtils.showToast(appContext, appContext.getResources().getString(R.string.set_back_accebillty_normal));
                    } else {
                        MagicStickUtils.showCamouflageView(appContext, 0);
                    }
                }

            }, new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    accessibilityDialog.dismiss();
                }
            });
        }
    }


    /**
     * 支付宝扫一扫
     */
    public static void openAlipayScan(Context context) {
        // Needs the com.eg.android.AlipayGphone package to have a launcher activity; otherwise
        // only the not-installed tip is shown.
        if (AndroidUtils.getLauncherActivity("com.eg.android.AlipayGphone", context) == null) {
            MagicStickUtils.showTip(context, context.getResources().getString(R.string.alipay_is_not_installed));
            return;
        }
        // A system version string starting with "7" gets CLEAR_TOP and request code 8; other
        // versions get NEW_TASK and request code 9. Both open AppConfig.alipayScanUrl with
        // ACTION_VIEW.
        if (MoApplication.getInstance().getSystemVersion().startsWith("7")) {
            Intent alipayScan = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.alipayScanUrl));
            alipayScan.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent more_pendingPackageIntent = PendingIntent.getActivity(MoApplication.getInstance(), 8,
                    alipayScan, PendingIntent.FLAG_UPDATE_CURRENT);
            try {
                more_pendingPackageIntent.send();
            } catch (Exception e) {
                appContext.startActivity(alipayScan);
                // 防频繁跳转显示的弹窗
                if (MagicStickUtils.getRemainingCooldown(appContext) != 0) {
                    showTimedDialog(appContext, MagicStickUtils.getRemainingCooldown(appContext));
                }
            }
        } else {
            Intent alipayScan = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.alipayScanUrl));
            alipayScan.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent more_pendingPackageIntent = PendingIntent.getActivity(MoApplication.getInstance(), 9,
                    alipayScan, PendingIntent.FLAG_UPDATE_CURRENT);
            try {
                more_pendingPackageIntent.send();
            } catch (Exception e) {
                appContext.startActivity(alipayScan);
                // 防频繁跳转显示的弹窗
                if (MagicStickUtils.getRemainingCooldown(appContext) != 0) {
                    showTimedDialog(appContext, MagicStickUtils.getRemainingCooldown(appContext));
                }
            }
        }
        // The "opening scanner" toast follows either branch, including the direct-start fallback.
        AndroidUtils.showToastOnUiThread("正在打开支付宝扫一扫");
    }


    /**
     * 支付宝付款
     */
    public static void openAlipayPay(Context context) {
        if (AndroidUtils.getLauncherActivity("com.eg.android.AlipayGphone", context) == null) {
            MagicStickUtils.showTip(context, context.getResources().getString(R.string.alipay_is_not_installed));
            return;
        }
        // Same version split as openAlipayScan, with AppConfig.alipayPayUrl and request codes 10
        // and 11; no toast follows.
        if (MoApplication.getInstance().getSystemVersion().startsWith("7")) {
            Intent alipayPay = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.alipayPayUrl));
            alipayPay.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent more_pendingPackageIntent = PendingIntent.getActivity(MoApplication.getInstance(), 10,
                    alipayPay, PendingIntent.FLAG_UPDATE_CURRENT);
            try {
                more_pendingPackageIntent.send();
            } catch (Exception e) {
                appContext.startActivity(alipayPay);
                // 防频繁跳转显示的弹窗
                if (MagicStickUtils.getRemainingCooldown(appContext) != 0) {
                    showTimedDialog(appContext, MagicStickUtils.getRemainingCooldown(appContext));
                }
            }
        } else {
            Intent alipayPay = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.alipayPayUrl));
            alipayPay.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent more_pendingPackageIntent = PendingIntent.getActivity(MoApplication.getInstance(), 11,
                    alipayPay, PendingIntent.FLAG_UPDATE_CURRENT);
            try {
                more_pendingPackageIntent.send();
            } catch (Exception e) {
                appContext.startActivity(alipayPay);
                // 防频繁跳转显示的弹窗
                if (MagicStickUtils.getRemainingCooldown(appContext) != 0) {
                    showTimedDialog(appContext, MagicStickUtils.getRemainingCooldown(appContext));
                }
            }
        }
    }


    /**
     * Flips the AppPrefs eye-protection flag and applies it: removing the EyeProtectManager
     * overlay and cancelling the night-mode notification, or showing both. Synchronized so two
     * presses cannot read the same old value and flip the same way.
     */
    public synchronized static void toggleProtectEyes(Context context) {
        boolean protectEyes = AppPrefs.isFloatProtectEyes(context);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (protectEyes) {
            AppPrefs.setFloatProtectEyes(context, false);
            EyeProtectManager.getInstance(MoApplication.getInstance()).removeEyeProtectView(context);
            MagicStickUtils.cancelNightModeNotification(context);
            MagicStickUtils.cancelNightModeNotification(context);
        } else {
            AppPrefs.setFloatProtectEyes(context, true);
            EyeProtectManager.getInstance(MoApplication.getInstance()).showEyeProtectView(context);
            MagicStickUtils.showNightModeNotification(context);
            MagicStickUtils.showNightModeNotification(context);
            // Turning on shows the night-reading toast at most once per 24 h, tracked under
            // time_protect_eyes the same way as in goBackToLastApp.
            long lastShowTime = (long) PrefsHelper.getValue(appContext, "time_protect_eyes", 0L);
            if (System.currentTimeMillis() - lastShowTime > 86400000L) {
                PrefsHelper.putValue(appContext, "time_protect_eyes", System.currentTimeMillis());
                Toast toast = Toast.makeText(appContext, "夜间阅读模式已开启", Toast.LENGTH_SHORT);
                VdsAgent.showToast(toast);
            }
        }
    }


//伪装占线
    private static void toggleCamouflageCalling() {
        // Flips camouflags_calling (default false): turning on shows the enabled tip and the
        // camouflage-call notification, turning off shows the disabled tip and cancels that
        // notification.
        boolean isOpen = (boolean) PrefsHelper.getValue(MoApplication.getInstance(), "camouflags_calling", false);
        if (isOpen) {
            PrefsHelper.putValue(MoApplication.getInstance(), "camouflags_calling", false);
            MagicStickUtils.showTip(MoApplication.getInstance(), "伪装占线功能已关闭");
            MagicStickUtils.cancelCamouflageCallNotification(MoApplication.getInstance());
        } else {
            PrefsHelper.putValue(MoApplication.getInstance(), "camouflags_calling", true);
            MagicStickUtils.showTip(MoApplication.getInstance(), "伪装占线功能已开启");
            MagicStickUtils.showCamouflageCallNotification(MoApplication.getInstance());
        }
    }

    /**
     * Starts the simulated incoming-call screen with the stored caller. The default "未知来电" gives
     * the fixed name and number below, and "name##phone" is split on "##". Any other text leaves
     * both empty. An empty phone part gives an empty phone.
     */
    private static void closeCamouflageCall() {
        // The caller label comes from camouflags_people (default 家人) and is passed through as
        // camouflag_people.
        String people = (String) PrefsHelper.getValue(MoApplication.getInstance(), "camouflags_people", "家人");
        String nameAndphone = (String) PrefsHelper.getValue(appContext, "camouflags_count", "未知来电");
        String name = "";
        String phone = "";
        if (nameAndphone.equals("未知来电")) {
            name = "小张";
            phone = "13000000000";
        } else if (nameAndphone.contains("##")) {
            // split with limit -1 keeps trailing empty pieces, so "Ann##" still yields two pieces
            // with an empty phone; with more separators only the first two pieces are used, so
            // "a##b##c" gives name a and phone b.
            String arrays[] = nameAndphone.split("##", -1);
            name = arrays[0];
            phone = arrays[1];
        }

        Intent intent = new Intent(appContext, CamouflagHuaweiDetailActicity.class);
        boolean ifAppShow = MoApplication.getInstance().isResumed();
        // While this app is resumed the activity starts with NEW_TASK; otherwise only CLEAR_TASK
        // is set on the Intent.
        if (ifAppShow) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        intent.putExtra("camouflag_name", name);
        intent.putExtra("camouflag_phone", phone);
        intent.putExtra("camouflag_people", people);
        PendingIntent searchPendingIntent = PendingIntent.getActivity(MoApplication.getInstance(), 15, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            LogUtils.debug("dbg", "测试伪装来电-跳转");
            searchPendingIntent.send();
        } catch (Exception e1) {
            appContext.startActivity(intent);
            // 防频繁跳转显示的弹窗
            if (MagicStickUtils.getRemainingCooldown(appContext) != 0) {
                showTimedDialog(appContext, MagicStickUtils.getRemainingCooldown(appContext));
            }
        }
    }


    /**
     * Message protocol: 1/2 poll usage access for showCommonApps and goBackToLastApp, 3 fires the
     * simulated call, 4/5 poll the accessibility connection after openAccessibilitySettings, 7/8
     * poll usage access for showUsageAccessGuide. Each poll re-posts itself every 500 ms, and its
     * partner message, queued 30 000 ms out, removes both. Other what values are ignored.
     */
    public static Handler delayHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Polls every 500 ms until usage access is granted. It then closes the hint,
                // brings HomeActivity forward and cancels both this poll and its stop message.
                // Message 2 ends the poll and closes the hint after 30 000 ms if access never
                // arrives.
                case 1:
                    if (ShortcutHelper.hasUsageStatsPermission()) {
                        if (usageDialog != null){
                            usageDialog.hide();
                        }
                        Intent intent = new Intent(appContext, HomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        appContext.startActivity(intent);
                        delayHandler.removeMessages(1);
                        delayHandler.removeMessages(2);

                        Toast toast = Toast.makeText(appContext,"权限开启成功,可以正常使用了",Toast.LENGTH_SHORT);
                        VdsAgent.showToast(toast);
                    }else {
                        delayHandler.sendEmptyMessageDelayed(1, 500);
                    }
                    break;
                case 2:
                    if (usageDialog != null){
                        usageDialog.hide();
                    }
                    delayHandler.removeMessages(1);
                    delayHandler.removeMessages(2);
                    break;
                // Queued by startCamouflageCall after the configured delay.
                case 3:
                    closeCamouflageCall();
                    break;
                // Polls MyAccessibility.connected; once it is true, HomeActivity is brought
                // forward through request code 20 and both 4 and 5 are removed. Unlike the
                // usage-access polls, no toast is shown here.
                case 4:
                        LogUtils.debug("dbg", "测试辅助功能返回");
                    if (isAccessibilityEnabled()) {
                        Intent intent = new Intent(MoApplication.getInstance(), HomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        PendingIntent pddingIntent = PendingIntent
                                .getActivity(MoApplication.getInstance(), 20, intent,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                        try {
                            pddingIntent.send();
                        } catch (PendingIntent.CanceledException e) {
                            e.printStackTrace();
                            MoApplication.getInstance().startActivity(intent);
                        }
                        delayHandler.removeMessages(4);
                        delayHandler.removeMessages(5);
                    }else {
                        delayHandler.sendEmptyMessageDelayed(4, 500);
                    }
                    break;
                // 30 s after the settings were opened: stops the accessibility poll without
                // bringing HomeActivity forward.
                case 5:
                    delayHandler.removeMessages(4);
                    delayHandler.removeMessages(5);
                    break;
                // Usage-access poll started from showUsageAccessGuide. On success it hides the
                // hint and calls showUsageAccessGuide again, which now finds the permission and
                // runs the cleaning dialog.
                case 7:
                    if (ShortcutHelper.hasUsageStatsPermission()) {
                        if (usageDialog != null) {
                            usageDialog.hide();
                        }
                        showUsageAccessGuide(appContext);
                        delayHandler.removeMessages(7);
                        delayHandler.removeMessages(8);
                        Toast toast = Toast.makeText(appContext, "权限开启成功,可以正常使用了", Toast.LENGTH_SHORT);
                        VdsAgent.showToast(toast);
                    } else {
                        delayHandler.sendEmptyMessageDelayed(7, 500);
                    }
                    break;
                // Timeout partner of 7: hides the hint and removes both pending messages.
                case 8:
                    if (usageDialog != null){
                        usageDialog.hide();
                    }
                    delayHandler.removeMessages(7);
                    delayHandler.removeMessages(8);
                    break;
            }
        }
    };

    //手机加速
    public static void showUsageAccessGuide(final Context context){
        // Without usage access, shows an introduction whose button opens the Usage Access settings
        // and starts the 7/8 poll. With it, runs the cleaning dialog unless one started within the
        // last 15 s.
        if (!hasUsageStatsPermission()) {
            final AccelerateHintDialog dialog = new AccelerateHintDialog(context);
            if (MoApplication.getInstance().getDeviceManufacturer().toUpperCase().equals("OPPO")) {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
            } else {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            dialog.setOpenPermissionListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    Intent packageIntent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                    packageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(packageIntent);
                    // Unlike showCommonApps, the existing AccessGuideWindow is reused when there
                    // is one.
                    if (usageDialog == null){
                        usageDialog = new AccessGuideWindow(MoApplication.getInstance(), 4);
                    }
                    usageDialog.show();
                    delayHandler.sendEmptyMessageDelayed(7, 500);
                    delayHandler.sendEmptyMessageDelayed(8, 30000);
                    dialog.dismiss();
                }
            });
        }else {
            // Within 15 000 ms of the last start a short toast says the phone is already at its
            // best. Example: a boost at t = 0, a press at t = 10 s gets the toast, and one at t =
            // 20 s opens a new CleanDialog and resets lastBoostTime. Past 15 s, a press while the
            // previous dialog still shows does nothing.
            if (System.currentTimeMillis() - AppConfig.lastBoostTime < 15000) {
                FloatToast.make(context, "手机已达最佳状态").show();
            } else if (boostDialog == null || !boostDialog.isShowing()) {
                boostDialog = new CleanDialog(context);
                boostDialog.getWindow()
                        .setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                boostDialog.getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                boostDialog.show();
                AppConfig.lastBoostTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Opens the accessibility settings through request code 20, falling back to startActivity on
     * CanceledException, then starts the 4/5 poll that brings HomeActivity back once the service
     * connects.
     */
    private static void openAccessibilitySettings( Context context) {
        Intent accessibilityIntent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        accessibilityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent setingIntent = PendingIntent
                .getActivity(MoApplication.getInstance(), 20, accessibilityIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            setingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
            context.startActivity(accessibilityIntent);
        }
        delayHandler.sendEmptyMessageDelayed(4, 500);
        delayHandler.sendEmptyMessageDelayed(5, 30000);
    }

    /**
     * Finds the app used just before the current one. Usage stats from the last hour are filtered
     * and sorted newest first. Index 0 is taken as the app now in front, so the answer comes from
     * index 1 or 2. If fewer than three entries survive the filter, the result is null. The
     * result is also null when the chosen entry has no launcher
     * activity.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static ResolveInfo getRecentAppInfo() {
        UsageStatsManager mUsageStatsManager = (UsageStatsManager) appContext.getSystemService(Context.USAGE_STATS_SERVICE);
        List<UsageStats> usageStatsList = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        long endTime = calendar.getTimeInMillis();
        // The window is the last hour: endTime is now and beginTime one hour earlier, queried with
        // INTERVAL_DAILY buckets.
        calendar.add(Calendar.HOUR, -1);// 一小时前
        long beginTime = calendar.getTimeInMillis();
        List<UsageStats> lists = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, beginTime, endTime);
        // Newest first by getLastTimeUsed. It returns the sign of the difference instead of
        // casting the long difference to int, which could overflow and invert the order.
        Comparator<UsageStats> usageComparatorReverse = new Comparator<UsageStats>() {
            @Override
            public int compare(UsageStats left, UsageStats right) {
                long dlt = right.getLastTimeUsed() - left.getLastTimeUsed();
                LogUtils.debug("dbg","应用包名:"+dlt);
                if (dlt > 0) {
                    return 1;
                }
                return dlt < 0 ? -1 : 0;
            }

        };

        // Keeps home-screen packages (no launcher activity and "launcher" in the name), drops
        // packages containing android.systemui, and keeps other packages only when they have a
        // launcher activity whose label does not contain 桌面. Packages with neither a launcher
        // activity nor "launcher" in the name are dropped.
        for (UsageStats stats : lists) {
            ResolveInfo launcaher = AndroidUtils.getLauncherActivity(stats.getPackageName(), MoApplication.getInstance());
            if (launcaher == null && stats.getPackageName().contains("launcher")) {
                usageStatsList.add(stats);
            } else{
                if (stats.getPackageName().contains("android.systemui")) {
                } else {
                    if (launcaher != null && !(launcaher.loadLabel(MoApplication.getInstance().getPackageManager()).toString().contains("桌面"))) {
                        usageStatsList.add(stats);
                    }
                }
            }
        }
        Collections.sort(usageStatsList,usageComparatorReverse);
        // Three entries are required because the third is the fallback when the second is a
        // home-screen package.
        if (usageStatsList.size() < 3) {
            return null;
        }
        UsageStats stat1 = usageStatsList.get(0);
        UsageStats stat2 = usageStatsList.get(1);
        UsageStats stat3 = usageStatsList.get(2);
            String first = stat1.getPackageName();
        LogUtils.debug("dbg","第一个:"+first);
        String second = stat2.getPackageName();
        LogUtils.debug("dbg","第二个:"+second);
        String thirdly = stat3.getPackageName();
        LogUtils.debug("dbg","第三个:"+thirdly);
        ResolveInfo launcherFiristActivity = AndroidUtils.getLauncherActivity(first, MoApplication.getInstance());
        ResolveInfo launcherSecondActivity = AndroidUtils.getLauncherActivity(second, MoApplication.getInstance());
        ResolveInfo launcherThreeActivity = AndroidUtils.getLauncherActivity(thirdly, MoApplication.getInstance());
        // A home-screen second entry is skipped and the third entry's launcher activity is
        // returned. Example: sorted [current app, com.example.launcher, com.example.notes] returns
        // the notes app's launcher activity.
        if (launcherSecondActivity == null && second.contains("launcher")) {
            return launcherThreeActivity;
        } else{
            return launcherSecondActivity;
        }

    }



    /**
     * Reads only MyAccessibility.connected, not the system's enabled-services setting, so it
     * reflects whether the service has connected in this process.
     */
    private static boolean isAccessibilityEnabled() {
        return MyAccessibility.connected;
    }


}
