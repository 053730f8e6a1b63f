package com.zalvadex.magicstick.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import static com.zalvadex.magicstick.activity.DeleteCacheActivityTest.bigFile;
import static com.zalvadex.magicstick.activity.DeleteCacheActivityTest.file;
import static com.zalvadex.magicstick.activity.DeleteCacheActivityTest.tapToolTile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * QQ cache cleaning, from the QQ清理 tile: with QQ installed the QQ cache folders are listed with
 * their sizes (and the update APKs) and cleaning empties the rows the user left selected; without QQ nothing is
 * scanned.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class DeleteQQCacheActivityTest {

    private static DeleteQQCacheActivity open() throws Exception {
        Intent intent = tapToolTile(R.id.ll_qq_cache_clear);
        assertEquals(DeleteQQCacheActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DeleteQQCacheActivity.class, intent).setup().get();
    }

    @Test
    public void qqCacheRowsAreListedAndCleanedExceptTheExcludedOne() throws Exception {
        TestSupport.installApp("com.tencent.mobileqq", null, 0);
        File head = file("Tencent/MobileQQ/head/_hd/h1", 300 * 1024);
        File early = file("Tencent/MobileQQ/early/e1", 400 * 1024);
        File apk1 = file("Tencent/.qqdownload/newApkDir/qq_update_8_0_0.apk", 100 * 1024);
        File apk2 = file("Tencent/.qqdownload/newApkDir/qq_update_8_0_1.apk", 100 * 1024);
        File qbiz = file("Tencent/MobileQQ/qbiz/q1", 200 * 1024);
        DeleteQQCacheActivity screen = open();
        final ListView list = screen.findViewById(R.id.lv_delete_cache);
        TestSupport.waitFor("the later QQ folders", () -> list.getChildCount() == 4);
        assertEquals("用户头像", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("QQ更新apk包", ((TextView) list.getChildAt(2).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("1.1", ((TextView) screen.findViewById(R.id.tv_length)).getText().toString());

        list.getChildAt(3).findViewById(R.id.iv_click).performClick();   // keep the QQ tribe pages
        screen.findViewById(R.id.btn_clean).performClick();
        TestSupport.waitFor("the selected rows to be deleted", () -> !head.exists() && !early.exists() && !apk1.exists() && !apk2.exists());
        assertTrue(qbiz.exists());
        assertTrue(head.getParentFile().exists());   // a folder itself stays
        TestSupport.waitFor("the cleaned rows to go", () -> list.getAdapter().getCount() == 1);

        list.getChildAt(0).findViewById(R.id.iv_click).performClick();   // a second clean takes the row that is left
        screen.findViewById(R.id.btn_clean).performClick();
        TestSupport.waitFor("the last row to be emptied", () -> !qbiz.exists());
    }

    @Test
    public void withoutQqNothingIsScannedOrOffered() throws Exception {
        File head = file("Tencent/MobileQQ/head/_hd/h1", 300 * 1024);
        DeleteQQCacheActivity screen = open();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_no_update_qq).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.btn_clean).getVisibility());
        assertEquals(null, ((ListView) screen.findViewById(R.id.lv_delete_cache)).getAdapter());
        assertTrue(head.exists());
    }

    @Test
    public void anUnlistableUpdateFolderDoesNotStopTheLaterFolders() throws Exception {
        TestSupport.installApp("com.tencent.mobileqq", null, 0);
        file("Tencent/MobileQQ/head/_hd/h1", 300 * 1024);
        file("Tencent/.qqdownload/newApkDir", 1000);   // not a folder
        file("Tencent/MobileQQ/qbiz/q1", 200 * 1024);
        DeleteQQCacheActivity screen = open();
        final ListView list = screen.findViewById(R.id.lv_delete_cache);
        TestSupport.waitFor("the later QQ folders", () -> list.getChildCount() == 2);
        assertEquals("0.5", ((TextView) screen.findViewById(R.id.tv_length)).getText().toString());
    }

    @Test
    public void keptRowsOverTwoGigabytesShowTheirSizeAfterTheClean() throws Exception {
        TestSupport.installApp("com.tencent.mobileqq", null, 0);
        File head = file("Tencent/MobileQQ/head/_hd/h1", 300 * 1024);
        bigFile("Tencent/MobileQQ/qbiz/q1", 3L << 30);
        DeleteQQCacheActivity screen = open();
        final ListView list = screen.findViewById(R.id.lv_delete_cache);
        TestSupport.waitFor("the later QQ folders", () -> list.getChildCount() == 2);
        list.getChildAt(1).findViewById(R.id.iv_click).performClick();   // keep the QQ tribe pages
        screen.findViewById(R.id.btn_clean).performClick();
        TestSupport.waitFor("the cleaned row to go", () -> !head.exists() && list.getAdapter().getCount() == 1);
        assertEquals("3.0GB", ((TextView) screen.findViewById(R.id.tv_length)).getText().toString()
                + ((TextView) screen.findViewById(R.id.tv_unit)).getText().toString());
    }
}
