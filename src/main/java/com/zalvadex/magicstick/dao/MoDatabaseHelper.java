/*
 * Opens mo.db, the database MagicStickDao uses, and owns its schema. On a new file onCreate checks
 * for the DeviceInfo table, builds nine tables through createTable from column-to-type maps, and
 * inserts four shortcut rows at positions 0 to 3. onUpgrade runs only the steps whose threshold
 * the stored version falls under. SQLiteOpenHelper already wraps onCreate and onUpgrade in a
 * transaction, so the nested begin and end pairs join it, and a step that throws rolls the whole
 * upgrade back.
 */
package com.zalvadex.magicstick.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.dto.bean.ShortPackageInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper for "mo.db" at version 7. onCreate builds the schema and the four default shortcuts.
 * onUpgrade applies the steps chosen by the old version.
 */
public class MoDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Holds only the cursor opened by isDeviceTableExists, which closes it before returning.
	 */
	private Cursor cursor;
	private Context context;
	/**
	 * Set to true once DeviceInfo is seen and never reset, so later calls on this instance keep
	 * returning true.
	 */
	boolean deviceInfoExists;

	public MoDatabaseHelper(Context context) {
		// Version 7; the onUpgrade branches compare oldVersion against thresholds below this
		// number.
		super(context, "mo.db", null, 7);
		this.context = context;
	}

	/**
	 * 检测当前数据库是否进行了初始化（DeviceInfo 表是否存在）
	 *
	 * @param db 数据库
	 * @return 是否存在
	 */
	public boolean isDeviceTableExists(SQLiteDatabase db) {
		// Counts tables named DeviceInfo in sqlite_master, giving 0 or 1.
		cursor = db
				.rawQuery(
						"select count(*) as c from sqlite_master where type ='table' and name ='DeviceInfo';",
						null);
		if (cursor.moveToNext()) {
			int count = cursor.getInt(0);
			if (count > 0) {
				deviceInfoExists = true;
			}
		}
		cursor.close();
		return deviceInfoExists;

	}

	/**
	 * 创建table
	 *
	 * @param db
	 *            数据库
	 * @param map
	 *            传入每个字段名字和类型
	 * @param tableName
	 *            表名
	 */
	private void createTable(SQLiteDatabase db, Map<String, String> map,
			String tableName) {
		StringBuilder createSql = new StringBuilder();
		// There is no IF NOT EXISTS here, so creating a table that already exists throws; each
		// create method may run only once per database.
		createSql.append("CREATE TABLE " + tableName + " (");
		// HashMap iteration order, not the order of the put calls, decides the column order, so Id
		// need not come first; only SELECT * positions depend on it.
		for (Map.Entry<String, String> entry : map.entrySet()) {
			String mapKey = entry.getKey();
			String mapValue = entry.getValue();
			createSql.append(mapKey.toString());
			createSql.append(" ");
			createSql.append(mapValue.toString());
			createSql.append(",");
		}
		// Each column leaves a trailing comma and the last one is cut. With an empty map no comma
		// is added, lastIndexOf gives -1, and nothing is cut.
		int last = createSql.lastIndexOf(",");
		if (last == createSql.length() - 1) {
			createSql.deleteCharAt(createSql.length() - 1);
		}
		createSql.append(")");
		System.out.println("sql========" + createSql.toString());
		db.execSQL(createSql.toString());
	}

	@Override
	public SQLiteDatabase getWritableDatabase() {
		return super.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		List<ShortPackageInfo> packageList = null;
		// Schema setup runs only when DeviceInfo is absent; on a brand-new file the check is
		// false.
		if (!isDeviceTableExists(db)) {
			createShortPackageInfoTable(db);
			createDeviceInfoTable(db);
			createAppStatisticsTable(db);
			createWebSiteInfoTable(db);
			createRecentBlackTable(db);
			createRecentWhiteTable(db);
			createIntentAppInfoTable(db);
			createEmojiTypeTable(db);
			createKeepAliveInfoTable(db);
			// The four defaults take positions 0 to 3 with empty class names; invoke_type is not
			// set, so each row gets the column default -1.
			packageList = new ArrayList<ShortPackageInfo>();
			ShortPackageInfo shortPackageInfo = new ShortPackageInfo();
			shortPackageInfo.setPackageName("com.android.settings");
			shortPackageInfo.setClassName("");
			shortPackageInfo.setPosition(0);
			shortPackageInfo.setState(0);
			packageList.add(shortPackageInfo);
			ShortPackageInfo shortPackageInfo2 = new ShortPackageInfo();
			shortPackageInfo2.setPackageName("com.android.contacts");
			shortPackageInfo2.setClassName("");
			shortPackageInfo2.setPosition(1);
			shortPackageInfo2.setState(0);
			packageList.add(shortPackageInfo2);
			ShortPackageInfo shortPackageInfo3 = new ShortPackageInfo();
			shortPackageInfo3.setPackageName("com.android.mms");
			shortPackageInfo3.setClassName("");
			shortPackageInfo3.setPosition(2);
			shortPackageInfo3.setState(0);
			packageList.add(shortPackageInfo3);
			ShortPackageInfo shortPackageInfo4 = new ShortPackageInfo();
			shortPackageInfo4.setPackageName("com.android.browser");
			shortPackageInfo4.setClassName("");
			shortPackageInfo4.setPosition(3);
			shortPackageInfo4.setState(0);
			packageList.add(shortPackageInfo4);
		}
		// Inserts exactly the four defaults, each with state forced to 0.
		for (int i = 0; i < 4; i++) {
			ShortPackageInfo shortPackageInfo = packageList.get(i);
			ContentValues values = new ContentValues(4);
			String packagename = shortPackageInfo.getPackageName();
			int position = shortPackageInfo.getPosition();
			values.put("packageName", packagename);
			values.put("position", position);
			values.put("state", 0);
			values.put("className", shortPackageInfo.getClassName());
			db.insert("ShortPackageInfo", "id", values);
		}
	}

	// 将位图压缩为PNG字节数组
	private byte[] bitmapToBytes(Bitmap bitmap) {
		byte[] result = null;
		// Returns null for a null bitmap; otherwise the result is the PNG-encoded bytes.
		if (bitmap == null || bitmap == null) {
			return result;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// PNG is lossless, so the quality value of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			result = baos.toByteArray();
			baos.close();

		} catch (IOException e) {
		}
		return result;
	}

	private void setDefaultIcon(SQLiteDatabase db) {
		db.beginTransaction();
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.abc_ic_menu_paste_mtrl_am_alpha);
		// Stores the decoded drawable as the icon of intentAppInfo row 3; if that row does not
		// exist, nothing changes.
		db.execSQL("update intentAppInfo set icon=? where id=3", new Object[] { bitmapToBytes(bitmap) });
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	private void updateAppClassNames(SQLiteDatabase db) {
		db.beginTransaction();
		// Order matters: the second statement writes com.zmkj.quiclick into rows that had
		// "IntentAppInfo3". Running it first would let this statement overwrite their
		// LightActivity class name with AppManagerActivity.
		db.execSQL("update shortpackageInfo set className='com.zmkj.quiclick.activity.AppManagerActivity' where packagename='com.zmkj.quiclick'");
		db.execSQL("update shortpackageInfo set packagename='com.zmkj.quiclick',className='com.zmkj.quiclick.activity.LightActivity' where packagename='IntentAppInfo3'");
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	private boolean columnExists(SQLiteDatabase db, String table, String column) {
		db.beginTransaction();
		Cursor cursor = null;
		boolean isExist = false;
		try {
			// LIMIT 0 returns no rows, but the cursor still carries the column names, and
			// getColumnIndex gives -1 for an absent column. Any exception, such as a missing
			// table, leaves the result false.
			cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
			if (cursor != null && cursor.getColumnIndex(column) != -1) {
				isExist = true;
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			db.endTransaction();
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return isExist;
	}

	private void addClassNameColumn(SQLiteDatabase db) {
		db.beginTransaction();
		// A database built by the current onCreate already has className, so the check keeps ALTER
		// TABLE from failing on a duplicate column.
		if (!columnExists(db, "ShortPackageInfo", "className")) {
			db.execSQL("ALTER TABLE ShortPackageInfo ADD className Text ");
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.beginTransaction();
		// For example, from version 4 all three steps run, from 5 the column, class-name and
		// keep-alive steps run, and from 6 only keepaliveinfo is created.
		if (oldVersion <= 4) {
			setDefaultIcon(db);
		}
		if (oldVersion < 6) {
			// The column must exist before updateAppClassNames writes className into it.
			addClassNameColumn(db);
			updateAppClassNames(db);
		}
		if (oldVersion < 7) {
			// This runs only below version 7, because the plain CREATE TABLE would throw on a
			// database that already has keepaliveinfo.
			createKeepAliveInfoTable(db);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	// 创建设备更新信息表
	private void createDeviceInfoTable(SQLiteDatabase db) {
		HashMap<String, String> map = new HashMap<String, String>();
		// DeviceInfo's presence is what onCreate tests, so this table is the marker for an
		// initialised database.
		map.put("Id", "INTEGER PRIMARY KEY");
		map.put("deviceType", "TEXT");
		map.put("osType", "TEXT");
		map.put("devId", "TEXT");
		map.put("screenWidth", "INT");
		map.put("screenHeight", "INT");
		map.put("devModel", "TEXT");
		map.put("registerTime", "TEXT");
		map.put("activeid", "TEXT");
		map.put("activecode", "TEXT");
		createTable(db, map, "DeviceInfo");
	}

	// 创建功能键信息表
	private void createShortPackageInfoTable(SQLiteDatabase db) {
		HashMap<String, String> map = new HashMap<String, String>();
		// INTEGER PRIMARY KEY makes Id the rowid, so inserts that omit it get the next number.
		map.put("Id", "INTEGER PRIMARY KEY");
		map.put("packageName", "TEXT");
		map.put("position", "TEXT");
		map.put("state", "INT");
		map.put("className", "TEXT");
		// "TINY INT" contains INT, so the column has integer affinity; rows inserted without
		// invoke_type hold -1.
		map.put("invoke_type", "TINY INT DEFAULT -1");
		createTable(db, map, "ShortPackageInfo");
	}

	// 创建索引表-网站列表
	private void createWebSiteInfoTable(SQLiteDatabase db) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Id", "INTEGER PRIMARY KEY");
		map.put("webName", "TEXT");
		map.put("webSite", "TEXT");
		map.put("position", "TEXT");
		map.put("state", "INT");
		createTable(db, map, "webSiteInfo");
	}

	// 创建intentAppInfo表
	private void createIntentAppInfoTable(SQLiteDatabase db) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Id", "INTEGER PRIMARY KEY");
		map.put("name", "TEXT");
		// The BLOB icon column receives the PNG bytes written by setDefaultIcon.
		map.put("icon", "BLOB");
		map.put("action", "TEXT");
		createTable(db, map, "intentAppInfo");
	}

	// 创建最近应用黑名单表
	private void createRecentBlackTable(SQLiteDatabase db) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Id", "INTEGER PRIMARY KEY");
		map.put("packageName", "TEXT");
		// MagicStickDao reads and writes only packageName in this table; webSite, position and
		// state stay null there.
		map.put("webSite", "TEXT");
		map.put("position", "TEXT");
		map.put("state", "INT");
		createTable(db, map, "recentblack");
	}

	// 创建最近应用白名单表
	private void createRecentWhiteTable(SQLiteDatabase db) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Id", "INTEGER PRIMARY KEY");
		map.put("packageName", "TEXT");
		map.put("webSite", "TEXT");
		map.put("position", "TEXT");
		map.put("state", "INT");
		createTable(db, map, "recentwhite");
	}

	// 创建appSstatistics表
	private void createAppStatisticsTable(SQLiteDatabase db) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Id", "INTEGER PRIMARY KEY");
		map.put("appId", "TEXT");
		map.put("appVersion", "TEXT");
		map.put("appTitle", "TEXT");
		map.put("startTime", "INT");
		map.put("state", "INT");
		createTable(db, map, "AppStatistics");
	}

	private void createEmojiTypeTable(SQLiteDatabase db) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Id", "INTEGER PRIMARY KEY");
		map.put("url", "TEXT");
		map.put("type", "TEXT");
		createTable(db, map, "emojitype");
	}

	// 创建保活检测记录表
	private void createKeepAliveInfoTable(SQLiteDatabase db) {
		HashMap<String, String> map = new HashMap<String, String>();
		// Id increases with each insert, which is what gives getKeepAliveInfos its newest-first
		// order.
		map.put("Id", "INTEGER PRIMARY KEY");
		map.put("type", "TEXT");
		map.put("time", "TEXT");
		createTable(db, map, "keepaliveinfo");
	}
}
