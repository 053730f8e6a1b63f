package com.zalvadex.magicstick.activity;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J28 WeChat cache cleaning, from the 微信清理 tile of the tools tab: the scan lists each non-empty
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
}
