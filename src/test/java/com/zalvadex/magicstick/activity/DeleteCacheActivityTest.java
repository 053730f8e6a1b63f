package com.zalvadex.magicstick.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.TestSupport;
import com.zalvadex.magicstick.base.MoApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J28 WeChat cache cleaning, from the 微信清理 tile of the tools tab: the scan lists each non-empty
 * WeChat cache folder with its size, cleaning deletes the rows the user left selected, and the
 * big-file row opens WechatManagerActivity whose picture tab deletes a chosen picture.
 */
@RunWith(RobolectricTestRunner.class)
public class DeleteCacheActivityTest {

    /** Writes SIZE bytes (a JPEG header first) to PATH under external storage. */
    static File file(String path, int size) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        byte[] data = new byte[size];
        data[0] = (byte) 0xFF;
        data[1] = (byte) 0xD8;
        data[2] = (byte) 0xFF;
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file;
    }

    /** Installs PACKAGE with a launcher activity, as the app checks for WeChat / QQ. */
    static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.name = pkg;
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(MoApplication.getInstance().getPackageManager());
        pm.installPackage(info);
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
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

    @Test
    public void scanListsCacheRowsAndCleanDeletesAllButTheExcludedRow() throws Exception {
        File disk = file("Tencent/MicroMsg/diskcache/a.dat", 300 * 1024);
        File xlog = file("Tencent/MicroMsg/xlog/b.xlog", 200 * 1024);
        final DeleteCacheActivity screen = openCleaner();
        final ListView list = screen.findViewById(R.id.lv_delete_cache);
        TestSupport.waitFor("the cache rows", () -> list.getAdapter() != null && list.getChildCount() == 2);
        assertEquals("微信临时缓存文件", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("0.3MB", ((TextView) list.getChildAt(0).findViewById(R.id.tv_length)).getText().toString());
        assertEquals("微信监控日志文件", ((TextView) list.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("0.2MB", ((TextView) list.getChildAt(1).findViewById(R.id.tv_length)).getText().toString());

        shadowOf(list).performItemClick(1);   // the user leaves the log row out
        assertEquals("已选0.3MB", ((TextView) screen.findViewById(R.id.tv_expand_group_clear_check)).getText().toString());
        screen.findViewById(R.id.btn_clean).performClick();
        TestSupport.waitFor("the selected folder to be deleted", () -> !disk.exists());
        TestSupport.waitFor("the cleaned row to go", () -> list.getAdapter().getCount() == 1);
        assertTrue(xlog.exists());
    }

    @Test
    public void bigFileEntryOpensTheManagerWhosePictureTabDeletesASelectedPicture() throws Exception {
        File keep = file("Tencent/MicroMsg/acc1/image2/ab/cd/keep.jpg", 4000);
        File gone = file("Tencent/MicroMsg/acc1/image2/ab/ef/gone.jpg", 3000);
        final DeleteCacheActivity screen = openCleaner();
        final Intent[] started = new Intent[1];
        TestSupport.waitFor("the scans to let the big-file row open", () -> {
            screen.findViewById(R.id.rl_expand_wechat_manager).performClick();
            return (started[0] = shadowOf(screen).getNextStartedActivity()) != null;
        });
        Intent intent = started[0];
        assertEquals(WechatManagerActivity.class.getName(), intent.getComponent().getClassName());

        WechatManagerActivity manager = Robolectric.buildActivity(WechatManagerActivity.class, intent).setup().get();
        final RecyclerView grid = manager.findViewById(R.id.rlv_manager_pic);
        TestSupport.waitFor("the picture groups", () -> grid.getChildCount() >= 2);
        TextView group = grid.getChildAt(1).findViewById(R.id.manager_pic_content);
        assertEquals("一周内", group.getText().toString());
        grid.getChildAt(1).findViewById(R.id.rl_manager_pic_header).performClick();   // open the group
        TestSupport.waitFor("the group's pictures", () -> cells(grid) == 2);
        View cell = grid.getChildAt(2);
        cell.findViewById(R.id.iv_wechat_manager_pic_check).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        manager.findViewById(R.id.btn_wechat_manager_pic_clean).performClick();
        TestSupport.waitFor("one picture to be deleted", () -> !keep.exists() || !gone.exists());
        TestSupport.waitFor("the deleted cell to go", () -> cells(grid) == 1);
        assertTrue(keep.exists() != gone.exists());
        assertFalse(DeleteCacheActivity.sharedLargeFiles.contains(keep.exists() ? gone.getAbsolutePath() : keep.getAbsolutePath()));
    }

    private static int cells(RecyclerView grid) {
        int n = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i).findViewById(R.id.iv_wechat_manager_pic_check) != null) {
                n++;
            }
        }
        return n;
    }
}
