/*
 * Creates and versions MagicStick.db, a second SQLite database with its own tables for app and
 * feature-key configuration, statistics, contacts, added apps, game lists, recent apps, search
 * history, shortcuts and video wallpapers. Public static strings name each table and column and
 * are shared by the CREATE statements here and by any code that references them. onCreate builds
 * every table with CREATE TABLE IF NOT EXISTS, so running it again on an existing database only
 * adds what is missing. onUpgrade relies on that, either alone or after dropping most tables.
 * Downgrades are accepted with no schema change.
 */
package com.zalvadex.magicstick.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MagicStickDbHelper extends SQLiteOpenHelper {

	/**
	 * File name handed to SQLiteOpenHelper; a different name would open a separate, empty
	 * database.
	 */
	private static String databaseName = "MagicStick.db";
	/**
	 * Raising this number makes onUpgrade drop and recreate every table except search_history, so
	 * the data in those tables is lost. From version 2 on, an upgrade only adds the new tables.
	 */
	private static int databaseVersion = 3;

	/**
	 * 常驻应用配置
	 */
	public static String noActionConfigTable = "NOACTION_CONFIG";
	/**
	 * Columns of NOACTION_CONFIG; all are created as NVARCHAR, which SQLite gives TEXT affinity.
	 */
	public static String noActionUpdateTime = "UPDATE_TIME";
	public static String noActionAppName = "APP_NAME";
	public static String noActionImgPath = "IMG_PATH";
	public static String noActionDateLine = "DATE_LINE";
	public static String noActionAppPackName = "APP_PACKNAME";
	public static String noActionType = "ACTION_TYPE";
	public static String noActionUserSetting = "USER_SETTING";
	public static String noActionAppId = "APP_ID";

	/**
	 * On first open SQLiteOpenHelper compares version 3 with the version stored in the file to
	 * choose onCreate, onUpgrade or onDowngrade.
	 */
	public MagicStickDbHelper(Context context) {
		super(context, databaseName, null, databaseVersion);
	}


	/**
	 * 功能键配置
	 */
	public static String featureKeyConfigTable = "FEATUREKEY_CONFIG";
	/**
	 * Every feature-key column, sort order and status included, is NVARCHAR, so ordering on them
	 * is textual: "10" sorts before "9".
	 */
	public static String featureKeyUpdateTime = "UPDATE_TIME";
	public static String featureKeyId = "KEY_ID";
	public static String featureKeyAppId = "APP_ID";
	public static String featureKeyName = "FEATUREKEY_NAME";
	public static String featureKeyNameEn = "FEATUREKEY_NAME_EN";
	public static String featureKeyPkn = "FEATUREKEY_PKN";
	public static String featureKeyIcon = "FEATUREKEY_ICON";
	public static String featureKeyUrl = "FEATUREKEY_URL";
	public static String featureKeyType = "FEATUREKEY_TYPE";
	public static String featureKeyDateLine = "FEATUREKEY_DATELINE";
	public static String featureKeySortOrder = "FEATUREKEY_SORT_ORDER";
	public static String featureKeyStatus = "FEATUREKEY_STATUS";

	/**
	 * 统计配置
	 */
	public static String statisticsConfigTable = "Statistics_config";
	/**
	 * Category and position are created as INT columns, function and time as text.
	 */
	public static String actionCategory = "action_category";
	public static String actionPosition = "action_position";
	public static String actionFunc = "action_func";
	public static String actionTime = "action_time";

	/**
	 * The "static" table has one date text column and six INT columns.
	 */
	public static String staticTable = "static";
	public static String dateColumn = "date";
	public static String heartbeatColumn = "heartbeat";
	public static String appColumn = "app";
	public static String activationColumn = "activation";
	public static String shortcutColumn = "shortcut";
	public static String suspendedBallColumn = "suspended_ball";
	public static String expressCenterColumn = "Express_Center";

	public static String contactsTable = "contacts";
	/**
	 * Shared by contacts and addApp as the autoincrement key of both tables.
	 */
	public static String idColumn = "id";
	public static String contactNameColumn = "name";
	public static String contactNumberColumn = "number";

	public static String addAppTable = "addApp";
	/**
	 * name, desc, icon and url are text columns, and isAdd is an INT column.
	 */
	public static String addAppNameColumn = "name"; // 名称
	public static String addAppUrlColumn = "url"; // url
	public static String addAppDescColumn = "desc"; // 描述信息
	public static String addAppIsAddColumn = "isAdd"; // 是否是新添加的
	public static String addAppIconColumn = "icon";

	public static String newStatisticsTable = "new_statistics";
	public static String newStatisticsAppName = "appname";
	public static String newStatisticsType = "type";
	public static String newStatisticsActionTime = "actiontime";

	// 游戏列表
	public static String gameListTable = "game_list";
	/**
	 * game_list has this single column and no key, so the same name can be stored more than once.
	 */
	public static String gameListPackName = "packname";

	public static String gameBlackListTable = "game_black_list";
	public static String gameBlackListPackName = "black_packname";

	public static String recentAppTable = "recent_app";
	/**
	 * recent_app, game_list and all_shortcut all use the column name "packname", each in its own
	 * table.
	 */
	public static String recentAppPackName = "packname";
	public static String recentAppIdColumn = "id";
	
	/**
	 * search_history is absent from the drop list in onUpgrade, so its rows survive every upgrade.
	 */
	public static String searchHistoryTable = "search_history";
	public static String searchHistoryName = "name";
	public static String searchHistoryIdColumn = "id";

	// 添加的全部快捷方式（AddAllShorcutActivity）
	public static String allShortcutTable = "all_shortcut";
	/**
	 * all_shortcut is also absent from the drop list, so an upgrade from version 1 keeps its rows.
	 */
	public static String allShortcutPackName = "packname";
	public static String allShortcutIdColumn = "id";

	// 视频壁纸列表（VideoWallpaperActivity）
	public static String videoWallpaperTable = "video_wallpaper";
	/**
	 * Each video_wallpaper row holds one path text with an autoincrement id.
	 */
	public static String videoWallpaperPath = "path";
	public static String videoWallpaperIdColumn = "id";

	@Override
	public void onCreate(SQLiteDatabase db) {

		StringBuffer noActionConfigBuffer = new StringBuffer();
		// Every append but the last ends with ", "; the last column closes the parenthesis, so a
		// new column must go before it or take over that closing role.
		noActionConfigBuffer.append("CREATE TABLE IF NOT EXISTS ")
				.append(noActionConfigTable).append("( ")
				.append(noActionUpdateTime + " NVARCHAR, ")
				.append(noActionAppName + " NVARCHAR, ")
				.append(noActionImgPath + " NVARCHAR, ")
				.append(noActionDateLine + " NVARCHAR, ")
				.append(noActionAppPackName + " NVARCHAR, ")
				.append(noActionType + " NVARCHAR, ")
				.append(noActionUserSetting + " NVARCHAR, ")
				.append(noActionAppId + " NVARCHAR)");
		db.execSQL(noActionConfigBuffer.toString());

		StringBuffer featureKeyConfigBuffer = new StringBuffer();
		featureKeyConfigBuffer.append("CREATE TABLE IF NOT EXISTS ")
				.append(featureKeyConfigTable).append("( ")
				.append(featureKeyId + " NVARCHAR, ")
				.append(featureKeyUpdateTime + " NVARCHAR, ")
				.append(featureKeyAppId + " NVARCHAR, ")
				.append(featureKeyName + " NVARCHAR, ")
				.append(featureKeyNameEn + " NVARCHAR, ")
				.append(featureKeyPkn + " NVARCHAR, ")
				.append(featureKeyIcon + " NVARCHAR, ")
				.append(featureKeyUrl + " NVARCHAR, ")
				.append(featureKeyType + " NVARCHAR, ")
				.append(featureKeyDateLine + " NVARCHAR, ")
				.append(featureKeySortOrder + " NVARCHAR, ")
				.append(featureKeyStatus + " NVARCHAR)");
		db.execSQL(featureKeyConfigBuffer.toString());

		StringBuffer statisticsConfigBuffer = new StringBuffer();
		statisticsConfigBuffer.append("CREATE TABLE IF NOT EXISTS ")
				.append(statisticsConfigTable).append("( ")
				.append(actionCategory + " INT, ")
				.append(actionPosition + " INT, ").append(actionFunc + " NVARCHAR, ")
				.append(actionTime + " NVARCHAR)");
		db.execSQL(statisticsConfigBuffer.toString());

		StringBuffer statisticBuffer = new StringBuffer();

		// The columns are created in the order date, activation, app, heartbeat, shortcut,
		// suspended_ball, Express_Center. That is the order a SELECT * returns, which differs from
		// the order of the constants above.
		statisticBuffer.append("CREATE TABLE IF NOT EXISTS ")
				.append(staticTable).append("( ")
				.append(dateColumn + " NVARCHAR, ")
				.append(activationColumn + " INT, ").append(appColumn + " INT, ")
				.append(heartbeatColumn + " INT, ")
				.append(shortcutColumn + " INT, ")
				.append(suspendedBallColumn + " INT, ")
				.append(expressCenterColumn + " INT)");
		db.execSQL(statisticBuffer.toString());

		StringBuffer contactsBuffer = new StringBuffer();
		// AUTOINCREMENT makes SQLite never reuse an id, even after the highest row is deleted.
		contactsBuffer.append("CREATE TABLE IF NOT EXISTS ").append(contactsTable)
				.append("( ").append(idColumn + " INTEGER PRIMARY KEY AUTOINCREMENT, ")
				.append(contactNameColumn + " NVARCHAR, ")
				.append(contactNumberColumn + " NVARCHAR)");
		db.execSQL(contactsBuffer.toString());

		StringBuffer addAppBuffer = new StringBuffer();
		// addApp reuses idColumn from the contacts section for its key.
		addAppBuffer.append("CREATE TABLE IF NOT EXISTS ").append(addAppTable)
				.append("( ").append(idColumn + " INTEGER PRIMARY KEY AUTOINCREMENT, ")
				.append(addAppNameColumn + " NVARCHAR, ")
				.append(addAppDescColumn + " NVARCHAR, ")
				.append(addAppIconColumn + " NVARCHAR, ")
				.append(addAppUrlColumn + " NVARCHAR, ")
				.append(addAppIsAddColumn + " INT)");
		db.execSQL(addAppBuffer.toString());

		StringBuffer newStatisticsBuffer = new StringBuffer();
		newStatisticsBuffer.append("CREATE TABLE IF NOT EXISTS ")
				.append(newStatisticsTable).append("( ")
				.append(newStatisticsAppName + " NVARCHAR, ")
				.append(newStatisticsType + " NVARCHAR, ")
				.append(newStatisticsActionTime + " NVARCHAR)");
		db.execSQL(newStatisticsBuffer.toString());

		StringBuffer gameListBuffer = new StringBuffer();
		gameListBuffer.append("CREATE TABLE IF NOT EXISTS ").append(gameListTable)
				.append("( ").append(gameListPackName + " NVARCHAR)");
		db.execSQL(gameListBuffer.toString());

		StringBuffer gameBlackListBuffer = new StringBuffer();
		gameBlackListBuffer.append("CREATE TABLE IF NOT EXISTS ")
				.append(gameBlackListTable).append("( ")
				.append(gameBlackListPackName + " NVARCHAR)");
		db.execSQL(gameBlackListBuffer.toString());

		StringBuffer recentAppBuffer = new StringBuffer();
		// recent_app, search_history, all_shortcut and video_wallpaper each pair an autoincrement
		// id with one text column.
		recentAppBuffer.append("CREATE TABLE IF NOT EXISTS ")
				.append(recentAppTable).append("( ")
				.append(recentAppIdColumn + " INTEGER PRIMARY KEY AUTOINCREMENT, ")
				.append(recentAppPackName + " NVARCHAR) ");
		db.execSQL(recentAppBuffer.toString());

		StringBuffer searchHistoryBuffer = new StringBuffer();
		searchHistoryBuffer.append("CREATE TABLE IF NOT EXISTS ")
				.append(searchHistoryTable).append("( ")
				.append(searchHistoryIdColumn + " INTEGER PRIMARY KEY AUTOINCREMENT, ")
				.append(searchHistoryName + " NVARCHAR) ");
		db.execSQL(searchHistoryBuffer.toString());

		StringBuffer allShortcutBuffer = new StringBuffer();
		allShortcutBuffer.append("CREATE TABLE IF NOT EXISTS ")
				.append(allShortcutTable).append("( ")
				.append(allShortcutIdColumn + " INTEGER PRIMARY KEY AUTOINCREMENT, ")
				.append(allShortcutPackName + " NVARCHAR) ");
		db.execSQL(allShortcutBuffer.toString());

		StringBuffer videoWallpaperBuffer = new StringBuffer();
		videoWallpaperBuffer.append("CREATE TABLE IF NOT EXISTS ")
				.append(videoWallpaperTable).append("( ")
				.append(videoWallpaperIdColumn + " INTEGER PRIMARY KEY AUTOINCREMENT, ")
				.append(videoWallpaperPath + " NVARCHAR) ");
		db.execSQL(videoWallpaperBuffer.toString());

	}

	/**
	 * The empty override stops SQLiteOpenHelper from throwing when the file is newer than version
	 * 3; the tables are left as they are.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * From version 2, onCreate only adds the missing tables (IF NOT EXISTS) and keeps the rest.
	 * From an older version, every upgrade does the same full drop and rebuild.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 版本2起只新建缺少的表（all_shortcut、video_wallpaper），旧表和数据保留
		if (oldVersion >= 2) {
			// Since every statement in onCreate uses IF NOT EXISTS, existing tables and their rows
			// stay as they are. For example, going from 2 to 3 creates only the tables that are
			// missing.
			onCreate(db);
			return;
		}
		// 删除旧表后重建（search_history 不删除）
		db.execSQL("DROP TABLE IF EXISTS " + noActionConfigTable);
		db.execSQL("DROP TABLE IF EXISTS " + featureKeyConfigTable);
		db.execSQL("DROP TABLE IF EXISTS " + statisticsConfigTable);
		db.execSQL("DROP TABLE IF EXISTS " + staticTable);
		db.execSQL("DROP TABLE IF EXISTS " + contactsTable);
		db.execSQL("DROP TABLE IF EXISTS " + addAppTable);
		db.execSQL("DROP TABLE IF EXISTS " + newStatisticsTable);
		db.execSQL("DROP TABLE IF EXISTS " + gameListTable);
		db.execSQL("DROP TABLE IF EXISTS " + gameBlackListTable);
		db.execSQL("DROP TABLE IF EXISTS " + recentAppTable);
		onCreate(db);
	}

}
