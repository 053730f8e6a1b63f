package com.zalvadex.magicstick.activity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.TestSupport;
import com.zalvadex.magicstick.dto.bean.CleanRubishBean;
import com.zalvadex.magicstick.utils.ThreadPools;
import com.zalvadex.magicstick.view.PermissionDialog2;
import com.zalvadex.magicstick.view.recycler.MultiItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.zalvadex.magicstick.activity.DeleteCacheActivityTest.file;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * CleanRubishActivity (the other version's junk cleaner, started directly): the scan lists a stale
 * .tmp file under SD card junk and a .log file under system junk and logs, and 一键清理 deletes them.
 */
@RunWith(RobolectricTestRunner.class)
public class CleanRubishActivityTest {

    /** The system's media store, which the APK scan queries; it holds no APKs here. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return new MatrixCursor(projection);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A media store with one file row whose path is missing. */
    public static class NullPathProvider extends MediaStoreProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{1, null, 0});
            return cursor;
        }
    }

    static CountDownLatch apkQueryHeld = new CountDownLatch(0);

    /** The media store whose answer waits until the test lets apkQueryHeld go. */
    public static class HeldMediaStoreProvider extends MediaStoreProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            await(apkQueryHeld);
            return super.query(uri, projection, selection, args, sort);
        }
    }

    private static void await(CountDownLatch latch) {
        try {
            latch.await(20, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Opens the screen with the APK scan held in its query and returns once the WeChat, QQ, SD card
     * and system log scans have finished, their results still waiting on the main looper.
     */
    private static CleanRubishActivity openWithApkScanHeld() throws Exception {
        apkQueryHeld = new CountDownLatch(1);
        Robolectric.setupContentProvider(HeldMediaStoreProvider.class, MediaStore.AUTHORITY);
        // The four pool threads are busy while the screen starts, so its five scans queue behind.
        final CountDownLatch start = new CountDownLatch(1);
        for (int i = 0; i < 4; i++) {
            ThreadPools.getShortPool().execute(() -> await(start));
        }
        CleanRubishActivity screen = Robolectric.buildActivity(CleanRubishActivity.class).setup().get();
        // Three tasks queued after the scans run together only once the three threads not held by
        // the APK query are past all four other scans.
        final CountDownLatch after = new CountDownLatch(3);
        for (int i = 0; i < 3; i++) {
            ThreadPools.getShortPool().execute(() -> {
                after.countDown();
                await(after);
            });
        }
        start.countDown();
        assertTrue(after.await(20, TimeUnit.SECONDS));
        return screen;
    }

    /** Taps the clean button while scanning and confirms 停止扫描; returns the header size. */
    private static String stopScan(CleanRubishActivity screen) {
        screen.findViewById(R.id.btn_clean_rubbish).performClick();
        ((PermissionDialog2) ShadowDialog.getLatestDialog()).btnOk.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return size(screen);
    }

    private static String size(CleanRubishActivity screen) {
        return ((TextView) screen.findViewById(R.id.tv_heard_clean_rubbish_length)).getText().toString()
                + ((TextView) screen.findViewById(R.id.tv_heard_clean_rubbish_unit)).getText().toString();
    }

    /** Taps the view ID inside the group header titled TITLE. */
    private static void tapInHeader(RecyclerView list, String title, int id) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View header = list.getChildAt(i).findViewById(R.id.rl_clean_rubish_header_2);
            if (header != null && title.equals(((TextView) header.findViewById(R.id.tv_clean_rubish_title)).getText().toString())) {
                list.getChildAt(i).findViewById(id).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The titles of the rows under the open groups, in list order, with their paths. */
    @SuppressWarnings("unchecked")
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (MultiItem<CleanRubishBean> item : ((BaseQuickAdapter<MultiItem<CleanRubishBean>, ?>) list.getAdapter()).getData()) {
            if (item.getItemType() == 2) {
                rows.add(item.getData().appName);
            }
        }
        return rows;
    }

    /** Taps the group header titled TITLE and returns the titles of the rows it opens. */
    private static List<String> expand(RecyclerView list, String title) throws Exception {
        for (int i = 0; i < list.getChildCount(); i++) {
            View header = list.getChildAt(i).findViewById(R.id.rl_clean_rubish_header_2);
            if (header != null && title.equals(((TextView) header.findViewById(R.id.tv_clean_rubish_title)).getText().toString())) {
                header.performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.rl_clean_rubish_header_2) == null && row.findViewById(R.id.tv_clean_rubish_title) != null) {
                rows.add(((TextView) row.findViewById(R.id.tv_clean_rubish_title)).getText().toString());
            }
        }
        return rows;
    }

    @Test
    public void staleTmpAndLogFilesAreListedAndCleaned() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        File tmp = file("Download/old/stale.tmp", 3000);
        File log = file("stale.log", 2000);
        File photo = file("DCIM/photo.jpg", 2000);
        final CleanRubishActivity screen = Robolectric.buildActivity(CleanRubishActivity.class).setup().get();
        final TextView button = screen.findViewById(R.id.tv_clean_rubbish);
        TestSupport.waitFor("all five scans", () -> "一键清理".equals(button.getText().toString()));
        RecyclerView list = screen.findViewById(R.id.rcl_clean_rubish);
        assertEquals(6, list.getAdapter().getItemCount());   // the size header and five groups

        assertEquals(java.util.Collections.singletonList("stale.tmp"), expand(list, "SD卡垃圾"));
        expand(list, "SD卡垃圾");   // closes it again
        assertEquals(java.util.Collections.singletonList("stale.log"), expand(list, "系统垃圾和日志"));

        screen.findViewById(R.id.btn_clean_rubbish).performClick();
        TestSupport.waitFor("the junk to be deleted", () -> !tmp.exists() && !log.exists());
        TestSupport.waitFor("the clean to finish", () -> "清理完成".equals(button.getText().toString()));
        assertTrue(photo.exists());
        assertEquals(1, list.getAdapter().getItemCount());   // every group cleaned
    }

    @Test
    public void aGroupOpensUnderItsOwnHeaderAfterOtherGroupsWereCleaned() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        File tmp = file("Download/old/stale.tmp", 3000);
        File log = file("stale.log", 2000);
        final CleanRubishActivity screen = Robolectric.buildActivity(CleanRubishActivity.class).setup().get();
        final TextView button = screen.findViewById(R.id.tv_clean_rubbish);
        TestSupport.waitFor("all five scans", () -> "一键清理".equals(button.getText().toString()));
        RecyclerView list = screen.findViewById(R.id.rcl_clean_rubish);
        tapInHeader(list, "SD卡垃圾", R.id.ll_clean_rubish_check);   // the user keeps these two groups
        tapInHeader(list, "系统垃圾和日志", R.id.ll_clean_rubish_check);
        screen.findViewById(R.id.btn_clean_rubbish).performClick();
        TestSupport.waitFor("the other groups to go", () -> list.getAdapter().getItemCount() == 3);

        assertEquals(Arrays.asList("stale.log"), expand(list, "系统垃圾和日志"));
        assertEquals(Arrays.asList("stale.tmp", "stale.log"), expand(list, "SD卡垃圾"));
        assertTrue(tmp.exists() && log.exists());
    }

    @Test
    public void aMediaRowWithoutAPathStillEndsTheApkScan() throws Exception {
        Robolectric.setupContentProvider(NullPathProvider.class, MediaStore.AUTHORITY);
        final CleanRubishActivity screen = Robolectric.buildActivity(CleanRubishActivity.class).setup().get();
        final TextView button = screen.findViewById(R.id.tv_clean_rubbish);
        TestSupport.waitFor("all five scans", () -> "一键清理".equals(button.getText().toString()));
    }

    @Test
    public void wechatFoldersAreListedOnceAndItsCleanKeepsTheChats() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        File update = file("Tencent/MicroMsg/CheckResUpdate/u.dat", 100 * 1024);
        File ad = file("Tencent/MicroMsg/sns_ad_landingpages/a.dat", 100 * 1024);
        File apk = file("Tencent/MicroMsg/weixin_update_700.apk", 100 * 1024);
        File web = file("Tencent/MicroMsg/WebviewCache/w.dat", 100 * 1024);   // WeChat's, not also QQ's
        File chat = file("Tencent/MicroMsg/acc1/image2/ab/one.jpg", 4000);
        File qqApk = file("Tencent/.qqdownload/newApkDir/qq_update_8_0_0.apk", 100 * 1024);
        File qqOther = file("Tencent/.qqdownload/newApkDir/other.apk", 1000);
        final CleanRubishActivity screen = Robolectric.buildActivity(CleanRubishActivity.class).setup().get();
        final TextView button = screen.findViewById(R.id.tv_clean_rubbish);
        TestSupport.waitFor("all five scans", () -> "一键清理".equals(button.getText().toString()));
        assertEquals("0.5MB", size(screen));
        RecyclerView list = screen.findViewById(R.id.rcl_clean_rubish);
        expand(list, "微信缓存垃圾");
        assertEquals(Arrays.asList("检查更新缓存", "图片缓存", "网页缓存", "微信更新apk包"), rows(list));
        expand(list, "微信缓存垃圾");   // closes it again

        screen.findViewById(R.id.btn_clean_rubbish).performClick();
        TestSupport.waitFor("the clean to finish", () -> "清理完成".equals(button.getText().toString()));
        TestSupport.waitFor("the junk to be deleted", () -> !update.exists() && !ad.exists() && !apk.exists() && !web.exists() && !qqApk.exists());
        assertTrue(chat.exists());
        assertTrue(qqOther.exists());
    }

    @Test
    public void stoppingTheScanKeepsTheGroupsAlreadyFinished() throws Exception {
        file("Tencent/MicroMsg/diskcache/a.dat", 300 * 1024);
        file("Download/old/stale.tmp", 200 * 1024);
        try {
            CleanRubishActivity screen = openWithApkScanHeld();
            shadowOf(Looper.getMainLooper()).idle();   // all but the APK scan report
            assertEquals("0.5MB", size(screen));
            assertEquals("0.5MB", stopScan(screen));
        } finally {
            apkQueryHeld.countDown();
        }
    }

    @Test
    public void resultsArrivingAfterTheStopAreNotCountedAgain() throws Exception {
        file("Tencent/MicroMsg/diskcache/a.dat", 300 * 1024);
        file("Download/old/stale.tmp", 200 * 1024);
        try {
            CleanRubishActivity screen = openWithApkScanHeld();
            // The four scans' results are still queued when the user stops.
            assertEquals("0.5MB", stopScan(screen));
            apkQueryHeld.countDown();
            TestSupport.waitFor("the APK scan to end", () -> true);
            assertEquals("0.5MB", size(screen));
            expand(screen.findViewById(R.id.rcl_clean_rubish), "微信缓存垃圾");
            assertEquals(Arrays.asList("微信临时缓存文件"), rows(screen.findViewById(R.id.rcl_clean_rubish)));
        } finally {
            apkQueryHeld.countDown();
        }
    }
}
