package com.zalvadex.magicstick.activity;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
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
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 视频壁纸: a video picked on VideoWallpaperActivity is kept in the video_wallpaper table and handed
 * to the VideoWallpaper live wallpaper through the system chooser; its settings screen saves mute
 * and start delay; the wallpaper service answers through VideoRespReceive.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoWallpaperActivityTest {

    private static File clip() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Movies");
        dir.mkdirs();
        File clip = new File(dir, "sea.mp4");
        FileOutputStream out = new FileOutputStream(clip);
        out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        out.close();
        return clip;
    }

    /** Taps 添加视频 and answers the system picker with FILE. */
    private static void pick(VideoWallpaperActivity screen, File file) {
        screen.findViewById(R.id.tv_add_video).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("video/*", picker.getType());
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPickedVideoIsStoredAndSetAsLiveWallpaper() throws Exception {
        File clip = clip();
        VideoWallpaperActivity screen = Robolectric.buildActivity(VideoWallpaperActivity.class).setup().get();
        GridView grid = screen.findViewById(R.id.gv_video);
        assertEquals(1, grid.getAdapter().getCount());

        pick(screen, clip);
        assertEquals(Collections.singletonList(clip.getAbsolutePath()), ActionDao.getVideoPaths());
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(clip.getAbsolutePath(), SoundSettings.getVideoPath(screen));
        Intent chooser = shadowOf(MoApplication.getInstance()).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        ComponentName wallpaper = chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        assertEquals(VideoWallpaper.class.getName(), wallpaper.getClassName());

        pick(screen, clip);
        assertEquals("已选择过此视频", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ActionDao.getVideoPaths().size());

        VideoWallpaperActivity again = Robolectric.buildActivity(VideoWallpaperActivity.class).setup().get();
        GridView grid2 = again.findViewById(R.id.gv_video);
        assertEquals(2, grid2.getAdapter().getCount());
        grid2.getOnItemLongClickListener().onItemLongClick(grid2, null, 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete_shortcut).performClick();
        assertTrue(ActionDao.getVideoPaths().isEmpty());
        assertEquals(1, grid2.getAdapter().getCount());
    }

    @Test
    public void settingsSaveMuteAndDelay() throws Exception {
        VideoWallpaperActivity screen = Robolectric.buildActivity(VideoWallpaperActivity.class).setup().get();
        pick(screen, clip());
        shadowOf(MoApplication.getInstance()).getNextStartedActivity();
        screen.findViewById(R.id.base_setting).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoWallPaperSettingActivity.class.getName(), open.getComponent().getClassName());

        VideoWallPaperSettingActivity settings = Robolectric.buildActivity(VideoWallPaperSettingActivity.class, open).setup().get();
        TextView delay = settings.findViewById(R.id.tv_video_delay);
        assertEquals("0.5秒", delay.getText().toString());
        settings.findViewById(R.id.rl_video_mute).performClick();
        settings.findViewById(R.id.rl_video_delay).performClick();
        assertTrue(AppPrefs.isVideoMuted(settings));
        assertTrue(SoundSettings.isMute(settings));
        assertEquals(1000, SoundSettings.getDelay(settings));
        // The wallpaper is not running, so the change is only saved: no chooser opens.
        assertNull(shadowOf(MoApplication.getInstance()).getNextStartedActivity());

        VideoWallPaperSettingActivity again = Robolectric.buildActivity(VideoWallPaperSettingActivity.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.cb_video_mute)).isChecked());
        assertEquals("1.0秒", ((TextView) again.findViewById(R.id.tv_video_delay)).getText().toString());
    }

    @Test
    public void wallpaperServicesRunAndAnswerAMissingVideo() throws Exception {
        final List<Integer> answers = new ArrayList<>();
        VideoRespReceive.ResponseListener listener = (file, state) -> answers.add(state);
        SoundSettings.registerListener(listener);
        File gone = new File(Environment.getExternalStorageDirectory(), "gone.mp4");
        SoundSettings.setVideoWallpaper(MoApplication.getInstance(), gone, false, false);

        WallpaperService.Engine video = Robolectric.buildService(VideoWallpaper.class).create().get().onCreateEngine();
        video.onCreate(video.getSurfaceHolder());
        video.onSurfaceCreated(video.getSurfaceHolder());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(VideoRespReceive.RESP_FAILED), answers);
        // A settings change reloads the video and answers again.
        MoApplication.getInstance().sendBroadcast(new Intent(SoundSettings.ACTION_SETTINGS_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, answers.size());
        video.onDestroy();
        SoundSettings.unregisterListener(listener);

        WallpaperService.Engine camera = Robolectric.buildService(CameraLiveWallpaper2.class).create().get().onCreateEngine();
        camera.onVisibilityChanged(true);
        camera.onVisibilityChanged(false);
        camera.onDestroy();
    }
}
