package com.zalvadex.magicstick.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.dao.ActionDao;
import com.zalvadex.magicstick.receiver.VideoRespReceive;
import com.zalvadex.magicstick.service.CameraLiveWallpaper2;
import com.zalvadex.magicstick.service.VideoWallpaper;
import com.zalvadex.magicstick.utils.AppPrefs;
import com.zalvadex.magicstick.utils.SoundSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 视频壁纸: a picked video is kept in video_wallpaper and handed to the VideoWallpaper live
 * wallpaper through the system chooser; the settings screen saves mute and delay; the wallpaper
 * answers through VideoRespReceive.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoWallpaperActivityTest {

    private final MoApplication app = MoApplication.getInstance();

    /** Taps 添加视频 and answers the picker with Movies/sea.mp4. */
    private static File pick(VideoWallpaperActivity screen) throws Exception {
        File clip = new File(Environment.getExternalStorageDirectory(), "Movies/sea.mp4");
        clip.getParentFile().mkdirs();
        clip.createNewFile();
        screen.findViewById(R.id.tv_add_video).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals("video/*", picker.getType());
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        shadowOf(Looper.getMainLooper()).idle();
        return clip;
    }

    private static ComponentName wallpaperOf(Intent chooser) {
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        return chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
    }

    @Test
    public void aPickedVideoIsStoredAndSetAsLiveWallpaper() throws Exception {
        VideoWallpaperActivity screen = Robolectric.buildActivity(VideoWallpaperActivity.class).setup().get();
        File clip = pick(screen);
        assertEquals(Collections.singletonList(clip.getAbsolutePath()), ActionDao.getVideoPaths());
        assertEquals(clip.getAbsolutePath(), SoundSettings.getVideoPath(app));
        assertEquals(VideoWallpaper.class.getName(), wallpaperOf(shadowOf(app).getNextStartedActivity()).getClassName());
        pick(screen);
        assertEquals("已选择过此视频", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ActionDao.getVideoPaths().size());

        VideoWallpaperActivity again = Robolectric.buildActivity(VideoWallpaperActivity.class).setup().get();
        GridView grid = again.findViewById(R.id.gv_video);
        assertEquals(2, grid.getAdapter().getCount());
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete_shortcut).performClick();
        assertTrue(ActionDao.getVideoPaths().isEmpty());
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void aVideoWhosePathCannotBeReadIsRefused() {
        VideoWallpaperActivity screen = Robolectric.buildActivity(VideoWallpaperActivity.class).setup().get();
        screen.findViewById(R.id.tv_add_video).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivity();
        // a Downloads document whose id is not a number, as recent Android versions give
        Uri download = Uri.parse("content://com.android.providers.downloads.documents/document/msf%3A42");
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(download));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("无法读取此视频", ShadowToast.getTextOfLatestToast());
        assertTrue(ActionDao.getVideoPaths().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theTransparentTileAsksForTheCameraWallpaper() {
        VideoWallpaperActivity screen = Robolectric.buildActivity(VideoWallpaperActivity.class).setup().get();
        ((GridView) screen.findViewById(R.id.gv_video)).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = wallpaperOf(chooser);
        assertEquals(CameraLiveWallpaper2.class.getName(), running.service.getClassName());

        // The chooser sets the wallpaper and answers OK without data.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已设为壁纸，可回到桌面查看", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsSaveMuteAndDelay() throws Exception {
        VideoWallpaperActivity screen = Robolectric.buildActivity(VideoWallpaperActivity.class).setup().get();
        pick(screen);
        shadowOf(app).getNextStartedActivity();
        screen.findViewById(R.id.tv_setting).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        VideoWallPaperSettingActivity settings = Robolectric.buildActivity(VideoWallPaperSettingActivity.class, open).setup().get();
        assertEquals("0.5秒", ((TextView) settings.findViewById(R.id.tv_video_delay)).getText().toString());
        settings.findViewById(R.id.rl_video_mute).performClick();
        settings.findViewById(R.id.rl_video_delay).performClick();
        assertTrue(AppPrefs.isVideoMuted(app));
        assertTrue(SoundSettings.isMute(app));
        assertEquals(1000, SoundSettings.getDelay(app));
        // The wallpaper is not running, so the change is only saved: no chooser opens.
        assertNull(shadowOf(app).getNextStartedActivity());

        VideoWallPaperSettingActivity again = Robolectric.buildActivity(VideoWallPaperSettingActivity.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.cb_video_mute)).isChecked());
        assertEquals("1.0秒", ((TextView) again.findViewById(R.id.tv_video_delay)).getText().toString());
    }

    @Test
    public void theWallpaperServicesRunAndAnswerAMissingVideo() {
        List<Integer> answers = new ArrayList<>();
        VideoRespReceive.ResponseListener listener = (file, state) -> answers.add(state);
        SoundSettings.registerListener(listener);
        SoundSettings.setVideoWallpaper(app, new File("/sdcard/gone.mp4"), false, false);

        WallpaperService.Engine video = Robolectric.buildService(VideoWallpaper.class).create().get().onCreateEngine();
        video.onCreate(video.getSurfaceHolder());
        video.onSurfaceCreated(video.getSurfaceHolder());
        app.sendBroadcast(new Intent(SoundSettings.ACTION_SETTINGS_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.nCopies(2, VideoRespReceive.RESP_FAILED), answers);
        video.onDestroy();
        SoundSettings.unregisterListener(listener);

        WallpaperService.Engine camera = Robolectric.buildService(CameraLiveWallpaper2.class).create().get().onCreateEngine();
        camera.onVisibilityChanged(true);
        camera.onVisibilityChanged(false);
        camera.onDestroy();
    }
}
