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

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.zalvadex.magicstick.activity.DeleteCacheActivityTest.file;
import static org.junit.Assert.assertEquals;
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
}
