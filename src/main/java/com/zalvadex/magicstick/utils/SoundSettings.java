package com.zalvadex.magicstick.utils;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.receiver.VideoRespReceive;
import com.zalvadex.magicstick.service.VideoWallpaper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 视频壁纸的参数：视频文件、静音、显示后开始播放前的延迟。保存后 VideoWallpaper 从这里读取；
 * 壁纸的回应经 VideoRespReceive 交给注册的监听。
 */
public class SoundSettings {

    // 参数变化时发给正在运行的 VideoWallpaper，让它重新加载
    public static final String ACTION_SETTINGS_CHANGED = "com.zalvadex.magicstick.action.VIDEO_WALLPAPER_SETTINGS";

    // 壁纸显示后开始播放前的延迟（毫秒），随 setVideoWallpaper 保存
    public static int delay = 0;

    private static final String KEY_PATH = "video_wallpaper_path";
    private static final String KEY_MUTE = "video_wallpaper_mute";
    private static final String KEY_DELAY = "video_wallpaper_delay";

    private static Map<VideoRespReceive.ResponseListener, VideoRespReceive> receivers = new HashMap<>();

    /**
     * 保存视频、静音和 delay。壁纸已在运行就通知它换上；否则 openChooser 为 true 时打开系统的
     * 动态壁纸设置页并选中 VideoWallpaper。
     */
    public static void setVideoWallpaper(Context context, File videoFile, boolean mute, boolean openChooser) {
        PrefsHelper.putValue(context, KEY_PATH, videoFile.getAbsolutePath());
        PrefsHelper.putValue(context, KEY_MUTE, mute);
        PrefsHelper.putValue(context, KEY_DELAY, delay);
        if (MagicStickUtils.isServiceRunning(context, VideoWallpaper.class.getName())) {
            Intent intent = new Intent(ACTION_SETTINGS_CHANGED);
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        } else if (openChooser) {
            Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    new ComponentName(context.getPackageName(), VideoWallpaper.class.getName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * 保存的视频路径，未设置时为 ""
     */
    public static String getVideoPath(Context context) {
        return (String) PrefsHelper.getValue(context, KEY_PATH, "");
    }

    public static boolean isMute(Context context) {
        return (Boolean) PrefsHelper.getValue(context, KEY_MUTE, false);
    }

    public static int getDelay(Context context) {
        return (Integer) PrefsHelper.getValue(context, KEY_DELAY, 0);
    }

    /**
     * 壁纸发出回应：file 为加载的视频，respState 为 VideoRespReceive.RESP_OK 或 RESP_FAILED
     */
    public static void sendResponse(Context context, File file, int respState) {
        Intent intent = new Intent(VideoRespReceive.ACTION_RESPONSE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(VideoRespReceive.EXTRA_PATH, file == null ? null : file.getAbsolutePath());
        intent.putExtra(VideoRespReceive.EXTRA_STATE, respState);
        context.sendBroadcast(intent);
    }

    public static void registerListener(VideoRespReceive.ResponseListener listener) {
        if (receivers.containsKey(listener)) {
            return;
        }
        VideoRespReceive receiver = new VideoRespReceive(listener);
        receivers.put(listener, receiver);
        MoApplication.getInstance().registerReceiver(receiver, new IntentFilter(VideoRespReceive.ACTION_RESPONSE));
    }

    public static void unregisterListener(VideoRespReceive.ResponseListener listener) {
        VideoRespReceive receiver = receivers.remove(listener);
        if (receiver != null) {
            MoApplication.getInstance().unregisterReceiver(receiver);
        }
    }
}
