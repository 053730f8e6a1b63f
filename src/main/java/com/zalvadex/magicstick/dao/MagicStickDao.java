/*
 * Reads and writes the tables of mo.db through a MoDatabaseHelper. Those tables hold shortcut
 * slots in ShortPackageInfo keyed by position and invoke_type, package-name lists in recentblack
 * and recentwhite, emoji type URLs, and keep-alive event records. Each method gets a database from
 * the shared helper, runs one statement or query, and closes that database before returning, so
 * calls need nothing beyond construction and no order among themselves. Most methods catch
 * failures and return their empty or null result instead of throwing. After a slot update,
 * observers on a content URI are told the data changed.
 */
package com.zalvadex.magicstick.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zalvadex.magicstick.dto.bean.KeepAliveInfoBean;
import com.zalvadex.magicstick.dto.bean.ShortPackageInfo;
import com.zalvadex.magicstick.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class MagicStickDao {

    /**
     * Opens mo.db at version 7; every method asks it for a database and closes the one it gets
     * before returning.
     */
    private MoDatabaseHelper dbHelper = null;
    private Context context;

    public MagicStickDao(Context context) {
        this.context = context;
        dbHelper = new MoDatabaseHelper(context);
        // Opening once here makes the helper run onCreate or onUpgrade at construction rather than
        // inside the first query.
        dbHelper.getWritableDatabase();
    }

    // ////////////////////////////////////////////增删改查
    public ShortPackageInfo findByPositionAndType(int position, int type) {
        ShortPackageInfo shortPackageInfo = null;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            // position is a TEXT column and invoke_type an integer one; both arguments are bound
            // as strings. For example, (0, -1) finds the default Settings slot, because onCreate
            // inserts it without an invoke_type and it keeps the column default -1.
            String pack_sql = "select id,packageName,position,state,className, invoke_type from shortpackageinfo where position=? and invoke_type=?";
            cursor = db.rawQuery(pack_sql, new String[]{String.valueOf(position),String.valueOf(type)});
            // Only the first matching row is read; with no match, or when an exception is caught,
            // the method returns null.
            if (cursor.moveToNext()) {
                shortPackageInfo = new ShortPackageInfo();
                shortPackageInfo.setId(cursor.getInt(0));
                shortPackageInfo.setPackageName(cursor.getString(1));
                // The argument is used rather than column 2, since any matched row has that same
                // position.
                shortPackageInfo.setPosition(position);
                shortPackageInfo.setState(cursor.getInt(3));
                shortPackageInfo.setClassName(cursor.getString(4));
                shortPackageInfo.setInvoke_type(cursor.getInt(5));
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }
        return shortPackageInfo;
    }

    /**
     * Returns every name in recentblack in the order SQLite yields them; a name added twice
     * appears twice, because the table's only key is Id.
     */
    public List<String> getRecentBlackList() {
        List<String> blackList = new ArrayList<String>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            String pack_sql = "select packageName from recentblack";
            Cursor cursor = db.rawQuery(pack_sql, null);
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex("packageName"));
                blackList.add(name);
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return blackList;
    }

    public void insertPackageInfo(ShortPackageInfo shortPackageInfo) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues(4);
            String packagename = shortPackageInfo.getPackageName();
            int position = shortPackageInfo.getPosition();
            values.put("packageName", packagename);
            values.put("position", position);
            // The state is always stored as 0, whatever the bean holds, and Id is left for SQLite
            // to assign.
            values.put("state", 0);
            values.put("className", shortPackageInfo.getClassName());
            values.put("invoke_type", shortPackageInfo.getInvoke_type());
            // The "id" null-column argument only matters when values is empty, which cannot happen
            // here since five keys are put.
            db.insert("ShortPackageInfo", "id", values);
        } catch (Exception e) {
            System.exit(0);
        } finally {
            if (db != null)
                db.close();
        }
    }

    /**
     * Each call inserts a new row even if the name is already listed; removeRecentBlack then
     * deletes all copies at once.
     */
    public void addRecentBlack(String packageName) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("packageName", packageName);
            db.insert("recentblack", "packageName", values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
    }

    public void saveEmojiType(String type, String url) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("url", url);
            values.put("type", type);
            db.replace("emojitype", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
    }

    /**
     * Same as getRecentBlackList but for recentwhite, duplicates included.
     */
    public List<String> getRecentWhiteList() {
        List<String> whiteList = new ArrayList<String>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            String pack_sql = "select packageName from recentwhite";
            Cursor cursor = db.rawQuery(pack_sql, null);
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex("packageName"));
                whiteList.add(name);
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return whiteList;
    }

    public void updatePackageInfo(ShortPackageInfo packageInfo) {
        // The array order must match the placeholders: the first three values fill SET, and
        // position and invoke_type select the slot, so a bean whose slot has no row changes
        // nothing.
        Object[] info = {
                packageInfo.getPackageName(),
                packageInfo.getState(),
                packageInfo.getClassName(),
                packageInfo.getPosition(),
                packageInfo.getInvoke_type()};
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            String updateSQL = "UPDATE shortPackageInfo SET packageName=?,state=?,className=? WHERE position=? and invoke_type=?";
            db.execSQL(updateSQL, info);
            // Observers of this URI are notified even when no row matched, since execSQL reports
            // no row count.
            Uri uri = Uri.parse("content://com.zmkj.quiclick");
            context.getContentResolver().notifyChange(uri, null);
        } catch (Exception e) {
            e.fillInStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
    }

    /**
     * Deletes every row carrying this name; a name not in the table is a no-op.
     */
    public void removeRecentBlack(String packageName) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("packageName", packageName);
            db.delete("recentblack", "packageName=?", new String[]{packageName});
        } catch (Exception e) {
        } finally {
            if (db != null)
                db.close();
        }
    }

    /**
     * Like addRecentBlack, repeated calls store duplicate rows in recentwhite.
     */
    public void addRecentWhite(String packageName) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("packageName", packageName);
            db.insert("recentwhite", "packageName", values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
    }

    public void removeRecentWhite(String packageName) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("packageName", packageName);
            db.delete("recentwhite", "packageName=?", new String[]{packageName});
        } catch (Exception e) {
        } finally {
            if (db != null)
                db.close();
        }
    }

    /**
     * Returns the url of the first row whose type equals the argument, or an empty string when
     * none matches.
     */
    public String getEmojiUrl(String type) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.rawQuery("select * from emojitype where type=?", new String[]{type});
        String url = "";
        if (c.moveToFirst()) {
            url = c.getString(c.getColumnIndex("url"));
        }
        c.close();
        db.close();
        return url;
    }

    /**
     * Records one keep-alive event of the given type, stamped with the current time.
     */
    public void addKeepAliveInfo(String type) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("type", type);
            // The time is stored as whatever text DateUtils produces, not as milliseconds, which
            // is why getKeepAliveInfos orders by Id instead.
            values.put("time", DateUtils.formatDateTime(System.currentTimeMillis()));
            db.insert("keepaliveinfo", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
    }

    /**
     * Returns the keep-alive records, newest first. The list is empty when there are none or the
     * query fails.
     */
    public List<KeepAliveInfoBean> getKeepAliveInfos() {
        List<KeepAliveInfoBean> infos = new ArrayList<KeepAliveInfoBean>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            // Columns are read by index, so the select list order type,time must stay in step with
            // the two reads below.
            Cursor cursor = db.rawQuery("select type,time from keepaliveinfo order by Id desc", null);
            while (cursor.moveToNext()) {
                KeepAliveInfoBean info = new KeepAliveInfoBean();
                info.type = cursor.getString(0);
                info.time = cursor.getString(1);
                infos.add(info);
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return infos;
    }
}
