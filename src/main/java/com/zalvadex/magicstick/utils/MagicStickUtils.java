/*
 * Static helpers shared by the app's shortcut features: they build shortcut descriptor lists and
 * help texts, launch apps and activities, post and cancel ongoing notifications, and persist
 * settings beans in default SharedPreferences as Base64 text of their Java serialization. The
 * static fields hold process-wide state, so the floating ball, the guide window, the night-mode,
 * busy-call and countdown notifications and the countdown timer each exist once and must be shown
 * and cancelled through their paired methods. Shortcuts are identified by string keys that share
 * one long prefix. The list builders emit those keys and getShortCutBean maps them back to names
 * and icons, so both sides must change together. Click records, analytics events and action logs
 * are gathered here and sent to the server as Volley requests.
 */
package com.zalvadex.magicstick.utils;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Debug;
import android.os.Parcelable;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.growingio.android.sdk.collection.GrowingIO;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.activity.shortcut.ScanShortActivity;
import com.zalvadex.magicstick.activity.shortcut.AccelerationActivity;
import com.zalvadex.magicstick.activity.shortcut.AlipayPayActivity;
import com.zalvadex.magicstick.activity.shortcut.AllShorcutActivity;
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
import com.zalvadex.magicstick.config.Configs;
import com.zalvadex.magicstick.dao.ActionDao;
import com.zalvadex.magicstick.dao.MagicStickDao;
import com.zalvadex.magicstick.dto.ActivateSerialDTO;
import com.zalvadex.magicstick.dto.PointDTO;
import com.zalvadex.magicstick.dto.TemplateDTO;
import com.zalvadex.magicstick.dto.bean.AppInfoBean;
import com.zalvadex.magicstick.dto.bean.NewRecentBean;
import com.zalvadex.magicstick.dto.bean.SeeEveryDayBean;
import com.zalvadex.magicstick.dto.bean.ShortCutBean;
import com.zalvadex.magicstick.dto.bean.ShortCutHelpBean;
import com.zalvadex.magicstick.dto.bean.SmallAppBean;
import com.zalvadex.magicstick.dto.bean.UpdateBean;
import com.zalvadex.magicstick.dto.result.TParasJson;
import com.zalvadex.magicstick.function.NotificationRed;
import com.zalvadex.magicstick.service.JobSchedulerService;
import com.zalvadex.magicstick.view.AccessGuideWindow;
import com.zalvadex.magicstick.view.FloatToast;
import com.zalvadex.magicstick.view.FloatToast2;
import com.zalvadex.magicstick.view.WechatCoverToast;
import com.zalvadex.magicstick.volley.ApiRequestFactory;
import com.zalvadex.magicstick.volley.RequestManager;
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

public class MagicStickUtils {

	/**
	 * 震动器
	 */
	public static Vibrator vibrator = null;
	/**
	 * The single shared floating-ball window. showFloatBall creates it only when the field is
	 * null, and hideFloatBall hides it and clears the field so the next show builds a new one.
	 */
	public static WechatCoverToast floatBallView;
	/**
	 * The single shared guide window, managed the same way as floatBallView by showCamouflageView
	 * and hideCamouflageView.
	 */
	static AccessGuideWindow camouflageView;
	/**
	 * Cached night-mode notification. It is built on first show and set back to null on cancel, so
	 * the next show rebuilds it.
	 */
	private static Notification nightModeNotification;
	/**
	 * The latest countdown notification, replaced on every timer tick and cleared by
	 * stopCamouflageCountdown.
	 */
	private static Notification camouflageDetailNotification;
	/**
	 * Cached busy-call notification, built once and cleared by cancelCamouflageCallNotification.
	 */
	private static Notification camouflageCallNotification;
	/**
	 * The one running countdown. startCamouflageCountdown cancels it before starting another, so
	 * two timers never update notification 22 at the same time.
	 */
	private static CountDownTimer camouflageTimer;



	/**
	 * 创建快捷工具栏的通知条
	 */
	public static Notification buildShortcutNotification(Context context) {
		String title = context.getResources().getString(R.string.app_name);
		String version = AndroidUtils.getSystemProperty("ro.build.version.emui");
		if (version != null && version.length() > 10) {
			version = version.substring(10);
		}
		MoApplication.getInstance().getDeviceManufacturer().toUpperCase();
		// Tapping the notification opens the full shortcut list. Flags 0 with request code 0
		// return any existing matching PendingIntent as it is.
		Intent intent = new Intent(context, AllShorcutActivity.class);
		PendingIntent pending = PendingIntent.getActivity(context, 0, intent, 0);
		// No ongoing flag is set here, unlike the night-mode and busy-call notifications, so the
		// caller decides how the returned notification is posted.
		android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(context.getApplicationContext()).setContentTitle(title).setContentText("点击打开快捷工具栏").setContentIntent(pending).setSmallIcon(R.drawable.white)
		.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon));
		return builder.build();
	}



	/**
	 * Returns help content for a shortcut looked up by display name: detail is the long
	 * description, msg the one-line summary and icon a drawable id. Because a String switch
	 * compares with equals, names must match those used elsewhere character for character. An
	 * unlisted name matches no case, so the bean carries only the name and the other fields keep
	 * their defaults. A null name throws NullPointerException at the switch.
	 */
	public static ShortCutHelpBean getShortcutHelp(String name) {
		ShortCutHelpBean bean = new ShortCutHelpBean();
		bean.name = name;
		String temp = "";
		switch (name) {
		case "截屏":
			temp = "最快捷的截屏方式。点击快捷键一键完成截屏，并支持查看和分享，还可以在设置页里的“截屏相册”对图片进行批量管理。";
			bean.detail = temp;
			bean.icon = R.drawable.sceen;
			bean.msg = "点击快捷键马上截屏";
			break;
		case "手电筒":
			temp = "快捷打开手电筒。在锁屏界面可直接点亮手电筒，无需解锁手机。";
			bean.detail = temp;
			bean.icon = R.drawable.light;
			bean.msg = "在锁屏界面就可以点亮";
			break;
		case "手机加速":
			temp = "手机卡顿时候用手机加速。一键清理手机内存，让手机重新恢复活力。";
			bean.detail = temp;
			bean.icon = R.drawable.acceleration;
			bean.msg = "随时清理手机内存，手机不卡顿";
			break;
		case "支付宝付款":
			temp = "排队买单时，一键秒开支付宝APP付款界面。";
			bean.detail = temp;
			bean.icon = R.drawable.alipay_pay;
			bean.msg = "秒开支付宝APP付款界面";
			break;
		case "扫一扫":
			temp = "想扫描二维码时，可快捷打开扫一扫功能。除了支持扫描普通网页，还支持微信、支付宝，付款、加好友、加群快速搞定。";
			bean.detail = temp;
			bean.icon = R.drawable.alipay_scan;
			bean.msg = "扫描二维码，支持微信、支付宝";
			break;
		case "搜索":
			temp = "任何时候一键搜索。用百度搜索关键词，非常方便。";
			bean.detail = temp;
			bean.icon = R.drawable.search;
			bean.msg = "任何时候调起百度搜索";
			break;
		case "录音":
			temp = "一键开启录音，在锁屏界面也可以点击隐蔽录音。";
			bean.detail = temp;
			bean.icon = R.drawable.record;

			bean.msg = "隐秘方式进行录音";

			break;
		case "一键拨号":
			temp = "任何时候快速拨打常用联系人的号码，你可以设置最多6个联系人。";
			bean.detail = temp;
			bean.icon = R.drawable.dial;
			bean.msg = "快速拨打常用联系人的号码";
			break;
		case "夜间模式":
			temp = "晚上手机就用夜间模式，降低亮度和调整色温，保护你的眼睛。";
			bean.detail = temp;
			bean.icon = R.drawable.protect_eyes;
			bean.msg = "晚上玩手机不伤眼";
			break;
		case "上一个应用":
			temp = "返回上一个打开的应用,比如在玩王者荣耀时去查看微信消息，那么点击快捷键可快速返回游戏。";
			bean.detail = temp;
			bean.icon = R.drawable.icon_back_app;
			bean.msg = "返回上一个打开的应用";
			break;
		case "快捷文件夹":
			temp = "可以将同类APP自动归类，包括新闻、视频、音乐等，并可以快捷访问。";
			bean.detail = temp;
			bean.icon = R.drawable.icon_quick_file;
			bean.msg = "快捷打开自动分类的文件夹";
			break;
		case "一键锁屏":
			temp = "通过快捷键一键锁屏，减少对电源键的损耗。";
			bean.detail = temp;
			bean.icon = R.drawable.icon_lock;
			bean.msg = "通过快捷键一键锁屏";
			break;
		case "小应用":
			temp = "免去安装APP占用手机空间，日常应用的H5轻应用大全。";
			bean.detail = temp;
			bean.icon = R.drawable.icon_small_app;
			bean.msg = "不安装APP就可以使用的常见应用";
			break;
		case "常用应用":
			temp = "可以快速访问最常使用的应用，还支持切换到最近应用。";
			bean.detail = temp;
			bean.icon = R.drawable.app_icon_circle;
			bean.msg = "快捷访问经常使用的应用";
			break;
		case "伪装来电":
			temp = "将模拟有电话打入，并有真实的语音通话。相亲快速逃离现场的神器哦~";
			bean.detail = temp;
			bean.icon = R.drawable.icon_camouflags_phone;
			bean.msg = "模拟电话打入，找借口脱身的神器";
			break;
		case "导航键":
			temp = "实现系统按键功能，包括返回键、Home键、任务键、上一个应用、一键锁屏。";
			bean.detail = temp;
			bean.icon = R.drawable.icon_camouflags_phone;
			bean.msg = " 返回键、Home键、任务键、上一个应用、一键锁屏 ";
			break;
		case "游戏助手":
			temp = "支持游戏的快速访问、游戏加速、游戏免打扰功能（即将推出）";
			bean.detail = temp;
			bean.icon = R.drawable.icon_game_helper;
			bean.msg = "手机游戏的快捷助手";
			break;
		case "发表情":
			temp = "来自搜狗表情搜索的海量表情库，可以发送微信、QQ等社交应用";
			bean.detail = temp;
			bean.icon = R.drawable.icon_emoji;
			bean.msg = "海量网络表情任性发";
			break;
		}
		return bean;
	}

	/**
	 * 获取录音文件存储路径
	 * 
	 * @return
	 */
	public static String getRecordFilePath() {
		// mkdir creates only the last directory level, so the parent of Configs.RECORDER_DIR must
		// already exist. The path is returned whether or not creation succeeded.
		File dir = new File(Configs.RECORDER_DIR);
		if (!dir.isDirectory()) {
			// 如果不存在，则创建
			dir.mkdir();
		}
		// The file name is appended directly to RECORDER_DIR, so that constant must end with a
		// separator. Each call yields a fresh name from the compact timestamp, with an .amr
		// extension.
		String fileName = Configs.RECORDER_DIR + "录音_" + DateUtils.getCurrentCompactTimestamp() + ".amr";
		return fileName;
	}

	/**
	 * 格式化数字
	 * 
	 * @param count
	 * @return
	 */
	public static String formatCount(int count) {
		// Counts below 100000 are shown in full and larger ones in units of ten thousand. count /
		// 10000 is integer division, so Math.round receives an already truncated value: 123456
		// becomes 12 and the text 12万, and 159999 becomes 15万.
		if (count < 100000) {
			return "" + count;
		}
		return Math.round(count / 10000) + "万";
	}

	/**
	 * Reorders apps so that those whose label equals one of the names below come first, in the
	 * order of that array, and the rest follow in their original order. The outer loop runs over
	 * the priority names, so the input C, 微信, B, QQ gives 微信, QQ, C, B. Two apps sharing a
	 * priority label are both moved. The input list is modified: matched entries are removed from
	 * it before it is appended to the result.
	 */
	public static List<AppInfoBean> sortAppsByPriority(Context context, List<AppInfoBean> infos) {
		String[] names = { "微信", "QQ", "支付宝", "高德地图", "今日头条", "手机淘宝", "酷狗音乐", "百度地图", "QQ音乐", "微博", "爱奇艺", "滴滴出行", "大众点评", "手机百度", "网易云音乐", "QQ浏览器", "腾讯视频", "美颜相机", "快手", "UC浏览器", "手机京东", "美团", "WiFi万能钥匙", "腾讯新闻", "网易新闻", "优酷", "映客直播", "美拍", "陌陌" };
		List<AppInfoBean> result = new ArrayList<AppInfoBean>();
		for (int i = 0; i < names.length; i++) {
			for (int j = 0; j < infos.size(); j++) {
				String name = infos.get(j).name;
				if (names[i].equals(name)) {
					result.add(infos.get(j));
				}
			}
		}
		infos.removeAll(result);
		result.addAll(infos);
		return result;
	}


	/**
	 * Schedules JobSchedulerService under the given id, persisted across reboots and with no
	 * network requirement. When the system version string starts with 7, it uses a one-shot job
	 * whose minimum latency and deadline are both 3000 ms. Otherwise it uses a periodic job with a
	 * 3000 ms interval. Scheduling with an id already in use replaces the earlier job, and the
	 * result code is only logged.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static void scheduleJob(JobScheduler jobScheduler, int jobId) {
		if (MoApplication.getInstance().getSystemVersion().startsWith("7")) {
			JobInfo.Builder builder = new JobInfo.Builder(jobId, new ComponentName(MoApplication.getInstance().getPackageName(), JobSchedulerService.class.getName()));
			builder.setMinimumLatency(3000);
			builder.setOverrideDeadline(3000);
			builder.setPersisted(true);
			builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE);
			int jobSchedulerResult = jobScheduler.schedule(builder.build());
			LogUtils.debug("HomeActivity", "job:" + jobSchedulerResult);
		} else {
			JobInfo.Builder builder = new JobInfo.Builder(jobId, new ComponentName(MoApplication.getInstance().getPackageName(), JobSchedulerService.class.getName()));
			builder.setPeriodic(3000);
			builder.setPersisted(true);
			builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE);
			int jobSchedulerResult = jobScheduler.schedule(builder.build());
			LogUtils.debug("HomeActivity", "job:" + jobSchedulerResult);
		}
	}

	/**
	 * 已知应用信息直接打开
	 * 
	 * @param context
	 * @param info
	 */
	public static void launchAppFromResolve(Context context, ResolveInfo info, int shortcut_no) {
		// Builds an explicit launcher intent for the resolved activity. NEW_TASK allows starting
		// it from a non-activity context, and CLEAR_TOP brings an existing instance forward.
		Intent sintent = new Intent(Intent.ACTION_MAIN);
		sintent.addCategory(Intent.CATEGORY_LAUNCHER);
		sintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		sintent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
		// The launch is first tried through a PendingIntent owned by the application. If send
		// throws, the intent is started directly from the given context. When the click cooldown
		// still has time left, a timed dialog is then shown with the remaining milliseconds.
		PendingIntent pend = PendingIntent.getActivity(MoApplication.getInstance(), 1, sintent, PendingIntent.FLAG_UPDATE_CURRENT);
		try {
			pend.send();
		} catch (Exception e) {
			context.startActivity(sintent);
			if (getRemainingCooldown(context) != 0) {
				ShortcutHelper.showTimedDialog(context,  getRemainingCooldown(context));
			}
		}
		// After the launch, the app label is recorded as a shortcut click with a 1-based slot
		// number, shortcut_no + 1, and a floating toast shows the app icon. Any failure in this
		// block is swallowed, so it cannot affect the launch.
		try {
			String packageName = context.getPackageManager().getApplicationLabel(info.activityInfo.applicationInfo).toString();
			// 应用打开次数统计
			trackShortcutClick(context, packageName, shortcut_no + 1);
			FloatToast2.create(context, info.loadIcon(context.getPackageManager()), shortcut_no, false).show();
		} catch (Exception e) {
		}
	}

	/**
	 * Stores the activation DTO in default SharedPreferences under activateDTO, as Base64 of its
	 * Java serialization, so ActivateSerialDTO and everything it references must be Serializable.
	 * When a previously stored DTO has a different aid, the point result is reset to 0 first. When
	 * nothing is stored, no reset happens. commit writes synchronously, and getActivateDto
	 * reverses the encoding.
	 */
	public static void saveActivateDto(Context context, ActivateSerialDTO dto) throws IOException {
		if (getActivateDto(context) != null && !getActivateDto(context).aid.equals(dto.aid)) {
			AppPrefs.setPointRet(context, 0);
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream serial = new ObjectOutputStream(baos);
		serial.writeObject(dto);
		String productBase64 = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString("activateDTO", productBase64);
		editor.commit();
	}

	/**
	 * Asks the launcher to add a home-screen shortcut by broadcasting the INSTALL_SHORTCUT action
	 * with the bean's name and icon resource. The name is mapped to a type number and the type to
	 * the activity the shortcut opens, so the two switches must be edited together. A name with no
	 * case keeps type -1: the broadcast is still sent, but it carries no EXTRA_SHORTCUT_INTENT.
	 */
	public static void installShortcut(Context context, ShortCutBean bean) {
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// 快捷方式名称
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, bean.getName());
		shortcut.putExtra("duplicate", false); // 不允许重复创建
		Parcelable icon = Intent.ShortcutIconResource.fromContext(context.getApplicationContext(), bean.getIcon());
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

		String name = bean.getName();
		byte type = -1;
		switch (name) {
		case "截屏":
			type = 5;
			break;
		case "手电筒":
			type = 9;
			break;
		case "支付宝付款":
			type = 1;
			break;
		case "扫一扫":
			type = 13;
			break;
		case "搜索":
			type = 0;
			break;
		case "录音":
			type = 12;
			break;
		case "一键拨号":
			type = 7;
			break;
		// Both 夜间模式 and 护眼模式 map to type 11 and open ProtectEyesActivity.
		case "夜间模式":
		case "护眼模式":
			type = 11;
			break;
		case "上一个应用":
			type = 3;
			break;
		case "一键锁屏:":
			type = 2;
			break;
		case "一键锁屏":
			type = 10;
			break;
		case "小应用":
			type = 15;
			break;
		case "常用应用":
			type = 6;
			break;
		case "伪装来电":
			type = 4;
			break;
		case "乐视视频":
			type = 8;
			break;
		case "游戏助手":
			type = 16;
			break;
		case "共享单车":
			type = 14;
			break;
		case "手机加速":
			type = 17;
			break;
		}
		// The byte is promoted to int for the switch, so the labels 0 to 17 match directly and -1
		// matches none of them.
		switch (type) {
		case 0:
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(context.getApplicationContext(), SearchShortActivity.class));
			break;
		case 1:
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(context.getApplicationContext(), AlipayPayActivity.class));
			break;
		case 2:
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(context.getApplicationContext(), LockScreenActivity.class));
			break;
		case 3:
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(context.getApplicationContext(), BackAppActivity.class));
			break;
		case 4:
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(context.getApplicationContext(), CamouflagPhoneActivity.class));
			break;
		case 5:
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(context.getApplicationContext(), CaptureShortActivity.class));
			break;
		case 6:
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(context.getApplicationContext(), CommonuseAppActivity.class));
			break;
		case 7:
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(context.getApplicationContext(), DialShortActivity.class));
			break;
		case 8:
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(context.getApplicationContext(), LeVideoActivity.class));
			break;
		case 9:
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(context.getApplicationContext(), LightActivity.class));
			break;
		case 10:
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(context.getApplicationContext(), LockScreenActivity.class));
			break;
		case 11:
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(context.getApplicationContext(), ProtectEyesActivity.class));
			break;
		case 12:
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(context.getApplicationContext(), RecordActivity.class));
			break;
		case 13:
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(context.getApplicationContext(), ScanShortActivity.class));
			break;
		case 14:
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(context.getApplicationContext(), ShareBikeActivity.class));
			break;
		case 15:
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(context.getApplicationContext(), SmallAppShortActivity.class));
			break;
		case 16:
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(context.getApplicationContext(), GameHelpShortActivity.class));
			break;
		case 17:
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(context.getApplicationContext(), AccelerationActivity.class));
			break;
		}
		// 发送广播
		context.sendBroadcast(shortcut);
	}


	/**
	 * Uses the same encoding as saveActivateDto under the key SmallAppBean, which getSmallAppBean
	 * reads back. Each save overwrites the previous value.
	 */
	public static void saveSmallAppBean(Context context, SmallAppBean smallApp) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream serial = new ObjectOutputStream(baos);
		serial.writeObject(smallApp);
		String productBase64 = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString("SmallAppBean", productBase64);
		editor.commit();
	}

	/**
	 * Uses the same encoding under the key UpdateBean, which getUpdateBean reads back. Each save
	 * overwrites the previous value.
	 */
	public static void saveUpdateBean(Context context, UpdateBean updateBean) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream serial = new ObjectOutputStream(baos);
		serial.writeObject(updateBean);
		String productBase64 = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString("UpdateBean", productBase64);
		editor.commit();
	}

	/**
	 * Shows a message through the app's FloatToast on Huawei devices whose EMUI version starts
	 * with 5, and on every OPPO device. All other devices get the normal toast.
	 */
	public static void showTip(Context ctx, String msg) {
		String manufacturer = MoApplication.getInstance().getDeviceManufacturer().toUpperCase();
		String version = AndroidUtils.getSystemProperty("ro.build.version.emui");
		// Only values longer than ten characters lose their first ten characters. A shorter value
		// is tested as it is.
		if (version != null && version.length() > 10) {
			version = version.substring(10);
		}
		// Because && binds tighter than ||, the OPPO test does not depend on the version check.
		if (manufacturer.equals("HUAWEI") && version != null && version.startsWith("5") || manufacturer.equals("OPPO")) {
			FloatToast.make(ctx, msg).show();
		} else {
			AndroidUtils.showToast(ctx, msg);
		}
	}

	/**
	 * 快捷键点击情况
	 */
	public static void trackShortcutClick(Context context, String name, int no) {
		// Each click is reported three ways: a GrowingIO clickWindow event with time, name and
		// slot number, a local action record that uploadData later sends, and a TCAgent event.
		JSONObject data = new JSONObject();
		try {
			data.put("time", DateUtils.getCurrentChineseDateTime());
			data.put("name", name);
			data.put("number", no);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		GrowingIO.getInstance().track("clickWindow", data);

		ActionDao.insertAction("快捷键", name);

		// A more_project_type of 1 selects the notification-bar event name and 2 the multitask
		// event name. Any other value, including the default -1, selects the generic click event.
		int type = (int) PrefsHelper.getValue(context.getApplicationContext(), "more_project_type", -1);
		// The label gets +新 when today equals the stored first date and +老 otherwise. For example,
		// 截屏 on the first day is sent as 截屏+新.
		String temp = DateUtils.getCurrentDate().equals(AppPrefs.getFirstDate(context)) ? "+新" : "+老";
		temp = name + temp;
		if (type == 1) {
			// 如果是通知栏点开的，统计
			TCAgent.onEvent(context.getApplicationContext(), "通知栏快捷键", temp);
		} else if (type == 2) {
			TCAgent.onEvent(context.getApplicationContext(), "多任务快捷键", temp);
		} else {
			TCAgent.onEvent(context.getApplicationContext(), "快捷键点击", temp);
		}
	}

	/**
	 * Sends a TCAgent event with the same new or old suffix as trackShortcutClick, but writes no
	 * GrowingIO event and no local action record.
	 */
	public static void trackEvent(Context context, String event, String name) {
		String temp = DateUtils.getCurrentDate().equals(AppPrefs.getFirstDate(context)) ? "+新" : "+老";
		temp = name + temp;
		TCAgent.onEvent(context.getApplicationContext(), event, temp);
	}

	/**
	 * Checks an app-op by number through the hidden AppOpsManager.checkOp(int, int, String), found
	 * by reflection and called with the calling uid and this package. Below API 19 it returns true
	 * without checking. A reflection or invoke failure is printed and gives false. MODE_ALLOWED
	 * always passes, and MODE_DEFAULT also passes on the devices listed below.
	 */
	public static boolean checkOpPermission(Context context, int op) {
		boolean allowed = false;
		if (Build.VERSION.SDK_INT >= 19) {
			AppOpsManager appops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
			try {
				Class c = appops.getClass();
				Class[] paramTypes = new Class[] { int.class, int.class, String.class };
				Method method = c.getDeclaredMethod("checkOp", paramTypes);
				int mode = ((Integer) method.invoke(appops, new Object[] { op, Binder.getCallingUid(), context.getPackageName() })).intValue();
				// On Coolpad, the first three characters of ro.letv.release.version are parsed as
				// a number, so a value beginning 5.8 reads as 5.8. At 5.8 or higher, MODE_DEFAULT
				// returns true at once. A missing or shorter property leaves the number at 0. A
				// non-numeric prefix throws and ends in the catch, giving false.
				if (MoApplication.getInstance().getDeviceManufacturer().toUpperCase().equals("COOLPAD")) {
					String systemVersion = AndroidUtils.getSystemProperty("ro.letv.release.version");
					double systemVersionNum = 0;
					if (systemVersion != null && systemVersion.length() >= 3) {
						systemVersionNum = Double.parseDouble(systemVersion.substring(0, 3));
					}
					if (systemVersion != null && systemVersionNum >= 5.8 && AppOpsManager.MODE_DEFAULT == mode) {
						return true;
					}
				}
				// Model LEX720 and Motorola, Lenovo and Meitu devices also accept MODE_DEFAULT.
				// Everywhere else only MODE_ALLOWED counts.
				if (MoApplication.getInstance().getDeviceModel().equals("LEX720") && AppOpsManager.MODE_DEFAULT == mode) {
					allowed = true;
				} else if ((MoApplication.getInstance().getDeviceManufacturer().toUpperCase().equals("MOTOROLA") || MoApplication.getInstance().getDeviceManufacturer().toUpperCase().equals("LENOVO")) && AppOpsManager.MODE_DEFAULT == mode) {
					allowed = true;
				} else if (MoApplication.getInstance().getDeviceManufacturer().toUpperCase().equals("MEITU") && AppOpsManager.MODE_DEFAULT == mode) {
					allowed = true;
				} else if (mode == AppOpsManager.MODE_ALLOWED) {
					allowed = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			allowed = true;
		}
		return allowed;
	}


	/**
	 * Maps a shortcut key back to a bean with a display name and an icon. The keys are the same
	 * strings the list builders below put into pack_name. Some names come from string resources
	 * and so follow the current locale. An unknown key, such as sc_floatball, returns a bean with
	 * only pack_name set.
	 */
	public static ShortCutBean getShortCutBean(Context context,String packName){
		ShortCutBean bean = new ShortCutBean();
		bean.setPack_name(packName);
		switch (packName){
			case "_I_think_none_will_use_this_packname__1024__:sc_scan_short":
				bean.setName("扫一扫");
				// The scan icon follows the saved scan type: 0 gives the menu icon, 1 WeChat scan,
				// 2 Alipay scan and 3 web scan. Any other value leaves the icon unset.
				switch(AppPrefs.getScanType(context)){
					case 0:
						bean.setIcon(R.drawable.scan_menu);
						break;
					case 1:
						bean.setIcon(R.drawable.wechat_scan);
						break;
					case 2:
						bean.setIcon(R.drawable.alipay_scan);
						break;
					case 3:
						bean.setIcon(R.drawable.scan_web);
						break;
				}
				break;
			// The sc_take_photo key yields the search name and icon. getAllShortcuts and
			// getDefaultShortcuts use this key for 搜索.
			case "_I_think_none_will_use_this_packname__1024__:sc_take_photo":
				bean.setName(context.getResources().getString(R.string.one_key_search));
				bean.setIcon(R.drawable.search);
				break;
			case "_I_think_none_will_use_this_packname__1024__:sc_take_record":
				bean.setName(context.getResources().getString(R.string.one_key_record));
				bean.setIcon(R.drawable.record);
				break;
			case "_I_think_none_will_use_this_packname__1024__:sc_on_taxi":
				bean.setName(context.getResources().getString(R.string.quick_taxi));
				bean.setIcon(R.drawable.app_icon_circle);
				break;
			case "_I_think_none_will_use_this_packname__1024__:sc_dial":
				bean.setName("快速电话本");
				bean.setIcon(R.drawable.dial);
				break;
			case "_I_think_none_will_use_this_packname__1024__:sc_light":
				bean.setName(context.getResources().getString(R.string.one_key_light));
				bean.setIcon(R.drawable.light);
				break;
			case "_I_think_none_will_use_this_packname__1024__:sc_protect_eyes":
				bean.setName(context.getResources().getString(R.string.one_protect_eyes));
				bean.setIcon(R.drawable.protect_eyes);
				break;
			case "_I_think_none_will_use_this_packname__1024__:sc_acceleration":
				bean.setName(context.getResources().getString(R.string.one_key_acceleration));

				bean.setIcon(R.drawable.acceleration);
				break;
			case "_I_think_none_will_use_this_packname__1024__:sc_back_app":
				bean.setName("上一个应用");
				bean.setIcon(R.drawable.icon_back_app);
				break;
			case "_I_think_none_will_use_this_packname__1024__:sc_home":
				bean.setName(context.getResources().getString(R.string.one_key_home));
				bean.setIcon(R.drawable.home);
				break;
			case "_I_think_none_will_use_this_packname__1024__:sc_camouflag_calling":
				bean.setName("伪装占线");
				bean.setIcon(R.drawable.icon_no_disturb);
				break;
			case "_I_think_none_will_use_this_packname__1024__:sc_recently":
				bean.setName(context.getResources().getString(R.string.one_key_recently));
				bean.setIcon(R.drawable.recently);
				break;
			case "_I_think_none_will_use_this_packname__1024__:sc_lock_screen":
				bean.setName("一键锁屏");
				bean.setIcon(R.drawable.icon_lock);
				break;
			case "_I_think_none_will_use_this_packname__1024__:sc_take_screen":
				bean.setName(context.getResources().getString(R.string.one_key_capture));
				bean.setIcon(R.drawable.sceen);
				break;
			case "_I_think_none_will_use_this_packname__1024__:sc_common_use_app":
				bean.setName("常用应用");
				bean.setIcon(R.drawable.app_icon_circle);
				break;
			case "_I_think_none_will_use_this_packname__1024__:sc_camouflag_phone":
				bean.setName("伪装来电");
				bean.setIcon(R.drawable.icon_camouflags_phone);
				break;
			case "_I_think_none_will_use_this_packname__1024__:magic_stick":
				bean.setName("小魔贴");
				bean.setIcon(R.drawable.app_icon);
				break;
			case "_I_think_none_will_use_this_packname__1024__:sc_quick_file_news":
				bean.setName("新闻");
				bean.setIcon(R.drawable.icon_quick_file_news);
				break;
			case "_I_think_none_will_use_this_packname__1024__:sc_quick_file_social":
				bean.setName("社交");
				bean.setIcon(R.drawable.icon_quick_file_social);
				break;
			case "_I_think_none_will_use_this_packname__1024__:sc_quick_file_music":
				bean.setName("音乐");
				bean.setIcon(R.drawable.icon_quick_file_music);
				break;
			case "_I_think_none_will_use_this_packname__1024__:sc_quick_file_video":
				bean.setName("视频");
				bean.setIcon(R.drawable.icon_quick_file_video);
				break;
			case "_I_think_none_will_use_this_packname__1024__:sc_quick_file_shopping":
				bean.setName("购物");
				bean.setIcon(R.drawable.icon_quick_file_shopping);
				break;
			case "_I_think_none_will_use_this_packname__1024__:sc_quick_file_photograph":
				bean.setName("拍照");
				bean.setIcon(R.drawable.icon_quick_file_photograph);
				break;
			case "_I_think_none_will_use_this_packname__1024__:sc_quick_file_travel":
				bean.setName("出行");
				bean.setIcon(R.drawable.icon_bike);
				break;
			case "_I_think_none_will_use_this_packname__1024__:sc_quick_file_life":
				bean.setName("生活");
				bean.setIcon(R.drawable.icon_quick_file_life);
				break;
			case "_I_think_none_will_use_this_packname__1024__:sc_scan_shortsc_scan_menu":
				bean.setName("可选菜单");
				bean.setIcon(R.drawable.scan_menu);
				break;
			case "_I_think_none_will_use_this_packname__1024__:sc_scan_shortsc_wechat_scan":
				bean.setName(context.getResources().getString(R.string.one_wechat_scan));
				bean.setIcon(R.drawable.wechat_scan);
				break;
			case "_I_think_none_will_use_this_packname__1024__:sc_scan_shortsc_alipay_scan":
				bean.setName(context.getResources().getString(R.string.one_alipay_scan));
				bean.setIcon(R.drawable.alipay_scan);
				break;
			case "_I_think_none_will_use_this_packname__1024__:sc_scan_shortsc_scan_web":
				bean.setName("网页扫码");
				bean.setIcon(R.drawable.scan_web);
				break;
			case "_I_think_none_will_use_this_packname__1024__:sc_alipay_pay":
				bean.setName(context.getResources().getString(R.string.one_alipay_pay));
				bean.setIcon(R.drawable.alipay_pay);
				break;
			case "_I_think_none_will_use_this_packname__1024__:sc_wechat_pay":
				bean.setName(context.getResources().getString(R.string.one_wechat_pay));
				bean.setIcon(R.drawable.wechat_pay);
				break;
			case "_I_think_none_will_use_this_packname__1024__:sc_game_helper":
				bean.setName("游戏助手");
				bean.setIcon(R.drawable.icon_game_helper);
				break;
			case "_I_think_none_will_use_this_packname__1024__:sc_back_once":
				bean.setName("返回键");
				bean.setIcon(R.drawable.icon_back);
				break;
			case "_I_think_none_will_use_this_packname__1024__:sc_small_app":
				bean.setName("小应用");
				bean.setIcon(R.drawable.icon_small_app);
				break;
			case "_I_think_none_will_use_this_packname__1024__:find_app":
				bean.setName("查找应用");
				bean.setIcon(R.drawable.icon_find_app);
				break;
			case "_I_think_none_will_use_this_packname__1024__:sc_emoji":
				bean.setName("发表情");
				bean.setIcon(R.drawable.icon_emoji);
				break;
			case "_I_think_none_will_use_this_packname__1024__:sc_share_bike":
				bean.setName("共享单车");
				bean.setIcon(R.drawable.icon_bike);
				break;
			case "_I_think_none_will_use_this_packname__1024__:all_shorcut":
				bean.setName("快捷应用");
				bean.setIcon(R.drawable.app_icon);
				break;
		}
		return bean;
	}

	/**
	 * Builds beans from three parallel arrays indexed together, so names, keys and icons must keep
	 * equal length and matching order. Each call returns a new list.
	 */
	public static List<ShortCutBean> getMainShortcuts(){
		List<ShortCutBean> result = new ArrayList<>();

		String[] names = {"微信扫码","支付宝扫码","支付宝付款","共享单车"};
		String[] packes = {
				"_I_think_none_will_use_this_packname__1024__:sc_scan_shortsc_wechat_scan",
				"_I_think_none_will_use_this_packname__1024__:sc_scan_shortsc_alipay_scan",
				"_I_think_none_will_use_this_packname__1024__:sc_alipay_pay",
				"_I_think_none_will_use_this_packname__1024__:sc_share_bike"
		};
		int[] icons = {R.drawable.wechat_scan,R.drawable.alipay_scan,R.drawable.alipay_pay,R.drawable.icon_bike};
		for (int i = 0; i< names.length;i++){
			ShortCutBean bean = new ShortCutBean();
			bean.setName(names[i]);
			bean.setPack_name(packes[i]);
			bean.setIcon(icons[i]);
			result.add(bean);
		}
		return result;
	}

	/**
	 * Writes the string 0 under actd in default SharedPreferences with a synchronous commit.
	 */
	public static void resetActd(Context context) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString("actd", "0");
		editor.commit();
	}

	/**
	 * Reuses the cached window when one exists, so screenshot_number takes effect only when the
	 * window is first created or recreated after hideFloatBall.
	 */
	public static void showFloatBall(Context context, int screenshot_number) {
		if (floatBallView == null) {
			floatBallView = new WechatCoverToast(context, screenshot_number);
		}
		floatBallView.show();
	}



	/**
	 * Starts an explicit activity in another package and passes this app's package name in the
	 * packageName extra. Any failure, such as a component that does not exist, is silently
	 * ignored.
	 */
	public static void startComponent(Context context, String packageName, String className) {
		try {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setComponent(new ComponentName(packageName, className));
			intent.putExtra("packageName", context.getPackageName());
			context.startActivity(intent);
		} catch (Exception e) {
		}

	}

	/**
	 * Same parallel-array pattern as getMainShortcuts, for the three tool shortcuts.
	 */
	public static List<ShortCutBean> getToolShortcuts(){
		List<ShortCutBean> result = new ArrayList<>();

		String[] names = {"游戏助手","发表情","伪装来电" };
		String[] packages = {
				"_I_think_none_will_use_this_packname__1024__:sc_game_helper",
				"_I_think_none_will_use_this_packname__1024__:sc_emoji",
				"_I_think_none_will_use_this_packname__1024__:sc_camouflag_phone" };
		int[] icons = {R.drawable.icon_game_helper,R.drawable.icon_emoji,R.drawable.icon_camouflags_phone};
		for (int i = 0; i< names.length;i++){
			ShortCutBean bean = new ShortCutBean();
			bean.setName(names[i]);
			bean.setPack_name(packages[i]);
			bean.setIcon(icons[i]);
			result.add(bean);
		}
		return result;
	}

	/**
	 * Chooses the UI locale from the saved language setting. CN and any unrecognised value give
	 * simplified Chinese, and US gives English. flSystem follows the device language: Chinese when
	 * it contains zh, English otherwise.
	 */
	public static Locale getLocale(Context context) {
		String debug_sys = AppPrefs.getLanguage(context);
		// 默认显示语言
		Locale locale = Locale.SIMPLIFIED_CHINESE;
		if (debug_sys.equals("CN")) {
			locale = Locale.SIMPLIFIED_CHINESE;
		} else if (debug_sys.equals("US")) {
			locale = Locale.ENGLISH;
		} else if (debug_sys.equals("flSystem")) {
			String language = Locale.getDefault().getLanguage();
			if (language.contains("zh")) {
				locale = Locale.SIMPLIFIED_CHINESE;
			} else {
				locale = Locale.ENGLISH;
			}
		}
		return locale;
	}

	/**
	 * Works like showFloatBall: flagType is used only when no window is cached, so
	 * hideCamouflageView must run before a different flagType can take effect.
	 */
	public static void showCamouflageView(Context context, int flagType) {
		if (camouflageView == null) {
			camouflageView = new AccessGuideWindow(context, flagType);
		}
		camouflageView.show();
	}

	/**
	 * Opens the package installer for apkPath, which is parsed as a Uri and therefore needs its
	 * scheme included. NEW_TASK allows calling this from a non-activity context.
	 */
	public static void installApk(Context context, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.parse(apkPath), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * Reverses saveActivateDto: reads the Base64 text under activateDTO, decodes it and
	 * deserializes it. Any failure to decode, deserialize or cast is printed and yields null.
	 * getTemplateType and saveActivateDto treat null as no activation stored.
	 */
	public static ActivateSerialDTO getActivateDto(Context context) {
		ActivateSerialDTO dto = null;
		try {
			String productBase64 = PreferenceManager.getDefaultSharedPreferences(context).getString("activateDTO", "");
			byte[] base64 = Base64.decode(productBase64.getBytes(), Base64.DEFAULT);
			ByteArrayInputStream bais;
			bais = new ByteArrayInputStream(base64);
			ObjectInputStream inbt = new ObjectInputStream(bais);
			dto = (ActivateSerialDTO) inbt.readObject();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return dto;
	}

	/**
	 * The 扫一扫 entry uses the generic scan key with the Alipay scan icon, whereas getShortCutBean
	 * picks that key's icon from the saved scan type.
	 */
	public static List<ShortCutBean> getFunctionShortcuts(){
		List<ShortCutBean> result = new ArrayList<>();

		String[] names = {"悬浮球","手电筒","手机加速","夜间模式","小应用","扫一扫","录音","伪装来电" };
		String[] packes = {
				"_I_think_none_will_use_this_packname__1024__:sc_floatball",
				"_I_think_none_will_use_this_packname__1024__:sc_light",
				"_I_think_none_will_use_this_packname__1024__:sc_acceleration",
				"_I_think_none_will_use_this_packname__1024__:sc_protect_eyes",
				"_I_think_none_will_use_this_packname__1024__:sc_small_app",
				"_I_think_none_will_use_this_packname__1024__:sc_scan_short",
				"_I_think_none_will_use_this_packname__1024__:sc_take_record",
				"_I_think_none_will_use_this_packname__1024__:sc_camouflag_phone" };
		int[] icons = {
				R.drawable.float_windows_ball,
				R.drawable.light,
				R.drawable.acceleration,
				R.drawable.protect_eyes,
				R.drawable.icon_small_app,
				R.drawable.alipay_scan,R.drawable.record,
				R.drawable.icon_camouflags_phone
		};
		for (int i = 0; i< names.length;i++){
			ShortCutBean bean = new ShortCutBean();
			bean.setName(names[i]);
			bean.setPack_name(packes[i]);
			bean.setIcon(icons[i]);
			result.add(bean);
		}
		return result;
	}

	/**
	 * 判断service是否正在运行
	 */
	public static boolean isServiceRunning(Context ctx, String className) {
		// Scans at most 100 running services and compares each full class name with className, and
		// the first match ends the loop. On recent Android versions getRunningServices reports
		// only the caller's own services.
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(100);
		if (serviceList.size() <= 0) {
			return isRunning;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(className)) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	/**
	 * Reads a bean stored under SeeEveryDayBean with the same Base64 serialization as the save
	 * methods. A missing or unreadable value is printed and gives null.
	 */
	public static SeeEveryDayBean getSeeEveryDayBean(Context context) {

		SeeEveryDayBean bean = null;
		try {
			String productBase64 = PreferenceManager.getDefaultSharedPreferences(context).getString("SeeEveryDayBean", "");
			byte[] base64 = Base64.decode(productBase64.getBytes(), Base64.DEFAULT);
			ByteArrayInputStream bais;
			bais = new ByteArrayInputStream(base64);
			ObjectInputStream inbt = new ObjectInputStream(bais);
			bean = (SeeEveryDayBean) inbt.readObject();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return bean;
	}

	/**
	 * The 出行 folder uses the bike icon, which matches what getShortCutBean returns for the travel
	 * key.
	 */
	public static List<ShortCutBean> getQuickFileShortcuts(){
		List<ShortCutBean> result = new ArrayList<>();
		String[] names = {"新闻","社交","视频","音乐","出行","购物","拍照","生活"};
		String[] packes = {
				"_I_think_none_will_use_this_packname__1024__:sc_quick_file_news",
				"_I_think_none_will_use_this_packname__1024__:sc_quick_file_social",
				"_I_think_none_will_use_this_packname__1024__:sc_quick_file_video",
				"_I_think_none_will_use_this_packname__1024__:sc_quick_file_music",
				"_I_think_none_will_use_this_packname__1024__:sc_quick_file_travel",
				"_I_think_none_will_use_this_packname__1024__:sc_quick_file_shopping",
				"_I_think_none_will_use_this_packname__1024__:sc_quick_file_photograph",
				"_I_think_none_will_use_this_packname__1024__:sc_quick_file_life" };
		int[] icons = {R.drawable.icon_quick_file_news,R.drawable.icon_quick_file_social,R.drawable.icon_quick_file_video,R.drawable.icon_quick_file_music,R.drawable.icon_bike,R.drawable.icon_quick_file_shopping,R.drawable.icon_quick_file_photograph,R.drawable.icon_quick_file_life};
		for (int i = 0; i< names.length;i++){
			ShortCutBean bean = new ShortCutBean();
			bean.setName(names[i]);
			bean.setPack_name(packes[i]);
			bean.setIcon(icons[i]);
			result.add(bean);
		}
		return result;
	}

	/**
	 * Counterpart of saveSmallAppBean. It returns null when the stored value is missing or cannot
	 * be deserialized.
	 */
	public static SmallAppBean getSmallAppBean(Context context) {

		SmallAppBean smallAppBeans = null;
		try {
			String productBase64 = PreferenceManager.getDefaultSharedPreferences(context).getString("SmallAppBean", "");
			byte[] base64 = Base64.decode(productBase64.getBytes(), Base64.DEFAULT);
			ByteArrayInputStream bais;
			bais = new ByteArrayInputStream(base64);
			ObjectInputStream inbt = new ObjectInputStream(bais);
			smallAppBeans = (SmallAppBean) inbt.readObject();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return smallAppBeans;
	}

	/**
	 * Navigation keys in a fixed order, back, home, recents, previous app and lock. The parallel
	 * arrays must stay aligned.
	 */
	public static List<ShortCutBean> getNavShortcuts(){
		List<ShortCutBean> result = new ArrayList<>();

		String[] names = {"返回键","Home键","任务键","上一个应用","一键锁屏" };
		String[] packes = {
				"_I_think_none_will_use_this_packname__1024__:sc_back_once",
				"_I_think_none_will_use_this_packname__1024__:sc_home",
				"_I_think_none_will_use_this_packname__1024__:sc_recently",
				"_I_think_none_will_use_this_packname__1024__:sc_back_app",
				"_I_think_none_will_use_this_packname__1024__:sc_lock_screen",};
		int[] icons = {R.drawable.icon_back,R.drawable.home,R.drawable.recently,R.drawable.icon_back_app,R.drawable.icon_lock};
		for (int i = 0; i< names.length;i++){
			ShortCutBean bean = new ShortCutBean();
			bean.setName(names[i]);
			bean.setPack_name(packes[i]);
			bean.setIcon(icons[i]);
			result.add(bean);
		}
		return result;
	}

	/**
	 * These display names differ from the names getShortCutBean gives the same keys, so the text a
	 * user sees depends on which of the two a caller uses.
	 */
	public static List<ShortCutBean> getScanShortcuts(){
		List<ShortCutBean> result = new ArrayList<>();

		String[] names = {"可选菜单","微信扫一扫","支付宝扫一扫","网页扫一扫" };
		String[] packes = {
				"_I_think_none_will_use_this_packname__1024__:sc_scan_shortsc_scan_menu",
				"_I_think_none_will_use_this_packname__1024__:sc_scan_shortsc_wechat_scan",
				"_I_think_none_will_use_this_packname__1024__:sc_scan_shortsc_alipay_scan",
				"_I_think_none_will_use_this_packname__1024__:sc_scan_shortsc_scan_web"
		};
		int[] icons = {R.drawable.scan_menu,R.drawable.wechat_scan,R.drawable.alipay_scan,R.drawable.scan_web};
		for (int i = 0; i< names.length;i++){
			ShortCutBean bean = new ShortCutBean();
			bean.setName(names[i]);
			bean.setPack_name(packes[i]);
			bean.setIcon(icons[i]);
			result.add(bean);
		}
		return result;
	}

	/**
	 * 根据激活模板第一个模板的触点返回卡片样式(2、3或4)
	 * 
	 * @param context
	 * @return
	 */
	public static int getTemplateType(Context context) {
		// Only the first template's points are examined. If the point at index 2 has a dotA.w of
		// 0, the style is 2. Otherwise, if index 3 has a width of 0, the style is 3, and in all
		// other cases it is 4. For example, widths 5, 5, 0, 0 give 2 and widths 5, 5, 5, 0 give 3.
		// A missing DTO, template list, first template or point list falls back to 4. When the
		// checks run, the list needs at least three points, and four when index 2 is non-zero.
		ActivateSerialDTO dto = getActivateDto(context);
		if (dto != null) {
			List<TemplateDTO> list = dto.templateDTOs;
			if (list != null) {
				TemplateDTO template = list.get(0);
				if (template != null) {
					List<PointDTO> points = template.pointDTOs;
					if(points!=null&&points.get(2).dotA.w==0){
						return 2;	
					}else if(points!=null&&points.get(3).dotA.w==0){
						return 3;
					}else{
						return 4;
					}
				}
			}
		}
		return 4;
	}

	/**
	 * Builds fourteen entries in a fixed order. Below Lollipop the entry at index 0 is removed, so
	 * 截屏 must stay first for that removal to drop it.
	 */
	public static List<ShortCutBean> getAllShortcuts(Context context){
		List<ShortCutBean> result = new ArrayList<>();

		String[] names = { "截屏","手电筒","手机加速","夜间模式","查找应用","微信扫码","支付宝扫码","支付宝付款","搜索","游戏助手","发表情","共享单车","伪装来电","小魔贴"};
		String[] packes = {
				"_I_think_none_will_use_this_packname__1024__:sc_take_screen",
				"_I_think_none_will_use_this_packname__1024__:sc_light",
				"_I_think_none_will_use_this_packname__1024__:sc_acceleration",
				"_I_think_none_will_use_this_packname__1024__:sc_protect_eyes",
				"_I_think_none_will_use_this_packname__1024__:find_app",
				"_I_think_none_will_use_this_packname__1024__:sc_scan_shortsc_wechat_scan",
				"_I_think_none_will_use_this_packname__1024__:sc_scan_shortsc_alipay_scan",
				"_I_think_none_will_use_this_packname__1024__:sc_alipay_pay",
				"_I_think_none_will_use_this_packname__1024__:sc_take_photo",
				"_I_think_none_will_use_this_packname__1024__:sc_game_helper",
				"_I_think_none_will_use_this_packname__1024__:sc_emoji",
				"_I_think_none_will_use_this_packname__1024__:sc_share_bike",
				"_I_think_none_will_use_this_packname__1024__:sc_camouflag_phone",
				"_I_think_none_will_use_this_packname__1024__:magic_stick"
		};
		int[] icons = {R.drawable.sceen,R.drawable.light,R.drawable.acceleration,R.drawable.protect_eyes,R.drawable.icon_find_app,R.drawable.wechat_scan,R.drawable.alipay_scan,R.drawable.alipay_pay,R.drawable.search,R.drawable.icon_game_helper,R.drawable.icon_emoji,R.drawable.icon_bike,R.drawable.icon_camouflags_phone,R.drawable.app_icon_circle};
		for (int i = 0; i< names.length;i++){
			ShortCutBean bean = new ShortCutBean();
			bean.setName(names[i]);
			bean.setPack_name(packes[i]);
			bean.setIcon(icons[i]);
			result.add(bean);
		}
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
			result.remove(0);
		}
		return result;
	}

	/**
	 * 隐藏悬浮窗
	 */
	public static void hideFloatBall() {
		// Clearing the field after hide makes the next showFloatBall build a new window rather
		// than reuse the hidden one.
		if (floatBallView != null) {
			floatBallView.hide();
			floatBallView = null;
		}
	}
	
	/**
	 * Builds six default shortcuts. As in getAllShortcuts, the screenshot entry sits at index 0 so
	 * it can be dropped below Lollipop, which leaves five.
	 */
	public static List<ShortCutBean> getDefaultShortcuts(Context context){
		String[] names = { "截屏","手电筒","手机加速","夜间模式","搜索","查找应用"};
		String[] packes = {
				"_I_think_none_will_use_this_packname__1024__:sc_take_screen",
				"_I_think_none_will_use_this_packname__1024__:sc_light",
				"_I_think_none_will_use_this_packname__1024__:sc_acceleration",
				"_I_think_none_will_use_this_packname__1024__:sc_protect_eyes",
				"_I_think_none_will_use_this_packname__1024__:sc_take_photo",
				"_I_think_none_will_use_this_packname__1024__:find_app" };
		int[] icons = {R.drawable.sceen,R.drawable.light,R.drawable.acceleration,R.drawable.protect_eyes,R.drawable.search,R.drawable.icon_find_app};
		List<ShortCutBean> result = new ArrayList<ShortCutBean>();
		for (int i = 0; i< names.length;i++){
			ShortCutBean bean = new ShortCutBean();
			bean.setName(names[i]);
			bean.setPack_name(packes[i]);
			bean.setIcon(icons[i]);
			result.add(bean);
		}
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
			result.remove(0);
		}
		return result;
	}

	/**
	 * Hides the guide window and clears the field, so the next showCamouflageView builds a new
	 * window with its own flagType.
	 */
	public static void hideCamouflageView() {
		if (camouflageView != null) {
			camouflageView.hide();
			camouflageView = null;
		}
	}

	/**
	 * 点击快捷开关间隔时间(毫秒)
	 */
	private static final long INTERVAL_TIME = 4600;
	/**
	 * Returns how many milliseconds remain of the 4600 ms cooldown since the time saved in
	 * AppPrefs. For example, 1000 ms after the saved time it returns 3600, and once more than 4600
	 * ms have passed it returns 0. A saved time in the future gives a value above 4600.
	 */
	public static long getRemainingCooldown(Context context) {
		long lastTime = AppPrefs.getTime(context);
		return (System.currentTimeMillis() - lastTime) > INTERVAL_TIME ? 0 : INTERVAL_TIME - (System.currentTimeMillis() - lastTime);
	}

	/**
	 * Builds up to eight recent-app entries: pinned white-list packages first, then apps found in
	 * usage stats around the last hour. It needs usage access. If anything throws, the catch
	 * returns whatever was collected so far, which may be an empty list.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static List<NewRecentBean> getRecentApps() {
		List<NewRecentBean> result = new ArrayList<>();
		try{
			MagicStickDao dao = new MagicStickDao(MoApplication.getInstance());
			// Black-listed packages never appear. White-listed packages are skipped in the stats
			// pass and inserted at the front afterwards.
			List<String> able_black = dao.getRecentBlackList();
			List<String> able_common = dao.getRecentWhiteList();
			Map<String, NewRecentBean> beans = new HashMap<>();
			UsageStatsManager usm = getUsageStatsManager(MoApplication.getInstance());
			List<NewRecentBean> temp1 = new ArrayList<>();
			Calendar calendar = Calendar.getInstance();
			long end = calendar.getTimeInMillis();
			// The query covers the hour before now, but it uses the daily interval, so the
			// returned buckets can span whole days that overlap that hour.
			calendar.add(Calendar.HOUR_OF_DAY,-1);
			long start = calendar.getTimeInMillis();
			// Apps last used at or before clear_common_use_time are excluded, so storing the
			// current time there empties the stats part of the list.
			long clear_common_use_time = (long) PrefsHelper.getValue(MoApplication.getInstance(), "clear_common_use_time", 0l);
			List<UsageStats> appinfo = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, start, end);
			Comparator<NewRecentBean> comparator;
			// A change_common_recent_app of 1, the default, sorts by total foreground time,
			// longest first. Any other value sorts by last-used time, newest first.
			if (((int) PrefsHelper.getValue(MoApplication.getInstance(), "change_common_recent_app", 1) == 1)) {
				// 使用统计以使用时间排序
				comparator = new Comparator<NewRecentBean>() {
					@Override
					public int compare(NewRecentBean lhs, NewRecentBean rhs) {
						return compareByUseTime(lhs, rhs);
					}

					private int compareByUseTime(NewRecentBean lhs, NewRecentBean rhs) {
						return Long.compare(rhs.getUseTime(), lhs.getUseTime());
					}
				};
			} else {
				// 使用统计以最近打开使用排序
				comparator = new Comparator<NewRecentBean>() {
					@Override
					public int compare(NewRecentBean lhs, NewRecentBean rhs) {
						return compareByLastUsed(lhs, rhs);
					}

					private int compareByLastUsed(NewRecentBean lhs, NewRecentBean rhs) {
						return Long.compare(rhs.getLastUsed(), lhs.getLastUsed());
					}
				};
			}
			for (UsageStats info : appinfo) {
				// A package is kept only if it is on neither list, was used after the clear time,
				// has non-zero foreground time, is not a systemui package and has a launcher
				// activity.
				if (!able_black.contains(info.getPackageName())&& !able_common.contains(info.getPackageName())&& info.getLastTimeUsed() > clear_common_use_time  && info.getTotalTimeInForeground() != 0 && !info.getPackageName().contains("android.systemui")
					&& AndroidUtils.getLauncherActivity(info.getPackageName(), MoApplication.getInstance()) != null) {
					// A package can appear in several buckets. Its foreground times are added up,
					// while lastUsed keeps the value from the first bucket seen. For example,
					// buckets of 60000 and 30000 ms give a useTime of 90000.
					if (beans.containsKey(info.getPackageName())) {
						NewRecentBean bean = beans.get(info.getPackageName());
						bean.setUseTime(bean.getUseTime() + info.getTotalTimeInForeground());
						beans.put(info.getPackageName(), bean);
					} else {
						NewRecentBean bean = new NewRecentBean();
						bean.setUseTime(info.getTotalTimeInForeground());
						bean.setPackageName(info.getPackageName());
						bean.setLastUsed(info.getLastTimeUsed());
						beans.put(info.getPackageName(), bean);
					}
				}
			}
			// HashMap iteration order is arbitrary, which is why the comparator sort follows.
			for (Map.Entry<String, NewRecentBean> entry : beans.entrySet()) {
				result.add(entry.getValue());
			}
			Collections.sort(result, comparator);
			// Each pinned package that is not black-listed is inserted at its own index i when the
			// list already has that position, and appended otherwise. With pinned A and B and
			// sorted X, Y, Z, the result is A, B, X, Y, Z. With no stats entries, the pinned
			// packages are simply appended in order.
			for(int i = 0;i<able_common.size();i++){
				if(!able_black.contains(able_common.get(i))){
					NewRecentBean bean = new NewRecentBean();
					bean.setPackageName(able_common.get(i));
					if((result.size()-1)>=i){
						result.add(i, bean);
					}else{
						result.add(bean);
					}
				}
			}
			// subList returns a view backed by the full list, limited to its first eight entries.
			result = result.size() > 8 ? result.subList(0, 8) : result;
		}catch (Exception e){}

		return result;
	}

	/**
	 * Vibrates only when the shock setting is on. The pattern waits 0 ms, then vibrates for 50 ms,
	 * and repeat index -1 plays it once. The Vibrator is fetched lazily and shared with vibrate
	 * through the static field.
	 */
	public static void vibrateIfEnabled(Context context) {
		if (AppPrefs.isShock(context)) {
			if (MagicStickUtils.vibrator == null) {
				MagicStickUtils.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			}
			long[] pattern = { 0, 50 };
			MagicStickUtils.vibrator.vibrate(pattern, -1);
		}
	}

	/**
	 * Checks the usage-stats app-op for this app's uid with the non-throwing check. mode starts at
	 * 0, which equals AppOpsManager.MODE_ALLOWED, so on KitKat and below the method returns true
	 * without checking.
	 */
	public static boolean hasUsageStatsPermission() {
		AppOpsManager appOps = (AppOpsManager) MoApplication.getInstance().getSystemService(Context.APP_OPS_SERVICE);
		int mode = 0;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), MoApplication.getInstance().getPackageName());
		}
		return mode == AppOpsManager.MODE_ALLOWED;

	}

	/**
	 * Plays the same single 50 ms pulse as vibrateIfEnabled, without consulting the shock setting.
	 */
	public static void vibrate(Context context) {
		// 震动
		if (MagicStickUtils.vibrator == null) {
			MagicStickUtils.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		}
		long[] pattern = { 0, 50 };
		MagicStickUtils.vibrator.vibrate(pattern, -1);
	}

	/**
	 * Maps package names to memory in bytes for apps that have a running service and a launcher
	 * activity. It returns null, not an empty map, when no running services are reported, and an
	 * empty map when every service is filtered out.
	 */
	public static Map<String, Integer> getRunningAppMemory(Context context) {

		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		PackageManager pm = context.getPackageManager();
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(100);
		Map<String, Integer> appProcessInfos = new HashMap<>();
		if (serviceList.size() <= 0) {
			appProcessInfos = null;
			return appProcessInfos;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			// Packages containing android.systemui, com.android or this app's package are skipped.
			// So is any package already in the map, so each package is measured once, through the
			// first service listed for it.
			if (serviceList.get(i).service.getPackageName().contains("android.systemui") ||
					serviceList.get(i).service.getPackageName().contains("com.android") ||
					serviceList.get(i).service.getPackageName().contains("com.zalvadex.magicstick")) {
				continue;
			}
			if (appProcessInfos.get(serviceList.get(i).service.getPackageName()) != null) {
				continue;
			}
			if (AndroidUtils.getLauncherActivity(serviceList.get(i).service.getPackageName(), MoApplication.getInstance()) == null) {
				continue;
			}
			// Measures one pid at a time. getTotalPss is in kB, so 20480 kB becomes 20971520
			// bytes. The int product stays in range only up to 2097151 kB.
			int pids[] = { serviceList.get(i).pid };
			Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(pids);
			// 进程占用内存，由kB换算为字节
			int memorySize = memoryInfo[0].getTotalPss() * 1024;
			// Processes that report 0 are left out of the map.
			if (memorySize != 0) {
				appProcessInfos.put(serviceList.get(i).service.getPackageName(), memorySize);
			}

		}
		return appProcessInfos;
	}



	/**
	 * 保存状态栏高度
	 * 
	 */
	public static void saveStatusBarHeight(Context context) {
		// Looks up the platform's status_bar_height dimension by name and stores it in pixels
		// under StatusBar_Height. If the name is not found, getIdentifier returns 0 and
		// getDimensionPixelSize throws Resources.NotFoundException.
		Resources resources = context.getResources();
		int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
		int statusBarHeight = resources.getDimensionPixelSize(resourceId);
		PrefsHelper.putValue(context, "StatusBar_Height", statusBarHeight);
	}

	/**
	 * Maps a row position in a list that has lost the cache-file indices in removed to its index in
	 * the cache file.
	 */
	public static int toCacheIndex(int position, List<Integer> removed) {
		// Walks the removed indices in ascending order and moves the position past each one at or
		// before it. The sort matters because an index can come into range only after earlier
		// shifts. Position 3 with removed [4, 2] sorts to [2, 4]: 2 ≤ 3 gives 4, then 4 ≤ 4 gives
		// 5, whereas unsorted order would stop at 4. Each duplicate entry shifts once more. The
		// caller's list is copied, not sorted in place.
		List<Integer> sorted = new ArrayList<Integer>(removed);
		Collections.sort(sorted);
		int index = position;
		for (Integer id : sorted) {
			if (id <= index) {
				index++;
			}
		}
		return index;
	}

	/**
	 * 上传统计日志
	 * 
	 * @param context
	 */
	public static void uploadData(Context context) {
		// Sends the exported action log as the data parameter only when it is non-empty. Only a
		// response whose parsed code is 200 deletes expired actions. Network errors are ignored,
		// so the records remain for the next upload.
		String dataJson = ActionDao.exportActionsJson();
		if (!TextUtils.isEmpty(dataJson)) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("data", dataJson);
			JsonObjectRequest jr = ApiRequestFactory.getStatisticsRequest(params, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject arg0) {
					switch (TParasJson.getResult(arg0).code) {
					case 200:
						ActionDao.deleteExpiredActions();
						break;
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
				}
			});
			RequestManager.getInstance(context).addToRequestQueue(jr);
		}
	}

	/**
	 * 激活数据
	 * 
	 * @param context
	 */
	public static void uploadActivateInfo(Context context) {
		// Uploads yesterday's and today's action flags as two independent requests, each carrying
		// the device id, the version code and the date. Yesterday's record is deleted only after a
		// successful response. Today's record is never deleted here, so later calls on the same
		// day send it again.
		if (!TextUtils.isEmpty(ActionDao.getActionFlagsText(DateUtils.getYesterdayDate()))) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("imei", MoApplication.getInstance().getDeviceId2());
			params.put("version", AndroidUtils.getVersionCode(context));
			params.put("time", DateUtils.getYesterdayDate());
			params.put("act", ActionDao.getActionFlagsText(DateUtils.getYesterdayDate()));
			JsonObjectRequest jr = ApiRequestFactory.getStaticRequest(params, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject arg0) {
					// optInt yields 0 when ret is absent or not a number, so such a response also
					// counts as success and deletes yesterday's record.
					int ret = arg0.optInt("ret");
					switch (ret) {
					case 0:
						// 如果是前一天的就删除，如果是当天就不做处理
						ActionDao.deleteActionRecord(DateUtils.getYesterdayDate());
						break;
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
				}
			});
			RequestManager.getInstance(context).addToRequestQueue(jr);
		}
		if (!TextUtils.isEmpty(ActionDao.getActionFlagsText(DateUtils.getCurrentDate()))) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("imei", MoApplication.getInstance().getDeviceId2());
			params.put("version", AndroidUtils.getVersionCode(context));
			params.put("time", DateUtils.getCurrentDate());
			params.put("act", ActionDao.getActionFlagsText(DateUtils.getCurrentDate()));
			JsonObjectRequest jr = ApiRequestFactory.getStaticRequest(params, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject arg0) {
					// The response to today's upload is parsed but triggers no action, whatever
					// its code.
					switch (TParasJson.getResult(arg0).code) {
					default:
						break;
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
				}
			});
			RequestManager.getInstance(context).addToRequestQueue(jr);
		}
	}

	/**
	 * 激活天数
	 * 
	 * @param context
	 */
	public static int getDaysSinceActivate(Context context) {
		// Counts whole calendar days from the first activation to today. The saved yyyy-MM-dd
		// HH:mm:ss time is cut down to its date, and both dates are parsed at midnight before
		// subtracting, so an activation late yesterday counts as 1 day. A missing or unparsable
		// time is printed and gives 0.
		String installDate = AppPrefs.getFirstActiveTime(context);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat formatLong = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		int days = 0;
		try {
			String installTime = sdf.format(Long.valueOf(formatLong.parse(installDate).getTime()));
			Date installDate2 = sdf.parse(installTime);
			Date currentDate = sdf.parse(DateUtils.getCurrentDate());
			days = (int) ((currentDate.getTime() - installDate2.getTime()) / (1000 * 60 * 60 * 24));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return days;
	}

	/**
	 * 先禁用再启用通知栏监听服务组件
	 */
	public static void toggleNotificationListener(Context context) {
		// The component is disabled and then enabled, and the order must stay that way so it ends
		// up enabled. DONT_KILL_APP keeps this process alive through both changes.
		LogUtils.debug("RedPackageActivitytoggle", "toggleNotificationListenerService");
		PackageManager pm = context.getPackageManager();
		pm.setComponentEnabledSetting(new ComponentName(context, NotificationRed.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

		pm.setComponentEnabledSetting(new ComponentName(context, NotificationRed.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	}

	/**
	 * Returns null if the service lookup throws. getRecentApps calls this inside its own try
	 * block, so a null result ends that method with an empty list.
	 */
	public static UsageStatsManager getUsageStatsManager(Context context) {
		UsageStatsManager usageStatsManager = null;
		try {
			usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
		} catch (Exception e) {
		}

		return usageStatsManager;
	}

	/**
	 * 展示夜间模式通知条
	 */
	public static void showNightModeNotification(Context context) {
		// Posts the night-mode notification under id 20, which cancelNightModeNotification
		// removes. Tapping it broadcasts moping_intent_protect_eyes. The notification is built
		// once and reused while cached. Assigning FLAG_ONGOING_EVENT after the build replaces the
		// builder's flags and keeps the notification from being swiped away.
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		String version;
		version = AndroidUtils.getSystemProperty("ro.build.version.emui");
		if (version != null && version.length() > 10) {
			version = version.substring(10);
		}
		Intent intent = new Intent();
		intent.setAction("moping_intent_protect_eyes");
		// The countdown notification also uses request code 18, but its different action keeps the
		// two PendingIntents separate. FLAG_UPDATE_CURRENT refreshes an existing matching
		// PendingIntent instead of creating another.
		PendingIntent pending = PendingIntent.getBroadcast(context, 18, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		if (nightModeNotification == null) {
			android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(context.getApplicationContext()).setContentTitle("夜间模式").setContentText("正在护眼中，点击退出护眼模式").setContentIntent(pending).setSmallIcon(R.drawable.white)
					.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon));
			nightModeNotification = builder.build();
			nightModeNotification.flags = Notification.FLAG_ONGOING_EVENT;
		}
		manager.notify(20, nightModeNotification);
	}

	/**
	 * 取消夜间模式通知
	 */
	public static void cancelNightModeNotification(Context context) {
		// Drops the cached notification so the next show builds it again, then cancels id 20.
		// Cancelling does nothing when the notification is not posted.
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nightModeNotification != null) {
			nightModeNotification = null;
		}
		notificationManager.cancel(20);
	}

	/**
	 * 开启伪装来电计时
	 */
	public static void startCamouflageCountdown(Context ctx) {
		// Starts a countdown to the fake call and shows the remaining time in an ongoing
		// notification with id 22, refreshed every second. Tapping the notification broadcasts
		// moping_intent_camouflag_detail. When the timer finishes, onFinish calls
		// stopCamouflageCountdown, which removes both the notification and the timer.
		NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent();
		intent.setAction("moping_intent_camouflag_detail");
		PendingIntent pending = PendingIntent.getBroadcast(ctx, 18, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		int delay = (int) PrefsHelper.getValue(MoApplication.getInstance(), "camouflags_delay_time", 5);
		// camouflags_count holds the caller entry. The part before the first ## becomes the
		// displayed name, and without ## a built-in default name is used.
		String s = (String) PrefsHelper.getValue(ctx, "camouflags_count", "未知来电");
		long millis = 0;
		String name = "小张";
		if (s.contains("##")) {
			name = s.split("##")[0];
		}
		// The delay is in seconds, except that 100 means ten minutes and 3 means three minutes.
		// The default 5 gives 5000 ms, 3 gives 180000 ms and 100 gives 600000 ms.
		millis = delay == 100 ? 10 * 60 * 1000 : (delay == 3 ? delay * 1000 * 60 : delay * 1000);
		final String temp = name;
		// Any earlier timer is cancelled first, so only one countdown updates notification 22.
		if (camouflageTimer != null) {
			camouflageTimer.cancel();
		}
		camouflageTimer = new CountDownTimer(millis, 1000) {
			@Override
			public void onTick(long millis) {
				// A new Notification is built on every tick so its text shows the current
				// remaining time. The static field holds only the most recent one.
				String s = DateUtils.formatMillisDuration(millis) + " 后" + temp + "打电话过来(点击取消)";
				camouflageDetailNotification = new android.support.v4.app.NotificationCompat.Builder(ctx.getApplicationContext()).setContentTitle("小魔贴").setContentText(s).setContentIntent(pending).setSmallIcon(R.drawable.white)
						.setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.app_icon)).build();
				camouflageDetailNotification.flags = Notification.FLAG_ONGOING_EVENT;
				manager.notify(22, camouflageDetailNotification);
				LogUtils.debug("hlb", "测试通知栏刷新:" + millis);
			}

			@Override
			public void onFinish() {
				stopCamouflageCountdown(MoApplication.getInstance());
			}

		};
		camouflageTimer.start();
	}

	/**
	 * 取消伪装来电计时
	 */
	public static void stopCamouflageCountdown(Context context) {
		// Can be called when no countdown is running: each step checks for null, and cancelling id
		// 22 does nothing when it is not posted. The timer's onFinish also calls this method.
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (camouflageDetailNotification != null) {
			camouflageDetailNotification = null;
		}
		if (camouflageTimer != null) {
			camouflageTimer.cancel();
			camouflageTimer = null;
		}
		notificationManager.cancel(22);
	}

	/**
	 * 展示伪装占线通知条
	 */
	public static void showCamouflageCallNotification(Context context) {
		// Posts the busy-call notification under id 21, with request code 19 and the action
		// moping_intent_camouflag_calling. Like the night-mode notification, it is built once and
		// stays cached until cancelCamouflageCallNotification clears it.
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent();
		intent.setAction("moping_intent_camouflag_calling");
		PendingIntent pending = PendingIntent.getBroadcast(context, 19, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		if (camouflageCallNotification == null) {
			android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(context.getApplicationContext()).setContentTitle("伪装占线").setContentText("伪装占线运行中,点击退出伪装占线模式").setContentIntent(pending).setSmallIcon(R.drawable.white)
			.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon));

			camouflageCallNotification = builder.build();
			camouflageCallNotification.flags = Notification.FLAG_ONGOING_EVENT;
		}
		manager.notify(21, camouflageCallNotification);
	}

	/**
	 * 取消伪装占线通知
	 */
	public static void cancelCamouflageCallNotification(Context context) {
		// Clears the cache so the next show rebuilds the notification, then cancels id 21.
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (camouflageCallNotification != null) {
			camouflageCallNotification = null;
		}
		notificationManager.cancel(21);
	}

	/**
	 * Counterpart of saveUpdateBean. It returns null when the value stored under UpdateBean is
	 * missing or cannot be deserialized.
	 */
	public static UpdateBean getUpdateBean(Context context) {
		UpdateBean updateBean = null;
		try {
			String productBase64 = PreferenceManager.getDefaultSharedPreferences(context).getString("UpdateBean", "");
			byte[] base64 = Base64.decode(productBase64.getBytes(), Base64.DEFAULT);
			ByteArrayInputStream bais;
			bais = new ByteArrayInputStream(base64);
			ObjectInputStream inbt = new ObjectInputStream(bais);
			updateBean = (UpdateBean) inbt.readObject();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return updateBean;
	}
}
