/*
 * Static data access over the SQLiteDatabase that MoApplication returns, covering usage
 * statistics, per-date action flags, server-pushed float and feature-key configuration, and small
 * lists: added apps, dial contacts, package lists, keywords, search history, shortcuts and video
 * paths. Nearly every database method holds the database object's monitor for its whole body, and
 * all but deleteExpiredActions swallow exceptions, returning an empty list, null or false.
 * Statistics flow from insertAction to exportActionsJson to deleteExpiredActions, and the last two
 * share exportCutoff, so a delete must follow the export it pairs with.
 */
package com.zalvadex.magicstick.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.dto.bean.AddAppBean;
import com.zalvadex.magicstick.dto.bean.DialBean;
import com.zalvadex.magicstick.dto.bean.FeatureKey;
import com.zalvadex.magicstick.dto.bean.FloatConfigBean;
import com.zalvadex.magicstick.dto.bean.NewActionBean;
import com.zalvadex.magicstick.dto.bean.NoActionBean;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * All members are static; the only state kept between calls is exportCutoff, and everything else
 * lives in the database tables named by MagicStickDbHelper constants.
 */
public class ActionDao {

    /**
     * The export takes this value as its cutoff; the cleanup reuses the export's cutoff.
     */
    public static long getCurrentTime() {
        // 计算出的当天零点未被使用，返回的是当前时间
        Calendar calendar = Calendar.getInstance();
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)
                - 1, 24, 0, 0);
        long time = calendar.getTimeInMillis();
        // The return is wall-clock milliseconds on the same clock buildActionValues stamps rows
        // with, so the export's "<" comparison is between values in one unit.
        return System.currentTimeMillis();
    }

    /**
     * Cutoff of the last exportActionsJson, so deleteExpiredActions removes only rows it exported.
     */
    private static volatile long exportCutoff;

    /**
     * Maps a slot number from 1 to 7 onto the matching featureKeyN field of the bean and flattens
     * it into a row for the feature-key table. For example, state 3 reads featureKey3 and writes
     * featureKeyId "3" with that key's fields and the given update time.
     */
    public static ContentValues buildFeatureValues(NoActionBean noActionBean, int state, String currentTime) {
        FeatureKey featureKey = null;
        switch (state) {
            case 1:
                featureKey = noActionBean.featureKey1;
                break;
            case 2:
                featureKey = noActionBean.featureKey2;
                break;
            case 3:
                featureKey = noActionBean.featureKey3;
                break;
            case 4:
                featureKey = noActionBean.featureKey4;
                break;
            case 5:
                featureKey = noActionBean.featureKey5;
                break;
            case 6:
                featureKey = noActionBean.featureKey6;
                break;
            case 7:
                featureKey = noActionBean.featureKey7;
                break;
        }
        // Null comes back when state is outside 1..7, since the switch leaves featureKey unset, or
        // when the bean's slot is null; syncFeatureKeys treats null as a request to drop that
        // slot's row.
        if (featureKey != null) {
            ContentValues values = new ContentValues();
            values.put(MagicStickDbHelper.featureKeyUpdateTime, "" + currentTime);
            // The slot number, not the key's own id, goes into featureKeyId; getFeatureKey and the
            // update and delete clauses in syncFeatureKeys all look rows up by this slot string.
            values.put(MagicStickDbHelper.featureKeyId, "" + state);
            values.put(MagicStickDbHelper.featureKeyAppId, featureKey.id);
            values.put(MagicStickDbHelper.featureKeyName, featureKey.name);
            values.put(MagicStickDbHelper.featureKeyNameEn, featureKey.name_en);
            values.put(MagicStickDbHelper.featureKeyIcon, featureKey.icon);
            values.put(MagicStickDbHelper.featureKeyUrl, featureKey.url);
            values.put(MagicStickDbHelper.featureKeyType, featureKey.type);
            values.put(MagicStickDbHelper.featureKeyStatus, featureKey.status);
            values.put(MagicStickDbHelper.featureKeyDateLine, featureKey.dateline);
            values.put(MagicStickDbHelper.featureKeyPkn, featureKey.packname);
            return values;
        } else {
            return null;
        }
    }

    /**
     * Returns the key stored for slot id, rebuilt from the row's columns; the update-time column
     * is not copied back. With several matching rows, each pass overwrites featureKey, so the last
     * row read wins. Null is returned when nothing matches or the query throws.
     */
    public static FeatureKey getFeatureKey(int id) {
        SQLiteDatabase db = MoApplication.getInstance().getDatabase();
        List<String> list = new ArrayList<String>();
        FeatureKey featureKey = null;
        try {
            // id is an int, so the quoted literal comes out as, for example, '3', which matches
            // the text slot numbers buildFeatureValues writes.
            Cursor cursor = db.rawQuery("Select * from " + MagicStickDbHelper.featureKeyConfigTable + " where "
                    + MagicStickDbHelper.featureKeyId + "=" + "'" + id + "'" ,null);
            if (cursor != null) {
                // On an empty cursor moveToFirst leaves it positioned after the last row, so
                // isAfterLast is true at once and the loop body never runs.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    featureKey = new FeatureKey();
                    featureKey.id = cursor.getString(cursor.getColumnIndex(MagicStickDbHelper.featureKeyAppId));
                    featureKey.name = cursor.getString(cursor.getColumnIndex(MagicStickDbHelper.featureKeyName));
                    featureKey.name_en = cursor.getString(cursor.getColumnIndex(MagicStickDbHelper.featureKeyNameEn));
                    featureKey.dateline = cursor.getString(cursor.getColumnIndex(MagicStickDbHelper.featureKeyDateLine));
                    featureKey.icon = cursor.getString(cursor.getColumnIndex(MagicStickDbHelper.featureKeyIcon));
                    featureKey.packname = cursor.getString(cursor.getColumnIndex(MagicStickDbHelper.featureKeyPkn));
                    featureKey.url = cursor.getString(cursor.getColumnIndex(MagicStickDbHelper.featureKeyUrl));
                    featureKey.type = cursor.getString(cursor.getColumnIndex(MagicStickDbHelper.featureKeyType));
                    featureKey.status = cursor.getString(cursor.getColumnIndex(MagicStickDbHelper.featureKeyStatus));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception e) {
        }
        return featureKey;
    }

    /**
     * Inserts an added app only if getAddApp finds no row with the same name; the description
     * column is always stored empty.
     */
    public static void insertAddApp(AddAppBean addAppBean) {
        SQLiteDatabase db = MoApplication.getInstance().getDatabase();
        try {
            // The existence check and the insert run under one monitor, so two callers going
            // through these methods cannot both see no row and insert the same name. Java monitors
            // are reentrant, so getAddApp taking the same lock again does not block.
            synchronized (db) {
                AddAppBean addapp = getAddApp(addAppBean.name);
                if (addapp == null) {
                    ContentValues values = new ContentValues();
                    values.put(MagicStickDbHelper.addAppNameColumn, addAppBean.name);
                    values.put(MagicStickDbHelper.addAppDescColumn, "");
                    values.put(MagicStickDbHelper.addAppIconColumn, addAppBean.icon);
                    values.put(MagicStickDbHelper.addAppUrlColumn, addAppBean.url);
                    db.insert(MagicStickDbHelper.addAppTable, null, values);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * No duplicate check: every call adds a row, and the row's id comes from the database, which
     * getDials later reads back for updateDial and deleteDial.
     */
    public static void insertDial(DialBean dialBean) {
        SQLiteDatabase db = MoApplication.getInstance().getDatabase();
        try {
            synchronized (db) {
                ContentValues values = new ContentValues(6);
                values.put(MagicStickDbHelper.contactNameColumn, dialBean.name);
                values.put(MagicStickDbHelper.contactNumberColumn, dialBean.number);
                db.insert(MagicStickDbHelper.contactsTable, MagicStickDbHelper.idColumn, values);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stores the bean's float list, using floatsSynTime as a version stamp. When the stamp differs
     * from the stored one the table is rebuilt from the list; when it matches, only changed rows
     * are rewritten.
     */
    public static void syncFloats(NoActionBean noActionBean) {
        SQLiteDatabase db = MoApplication.getInstance().getDatabase();
        long currentTime = noActionBean.floatsSynTime;
        try {
            synchronized (db) {
                String beforeUpdateTime = "";
                // Only the first row's update time is read; a rebuild writes the same stamp into
                // every row, so one row stands for the table.
                Cursor cursor = db.rawQuery("Select * from " + MagicStickDbHelper.noActionConfigTable, null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        beforeUpdateTime = cursor.getString(cursor.getColumnIndex(MagicStickDbHelper.noActionUpdateTime));
                    }
                    cursor.close();
                }
                // The test is a suffix match on the stored string: stored "1700" with a current
                // stamp of 1700 takes the update branch. An empty table leaves beforeUpdateTime
                // unread, so the check fails and the rebuild branch runs.
                if (!beforeUpdateTime.endsWith("" + currentTime)) {
                    ArrayList<FloatConfigBean> list = noActionBean.floats;
                    // Everything is deleted before the loop, so after a rebuild the table holds
                    // exactly the bean's list; an empty list leaves it empty.
                    db.delete(MagicStickDbHelper.noActionConfigTable, null, null);
                    for (int i = 0; i < list.size(); i++) {
                        ContentValues values = new ContentValues();
                        values.put(MagicStickDbHelper.noActionUpdateTime, "" + currentTime);
                        values.put(MagicStickDbHelper.noActionAppName, list.get(i).name);
                        values.put(MagicStickDbHelper.noActionAppId, list.get(i).id);
                        values.put(MagicStickDbHelper.noActionAppPackName, list.get(i).packname);
                        values.put(MagicStickDbHelper.noActionImgPath, list.get(i).icon);
                        values.put(MagicStickDbHelper.noActionType, list.get(i).type);
                        values.put(MagicStickDbHelper.noActionDateLine, list.get(i).dateline);
                        values.put(MagicStickDbHelper.noActionUserSetting, list.get(i).usersetting);
                        db.insert(MagicStickDbHelper.noActionConfigTable, null, values);
                    }
                } else {
                    // Update only, never insert: an entry whose id has no stored row stays absent
                    // until a later sync with a new stamp triggers a rebuild.
                    ArrayList<FloatConfigBean> list = noActionBean.floats;
                    for (int i = 0; i < list.size(); i++) {
                        ContentValues values = new ContentValues();
                        values.put(MagicStickDbHelper.noActionUpdateTime, "" + currentTime);
                        values.put(MagicStickDbHelper.noActionAppName, list.get(i).name);
                        values.put(MagicStickDbHelper.noActionAppId, list.get(i).id);
                        values.put(MagicStickDbHelper.noActionAppPackName, list.get(i).packname);
                        values.put(MagicStickDbHelper.noActionImgPath, list.get(i).icon);
                        values.put(MagicStickDbHelper.noActionType, list.get(i).type);
                        values.put(MagicStickDbHelper.noActionDateLine, list.get(i).dateline);
                        values.put(MagicStickDbHelper.noActionUserSetting, list.get(i).usersetting);
                        // A row is rewritten only when its id matches and its dateline differs.
                        // For id "9" with dateline "d2", a stored row with dateline "d1" is
                        // updated and one already holding "d2" is left alone.
                        db.update(MagicStickDbHelper.noActionConfigTable, values, MagicStickDbHelper.noActionAppId + "=?"
                                + " and " + MagicStickDbHelper.noActionDateLine + "!=?", new String[]{list.get(i).id, list.get(i).dateline});
                    }
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Removes every flag row whose date column equals date; a date with no row deletes nothing.
     */
    public static void deleteActionRecord(String date) {
        SQLiteDatabase db = MoApplication.getInstance().getDatabase();
        try {
            synchronized (db) {
                db.delete(MagicStickDbHelper.staticTable, MagicStickDbHelper.dateColumn + "=? ", new String[]{date});
            }
        } catch (Exception e) {
        }
    }

    /**
     * Keeps the flag row for date: if one exists, only the column for flagType is set to 1;
     * otherwise a new row is created with that flag. Repeated calls for the same date therefore
     * accumulate flags.
     */
    public static void saveActionFlag(String date, int flagType) {
        SQLiteDatabase db = MoApplication.getInstance().getDatabase();
        try {
            synchronized (db) {
                Cursor cursor = db.rawQuery("Select * from " + MagicStickDbHelper.staticTable + " where "
                        + MagicStickDbHelper.dateColumn + "=? ", new String[]{date});
                // moveToFirst returns true only when the query produced at least one row, which is
                // what picks update over insert.
                if (cursor != null && cursor.moveToFirst()) {
                    updateActionFlag(date, flagType);
                } else {
                    // Both helpers take the same monitor again; reentrancy lets them run while
                    // this method still holds it.
                    insertActionFlag(date, flagType);
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Appends one statistics row per call, stamped with the current time; no deduplication, so
     * each call counts as a separate action.
     */
    public static void insertAction(String actionType, String actionName) {
        SQLiteDatabase db = MoApplication.getInstance().getDatabase();
        try {
            ContentValues values = buildActionValues(actionType, actionName);
            db.insert(MagicStickDbHelper.newStatisticsTable, null, values);
        } catch (Exception e) {
        }
    }

    /**
     * The action time is the decimal string of System.currentTimeMillis, later parsed back with
     * Long.parseLong in exportActionsJson and compared with the export cutoff.
     */
    public static ContentValues buildActionValues(String actionType, String actionName) {
        ContentValues values = new ContentValues();
        values.put(MagicStickDbHelper.newStatisticsAppName, actionName);
        values.put(MagicStickDbHelper.newStatisticsType, actionType);
        values.put(MagicStickDbHelper.newStatisticsActionTime, "" + System.currentTimeMillis());
        return values;

    }


    /**
     * Builds a comma-separated label list from the flag row whose date column equals the argument;
     * only the first matching row is read. Null comes back when no row matches, no flag is set, or
     * the query throws.
     */
    public static String getActionFlagsText(String actionType) {
        SQLiteDatabase db = MoApplication.getInstance().getDatabase();
        List<String> list = null;
        try {
            synchronized (db) {
                Cursor cursor = db.rawQuery("Select * from " + MagicStickDbHelper.staticTable + " where "
                        + MagicStickDbHelper.dateColumn + "=? ", new String[]{actionType});
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    list = new ArrayList<String>();
                    // A flag counts only when the column reads exactly 1, and labels are added in
                    // this fixed order whatever order the flags were set in.
                    if (cursor.getInt(cursor.getColumnIndex(MagicStickDbHelper.activationColumn)) == 1) {
                        list.add("激活");
                    }
                    if (cursor.getInt(cursor.getColumnIndex(MagicStickDbHelper.appColumn)) == 1) {
                        list.add("APP");
                    }
                    if (cursor.getInt(cursor.getColumnIndex(MagicStickDbHelper.heartbeatColumn)) == 1) {
                        list.add("心跳");
                    }
                    if (cursor.getInt(cursor.getColumnIndex(MagicStickDbHelper.shortcutColumn)) == 1) {
                        list.add("快捷键");
                    }
                    if (cursor.getInt(cursor.getColumnIndex(MagicStickDbHelper.suspendedBallColumn)) == 1) {
                        list.add("悬浮球");
                    }
                    if (cursor.getInt(cursor.getColumnIndex(MagicStickDbHelper.expressCenterColumn)) == 1) {
                        list.add("快捷中心");
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        String showText = null;
        if (list != null && list.size() > 0) {
            // List.toString gives "[a, b]", and dropping the first and last characters leaves "a,
            // b"; with two labels set, the text is those labels joined by ", ".
            String str = list.toString();
            str.substring(1, str.length() - 1);
            showText = str.substring(1, str.length() - 1);
        }
        return showText;
    }

    /**
     * Returns one bean per row of the added-app table, or an empty list when the table is empty or
     * the query throws.
     */
    public static List<AddAppBean> getAddApps() {
        SQLiteDatabase db = MoApplication.getInstance().getDatabase();
        List<AddAppBean> list = new ArrayList<>();
        try {
            synchronized (db) {
                Cursor cursor = db.rawQuery("Select * from " + MagicStickDbHelper.addAppTable, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        AddAppBean addApp = new AddAppBean();
                        addApp.name = cursor.getString(cursor.getColumnIndex(MagicStickDbHelper.addAppNameColumn));
                        addApp.desc = cursor.getString(cursor.getColumnIndex(MagicStickDbHelper.addAppDescColumn));
                        addApp.icon = cursor.getString(cursor.getColumnIndex(MagicStickDbHelper.addAppIconColumn));
                        addApp.url = cursor.getString(cursor.getColumnIndex(MagicStickDbHelper.addAppUrlColumn));
                        addApp.isAdd = cursor.getInt(cursor.getColumnIndex(MagicStickDbHelper.addAppIconColumn)) == 1;
                        list.add(addApp);
                        cursor.moveToNext();
                    }
                }
                cursor.close();
                // The return sits inside the synchronized block, so the monitor is released as the
                // method exits; the catch returns whatever rows were read before a failure.
                return list;
            }
        } catch (Exception e) {
            return list;
        }
    }


    /**
     * Deletes by the numeric id that getDials hands out; an unknown id deletes nothing.
     */
    public static void deleteDial(int id) {
        SQLiteDatabase db = MoApplication.getInstance().getDatabase();
        try {
            synchronized (db) {
                db.delete(MagicStickDbHelper.contactsTable, MagicStickDbHelper.idColumn + "=? ", new String[]{String.valueOf(id)});
            }
        } catch (Exception e) {
        }
    }

    /**
     * Matches on name only, so every row with that name is removed; insertAddApp keeps names
     * unique when rows are added through it.
     */
    public static void deleteAddApp(AddAppBean addAppBean) {
        SQLiteDatabase db = MoApplication.getInstance().getDatabase();
        try {
            synchronized (db) {
                db.delete(MagicStickDbHelper.addAppTable, MagicStickDbHelper.addAppNameColumn + "=? ", new String[]{addAppBean.name});
            }
        } catch (Exception e) {
        }
    }

    /**
     * Rewrites name and number of the row whose id equals dialBean.id; if no such row exists
     * nothing is written and no row is created.
     */
    public static void updateDial(DialBean dialBean) {
        SQLiteDatabase db = MoApplication.getInstance().getDatabase();
        try {
            synchronized (db) {
                ContentValues values = new ContentValues();
                values.put(MagicStickDbHelper.contactNameColumn, dialBean.name);
                values.put(MagicStickDbHelper.contactNumberColumn, dialBean.number);
                db.update(MagicStickDbHelper.contactsTable, values, MagicStickDbHelper.idColumn + "=? ", new String[]{String.valueOf(dialBean.id)});
            }
        } catch (Exception e) {
        }
    }

    /**
     * The same rebuild-or-update scheme as syncFloats, applied to the bean's seven fixed
     * feature-key slots. The stamp compared is again floatsSynTime, read against the feature-key
     * table's own update-time column.
     */
    public static void syncFeatureKeys(NoActionBean noActionBean) {
        SQLiteDatabase db = MoApplication.getInstance().getDatabase();
        long currentTime = noActionBean.floatsSynTime;
        try {
            synchronized (db) {
                String beforeUpdateTime = "";
                Cursor cursor = db.rawQuery("Select * from " + MagicStickDbHelper.featureKeyConfigTable, null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        beforeUpdateTime = cursor.getString(cursor.getColumnIndex(MagicStickDbHelper.featureKeyUpdateTime));
                    }
                    cursor.close();
                }
                if (!beforeUpdateTime.endsWith("" + currentTime)) {
                    // Table cleared first; the seven steps below then insert a row for every slot
                    // whose key is present, so the result holds only the slots the bean carries.
                    db.delete(MagicStickDbHelper.featureKeyConfigTable, null, null);
                    // Slots are handled in order 1 to 7, each through buildFeatureValues, so a
                    // slot's row is keyed by its number.
                    ContentValues values = buildFeatureValues(noActionBean, 1, "" + currentTime);
                    if (null != values) {
                        db.insert(MagicStickDbHelper.featureKeyConfigTable, null, values);
                    } else {
                        db.delete(MagicStickDbHelper.featureKeyConfigTable, MagicStickDbHelper.featureKeyId + "=?",
                                new String[]{"1"});
                    }

                    values = buildFeatureValues(noActionBean, 2, "" + currentTime);
                    if (null != values) {
                        db.insert(MagicStickDbHelper.featureKeyConfigTable, null, values);
                    } else {
                        db.delete(MagicStickDbHelper.featureKeyConfigTable, MagicStickDbHelper.featureKeyId + "=?",
                                new String[]{"2"});
                    }

                    values = buildFeatureValues(noActionBean, 3, "" + currentTime);
                    if (null != values) {
                        db.insert(MagicStickDbHelper.featureKeyConfigTable, null, values);
                    } else {
                        db.delete(MagicStickDbHelper.featureKeyConfigTable, MagicStickDbHelper.featureKeyId + "=?",
                                new String[]{"3"});
                    }

                    values = buildFeatureValues(noActionBean, 4, "" + currentTime);
                    if (null != values) {
                        db.insert(MagicStickDbHelper.featureKeyConfigTable, null, values);
                    } else {
                        db.delete(MagicStickDbHelper.featureKeyConfigTable, MagicStickDbHelper.featureKeyId + "=?",
                                new String[]{"4"});
                    }

                    values = buildFeatureValues(noActionBean, 5, "" + currentTime);
                    if (null != values) {
                        db.insert(MagicStickDbHelper.featureKeyConfigTable, null, values);
                    } else {
                        db.delete(MagicStickDbHelper.featureKeyConfigTable, MagicStickDbHelper.featureKeyId + "=?",
                                new String[]{"5"});
                    }

                    values = buildFeatureValues(noActionBean, 6, "" + currentTime);
                    if (null != values) {
                        db.insert(MagicStickDbHelper.featureKeyConfigTable, null, values);
                    } else {
                        db.delete(MagicStickDbHelper.featureKeyConfigTable, MagicStickDbHelper.featureKeyId + "=?",
                                new String[]{"6"});
                    }

                    values = buildFeatureValues(noActionBean, 7, "" + currentTime);
                    if (null != values) {
                        db.insert(MagicStickDbHelper.featureKeyConfigTable, null, values);
                    } else {
                        db.delete(MagicStickDbHelper.featureKeyConfigTable, MagicStickDbHelper.featureKeyId + "=?",
                                new String[]{"7"});
                    }
                } else {
                    // Update branch: a present slot is rewritten only if its stored dateline
                    // differs from the bean's, and an absent slot has its row deleted. A present
                    // slot with no stored row is not inserted here.
                    ContentValues values = buildFeatureValues(noActionBean, 1, "" + currentTime);
                    if (null != values) {
                        db.update(MagicStickDbHelper.featureKeyConfigTable, values,
                                MagicStickDbHelper.featureKeyId + "=?" + " and "
                                        + MagicStickDbHelper.featureKeyDateLine + "!=?", new String[]{"1",
                                        noActionBean.featureKey1.dateline});
                    } else {
                        db.delete(MagicStickDbHelper.featureKeyConfigTable, MagicStickDbHelper.featureKeyId + "=?",
                                new String[]{"1"});
                    }

                    values = buildFeatureValues(noActionBean, 2, "" + currentTime);
                    if (null != values) {
                        db.update(MagicStickDbHelper.featureKeyConfigTable, values,
                                MagicStickDbHelper.featureKeyId + "=?" + " and "
                                        + MagicStickDbHelper.featureKeyDateLine + "!=?", new String[]{"2",
                                        noActionBean.featureKey2.dateline});
                    } else {
                        db.delete(MagicStickDbHelper.featureKeyConfigTable, MagicStickDbHelper.featureKeyId + "=?",
                                new String[]{"2"});
                    }

                    values = buildFeatureValues(noActionBean, 3, "" + currentTime);
                    if (null != values) {
                        db.update(MagicStickDbHelper.featureKeyConfigTable, values,
                                MagicStickDbHelper.featureKeyId + "=?" + " and "
                                        + MagicStickDbHelper.featureKeyDateLine + "!=?", new String[]{"3",
                                        noActionBean.featureKey3.dateline});
                    } else {
                        db.delete(MagicStickDbHelper.featureKeyConfigTable, MagicStickDbHelper.featureKeyId + "=?",
                                new String[]{"3"});
                    }

                    values = buildFeatureValues(noActionBean, 4, "" + currentTime);
                    if (null != values) {
                        db.update(MagicStickDbHelper.featureKeyConfigTable, values,
                                MagicStickDbHelper.featureKeyId + "=?" + " and "
                                        + MagicStickDbHelper.featureKeyDateLine + "!=?", new String[]{"4",
                                        noActionBean.featureKey4.dateline});
                    } else {
                        db.delete(MagicStickDbHelper.featureKeyConfigTable, MagicStickDbHelper.featureKeyId + "=?",
                                new String[]{"4"});
                    }

                    values = buildFeatureValues(noActionBean, 5, "" + currentTime);
                    if (null != values) {
                        db.update(MagicStickDbHelper.featureKeyConfigTable, values,
                                MagicStickDbHelper.featureKeyId + "=?" + " and "
                                        + MagicStickDbHelper.featureKeyDateLine + "!=?", new String[]{"5",
                                        noActionBean.featureKey5.dateline});
                    } else {
                        db.delete(MagicStickDbHelper.featureKeyConfigTable, MagicStickDbHelper.featureKeyId + "=?",
                                new String[]{"5"});
                    }

                    values = buildFeatureValues(noActionBean, 6, "" + currentTime);
                    if (null != values) {
                        db.update(MagicStickDbHelper.featureKeyConfigTable, values,
                                MagicStickDbHelper.featureKeyId + "=?" + " and "
                                        + MagicStickDbHelper.featureKeyDateLine + "!=?", new String[]{"6",
                                        noActionBean.featureKey6.dateline});
                    } else {
                        db.delete(MagicStickDbHelper.featureKeyConfigTable, MagicStickDbHelper.featureKeyId + "=?",
                                new String[]{"6"});
                    }

                    values = buildFeatureValues(noActionBean, 7, "" + currentTime);
                    if (null != values) {
                        db.update(MagicStickDbHelper.featureKeyConfigTable, values,
                                MagicStickDbHelper.featureKeyId + "=?" + " and "
                                        + MagicStickDbHelper.featureKeyDateLine + "!=?", new String[]{"7",
                                        noActionBean.featureKey7.dateline});
                    } else {
                        db.delete(MagicStickDbHelper.featureKeyConfigTable, MagicStickDbHelper.featureKeyId + "=?",
                                new String[]{"7"});
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 更新动作标识
     */
    private static boolean updateActionFlag(String date, int flagType) {
        //flag 1心跳，2激活，3app，4快捷键，5悬浮球，6快捷中心
        boolean isSuccess = true;
        // Returns false only when an exception was caught; an update that matches no row or a
        // flagType outside 1..6 still returns true.
        SQLiteDatabase db = MoApplication.getInstance().getDatabase();
        try {
            synchronized (db) {
                ContentValues values = new ContentValues();
                // Each case sets just one flag column to 1 and leaves the row's other flags as
                // they were; values outside 1..6 fall through the switch and write nothing.
                switch (flagType) {
                    case 1:
                        values.put(MagicStickDbHelper.heartbeatColumn, 1);
                        db.update(MagicStickDbHelper.staticTable, values, MagicStickDbHelper.dateColumn + "=? ",
                                new String[]{date});
                        break;
                    case 2:
                        values.put(MagicStickDbHelper.activationColumn, 1);
                        db.update(MagicStickDbHelper.staticTable, values, MagicStickDbHelper.dateColumn + "=? ",
                                new String[]{date});
                        break;
                    case 3:
                        values.put(MagicStickDbHelper.appColumn, 1);
                        db.update(MagicStickDbHelper.staticTable, values, MagicStickDbHelper.dateColumn + "=? ",
                                new String[]{date});
                        break;
                    case 4:
                        values.put(MagicStickDbHelper.shortcutColumn, 1);
                        db.update(MagicStickDbHelper.staticTable, values, MagicStickDbHelper.dateColumn + "=? ",
                                new String[]{date});
                        break;
                    case 5:
                        values.put(MagicStickDbHelper.suspendedBallColumn, 1);
                        db.update(MagicStickDbHelper.staticTable, values, MagicStickDbHelper.dateColumn + "=? ",
                                new String[]{date});
                        break;
                    case 6:
                        values.put(MagicStickDbHelper.expressCenterColumn, 1);
                        db.update(MagicStickDbHelper.staticTable, values, MagicStickDbHelper.dateColumn + "=? ",
                                new String[]{date});
                        break;
                }
            }
        } catch (Exception e) {
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * Looks up an added app by exact name; if several rows match, each pass replaces addApp, so
     * the last row read is returned. Null when none matches or the query throws.
     */
    public static AddAppBean getAddApp(String name) {
        SQLiteDatabase db = MoApplication.getInstance().getDatabase();
        AddAppBean addApp = null;
        try {
            synchronized (db) {
                Cursor cursor = db.rawQuery("Select * from " + MagicStickDbHelper.addAppTable + " where " + MagicStickDbHelper.addAppNameColumn
                        + "=? ", new String[]{name});
                if (cursor != null) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        addApp = new AddAppBean();
                        addApp.name = cursor.getString(cursor.getColumnIndex(MagicStickDbHelper.addAppNameColumn));
                        addApp.url = cursor.getString(cursor.getColumnIndex(MagicStickDbHelper.addAppUrlColumn));
                        addApp.icon = cursor.getString(cursor.getColumnIndex(MagicStickDbHelper.addAppIconColumn));
                        addApp.desc = cursor.getString(cursor.getColumnIndex(MagicStickDbHelper.addAppDescColumn));
                        addApp.isAdd = cursor.getInt(cursor.getColumnIndex(MagicStickDbHelper.addAppIconColumn)) == 1;
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return addApp;
    }

    /**
     * 删除过期的数据
     */
    public static void deleteExpiredActions() {
        // Removes every statistics row recorded before the cutoff of the last exportActionsJson, so
        // rows recorded while the upload was under way stay for the next one.
        SQLiteDatabase db = MoApplication.getInstance().getDatabase();
        // Unlike the other database methods there is no try/catch here, so an exception from the
        // delete reaches the caller.
        synchronized (db) {
            // 清除过时的数据
            long currentTime = exportCutoff;
            // exportCutoff starts at 0, so before any export in this process the bound is 0 and no
            // row stamped with System.currentTimeMillis is removed.
            db.delete(MagicStickDbHelper.newStatisticsTable, MagicStickDbHelper.newStatisticsActionTime + "<?",
                    new String[]{currentTime + ""});
        }

    }

    /**
     * 插入动作标识
     */
    private static void insertActionFlag(String date, int flagType) {
        // Creates the date's flag row with one flag column set to 1; a flagType outside 1..6
        // inserts a row carrying only the date.
        SQLiteDatabase db = MoApplication.getInstance().getDatabase();
        try {
            synchronized (db) {
                ContentValues values = new ContentValues();
                values.put(MagicStickDbHelper.dateColumn, date);
                switch (flagType) {
                    case 1:
                        values.put(MagicStickDbHelper.heartbeatColumn, 1);
                        break;
                    case 2:
                        values.put(MagicStickDbHelper.activationColumn, 1);
                        break;
                    case 3:
                        values.put(MagicStickDbHelper.appColumn, 1);
                        break;
                    case 4:
                        values.put(MagicStickDbHelper.shortcutColumn, 1);
                        break;
                    case 5:
                        values.put(MagicStickDbHelper.suspendedBallColumn, 1);
                        break;
                    case 6:
                        values.put(MagicStickDbHelper.expressCenterColumn, 1);
                        break;
                }
                db.insert(MagicStickDbHelper.staticTable, null, values);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 获取动作json
     */
    public static String exportActionsJson() {
        // Device fields are read once, outside the lock, and copied into every exported item, so
        // each row of the batch carries identical device data.
        SQLiteDatabase db = MoApplication.getInstance().getDatabase();
        String manufacturer = MoApplication.getInstance().getDeviceManufacturer();
        String imei = MoApplication.getInstance().getDeviceId2();
        String model = MoApplication.getInstance().getDeviceModel();
        String version = AndroidUtils.getVersionName(MoApplication.getInstance());
        NewActionBean newActionBean = null;
        try {
            synchronized (db) {
                // The cutoff is fixed and published under the monitor before the query, so this
                // export and the later deleteExpiredActions use the same bound; rows stamped at or
                // after it are left for the next round.
                exportCutoff = getCurrentTime();
                Cursor cursor = db.rawQuery("Select * from " + MagicStickDbHelper.newStatisticsTable + " where "
                        + MagicStickDbHelper.newStatisticsActionTime + "<?", new String[]{exportCutoff + ""});
                // No matching rows leaves newActionBean null, which yields a null return rather
                // than JSON with an empty list.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    newActionBean = new NewActionBean();
                    newActionBean.actionlist = new ArrayList<NewActionBean.ActionlistBean>();
                    while (!cursor.isAfterLast()) {
                        NewActionBean.ActionlistBean actionBean = new NewActionBean.ActionlistBean();
                        actionBean.appname = cursor.getString(cursor
                                .getColumnIndex(MagicStickDbHelper.newStatisticsAppName));
                        actionBean.type = cursor.getString(cursor.getColumnIndex(MagicStickDbHelper.newStatisticsType));
                        // The stored millisecond string is parsed and reformatted through
                        // DateUtils; a non-numeric value throws, the catch ends the loop, and the
                        // items already read are still serialized below.
                        actionBean.actionTime = DateUtils.formatDateTime(Long.parseLong(cursor.getString(cursor
                                .getColumnIndex(MagicStickDbHelper.newStatisticsActionTime))));
                        actionBean.imei = imei;
                        actionBean.model = model;
                        actionBean.brand = manufacturer;
                        actionBean.version = version;
                        newActionBean.actionlist.add(actionBean);
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        String strJson = null;
        // A JSON string is produced only when at least one item was collected; otherwise the
        // caller receives null.
        if (newActionBean != null && newActionBean.actionlist != null && newActionBean.actionlist.size() > 0) {
            Gson gson = new Gson();
            strJson = gson.toJson(newActionBean);
        }
        return strJson;

    }

    /**
     * Adds name to the game-list table only if hasName finds it absent; both run under one
     * monitor, so the check and the insert cannot interleave with another caller of these methods.
     */
    public static void addName(String name) {
        SQLiteDatabase db = MoApplication.getInstance().getDatabase();
        try {
            synchronized (db) {
                if (!hasName(name)) {
                    ContentValues values = new ContentValues();
                    values.put(MagicStickDbHelper.gameListPackName, name);
                    db.insert(MagicStickDbHelper.gameListTable, null, values);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns every stored game-list package name, or an empty list when the table is empty or the
     * query throws.
     */
    public static List<String> getNames() {
        SQLiteDatabase db = MoApplication.getInstance().getDatabase();
        List<String> list = new ArrayList<>();
        try {
            synchronized (db) {
                Cursor cursor = db.rawQuery("Select * from " + MagicStickDbHelper.gameListTable, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        String packageName = cursor.getString(cursor
                                .getColumnIndex(MagicStickDbHelper.gameListPackName));
                        list.add(packageName);
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * Deletes every row whose package name equals name; nothing happens when it is absent.
     */
    public static void removeName(String name) {
        SQLiteDatabase db = MoApplication.getInstance().getDatabase();
        try {
            synchronized (db) {
                db.delete(MagicStickDbHelper.gameListTable, MagicStickDbHelper.gameListPackName + "=? ",
                        new String[]{name});
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads the black-list table, not the game list that getNames reads; empty list on failure.
     */
    public static List<String> getPackages() {
        SQLiteDatabase db = MoApplication.getInstance().getDatabase();
        List<String> list = new ArrayList<String>();
        try {
            synchronized (db) {
                Cursor cursor = db.rawQuery("Select * from " + MagicStickDbHelper.gameBlackListTable, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        String name = cursor.getString(cursor
                                .getColumnIndex(MagicStickDbHelper.gameBlackListPackName));
                        list.add(name);
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * True when at least one game-list row has this name; false when none does or the query
     * throws.
     */
    public static boolean hasName(String name) {
        SQLiteDatabase db = MoApplication.getInstance().getDatabase();
        boolean hasRecord = false;
        try {
            synchronized (db) {
                Cursor cursor = db.rawQuery("Select * from " + MagicStickDbHelper.gameListTable + " where " + MagicStickDbHelper.gameListPackName
                        + "=? ", new String[]{name});
                if (cursor != null) {
                    cursor.moveToFirst();
                    if (cursor.getCount() > 0) {
                        hasRecord = true;
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return hasRecord;
    }

    /**
     * Returns every stored dial with its database id, which updateDial and deleteDial take back to
     * find the row.
     */
    public static List<DialBean> getDials() {
        SQLiteDatabase db = MoApplication.getInstance().getDatabase();
        List<DialBean> list = new ArrayList<DialBean>();
        try {
            synchronized (db) {
                Cursor cursor = db.rawQuery("Select * from " + MagicStickDbHelper.contactsTable, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        DialBean dialBean = new DialBean();
                        dialBean.id = cursor.getInt(cursor.getColumnIndex(MagicStickDbHelper.idColumn));
                        dialBean.name = cursor.getString(cursor.getColumnIndex(MagicStickDbHelper.contactNameColumn));
                        dialBean.number = cursor.getString(cursor.getColumnIndex(MagicStickDbHelper.contactNumberColumn));
                        list.add(dialBean);
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * Same existence test as hasName, run against the black-list table.
     */
    public static boolean hasPackage(String packageName) {
        SQLiteDatabase db = MoApplication.getInstance().getDatabase();
        boolean hasRecord = false;
        try {
            synchronized (db) {
                Cursor cursor = db.rawQuery("Select * from " + MagicStickDbHelper.gameBlackListTable + " where " +
                        MagicStickDbHelper.gameBlackListPackName + "=? ", new String[]{packageName});
                if (cursor != null) {
                    cursor.moveToFirst();
                    if (cursor.getCount() > 0) {
                        hasRecord = true;
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return hasRecord;
    }

    /**
     * Reads the recent-app table, the same table addKeyword writes to.
     */
    public static List<String> getKeywords() {
        SQLiteDatabase db = MoApplication.getInstance().getDatabase();
        List<String> list = new ArrayList<String>();
        try {
            synchronized (db) {
                Cursor cursor = db.rawQuery("Select * from " + MagicStickDbHelper.recentAppTable, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        String keyword = cursor.getString(cursor
                                .getColumnIndex(MagicStickDbHelper.recentAppPackName));
                        list.add(keyword);
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * Check-then-insert under one monitor keeps each package at most once in the black list when
     * added through here.
     */
    public static void addPackage(String packageName) {
        SQLiteDatabase db = MoApplication.getInstance().getDatabase();
        try {
            synchronized (db) {
                if (!hasPackage(packageName)) {
                    ContentValues values = new ContentValues();
                    values.put(MagicStickDbHelper.gameBlackListPackName, packageName);
                    db.insert(MagicStickDbHelper.gameBlackListTable, null, values);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads the search-history table, the table that addItem appends to and clearItems empties.
     */
    public static List<String> getItems() {
        SQLiteDatabase db = MoApplication.getInstance().getDatabase();
        List<String> list = new ArrayList<String>();
        try {
            synchronized (db) {
                Cursor cursor = db.rawQuery("Select * from " + MagicStickDbHelper.searchHistoryTable, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        String keyword = cursor.getString(cursor
                                .getColumnIndex(MagicStickDbHelper.searchHistoryName));
                        list.add(keyword);
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * No duplicate check, so the same item can be stored many times. The nullColumnHack argument
     * only matters for empty ContentValues, and here one key is always present.
     */
    public static void addKeyword(String item) {
        SQLiteDatabase db = MoApplication.getInstance().getDatabase();
        try {
            synchronized (db) {
                ContentValues values = new ContentValues();
                values.put(MagicStickDbHelper.recentAppPackName, item);
                db.insert(MagicStickDbHelper.recentAppTable, MagicStickDbHelper.recentAppIdColumn, values);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Empties the search-history table in one statement; a null where clause means every row.
     */
    public static void clearItems() {
        SQLiteDatabase db = MoApplication.getInstance().getDatabase();
        try {
            synchronized (db) {
                db.delete(MagicStickDbHelper.searchHistoryTable, null, null);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Appends one search-history row per call; duplicates are kept.
     */
    public static void addItem(String item) {
        SQLiteDatabase db = MoApplication.getInstance().getDatabase();
        try {
            synchronized (db) {
                ContentValues values = new ContentValues();
                values.put(MagicStickDbHelper.searchHistoryName, item);
                db.insert(MagicStickDbHelper.searchHistoryTable, MagicStickDbHelper.searchHistoryIdColumn, values);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same check-then-insert rule as addName, for the shortcuts added on AddAllShorcutActivity
     * (tool keys and package names).
     */
    public static void addShortcut(String packageName) {
        SQLiteDatabase db = MoApplication.getInstance().getDatabase();
        try {
            synchronized (db) {
                // hasShortcut takes the same monitor again; the reentrant lock lets it run inside
                // this block.
                if (!hasShortcut(packageName)) {
                    ContentValues values = new ContentValues();
                    values.put(MagicStickDbHelper.allShortcutPackName, packageName);
                    db.insert(MagicStickDbHelper.allShortcutTable, MagicStickDbHelper.allShortcutIdColumn, values);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * getCount alone decides the answer, so the cursor never needs moving; false when no row
     * matches or the query throws.
     */
    public static boolean hasShortcut(String packageName) {
        SQLiteDatabase db = MoApplication.getInstance().getDatabase();
        boolean hasRecord = false;
        try {
            synchronized (db) {
                Cursor cursor = db.rawQuery("Select * from " + MagicStickDbHelper.allShortcutTable + " where " +
                        MagicStickDbHelper.allShortcutPackName + "=? ", new String[]{packageName});
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        hasRecord = true;
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return hasRecord;
    }

    /**
     * The stored shortcuts in the order they were added.
     */
    public static List<String> getShortcuts() {
        // Delegates to getColumn, so it shares that method's empty-list result on an empty table
        // or a failure.
        return getColumn(MagicStickDbHelper.allShortcutTable, MagicStickDbHelper.allShortcutPackName);
    }

    /**
     * No duplicate check; the caller checks its own list first.
     */
    public static void addVideoPath(String path) {
        // Every call inserts a row, so repeating a path stores it again.
        SQLiteDatabase db = MoApplication.getInstance().getDatabase();
        try {
            synchronized (db) {
                ContentValues values = new ContentValues();
                values.put(MagicStickDbHelper.videoWallpaperPath, path);
                db.insert(MagicStickDbHelper.videoWallpaperTable, MagicStickDbHelper.videoWallpaperIdColumn, values);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Deletes every row holding this exact path; an absent path deletes nothing.
     */
    public static void removeVideoPath(String path) {
        SQLiteDatabase db = MoApplication.getInstance().getDatabase();
        try {
            synchronized (db) {
                db.delete(MagicStickDbHelper.videoWallpaperTable, MagicStickDbHelper.videoWallpaperPath + "=? ",
                        new String[]{path});
            }
        } catch (Exception e) {
        }
    }

    /**
     * The stored video wallpaper paths in the order they were added.
     */
    public static List<String> getVideoPaths() {
        return getColumn(MagicStickDbHelper.videoWallpaperTable, MagicStickDbHelper.videoWallpaperPath);
    }

    /**
     * Returns one column of every row of table as strings, or an empty list when the table is
     * empty or the query throws. The names are concatenated into the SQL, so callers pass table
     * and column constants, not user text.
     */
    private static List<String> getColumn(String table, String column) {
        SQLiteDatabase db = MoApplication.getInstance().getDatabase();
        List<String> list = new ArrayList<String>();
        try {
            synchronized (db) {
                Cursor cursor = db.rawQuery("Select " + column + " from " + table, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        // Only column is selected, so index 0 is that column and no getColumnIndex
                        // lookup is needed.
                        list.add(cursor.getString(0));
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return list;
    }

}
