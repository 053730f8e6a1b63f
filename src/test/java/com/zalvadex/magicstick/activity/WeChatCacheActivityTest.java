package com.zalvadex.magicstick.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.TestSupport;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.fragment.PicFragment;
import com.zalvadex.magicstick.utils.PrefsHelper;
import com.zalvadex.magicstick.view.PermissionDialog2;
import com.zalvadex.magicstick.view.RatioImageView;
import com.zalvadex.magicstick.view.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.GregorianCalendar;

import static com.zalvadex.magicstick.activity.DeleteCacheActivityTest.file;
import static com.zalvadex.magicstick.activity.DeleteCacheActivityTest.tapToolTile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J30 chat media browser: the launcher's pre-scan (ScanActivity resume, J1) writes the cache files,
 * the 微信图片 tile shows the WeChat pictures grouped by day, a picture opens ImagePagerActivity on it,
 * multi-select deletes the file, and a chat video opens VideoPlayActivity, which plays it, seeks and shows the
 * buffered part. A screen opened before the pre-scan ends fills from its local broadcasts; the QQ图片 tile shows
 * QQ's pictures.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatCacheActivityTest {
    private File today;
    private File older;
    private File oldest;
    private File video;

    /** WeChat pictures of two days (one without extension, as WeChat stores them) and a chat video. */
    private void chatFiles() throws Exception {
        TestSupport.installApp("com.tencent.mm", null, 0);
        today = file("Tencent/MicroMsg/acc1/image2/aa/bb/p1", 2000);
        long day = new GregorianCalendar(2020, 2, 5, 12, 0).getTimeInMillis();
        older = file("Tencent/MicroMsg/acc1/image2/aa/cc/p2.jpg", 2000);
        older.setLastModified(day);
        oldest = file("Tencent/MicroMsg/acc1/image2/aa/cc/p3.jpg", 2000);
        oldest.setLastModified(day - 60000);
        video = file("Tencent/MicroMsg/acc1/video/v1.mp4", 2000);
        TestSupport.useStubServer();
    }

    /** The launcher screen's resume pre-scans the chat folders into the cache files. */
    private static void preScan(String... flags) throws Exception {
        Robolectric.buildActivity(ScanActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        for (String flag : flags) {
            TestSupport.waitFor(flag, () -> (Boolean) PrefsHelper.getValue(MoApplication.getInstance(), flag, false));
        }
    }

    private static <T extends Activity> T open(int tile, Class<T> type) throws Exception {
        Intent intent = tapToolTile(tile);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The nine-grid of ROW once its cells are built. */
    private static ViewGroup grid(ListView list, int row) throws Exception {
        TestSupport.waitFor("row " + row, () -> list.getChildCount() > row
                && ((ViewGroup) list.getChildAt(row).findViewById(R.id.layout_nine_grid)).getChildCount() > 0);
        return list.getChildAt(row).findViewById(R.id.layout_nine_grid);
    }

    private static String day(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_time)).getText().toString();
    }

    /** The IDX-th picture cell of a grid. */
    private static View cell(ViewGroup grid, int idx) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i) instanceof RatioImageView && idx-- == 0) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no cell");
    }

    @Test
    public void picturesAreGroupedByDayOpenInThePagerAndMultiSelectDeletes() throws Exception {
        chatFiles();
        preScan("scan_cache_pic");
        WeChatCacheActivity screen = open(R.id.home_wechat_pic_cache, WeChatCacheActivity.class);
        ListView list = screen.findViewById(R.id.lv_cache_pic);
        ViewGroup oldDay = grid(list, 1);
        assertEquals("今天", day(list, 0));
        assertEquals("03月05日", day(list, 1));

        cell(oldDay, 1).performClick();
        Intent pager = shadowOf(screen).getNextStartedActivity();
        assertEquals(Arrays.asList(older.getAbsolutePath(), oldest.getAbsolutePath()), pager.getStringArrayListExtra("image_urls"));
        ViewPager pages = Robolectric.buildActivity(ImagePagerActivity.class, pager).setup().get().findViewById(R.id.pager);
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals(1, pages.getCurrentItem());

        screen.findViewById(R.id.tv_manager).performClick();   // 管理: selection mode
        grid(list, 0);
        list.getChildAt(0).findViewById(R.id.iv_check_all).performClick();   // the whole day
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof PicFragment) {
                f.getView().findViewById(R.id.tv_cache_pic_delete).performClick();
            }
        }
        ((PermissionDialog2) ShadowDialog.getLatestDialog()).btnOk.performClick();
        TestSupport.waitFor("the picture file to be deleted", () -> !today.exists());
        assertTrue(older.exists() && oldest.exists());
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
    }

    @Test
    public void screensOpenedBeforeThePreScanFillFromItsBroadcastsAndQqPicturesShowByDay() throws Exception {
        chatFiles();
        TestSupport.installApp("com.tencent.mobileqq", null, 0);
        file("Tencent/MobileQQ/diskcache/q1", 2000);
        WeChatCacheActivity screen = open(R.id.home_wechat_pic_cache, WeChatCacheActivity.class);
        ListView list = screen.findViewById(R.id.lv_cache_pic);
        assertEquals(null, list.getAdapter());
        preScan("scan_cache_pic", "scan_QQ_cache_pic");
        grid(list, 1);
        assertEquals("03月05日", day(list, 1));

        ListView qq = open(R.id.home_qq_pic_cache, QQCacheActivity.class).findViewById(R.id.lv_cache_pic);
        grid(qq, 0);
        assertEquals("今天", day(qq, 0));
    }

    @Test
    public void aChatVideoOpensThePlayerWhichPreparesAndPlaysIt() throws Exception {
        chatFiles();
        preScan("scan_cache_video");
        WeChatCacheActivity screen = open(R.id.home_wechat_pic_cache, WeChatCacheActivity.class);
        screen.findViewById(R.id.tv_video).performClick();
        cell(grid((ListView) screen.findViewById(R.id.lv_cache_video), 0), 0).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        VideoView view = player.findViewById(R.id.videoView);
        assertEquals(video.getAbsolutePath(), shadowOf(view).getVideoPath());
        shadowOf(view).setDuration(5000);
        MediaPlayer media = new MediaPlayer();
        shadowOf(view).getOnPreparedListener().onPrepared(media);   // the host's player has the video ready
        assertTrue(view.isPlaying());
        assertEquals(View.GONE, player.findViewById(R.id.video_player_loading).getVisibility());
        SeekBar progress = player.findViewById(R.id.video_player_progress_sk);
        assertEquals(5000, progress.getMax());
        shadowOf(progress).getOnSeekBarChangeListener().onProgressChanged(progress, 2000, true);   // the user drags
        assertEquals(2000, view.getCurrentPosition());
        MediaPlayer.OnBufferingUpdateListener buffering = ReflectionHelpers.getField(media, "mOnBufferingUpdateListener");
        buffering.onBufferingUpdate(media, 50);
        assertEquals(2500, progress.getSecondaryProgress());

        // A video the player can't open ends in the "cache already played" notice.
        VideoView failed = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get().findViewById(R.id.videoView);
        shadowOf(failed).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertFalse(failed.isPlaying());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
