package com.zalvadex.magicstick.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.TestSupport;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.event.DeletePicEvent;
import com.zalvadex.magicstick.fragment.PicFragment;
import com.zalvadex.magicstick.fragment.VideoFragment;
import com.zalvadex.magicstick.fragment.QQPicFragment;
import com.zalvadex.magicstick.fragment.QQVideoFragment;
import com.zalvadex.magicstick.fragment.Sfs2Fragment;
import com.zalvadex.magicstick.utils.PrefsHelper;
import com.zalvadex.magicstick.view.PermissionDialog2;
import com.zalvadex.magicstick.view.RatioImageView;
import com.zalvadex.magicstick.view.VideoView;
import com.zalvadex.magicstick.view.photoview.PhotoViewAttacher;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;

import static com.zalvadex.magicstick.activity.DeleteCacheActivityTest.file;
import static com.zalvadex.magicstick.activity.DeleteCacheActivityTest.tapToolTile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Chat media browser: the launcher's pre-scan (ScanActivity resume) writes the cache files,
 * the 微信图片 tile shows the WeChat pictures grouped by day, a picture opens ImagePagerActivity on it,
 * multi-select deletes the file, and a chat video opens VideoPlayActivity, which plays it, seeks and shows the
 * buffered part. A screen opened before the pre-scan ends fills from its local broadcasts; the QQ图片 tile shows
 * QQ's pictures. Days deleted in two steps stay deleted when a screen opens again, shares send each picture's own
 * content as file URIs, and pulling a page whose cache file is gone rescans it.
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
                && list.getChildAt(row).findViewById(R.id.layout_nine_grid) != null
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

    /** Deletes, in selection mode, every picture or video of ROW on the current tab of SCREEN. */
    private static void deleteRow(FragmentActivity screen, ListView list, int row) throws Exception {
        screen.findViewById(R.id.tv_manager).performClick();
        grid(list, row);
        list.getChildAt(row).findViewById(R.id.iv_check_all).performClick();
        View page = list;
        while (page.findViewById(R.id.tv_cache_pic_delete) == null) {
            page = (View) page.getParent();   // up to the list's own tab page
        }
        page.findViewById(R.id.tv_cache_pic_delete).performClick();
        ((PermissionDialog2) ShadowDialog.getLatestDialog()).btnOk.performClick();
        screen.findViewById(R.id.tv_cancel).performClick();
    }

    @Test
    public void afterARefreshDeletingTheFirstVideoRowDeletesItsNewVideo() throws Exception {
        TestSupport.freshEventBus();
        chatFiles();
        video.setLastModified(new GregorianCalendar(2020, 2, 5, 12, 0).getTimeInMillis());
        preScan("scan_cache_video");
        WeChatCacheActivity screen = open(R.id.home_wechat_pic_cache, WeChatCacheActivity.class);
        screen.findViewById(R.id.tv_video).performClick();
        ListView list = screen.findViewById(R.id.lv_cache_video);
        grid(list, 0);
        File fresh = file("Tencent/MicroMsg/acc1/video/v2.mp4", 2000);
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof VideoFragment) {
                ((VideoFragment) f).onRefresh();   // the user pulls the list down
            }
        }
        grid(list, 1);
        deleteRow(screen, list, 0);
        TestSupport.waitFor("the new video to be deleted", () -> !fresh.exists());
        assertTrue(video.exists());
    }

    /** The page of SCREEN that is a TYPE. */
    private static Fragment page(FragmentActivity screen, Class<? extends Fragment> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Empties the first day of PAGE's LIST in two steps (deleteRow), then opens the screen again
     * with TILE: only the third day of FILES is left.
     */
    private static void deleteTwoDaysAndReopen(FragmentActivity screen, Fragment page, int listId, File[] files,
                                               int tile, int tab) throws Exception {
        ListView list = page.getView().findViewById(listId);
        grid(list, 2);
        for (int step = 0; step < 2; step++) {
            final String next = step == 0 ? "03月04日" : "03月03日";
            deleteRow(screen, list, 0);
            final File gone = files[step];
            TestSupport.waitFor(next + " first", () -> !gone.exists() && next.equals(day(list, 0)));
        }
        FragmentActivity again = open(tile, screen.getClass());
        again.findViewById(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView left = page(again, page.getClass()).getView().findViewById(listId);
        TestSupport.waitFor("the days left", () -> left.getChildCount() > 0);
        assertEquals(1, left.getAdapter().getCount() - left.getFooterViewsCount());
        assertEquals("03月03日", day(left, 0));
    }

    /** FILES at PATH + i + EXT, one a day from 03月05日 back. */
    private static File[] threeDays(String path, String ext) throws Exception {
        File[] files = new File[3];
        for (int i = 0; i < 3; i++) {
            files[i] = file(path + i + ext, 2000);
            files[i].setLastModified(new GregorianCalendar(2020, 2, 5 - i, 12, 0).getTimeInMillis());
        }
        return files;
    }

    @Test
    public void daysDeletedInTwoStepsStayDeletedWhenTheScreenOpensAgain() throws Exception {
        TestSupport.useStubServer();
        TestSupport.installApp("com.tencent.mm", null, 0);
        TestSupport.installApp("com.tencent.mobileqq", null, 0);
        File[] qqPics = threeDays("Tencent/MobileQQ/diskcache/q", "");
        File[] qqVideos = threeDays("Tencent/MobileQQ/shortvideo/v", ".mp4");
        File[] moments = threeDays("Tencent/MicroMsg/acc1/sns/m", ".jpg");
        File[] chatPics = threeDays("Tencent/MicroMsg/acc1/image2/aa/p", ".jpg");
        preScan("scan_QQ_cache_pic", "scan_QQ_cache_video", "scan_cache_sfs", "scan_cache_pic");

        QQCacheActivity qq = open(R.id.home_qq_pic_cache, QQCacheActivity.class);
        deleteTwoDaysAndReopen(qq, page(qq, QQPicFragment.class), R.id.lv_cache_pic, qqPics, R.id.home_qq_pic_cache, R.id.tv_pic);
        qq = open(R.id.home_qq_pic_cache, QQCacheActivity.class);
        qq.findViewById(R.id.tv_video).performClick();
        deleteTwoDaysAndReopen(qq, page(qq, QQVideoFragment.class), R.id.lv_cache_video, qqVideos, R.id.home_qq_pic_cache, R.id.tv_video);
        WeChatCacheActivity wechat = open(R.id.home_wechat_pic_cache, WeChatCacheActivity.class);
        deleteTwoDaysAndReopen(wechat, page(wechat, PicFragment.class), R.id.lv_cache_pic, chatPics, R.id.home_wechat_pic_cache, R.id.tv_pic);
        wechat = open(R.id.home_wechat_pic_cache, WeChatCacheActivity.class);
        wechat.findViewById(R.id.tv_sfs).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        deleteTwoDaysAndReopen(wechat, page(wechat, Sfs2Fragment.class), R.id.lv_cache_pic, moments, R.id.home_wechat_pic_cache, R.id.tv_sfs);
    }

    /** Selects the first day of PAGE's LIST and shares it through share-sheet entry ENTRY; returns the stream sent. */
    private static List<Uri> shareFirstDay(FragmentActivity screen, Fragment page, int listId, int entry) throws Exception {
        ListView list = page.getView().findViewById(listId);
        screen.findViewById(R.id.tv_manager).performClick();
        grid(list, 0);
        list.getChildAt(0).findViewById(R.id.iv_check_all).performClick();
        page.getView().findViewById(R.id.tv_cache_pic_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
        return shadowOf(screen).getNextStartedActivity().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
    }

    /** Two pictures of one day whose names share the part before the first dot. */
    @Test
    public void sharedPicturesGoAsFileUrisOfTheirOwnContent() throws Exception {
        TestSupport.useStubServer();
        TestSupport.installApp("com.tencent.mm", null, 0);
        TestSupport.installApp("com.tencent.mobileqq", null, 0);
        File[] qqPics = {file("Tencent/MobileQQ/diskcache/pic.1.jpg", 2000), file("Tencent/MobileQQ/diskcache/pic.2.jpg", 3000)};
        File[] moments = {file("Tencent/MicroMsg/acc1/sns/m.1.jpg", 2000), file("Tencent/MicroMsg/acc1/sns/m.2.jpg", 3000)};
        File[] chatPics = {file("Tencent/MicroMsg/acc1/image2/aa/c.1.jpg", 2000), file("Tencent/MicroMsg/acc1/image2/aa/c.2.jpg", 3000)};
        preScan("scan_QQ_cache_pic", "scan_cache_sfs", "scan_cache_pic");
        QQCacheActivity qq = open(R.id.home_qq_pic_cache, QQCacheActivity.class);
        WeChatCacheActivity wechat = open(R.id.home_wechat_pic_cache, WeChatCacheActivity.class);
        Object[][] screens = {{qq, QQPicFragment.class, qqPics, 0}, {wechat, PicFragment.class, chatPics, 0},
                {wechat, Sfs2Fragment.class, moments, R.id.tv_sfs}};
        for (Object[] s : screens) {
            FragmentActivity screen = (FragmentActivity) s[0];
            if ((Integer) s[3] != 0) {
                screen.findViewById((Integer) s[3]).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            Fragment page = page(screen, (Class<? extends Fragment>) s[1]);
            File[] pics = (File[]) s[2];
            List<Uri> toFriend = shareFirstDay(screen, page, R.id.lv_cache_pic, R.id.ll_share_dialog_2);   // 微信好友: copies
            assertEquals(2, toFriend.size());
            List<Long> sizes = new ArrayList<Long>();
            for (Uri uri : toFriend) {
                sizes.add(new File(uri.getPath()).length());
            }
            Collections.sort(sizes);
            assertEquals(Arrays.asList(2000L, 3000L), sizes);

            List<Uri> toAny = shareFirstDay(screen, page, R.id.lv_cache_pic, R.id.tv_share_dialog_5);   // 更多: the files
            List<Uri> expected = new ArrayList<Uri>();
            for (File pic : pics) {
                expected.add(Uri.fromFile(pic));
            }
            assertEquals(new HashSet<Uri>(expected), new HashSet<Uri>(toAny));
        }
    }

    /** A scan was recorded but its cache file is gone: pulling the empty page rescans and lists the day. */
    @Test
    public void pullingAPageWhoseCacheFileIsGoneShowsTheRescan() throws Exception {
        TestSupport.useStubServer();
        TestSupport.installApp("com.tencent.mm", null, 0);
        TestSupport.installApp("com.tencent.mobileqq", null, 0);
        file("Tencent/MobileQQ/diskcache/q1", 2000);
        file("Tencent/MicroMsg/acc1/sns/m1.jpg", 2000);
        PrefsHelper.putValue(MoApplication.getInstance(), "scan_QQ_cache_pic", true);
        PrefsHelper.putValue(MoApplication.getInstance(), "scan_cache_pic", true);
        QQCacheActivity qq = open(R.id.home_qq_pic_cache, QQCacheActivity.class);
        WeChatCacheActivity wechat = open(R.id.home_wechat_pic_cache, WeChatCacheActivity.class);
        wechat.findViewById(R.id.tv_sfs).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment page : Arrays.asList(page(qq, QQPicFragment.class), page(wechat, Sfs2Fragment.class))) {
            SwipeRefreshLayout pull = page.getView().findViewById(R.id.swipe_pic_two);
            ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(pull, "mListener").onRefresh();
            ListView list = page.getView().findViewById(R.id.lv_cache_pic);
            grid(list, 0);
            assertEquals("今天", day(list, 0));
        }
    }

    /** Catches the paths the viewer reports as deleted. */
    public static class DeletedPaths {
        final List<String> names = new ArrayList<>();

        @Subscribe
        public void on(DeletePicEvent event) {
            names.addAll(event.paths);
        }
    }

    private static ActivityController<ImagePagerActivity> pagerOn(File... pictures) {
        ArrayList<String> paths = new ArrayList<>();
        for (File picture : pictures) {
            paths.add(picture.getAbsolutePath());
        }
        WechatManagerActivity.cacheFiles = paths;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePagerActivity.class)
                .putExtra("image_wechat_manager_type", 1).putExtra("image_index", 0);
        return Robolectric.buildActivity(ImagePagerActivity.class, intent).setup();
    }

    @Test
    public void theViewerDeletesThePictureShownAndReportsThosePaths() throws Exception {
        TestSupport.freshEventBus();
        DeletedPaths deleted = new DeletedPaths();
        EventBus.getDefault().register(deleted);
        File a = file("Tencent/MicroMsg/acc1/image2/aa/bb/a.jpg", 2000);
        File b = file("Tencent/MicroMsg/acc1/image2/aa/bb/b.jpg", 2000);
        File c = file("Tencent/MicroMsg/acc1/image2/aa/bb/c.jpg", 2000);
        ActivityController<ImagePagerActivity> viewer = pagerOn(a, b, c);
        ViewPager pages = viewer.get().findViewById(R.id.pager);
        // a tap on the first picture brings up the bar, then the user swipes to the second
        View first = ((ViewGroup) pages.getChildAt(0)).findViewById(R.id.iv_pager);
        PhotoViewAttacher attacher = (PhotoViewAttacher) shadowOf(first).getOnTouchListener();
        ReflectionHelpers.<PhotoViewAttacher.OnViewTapListener>getField(attacher, "viewTapListener").onViewTap(first, 1, 1);
        pages.setCurrentItem(1);
        for (int i = 0; i < 2; i++) {   // b, then c, which moved into its place
            viewer.get().findViewById(R.id.tv_delete).performClick();
            ((PermissionDialog2) ShadowDialog.getLatestDialog()).btnOk.performClick();
        }
        TestSupport.waitFor("the shown pictures to be deleted", () -> !b.exists() && !c.exists());
        assertTrue(a.exists());
        assertEquals(Arrays.asList(a.getAbsolutePath()), WechatManagerActivity.cacheFiles);
        viewer.pause().stop().destroy();
        assertEquals(Arrays.asList(b.getAbsolutePath(), c.getAbsolutePath()), deleted.names);
    }

    @Test
    public void theViewerKeepsItsPageWhenRecreated() throws Exception {
        ActivityController<ImagePagerActivity> viewer = pagerOn(file("Tencent/MicroMsg/acc1/image2/aa/bb/a.jpg", 2000),
                file("Tencent/MicroMsg/acc1/image2/aa/bb/b.jpg", 2000), file("Tencent/MicroMsg/acc1/image2/aa/bb/c.jpg", 2000));
        viewer.get().<ViewPager>findViewById(R.id.pager).setCurrentItem(2);
        viewer.recreate();
        assertEquals(2, viewer.get().<ViewPager>findViewById(R.id.pager).getCurrentItem());
    }
}
