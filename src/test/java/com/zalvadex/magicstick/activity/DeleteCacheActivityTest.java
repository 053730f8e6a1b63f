package com.zalvadex.magicstick.activity;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.TestSupport;
import com.zalvadex.magicstick.utils.ThreadPools;
import com.zalvadex.magicstick.fragment.WechatManagerFileFragment;
import com.zalvadex.magicstick.view.PermissionDialog2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * WeChat cache cleaning, from the 微信清理 tile of the tools tab: the scan lists each non-empty
 * WeChat cache folder (and the update APKs) with its size, cleaning deletes the rows the user left selected, and the
 * big-file row opens WechatManagerActivity whose picture tab deletes a chosen picture.
 */
@RunWith(RobolectricTestRunner.class)
public class DeleteCacheActivityTest {

    /** Writes SIZE bytes, starting with a JPEG signature, to PATH under external storage. */
    static File file(String path, int size) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        byte[] data = new byte[size];
        data[0] = data[2] = (byte) 0xFF;
        data[1] = (byte) 0xD8;
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }
    /** Makes a sparse file of SIZE bytes at PATH under external storage (no disk space used). */
    static File bigFile(String path, long size) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
        return file;
    }

    /** Opens the home screen on its tools tab, taps the tile and returns the screen it starts. */
    static Intent tapToolTile(int tileId) throws Exception {
        TestSupport.useStubServer();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((RadioGroup) home.findViewById(R.id.rg_base)).check(R.id.rb_tool);
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(tileId).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    private static DeleteCacheActivity openCleaner() throws Exception {
        Intent intent = tapToolTile(R.id.ll_wechat_cache_clear);
        assertEquals(DeleteCacheActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DeleteCacheActivity.class, intent).setup().get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void scanListsCacheRowsAndCleanDeletesAllButTheExcludedRow() throws Exception {
        File disk = file("Tencent/MicroMsg/diskcache/a.dat", 300 * 1024);
        File apk1 = file("Tencent/MicroMsg/weixin_update_700.apk", 100 * 1024);
        File apk2 = file("Tencent/MicroMsg/weixin_update_701.apk", 100 * 1024);
        File rubbish = file("Tencent/tassistant/apk/r.tmp", 100 * 1024);
        File system = file("Android/data/com.tencent.mm/s.dat", 200 * 1024);
        DeleteCacheActivity screen = openCleaner();
        ListView list = screen.findViewById(R.id.lv_delete_cache);
        TestSupport.waitFor("the cache rows", () -> list.getAdapter() != null && list.getChildCount() == 4);
        assertEquals("微信临时缓存文件 0.3MB", text(list.getChildAt(0), R.id.tv_title) + " " + text(list.getChildAt(0), R.id.tv_length));
        assertEquals("微信更新apk包 0.2MB", text(list.getChildAt(1), R.id.tv_title) + " " + text(list.getChildAt(1), R.id.tv_length));

        shadowOf(list).performItemClick(3);   // the user leaves WeChat's own folder out
        assertEquals("已选0.6MB", text(screen.getWindow().getDecorView(), R.id.tv_expand_group_clear_check));
        screen.findViewById(R.id.btn_clean).performClick();
        TestSupport.waitFor("the selected rows to be deleted", () -> !disk.exists() && !apk1.exists() && !apk2.exists() && !rubbish.exists());
        TestSupport.waitFor("the cleaned rows to go", () -> list.getAdapter().getCount() == 1);
        assertTrue(system.exists());

        shadowOf(list).performItemClick(0);   // a second clean takes the row that is left
        screen.findViewById(R.id.btn_clean).performClick();
        TestSupport.waitFor("the last row to be deleted", () -> !system.exists());
    }

    @Test
    public void bigFileEntryOpensTheManagerWhosePictureTabDeletesASelectedPicture() throws Exception {
        File one = file("Tencent/MicroMsg/acc1/image2/ab/cd/one.jpg", 4000);
        File two = file("Tencent/MicroMsg/acc1/image2/ab/ef/two.jpg", 3000);
        DeleteCacheActivity screen = openCleaner();
        Intent[] started = new Intent[1];
        TestSupport.waitFor("the scans to let the big-file row open", () -> {
            screen.findViewById(R.id.rl_expand_wechat_manager).performClick();
            return (started[0] = shadowOf(screen).getNextStartedActivity()) != null;
        });
        assertEquals(WechatManagerActivity.class.getName(), started[0].getComponent().getClassName());

        WechatManagerActivity manager = Robolectric.buildActivity(WechatManagerActivity.class, started[0]).setup().get();
        RecyclerView grid = manager.findViewById(R.id.rlv_manager_pic);
        TestSupport.waitFor("the picture groups", () -> grid.getChildCount() >= 2);
        assertEquals("图片总共6.8KB", text(grid.getChildAt(0), R.id.tv_wechat_manager_all_size));
        assertEquals("一周内", text(grid.getChildAt(1), R.id.manager_pic_content));
        grid.getChildAt(1).findViewById(R.id.rl_manager_pic_header).performClick();   // open the group
        TestSupport.waitFor("the group's pictures", () -> grid.getAdapter().getItemCount() == 6);
        grid.getChildAt(2).findViewById(R.id.iv_wechat_manager_pic_check).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        manager.findViewById(R.id.btn_wechat_manager_pic_clean).performClick();
        TestSupport.waitFor("one picture to be deleted", () -> !one.exists() || !two.exists());
        TestSupport.waitFor("its cell to go", () -> grid.getAdapter().getItemCount() == 5);
        assertTrue(one.exists() || two.exists());
    }

    @Test
    public void sizesOverTwoGigabytesAreShownWhole() throws Exception {
        bigFile("Tencent/MicroMsg/diskcache/a.dat", 3L << 30);
        bigFile("Tencent/MicroMsg/acc1/image2/ab/big.jpg", 3L << 30);
        DeleteCacheActivity screen = openCleaner();
        ListView list = screen.findViewById(R.id.lv_delete_cache);
        TestSupport.waitFor("the scans", () -> list.getAdapter() != null
                && screen.findViewById(R.id.ll_expand_group_clear_check_3).getVisibility() == View.VISIBLE);
        assertEquals("清理6.0GB", ((TextView) screen.findViewById(R.id.btn_clean)).getText().toString());
        assertEquals("6.0GB", text(screen.getWindow().getDecorView(), R.id.tv_length) + text(screen.getWindow().getDecorView(), R.id.tv_unit));
        shadowOf(list).performItemClick(0);   // left out, then taken back
        shadowOf(list).performItemClick(0);
        assertEquals("已选3.0GB", text(screen.getWindow().getDecorView(), R.id.tv_expand_group_clear_check));
    }

    @Test
    public void theAdAndUpdateCheckFoldersAreListedOnce() throws Exception {
        file("Tencent/MicroMsg/sns_ad_landingpages/a.dat", 300 * 1024);
        file("Tencent/MicroMsg/CheckResUpdate/u.dat", 100 * 1024);
        DeleteCacheActivity screen = openCleaner();
        ListView list = screen.findViewById(R.id.lv_delete_cache);
        TestSupport.waitFor("the cache rows", () -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("已选0.4MB", text(screen.getWindow().getDecorView(), R.id.tv_expand_group_clear_check));
    }

    @Test
    public void cleaningOnlyVideosAndPicturesEndsDone() throws Exception {
        File video = file("Tencent/MicroMsg/acc1/video/v.mp4", 100 * 1024);
        File picture = file("Tencent/MicroMsg/acc1/image2/ab/p.jpg", 100 * 1024);
        DeleteCacheActivity screen = openCleaner();
        TestSupport.waitFor("the scans", () -> ((ListView) screen.findViewById(R.id.lv_delete_cache)).getAdapter() != null
                && screen.findViewById(R.id.ll_expand_group_clear_check_3).getVisibility() == View.VISIBLE);
        Button button = screen.findViewById(R.id.btn_clean);
        button.performClick();
        assertEquals("清理完毕", button.getText().toString());
        TestSupport.waitFor("the videos and pictures to be deleted", () -> !video.exists() && !picture.exists());
    }

    @Test
    public void aCleanBeforeThePictureScanLeavesThePicturesToTheNextClean() throws Exception {
        File picture = file("Tencent/MicroMsg/acc1/image2/ab/p.jpg", 100 * 1024);
        final CountDownLatch start = new CountDownLatch(1);
        for (int i = 0; i < 4; i++) {   // the pool is busy, so the scans have not run yet
            ThreadPools.getShortPool().execute(() -> {
                try {
                    start.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            });
        }
        DeleteCacheActivity screen = openCleaner();
        screen.findViewById(R.id.btn_clean).performClick();
        start.countDown();
        ListView list = screen.findViewById(R.id.lv_delete_cache);
        TestSupport.waitFor("the scans", () -> list.getAdapter() != null
                && screen.findViewById(R.id.ll_expand_group_clear_check_3).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.btn_clean).performClick();
        TestSupport.waitFor("the picture to be deleted", () -> !picture.exists());
    }

    @Test
    public void anUnlistableWechatFolderStillEndsTheCacheScan() throws Exception {
        file("Tencent/MicroMsg", 1000);   // not a folder
        file("Tencent/tassistant/apk/r.tmp", 100 * 1024);
        DeleteCacheActivity screen = openCleaner();
        ListView list = screen.findViewById(R.id.lv_delete_cache);
        TestSupport.waitFor("the cache rows", () -> list.getAdapter() != null && list.getChildCount() == 1);
        assertEquals("缓存垃圾", text(list.getChildAt(0), R.id.tv_title));
    }

    /** Opens the manager screen from the cleaner's big-file row, on a fresh event bus and shared lists. */
    private static WechatManagerActivity openManager() throws Exception {
        TestSupport.freshEventBus();
        DeleteCacheActivity.sharedLargeFiles = null;
        DeleteCacheActivity.sharedAllFiles = null;
        DeleteCacheActivity screen = openCleaner();
        Intent[] started = new Intent[1];
        TestSupport.waitFor("the scans to let the big-file row open", () -> {
            screen.findViewById(R.id.rl_expand_wechat_manager).performClick();
            return (started[0] = shadowOf(screen).getNextStartedActivity()) != null;
        });
        return Robolectric.buildActivity(WechatManagerActivity.class, started[0]).setup().get();
    }

    /** Opens the viewer on the picture CELL, deletes it there and leaves the viewer. */
    private static void deleteInViewer(WechatManagerActivity manager, View cell) {
        cell.findViewById(R.id.rl_wechat_manager).performClick();
        ActivityController<ImagePagerActivity> viewer = Robolectric.buildActivity(ImagePagerActivity.class, shadowOf(manager).getNextStartedActivity()).setup();
        viewer.get().findViewById(R.id.tv_delete).performClick();
        ((PermissionDialog2) ShadowDialog.getLatestDialog()).btnOk.performClick();
        viewer.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPictureGroupKeepsItsHeaderUntilTheViewerDeletesItsLastPicture() throws Exception {
        file("Tencent/MicroMsg/acc1/image2/ab/cd/one.jpg", 4000);
        file("Tencent/MicroMsg/acc1/image2/ab/ef/two.jpg", 3000);
        WechatManagerActivity manager = openManager();
        RecyclerView grid = manager.findViewById(R.id.rlv_manager_pic);
        TestSupport.waitFor("the picture groups", () -> grid.getChildCount() >= 2);
        grid.getChildAt(1).findViewById(R.id.rl_manager_pic_header).performClick();   // open the group
        TestSupport.waitFor("the group's pictures", () -> grid.getAdapter().getItemCount() == 6);

        deleteInViewer(manager, grid.getChildAt(2));
        assertEquals(5, grid.getAdapter().getItemCount());
        assertEquals("一周内", text(grid.getChildAt(1), R.id.manager_pic_content));
        deleteInViewer(manager, grid.getChildAt(2));
        assertEquals(3, grid.getAdapter().getItemCount());   // top bar, the group's blank row, footer
    }

    @Test
    public void cleaningOneOfTwoSameNamedFilesDeletesOnlyThatFile() throws Exception {
        File a = file("Tencent/MicroMsg/Download/a/same.txt", 1000);
        File b = file("Tencent/MicroMsg/Download/b/same.txt", 3000);
        WechatManagerActivity manager = openManager();
        manager.findViewById(R.id.tv_wechat_manager_file).performClick();
        View[] page = new View[1];
        TestSupport.waitFor("the file tab's section", () -> {
            for (android.support.v4.app.Fragment f : manager.getSupportFragmentManager().getFragments()) {
                RecyclerView list = f.getView() == null ? null : f.getView().findViewById(R.id.rlv_manager_pic);
                if (f instanceof WechatManagerFileFragment && list.getAdapter() != null && list.getAdapter().getItemCount() == 4) {
                    page[0] = f.getView();
                }
            }
            return page[0] != null;
        });
        RecyclerView list = page[0].findViewById(R.id.rlv_manager_pic);
        list.getChildAt(1).findViewById(R.id.rl_manager_pic_header).performClick();   // open the section
        TestSupport.waitFor("the section's files", () -> list.getChildCount() == 6);
        String size = text(list.getChildAt(2), R.id.tv_file_size);
        File picked = size.equals(com.zalvadex.magicstick.utils.AndroidUtils.formatSizeDecimal(a.length())) ? a : b;
        list.getChildAt(2).findViewById(R.id.iv_wechat_manager_pic_check).performClick();
        page[0].findViewById(R.id.btn_wechat_manager_pic_clean).performClick();
        TestSupport.waitFor("the picked file to be deleted", () -> !picked.exists());
        assertTrue((picked == a ? b : a).exists());
        assertEquals(5, list.getAdapter().getItemCount());
    }
}
