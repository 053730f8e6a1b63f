package com.zalvadex.magicstick.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.File;

/**
 * 视频壁纸的回应广播：VideoWallpaper 加载视频后发出（视频路径和结果），交给注册的监听。
 * 由 SoundSettings.registerListener 动态注册。
 */
public class VideoRespReceive extends BroadcastReceiver {

	public static final String ACTION_RESPONSE = "com.zalvadex.magicstick.action.VIDEO_WALLPAPER_RESPONSE";
	public static final String EXTRA_PATH = "video_path";
	public static final String EXTRA_STATE = "resp_state";

	// 回应结果：视频已开始播放 / 视频无法播放
	public static final int RESP_OK = 0;
	public static final int RESP_FAILED = 1;

	private ResponseListener listener;

	public VideoRespReceive(ResponseListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (listener == null) {
			return;
		}
		String path = intent.getStringExtra(EXTRA_PATH);
		listener.onResponse(path == null ? null : new File(path), intent.getIntExtra(EXTRA_STATE, RESP_FAILED));
	}

	public interface ResponseListener {
		void onResponse(File file, int respState);
	}
}
