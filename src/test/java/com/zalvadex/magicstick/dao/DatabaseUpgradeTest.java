package com.zalvadex.magicstick.dao;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.zalvadex.magicstick.base.MoApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The database upgrades the rebuild added: MagicStick.db 2 -> 3 keeps the old tables and their
 * rows and adds all_shortcut and video_wallpaper; mo.db 6 -> 7 keeps its rows and adds
 * keepaliveinfo. An old file is the current schema without the new tables, at the old version.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest {

    private final MoApplication app = MoApplication.getInstance();

    @Test
    public void magicStickDbVersion2KeepsItsRowsAndGainsTheNewTables() {
        app.getDatabase().close();
        app.deleteDatabase("MagicStick.db");
        SQLiteDatabase old = new MagicStickDbHelper(app).getWritableDatabase();
        old.execSQL("DROP TABLE all_shortcut");
        old.execSQL("DROP TABLE video_wallpaper");
        old.execSQL("INSERT INTO search_history(name) VALUES ('天气')");
        old.execSQL("INSERT INTO contacts(name, number) VALUES ('王总', '13800138000')");
        old.setVersion(2);
        old.close();

        assertEquals(Collections.singletonList("天气"), ActionDao.getItems());
        SQLiteDatabase db = app.getDatabase();
        assertEquals(3, db.getVersion());
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "contacts"));
        ActionDao.addShortcut("com.example.app");
        assertTrue(ActionDao.hasShortcut("com.example.app"));
        ActionDao.addVideoPath("/sdcard/Movies/sea.mp4");
        assertEquals(Collections.singletonList("/sdcard/Movies/sea.mp4"), ActionDao.getVideoPaths());
    }

    @Test
    public void moDbVersion6KeepsItsRowsAndGainsKeepAliveInfo() {
        SQLiteDatabase old = new MoDatabaseHelper(app).getWritableDatabase();
        old.execSQL("DROP TABLE keepaliveinfo");
        old.execSQL("INSERT INTO recentblack(packageName) VALUES ('com.example.game')");
        long shortcuts = DatabaseUtils.queryNumEntries(old, "ShortPackageInfo");
        old.setVersion(6);
        old.close();

        MagicStickDao dao = new MagicStickDao(app);
        dao.addKeepAliveInfo("服务启动");
        assertEquals("服务启动", dao.getKeepAliveInfos().get(0).type);
        SQLiteDatabase db = new MoDatabaseHelper(app).getReadableDatabase();
        assertEquals(7, db.getVersion());
        assertEquals(shortcuts, DatabaseUtils.queryNumEntries(db, "ShortPackageInfo"));
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "recentblack", "packageName=?", new String[]{"com.example.game"}));
        db.close();
    }
}
