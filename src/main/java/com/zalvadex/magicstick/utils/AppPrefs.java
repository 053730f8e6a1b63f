/*
 * Static accessors that read and write app settings, counters and one-time flags in two
 * SharedPreferences files, "moConfig" and "point", by handing PrefsHelper a file name, a key and a
 * default. Every setter and counter here goes through PrefsHelper's put methods, which commit
 * before returning, so a getter called right after a setter sees the new value. Each getter
 * returns its hard-coded default until its key is first written, so the default is what a fresh
 * install sees. One method, isShortcutSet, reads shortcut records through MagicStickDao instead of
 * preferences.
 */
package com.zalvadex.magicstick.utils;

import android.content.Context;

import com.zalvadex.magicstick.dao.MagicStickDao;

/**
 * All members are static. The file name in each call is part of where a value lives, so the same
 * key under "moConfig" and under "point" would be two separate entries.
 */
public class AppPrefs {

	public static int getDeveloper(Context context) {
		// Returns 0 until setDeveloper stores a value.
		return PrefsHelper.getInt2(context, "moConfig", "developer", 0);
	}

	public static void setDeveloper(Context context, int developer) {
		PrefsHelper.putInt(context, "moConfig", "developer", developer);
	}

	/**
	 * Defaults to true, so this reports the record dialog as wanted until
	 * setShowRecordDialog(false) is stored.
	 */
	public static boolean isShowRecordDialog(Context context) {
		return PrefsHelper.getBoolean2(context, "moConfig", "show_record_dialog", true);
	}

	public static void setShowRecordDialog(Context context, boolean recordDialog) {
		PrefsHelper.putBoolean(context, "moConfig", "show_record_dialog", recordDialog);
	}

	public static int getScanType(Context context) {
		// No setter for scan_type exists in this class; unless another writer stores it, the
		// result is 0.
		return PrefsHelper.getInt2(context, "moConfig", "scan_type", 0);
	}

	public static boolean isScreenOpen(Context context) {
		// Defaults to true until setScreenOpen(false) is stored.
		return PrefsHelper.getBoolean2(context, "moConfig", "screen_open", true);
	}

	public static void setScreenOpen(Context context, boolean screenOpen) {
		PrefsHelper.putBoolean(context, "moConfig", "screen_open", screenOpen);
	}

	public static boolean isOpenShortcut(Context context) {
		// Defaults to true, as do shock, show_recent and is_open_service below.
		return PrefsHelper.getBoolean2(context, "moConfig", "open_shortcut", true);
	}

	public static void setOpenShortcut(Context context, boolean openShortcut) {
		PrefsHelper.putBoolean(context, "moConfig", "open_shortcut", openShortcut);
	}

	public static int getChannel(Context context) {
		return PrefsHelper.getInt2(context, "moConfig", "channel", 0);
	}

	public static void setChannel(Context context, int channel) {
		PrefsHelper.putInt(context, "moConfig", "channel", channel);
	}

	public static boolean isShock(Context context) {
		return PrefsHelper.getBoolean2(context, "moConfig", "shock", true);
	}

	public static void setShock(Context context, boolean shock) {
		PrefsHelper.putBoolean(context, "moConfig", "shock", shock);
	}

	public static boolean isVivoFloatOpen(Context context) {
		// Unlike most flags in this file, this one defaults to false.
		return PrefsHelper.getBoolean2(context, "moConfig", "is_vivo_float_open", false);
	}

	public static void setVivoFloatOpen(Context context,
			boolean isVivoFloatOpen) {
		PrefsHelper.putBoolean(context, "moConfig", "is_vivo_float_open", isVivoFloatOpen);
	}

	public static boolean isShowButtomGuide(Context context) {
		// Defaults to true, so the guide counts as pending until setShowButtomGuide runs.
		return PrefsHelper.getBoolean2(context, "moConfig", "is_show_buttom_Guide", true);
	}

	public static void setShowButtomGuide(Context context) {
		// Takes no flag and always stores false; no method here stores true again, so after one
		// call isShowButtomGuide stays false.
		PrefsHelper.putBoolean(context, "moConfig", "is_show_buttom_Guide", false);
	}

	public static boolean isFirstGuide(Context context) {
		// Reads false until setFirstGuide runs; together the two act as a one-way marker.
		return PrefsHelper.getBoolean2(context, "moConfig", "first_guide", false);
	}

	public static void setFirstGuide(Context context) {
		// Always stores true, the opposite direction from setShowButtomGuide.
		PrefsHelper.putBoolean(context, "moConfig", "first_guide", true);
	}

	public static boolean isAvoidKeyboard(Context context) {
		// Existing installs hold their value under this exact key string; changing it would make
		// reads fall back to the default true.
		return PrefsHelper.getBoolean2(context, "moConfig", "is_avoid_keybroad", true);
	}

	public static void setAvoidKeyboard(Context context, boolean avoidKeyboard) {
		PrefsHelper.putBoolean(context, "moConfig", "is_avoid_keybroad", avoidKeyboard);
	}

	public static boolean isShowRecent(Context context) {
		return PrefsHelper.getBoolean2(context, "moConfig", "show_recent", true);
	}

	public static void setShowRecent(Context context, boolean showRecent) {
		PrefsHelper.putBoolean(context, "moConfig", "show_recent", showRecent);
	}

	public static void setHideFloatball(Context context) {
		// Only a writer for hide_floatball exists in this class; it always stores true.
		PrefsHelper.putBoolean(context, "moConfig", "hide_floatball", true);
	}



	public static String getTimeClickShortcut(Context context) {
		// Returns null when never set, so callers must handle null before using the string.
		return PrefsHelper.getString2(context, "moConfig", "time_click_shortcut", null);
	}

	public static void setTimeClickShortcut(Context context, String timeClickShortcut) {
		PrefsHelper.putString(context, "moConfig", "time_click_shortcut", timeClickShortcut);

	}

	public static void incrementScanShortClickNum(Context context) {
		// Reads the current count through getScanShortClickNum (0 when unset) and stores it plus
		// one, so the first call stores 1 and the third stores 3.
		PrefsHelper.putInt(context, "moConfig", "scan_short_click_num", getScanShortClickNum(context) + 1);
	}

	public static int getScanShortClickNum(Context context) {
		return PrefsHelper.getInt2(context, "moConfig", "scan_short_click_num", 0);
	}

	public static void setSeeEverydayOpen(Context context) {
		// Always stores true; this class has no reader for is_see_everyday_open.
		PrefsHelper.putBoolean(context, "moConfig", "is_see_everyday_open", true);
	}

	public static boolean isRemindDialogShow(Context context) {
		// Reads false until setRemindDialogShown stores true.
		return PrefsHelper.getBoolean2(context, "moConfig", "is_remind_dialog_show", false);
	}

	public static void setRemindDialogShown(Context context) {
		PrefsHelper.putBoolean(context, "moConfig", "is_remind_dialog_show", true);
	}

	public static String getFirstActiveTime(Context context) {
		// The key is spelled "fist_active_time" and must stay so to read values already stored;
		// returns null when unset.
		return PrefsHelper.getString2(context, "moConfig", "fist_active_time", null);
	}

	public static void setFirstActiveTime(Context context, String time) {
		PrefsHelper.putString(context, "moConfig", "fist_active_time", time);
	}

	public static int getGuideNum(Context context) {
		return PrefsHelper.getInt2(context, "moConfig", "guide_num", 0);
	}

	public static void setGuideNum(Context context, int guideNum) {
		PrefsHelper.putInt(context, "moConfig", "guide_num", guideNum);
	}

	public static String getFirstDate(Context context) {
		// Returns null until setFirstDate stores a string.
		return PrefsHelper.getString2(context, "moConfig", "first_date", null);
	}

	public static void setFirstDate(Context context, String firstDate) {
		PrefsHelper.putString(context, "moConfig", "first_date", firstDate);
	}


	public static boolean isOpenService(Context context) {
		return PrefsHelper.getBoolean2(context, "moConfig", "is_open_service", true);
	}

	public static void setOpenService(Context context, boolean openService) {
		PrefsHelper.putBoolean(context, "moConfig", "is_open_service", openService);
	}


	public static void setTime(Context context, long time) {
		// Stored as a long with putLong, so it must be read back with a long getter such as
		// getTime.
		PrefsHelper.putLong(context, "moConfig", "time", time);
	}

	public static long getTime(Context context) {
		// getLong2 has a fixed default of 0, so an unset time reads as 0.
		return PrefsHelper.getLong2(context, "moConfig", "time");
	}

	public static String getLanguage(Context context) {
		// Returns the literal "flSystem" when nothing is stored; the key is spelled "lanuage" and
		// reads only values stored under that spelling.
		return PrefsHelper.getString2(context, "moConfig", "lanuage", "flSystem");
	}

	public static int getModleType(Context context) {
		return PrefsHelper.getInt2(context, "moConfig", "modleType", 0);
	}

	public static void setModleType(Context context, int modle) {
		PrefsHelper.putInt(context, "moConfig", "modleType", modle);
	}

	public static int getProtectEyesAuto(Context context) {
		// Defaults to -1 rather than 0, so an unset value can be told apart from a stored 0.
		return PrefsHelper.getInt2(context, "moConfig", "protect_eyes_auto", -1);
	}

	public static void setProtectEyesAuto(Context context, int protecteyes) {
		PrefsHelper.putInt(context, "moConfig", "protect_eyes_auto", protecteyes);
	}

	public static int getBallWmParamsX(Context context, int ballWmParamsX) {
		// Unlike most getters here, the caller supplies the default: getBallWmParamsX(ctx, 100)
		// returns 100 until setBallWmParamsX stores a position.
		return PrefsHelper.getInt2(context, "moConfig", "ballWmParamsX", ballWmParamsX);
	}

	public static void setBallWmParamsX(Context context, int ballWmParamsX) {
		PrefsHelper.putInt(context, "moConfig", "ballWmParamsX", ballWmParamsX);
	}

	public static int getBallWmParamsY(Context context, int ballWmParamsY) {
		// Same pattern as the X getter: the caller's value is returned until a Y position is
		// stored.
		return PrefsHelper.getInt2(context, "moConfig", "ballWmParamsY", ballWmParamsY);
	}

	public static void setBallWmParamsY(Context context, int ballWmParamsY) {
		PrefsHelper.putInt(context, "moConfig", "ballWmParamsY", ballWmParamsY);
	}

	public static boolean isFloatProtectEyes(Context context) {
		return PrefsHelper.getBoolean2(context, "moConfig", "float_protect_eyes", false);
	}

	public static void setFloatProtectEyes(Context context, boolean floatProtectEyes) {
		PrefsHelper.putBoolean(context, "moConfig", "float_protect_eyes", floatProtectEyes);
	}

	public static boolean isProtectEyesCapture(Context context) {
		return PrefsHelper.getBoolean2(context, "moConfig", "protect_eyes_capture", false);
	}

	public static void setProtectEyesCapture(Context context,
											 boolean protectEyesCapture) {
		PrefsHelper.putBoolean(context, "moConfig", "protect_eyes_capture", protectEyesCapture);
	}

	public static boolean isFloatToggle(Context context) {
		return PrefsHelper.getBoolean2(context, "moConfig", "float_toggle", false);
	}

	public static void setFloatToggle(Context context, boolean floatToggle) {
		PrefsHelper.putBoolean(context, "moConfig", "float_toggle", floatToggle);
	}

	public static void setForeground(Context context, boolean isForeground) {
		// The key is "Foreground" with a capital F; reads and writes must use that exact case.
		PrefsHelper.putBoolean(context, "moConfig", "Foreground", isForeground);

	}

	public static boolean isForeground(Context context) {

		// Defaults to true when nothing has been stored.
		return PrefsHelper.getBoolean2(context, "moConfig", "Foreground", true);
	}

	public static boolean isRedPointCapture(Context context) {
		return PrefsHelper.getBoolean2(context, "moConfig", "red_point_capture", false);

	}

	public static void setRedPointCapture(Context context, boolean isRedPoint) {
		PrefsHelper.putBoolean(context, "moConfig", "red_point_capture", isRedPoint);

	}

	public static boolean isRedPointRecord(Context context) {
		return PrefsHelper.getBoolean2(context, "moConfig", "red_point_record", false);

	}

	public static void setRedPointRecord(Context context, boolean isRedPoint) {
		PrefsHelper.putBoolean(context, "moConfig", "red_point_record", isRedPoint);

	}

	public static String getShowUpdateDate(Context context) {
		// Returns null until setShowUpdateDate stores a string.
		return PrefsHelper.getString2(context, "moConfig", "show_update_date", null);

	}

	public static void setShowUpdateDate(Context context,
			String showUpdateDate) {
		PrefsHelper.putString(context, "moConfig", "show_update_date", showUpdateDate);

	}

	public static boolean isShowAllShortcut(Context context) {
		return PrefsHelper.getBoolean2(context, "moConfig", "isShowAllShortcut", false);

	}

	public static void setShowAllShortcut(Context context, boolean isShowAllShortcut) {
		PrefsHelper.putBoolean(context, "moConfig", "isShowAllShortcut", isShowAllShortcut);

	}

	public static String getRecommendNum(Context context) {
		// Stored as a String, not an int, so it must be read with a string getter; null when
		// unset.
		return PrefsHelper.getString2(context, "moConfig", "recommend_num", null);

	}

	public static void setRecommendNum(Context context, String recommendNum) {
		PrefsHelper.putString(context, "moConfig", "recommend_num", recommendNum);

	}

	public static void setPointRet(Context context, int ret) {
		// From here on, keys live in the "point" file, the same file PrefsHelper.putValue and
		// getValue use, so a key written there under the same name is the same entry.
		PrefsHelper.putInt(context, "point", "ret", ret);
	}

	public static int getPointRet(Context context) {

		return PrefsHelper.getInt2(context, "point", "ret", 0);

	}

	public static boolean isFirstCapture(Context context) {
		// Defaults to true until setFirstCapture(false) is stored; the key "isfristCapture" must
		// keep this spelling.
		return PrefsHelper.getBoolean2(context, "point", "isfristCapture", true);
	}

	public static void setFirstCapture(Context context, boolean firstCapture) {
		PrefsHelper.putBoolean(context, "point", "isfristCapture", firstCapture);
	}

	public static boolean isCopy(Context context) {
		// Defaults to false until setCopy(true) is stored.
		return PrefsHelper.getBoolean2(context, "point", "iscopy", false);

	}

	public static void setCopy(Context context, boolean copy) {
		PrefsHelper.putBoolean(context, "point", "iscopy", copy);
	}

	public static int getClickType(Context context) {
		return PrefsHelper.getInt2(context, "point", "clicktype", 0);

	}

	public static boolean isNeedTopGuide(Context context, int typ) {

		// The key is built by appending typ, so typ 2 reads "needTopGuide2"; each type has its own
		// flag, true until set false.
		return PrefsHelper.getBoolean2(context, "point", "needTopGuide" + typ, true);

	}

	public static void setNeedTopGuide(Context context, int typ, boolean needTopGuide) {
		// Must receive the same typ as the matching isNeedTopGuide call, or it writes a different
		// key.
		PrefsHelper.putBoolean(context, "point", "needTopGuide" + typ, needTopGuide);
	}

	public static int getNewCode(Context context) {
		return PrefsHelper.getInt2(context, "point", "new_code", 0);
	}

	/**
	 * True when tap, double tap and long press (positions 0 to 2) each hold a shortcut in mo.db.
	 */
	public static boolean isShortcutSet(Context context) {
		// A new MagicStickDao is created on every call.
		MagicStickDao dao = new MagicStickDao(context);
		// Stops at the first position whose lookup returns null, so with nothing at position 1 the
		// position 2 lookup never runs.
		for (int i = 0; i < 3; i++) {
			if (dao.findByPositionAndType(i, 0) == null) {
				return false;
			}
		}
		// Reached only when all three lookups returned a record.
		return true;
	}

	public static void setFirstClick(Context context, int click) {
		// Stored with putInt, so it must be read with an int getter such as getFirstClick; reading
		// it as a boolean would throw ClassCastException.
		PrefsHelper.putInt(context, "point", "isFristClick", click);
	}

	public static int getFirstClick(Context context) {
		return PrefsHelper.getInt2(context, "point", "isFristClick", 0);

	}

	public static int getWinowPosition(Context context) {
		return PrefsHelper.getInt2(context, "point", "winow_position", 0);

	}

	public static void setWinowPosition(Context context, int i) {
		PrefsHelper.putInt(context, "point", "winow_position", i);
	}

	public static int getPointValue(Context context, int k) {
		// The key is "point" plus k, so k = 3 reads "point3" inside the file also named "point";
		// unset keys give 0.
		return PrefsHelper.getInt2(context, "point", "point" + k, 0);
	}

	public static int getNeedNullActivity(Context context) {
		return PrefsHelper.getInt2(context, "point", "needNullActivity", 0);
	}

	public static boolean isAutoHide(Context context) {
		return PrefsHelper.getBoolean2(context, "point", "autoHide", false);
	}

	public static void setAutoHide(Context context, boolean autoHide) {
		PrefsHelper.putBoolean(context, "point", "autoHide", autoHide);

	}

	public static void incrementNumber(Context context) {
		// Same read-plus-one pattern as incrementScanShortClickNum: an unset count becomes 1.
		PrefsHelper.putInt(context, "point", "number", getNumber(context) + 1);
	}

	public static int getNumber(Context context) {
		return PrefsHelper.getInt2(context, "point", "number", 0);

	}

	public static void incrementEnterAppNum(Context context) {
		// Starts from 0 when unset, so the first call stores 1.
		PrefsHelper.putInt(context, "point", "enter_app_num", getEnterAppNum(context) + 1);

	}

	public static int getEnterAppNum(Context context) {
		return PrefsHelper.getInt2(context, "point", "enter_app_num", 0);
	}

	public static boolean isFirstRecord(Context context) {
		// Defaults to true until setFirstRecord(false) is stored.
		return PrefsHelper.getBoolean2(context, "point", "isfristRecord", true);
	}

	public static void setFirstRecord(Context context, boolean firstRecord) {
		PrefsHelper.putBoolean(context, "point", "isfristRecord", firstRecord);
	}

	public static void setFirst(Context context, boolean first) {
		// Writes "isfrist"; this class has no reader for that key.
		PrefsHelper.putBoolean(context, "point", "isfrist", first);
	}

	public static boolean isShowPoint(Context context) {

		// Defaults to true until setShowPoint(false) is stored.
		return PrefsHelper.getBoolean2(context, "point", "showPoint", true);
	}

	public static void setShowPoint(Context context, boolean showPoint) {
		PrefsHelper.putBoolean(context, "point", "showPoint", showPoint);

	}

	public static boolean isManagerInstall(Context context) {
		return PrefsHelper.getBoolean2(context, "point", "isManagerInstall", false);
	}

	public static void setManagerInstall(Context context,
			boolean isManagerInstall) {
		PrefsHelper.putBoolean(context, "point", "isManagerInstall", isManagerInstall);
	}

	public static boolean isQQBrowserInstall(Context context) {
		return PrefsHelper.getBoolean2(context, "point", "isQQbrowserInstall", false);
	}

	public static void setQQBrowserInstall(Context context,
			boolean isQQBrowserInstall) {
		PrefsHelper.putBoolean(context, "point", "isQQbrowserInstall", isQQBrowserInstall);
	}

	public static boolean isYingYongBaoInstall(Context context) {
		return PrefsHelper.getBoolean2(context, "point", "isYingYongBaoInstall", false);
	}

	public static void setYingYongBaoInstall(Context context,
			boolean isQQBrowserInstall) {
		// Stores the given flag under this method's own key, whatever the parameter's name says.
		PrefsHelper.putBoolean(context, "point", "isYingYongBaoInstall", isQQBrowserInstall);
	}

	public static void markGuideOneShown(Context context) {
		// Each of the four guide markers writes true to its own key in "moConfig"; this class
		// never resets them.
		PrefsHelper.putBoolean(context, "moConfig", "guide_one_shown", true);
	}

	public static void markGuideOneFinished(Context context) {
		PrefsHelper.putBoolean(context, "moConfig", "guide_one_finished", true);
	}

	public static void markGuideTwoFinished(Context context) {
		PrefsHelper.putBoolean(context, "moConfig", "guide_two_finished", true);
	}

	public static void markGuideThreeFinished(Context context) {
		PrefsHelper.putBoolean(context, "moConfig", "guide_three_finished", true);
	}

	public static int getNotificationMode(Context context) {
		// Returns 0 until setNotificationMode stores a value.
		return PrefsHelper.getInt2(context, "moConfig", "notification_mode", 0);
	}

	public static void setNotificationMode(Context context, int notificationMode) {
		PrefsHelper.putInt(context, "moConfig", "notification_mode", notificationMode);
	}

	public static int getHintStyle(Context context) {
		// 0 shows no hint, 1 and 2 pick its colour.
		return PrefsHelper.getInt2(context, "moConfig", "hint_style", 0);
	}

	public static void setHintStyle(Context context, int hintStyle) {
		PrefsHelper.putInt(context, "moConfig", "hint_style", hintStyle);
	}

	public static boolean needCheckNotification(Context context) {
		// Defaults to true, so a check is wanted until setNeedCheckNotification(false) is stored.
		return PrefsHelper.getBoolean2(context, "moConfig", "need_check_notification", true);
	}

	public static void setNeedCheckNotification(Context context, boolean needCheck) {
		PrefsHelper.putBoolean(context, "moConfig", "need_check_notification", needCheck);
	}

	public static boolean isVideoMuted(Context context) {
		// Defaults to false, so video counts as unmuted until set.
		return PrefsHelper.getBoolean2(context, "moConfig", "video_muted", false);
	}

	public static void setVideoMuted(Context context, boolean muted) {
		PrefsHelper.putBoolean(context, "moConfig", "video_muted", muted);
	}

}
