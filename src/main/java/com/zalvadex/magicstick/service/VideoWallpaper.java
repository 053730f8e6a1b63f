package com.zalvadex.magicstick.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.zalvadex.magicstick.receiver.VideoRespReceive;
import com.zalvadex.magicstick.utils.LogUtils;
import com.zalvadex.magicstick.utils.SoundSettings;

import java.io.File;

/**
 * 视频动态壁纸：在壁纸的 Surface 上循环播放 SoundSettings 保存的视频（静音和开始延迟也取自那里），
 * 收到 SoundSettings.ACTION_SETTINGS_CHANGED 时重新加载。
 */
public class VideoWallpaper extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new VideoEngine();
    }

    class VideoEngine extends Engine {
        private MediaPlayer mediaPlayer;
        private Handler handler = new Handler();

        private Runnable startRunnable = new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null && isVisible() && !mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
            }
        };

        private BroadcastReceiver settingsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadVideo(getSurfaceHolder());
            }
        };

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            registerReceiver(settingsReceiver, new IntentFilter(SoundSettings.ACTION_SETTINGS_CHANGED));
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            loadVideo(holder);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            handler.removeCallbacks(startRunnable);
            if (mediaPlayer == null) {
                return;
            }
            if (visible) {
                handler.postDelayed(startRunnable, SoundSettings.getDelay(VideoWallpaper.this));
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            releasePlayer();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            unregisterReceiver(settingsReceiver);
            releasePlayer();
        }

        /**
         * 按保存的参数重新建播放器；视频不存在或无法播放时回应 RESP_FAILED
         */
        private void loadVideo(SurfaceHolder holder) {
            releasePlayer();
            File file = new File(SoundSettings.getVideoPath(VideoWallpaper.this));
            if (!file.isFile()) {
                SoundSettings.sendResponse(VideoWallpaper.this, file, VideoRespReceive.RESP_FAILED);
                return;
            }
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setSurface(holder.getSurface());
                mediaPlayer.setDataSource(file.getAbsolutePath());
                mediaPlayer.setLooping(true);
                float volume = SoundSettings.isMute(VideoWallpaper.this) ? 0f : 1f;
                mediaPlayer.setVolume(volume, volume);
                mediaPlayer.prepare();
                if (isVisible()) {
                    handler.postDelayed(startRunnable, SoundSettings.getDelay(VideoWallpaper.this));
                }
                SoundSettings.sendResponse(VideoWallpaper.this, file, VideoRespReceive.RESP_OK);
            } catch (Exception e) {
                LogUtils.debug("VideoWallpaper", "play failed: " + e);
                releasePlayer();
                SoundSettings.sendResponse(VideoWallpaper.this, file, VideoRespReceive.RESP_FAILED);
            }
        }

        private void releasePlayer() {
            handler.removeCallbacks(startRunnable);
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }
}
