/*
 * Plays either one video given as the intent's data URI or one item from a serialized VideoInfo
 * list passed with a position, and wraps the VideoView with its own controls. A single Handler
 * drives three jobs by message code. Code 0 refreshes the clock every 500 ms, code 2 refreshes
 * playback progress every 500 ms while playing, and code 1 slides the top and bottom bars off
 * screen after a 5 second delay. MediaPlayer callbacks from the VideoView supply the duration,
 * buffering, progress and play button state. Touch gestures and the two SeekBars change the
 * volume, the cover view's alpha, the enlarged size and the bars. initData uses the views that
 * findViews assigns, so those must be set before it runs.
 */
package com.zalvadex.magicstick.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.BaseVideoActivity;
import com.zalvadex.magicstick.dto.bean.VideoInfo;
import com.zalvadex.magicstick.utils.DateUtils;
import com.zalvadex.magicstick.view.VideoView;

import java.util.ArrayList;

public class VideoPlayActivity extends BaseVideoActivity implements MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnPreparedListener, SeekBar.OnSeekBarChangeListener {

	// 播放组件
	private VideoView videoView;
	// 视频列表
	private ArrayList<VideoInfo> videoItems;
	// 视频位置
	private int position;

	// 当前播放视频封装对象
	private VideoInfo currentItem;

	// 播放按钮
	private ImageView playStateButton;
	// 控制按钮
	// 前一个
	private ImageView prevButton;
	// 后一个
	private ImageView nextButton;
	// 全屏
	private ImageView screenButton;
	// 电量显示
	private ImageView batteryImage;
	// 静音
	private ImageView muteButton;

	// 电量广播接收者
	private BatteryReceiver batteryReceiver;

	// 视频标题
	private TextView titleText;
	// 时间
	private TextView timeText;

	// 音量控制
	// 声音拖动条
	private SeekBar volumeSeekBar;
	// 进度拖拽条
	private SeekBar progressSeekBar;
	// 音量管理器
	private AudioManager audioManager;
	// 最大音量
	private int maxVolume;

	// 缓冲进度条
	private ProgressBar bufferProgressBar;
	// 加载视图
	private LinearLayout loadingLayout;

	// 布局容器
	// 顶部布局
	private LinearLayout topLayout;
	// 底部布局
	private LinearLayout bottomLayout;

	// 顶部布局高度
	private int topHeight;
	// 底部布局高度
	private int bottomHeight;

	// 屏幕宽高
	private int screenWidth;
	private int screenHeight;

	// 消息处理
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 0 and message 2 each come back to this switch because updateClock and
			// refreshProgress repost them. Message 1 calls showControls, which slides the bars out
			// of view. onDestroy clears all three.
			switch (msg.what) {
			// 更新时钟
			case 0:
				updateClock();
				break;
			// 隐藏播放控制视图
			case 1:
				showControls();
				break;
			// 更新进度
			case 2:
				refreshProgress();
				break;
			default:
				break;

			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_video_player;
	}

	@Override
	protected void initData() {
		// A data URI takes priority. Only when it is absent are the videoItems and position extras
		// read, and position defaults to -1 when missing.
		Uri uri = getIntent().getData();
		if (uri != null) {
			videoView.setVideoURI(uri);
			titleText.setText(uri.getPath());

			// The loading layout is shown only on this branch, and onPrepared hides it once the
			// player is ready.
			loadingLayout.setVisibility(View.VISIBLE);
		} else {
			videoItems = (ArrayList<VideoInfo>) getIntent()
					.getSerializableExtra("videoItems");
			position = getIntent().getIntExtra("position", -1);

			loadCurrentVideo();
		}

		// 注册电量接收者
		batteryReceiver = new BatteryReceiver();
		// Registered here and unregistered in onDestroy. ACTION_BATTERY_CHANGED is a sticky
		// broadcast, so the current level is delivered right after registering.
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(batteryReceiver, filter);
		// 获取屏幕宽高
		Point point = new Point();
		// Screen size is only set here. It is used for the enlarged video size and for the swipe
		// math in onTouchEvent.
		getWindowManager().getDefaultDisplay().getSize(point);
		screenWidth = point.x;
		screenHeight = point.y;

		// 更新时钟
		updateClock();
		// 初始化音量
		initVolume();

		// 初始化封面透明度 0代表完全显示
		coverView.setAlpha(0);
	}

	private void initVolume() {
		// The volume SeekBar takes the music stream's own range, so each step of progress is one
		// stream volume step. The current volume goes through setVolume so the bar and the stream
		// start in sync.
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// 最大音量
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		volumeSeekBar.setMax(maxVolume);
		// 设置当前音量
		int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		setVolume(currentVolume);
	}

	// 加载当前视频
	private void loadCurrentVideo() {
		// 设置上一个和下一个按钮是否可用
		prevButton.setEnabled(position == -1 ? false : position == 0 ? false : videoItems == null ? false
				: videoItems.size() == 0 ? false : true);

		// Next is enabled only when the list is non-empty and position is neither -1 nor the last
		// index. Previous needs the same list and a position other than -1 or 0. For example, with
		// 3 items at position 2, previous is on and next is off. nextVideo and previousVideo
		// change position without checking bounds, so these button states are what keep it inside
		// the list.
		nextButton.setEnabled(position == -1 ? false : videoItems == null ? false : videoItems.size() == 0 ? false
				: position == videoItems.size() - 1 ? false : true);
		
		// With no list, an empty list or position -1, nothing is loaded and currentItem keeps its
		// old value.
		if(videoItems != null && videoItems.size() != 0 && position != -1){
			currentItem = videoItems.get(position);
			videoView.setVideoPath(currentItem.filePath);
			titleText.setText(currentItem.displayName);
		}
	}

	private void updateClock() {
		timeText.setText(DateUtils.getCurrentTime());

		// Reposts message 0 so the handler calls back here every 500 ms, until onDestroy clears
		// the handler.
		handler.sendEmptyMessageDelayed(0, 500);
	}

	@Override
	protected void findViews() {
		videoView = (VideoView) findViewById(R.id.videoView);
		playStateButton = (ImageView) findViewById(R.id.video_player_playState);

		titleText = (TextView) findViewById(R.id.video_polayer_title);
		batteryImage = (ImageView) findViewById(R.id.video_player_battery);
		timeText = (TextView) findViewById(R.id.video_polayer_time);
		volumeSeekBar = (SeekBar) findViewById(R.id.video_player_volume_sk);
		muteButton = (ImageView) findViewById(R.id.video_player_mute);
		// coverView is the overlay whose alpha the right-hand vertical swipe changes. initData
		// starts it at 0.
		coverView = findViewById(R.id.vodeo_player_cover);

		topLayout = (LinearLayout) findViewById(R.id.video_player_top);
		bottomLayout = (LinearLayout) findViewById(R.id.video_player_bottom);

		currentTimeText = (TextView) findViewById(R.id.video_player_progress);
		progressSeekBar = (SeekBar) findViewById(R.id.video_player_progress_sk);
		durationText = (TextView) findViewById(R.id.video_player_duration);

		prevButton = (ImageView) findViewById(R.id.video_player_pre);
		nextButton = (ImageView) findViewById(R.id.video_player_next);
		screenButton = (ImageView) findViewById(R.id.video_player_screen);

		loadingLayout = (LinearLayout) findViewById(R.id.video_player_loading);
		bufferProgressBar = (ProgressBar) findViewById(R.id.video_player_bufferUpdate);
	}

	@Override
	protected void bindListeners() {
		// The detector only sees events that onTouchEvent passes to it, which are the touches that
		// reach the activity itself.
		gestureDetector = new GestureDetector(this, new VideoGestureListener());

		// The activity is every player listener, so all of the VideoView's player events arrive in
		// the callbacks below.
		videoView.setOnPreparedListener(this);
		videoView.setOnCompletionListener(this);
		videoView.setOnInfoListener(this);
		videoView.setOnErrorListener(this);
		videoView.setOnBufferingUpdateListener(this);

		playStateButton.setOnClickListener(this);
		volumeSeekBar.setOnSeekBarChangeListener(this);
		progressSeekBar.setOnSeekBarChangeListener(this);
		muteButton.setOnClickListener(this);
		prevButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		screenButton.setOnClickListener(this);
	}

	@Override
	protected void onViewClick(View view) {
		switch (view.getId()) {
		case R.id.video_player_pre:
			previousVideo();
			break;

		case R.id.video_player_playState:
			togglePlayPause();
			break;

		case R.id.video_player_next:
			nextVideo();
			break;

		case R.id.video_player_screen:
			// 如果是竖屏就切换到横屏，反之就切到竖屏
			int orientation = getResources().getConfiguration().orientation;
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				// 横屏
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				// 竖屏
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			break;

		case R.id.video_player_mute:
			toggleMute();
			break;

		default:
			break;
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// The buffer percent (0 to 100) is scaled to the millisecond range of the progress bar.
		// For example, 40% of a 200000 ms video gives 80000. Before onPrepared sets duration,
		// duration is 0, so the secondary progress stays 0.
		int secondaryProgress = (int) (((float) percent / 100) * duration);
		progressSeekBar.setSecondaryProgress(secondaryProgress);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// After completion isPlaying is false, so updatePlayButton stops the progress loop. The
		// bar is then set to the full duration rather than left at the last polled position.
		updatePlayButton();
		updateProgress(duration);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(batteryReceiver);
		// Clears the clock, progress and hide-bars messages so none of them runs after the
		// activity is destroyed.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		try {
			if (!isFinishing()) {
				android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
				builder.setTitle("提示");
				builder.setMessage("该视频为缓存,已播放结束");
				builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					
					@Override
					@Instrumented
					public void onClick(DialogInterface dialog, int which) {
						VdsAgent.onClick(this, dialog, which);
						finish();
					}
				});
				builder.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;

	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// Only buffering start and end are handled, showing and hiding the buffer spinner. Every
		// other info code is ignored.
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			bufferProgressBar.setVisibility(View.VISIBLE);
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			bufferProgressBar.setVisibility(View.GONE);

			break;

		default:
			break;
		}
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Duration is only known once the player is prepared. The progress max, the total time
		// label and the buffering scale all depend on this call, and refreshProgress then starts
		// the 500 ms progress loop.
		loadingLayout.setVisibility(View.GONE);
		// 开始播放
		videoView.start();
		// 更新播放按钮
		updatePlayButton();
		// 设置总时长
		duration = videoView.getDuration();
		durationText.setText(DateUtils.formatMillisDuration(duration));
		progressSeekBar.setMax(duration);
		// 更新进度
		refreshProgress();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags act here. The setProgress calls in updateProgress and setVolume also
		// fire this callback, with fromUser false, and those would otherwise loop back into
		// seeking and volume changes.
		if (fromUser) {
			switch (seekBar.getId()) {
			case R.id.video_player_progress_sk:
				videoView.seekTo(progress);
				updateProgress(progress);
				break;

			case R.id.video_player_volume_sk:
				setVolume(progress);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Cancels any pending message 1 so the bars stay put while a bar is being dragged.
	 * onStopTrackingTouch schedules it again 5 seconds after release.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// 移除隐藏控制器消息
		handler.removeMessages(1);
	}

	@Override
	@Instrumented
	public void onStopTrackingTouch(SeekBar seekBar) {
		VdsAgent.onStopTrackingTouch(this, seekBar);
		handler.sendEmptyMessageDelayed(1, 5000);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 让手势识别器识别触摸事件
		gestureDetector.onTouchEvent(event);

		// ACTION_DOWN stores the starting Y, volume and cover alpha. Each MOVE is then measured
		// from the start of the gesture, not from the previous event.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 获取初始触摸位置
			touchStartY = event.getY();
			startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			startAlpha = coverView.getAlpha();
			break;
		// ratio is the upward distance as a share of screen height. On a 1920 px screen, a 960 px
		// swipe up gives 0.5. With maxVolume 15 that raises the volume by 7 steps on the left
		// half, while on the right half it lowers the cover alpha by 0.5 from its start. Downward
		// swipes give negative ratios.
		case MotionEvent.ACTION_MOVE:

			// 计算手指移动的百分比
			float ratio = (touchStartY - event.getY()) / screenHeight;
			
			// 如果拖动区域在屏幕左侧则调节声音，右侧调节亮度
			if (event.getX() < screenWidth / 2) {
				// 计算音量
				int voice = (int) (ratio * maxVolume);
				// 设置最终音量
				setVolume(voice + startVolume);
			} else {
				// 计算亮度
				setCoverAlpha(startAlpha - ratio);
			}
			break;

		default:
			break;
		}

		// The gesture detector has already seen the event, and the result of super decides whether
		// the activity consumes it.
		return super.onTouchEvent(event);
	}

	// 起始触摸Y坐标
	private float touchStartY;
	// 起始音量
	private int startVolume;
	// 起始透明度
	private float startAlpha;

	private View coverView;
	private GestureDetector gestureDetector;

	// 手势识别器
	class VideoGestureListener extends GestureDetector.SimpleOnGestureListener {

		/**
		 * A long press toggles play and pause, a double tap toggles the enlarged size, and a
		 * confirmed single tap (one not followed by a second tap) toggles the bars.
		 */
		@Override
		public void onLongPress(MotionEvent e) {
			super.onLongPress(e);
			togglePlayPause();
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			toggleFullscreen();
			return super.onDoubleTap(e);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			toggleControls();
			return super.onSingleTapConfirmed(e);
		}

	}

	private void setCoverAlpha(float alpha) {
		// Out-of-range values are dropped rather than clamped, so a swipe past a limit leaves the
		// alpha at its last in-range value.
		if (alpha < 0 || alpha > 1) {
			return;
		}
		ViewCompat.setAlpha(coverView,alpha);
	}

	// 备份上一次音量
	private int savedVolume;

	// 设置最终音量
	private void setVolume(int voice) {
		// No clamping is done here. The SeekBar limits its own progress to 0..maxVolume, while the
		// raw value goes to AudioManager with flag 0, so no system volume UI is shown.
		volumeSeekBar.setProgress(voice);

		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, voice, 0);
	}

	// 更新进度
	private void updateProgress(int progress) {
		// Keeps the elapsed-time label and the SeekBar in step. It is called by polling, by user
		// seeks and on completion.
		currentTimeText.setText(DateUtils.formatMillisDuration(progress));

		progressSeekBar.setProgress(progress);
	}

	// 播放进度和总时长
	private TextView currentTimeText;
	private TextView durationText;
	private int duration;

	// 电量广播接收者
	class BatteryReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing level extra reads as 0 and shows the empty icon.
			int level = intent.getIntExtra("level", 0);
			updateBattery(level);
		}
	}

	// 更新电量显示
	private void updateBattery(int level) {
		// Each icon covers the band below the next threshold; for example, 55 is under 60, so it
		// gets ic_battery_40. Only exactly 100 gets the full icon, and values above 100 leave the
		// image unchanged.
		if (level < 10) {
			batteryImage.setImageResource(R.drawable.ic_battery_0);
		} else if (level < 20) {
			batteryImage.setImageResource(R.drawable.ic_battery_10);
		} else if (level < 40) {
			batteryImage.setImageResource(R.drawable.ic_battery_20);
		} else if (level < 60) {
			batteryImage.setImageResource(R.drawable.ic_battery_40);
		} else if (level < 80) {
			batteryImage.setImageResource(R.drawable.ic_battery_60);
		} else if (level < 100) {
			batteryImage.setImageResource(R.drawable.ic_battery_80);
		} else if (level == 100) {
			batteryImage.setImageResource(R.drawable.ic_battery_100);
		}
	}

	/**
	 * Set true by showControls, which slides the bars off screen, and false by hideControls, which
	 * brings them back. toggleControls reads it to choose the other one.
	 */
	private boolean controlsVisible = false;

	// 切换到下一个视频
	private void nextVideo() {
		position++;
		loadCurrentVideo();
	}

	// 切换到上一个视频
	private void previousVideo() {
		position--;
		loadCurrentVideo();
	}

	/**
	 * The size is saved just before enlarging so the next toggle can restore it. isEnlarged
	 * records which of the two sizes is current.
	 */
	private boolean isEnlarged = false;
	private int savedWidth;
	private int savedHeight;

	// 切换全屏
	private void toggleFullscreen() {
		if (isEnlarged) {
			// Layout params are changed in place, so the requestLayout call below is needed for
			// the new size to be measured.
			videoView.getLayoutParams().width = savedWidth;
			videoView.getLayoutParams().height = savedHeight;
		} else {
			savedWidth = videoView.getWidth();
			savedHeight = videoView.getHeight();
			videoView.getLayoutParams().width = screenWidth;
			videoView.getLayoutParams().height = screenHeight;
		}
		videoView.requestLayout();
		isEnlarged = !isEnlarged;
	}

	private void toggleMute() {
		// 切换声音,获取当前声音
		int nowVoice = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// A nonzero volume is saved before muting. At zero, the saved value is restored instead,
		// which is 0 if nothing has been saved yet, so the first press while already silent
		// changes nothing.
		if (nowVoice != 0) {
			savedVolume = nowVoice;
			setVolume(0);
		} else {
			setVolume(savedVolume);
		}
	}

	// 切换播放暂停
	private void togglePlayPause() {
		if (videoView.isPlaying()) {
			videoView.pause();
		} else {
			videoView.start();
		}
		updatePlayButton();

	}

	// 更新播放按钮
	private void updatePlayButton() {
		// Besides swapping the icon, this starts or stops the progress loop: message 2 is posted
		// while playing and removed otherwise.
		if (videoView.isPlaying()) {
			playStateButton.setImageResource(R.drawable.video_play_selector);
			handler.sendEmptyMessageDelayed(2, 500);
		} else {
			playStateButton.setImageResource(R.drawable.video_pause_selector);
			// 移除刷新进度消息
			handler.removeMessages(2);
		}
	}

	// 刷新播放进度
	private void refreshProgress() {
		// 更新进度
		updateProgress(videoView.getCurrentPosition());
		// Reposts itself, and the loop ends when updatePlayButton or onDestroy removes message 2.
		handler.sendEmptyMessageDelayed(2, 500);
	}

	// 切换控制显示
	private void toggleControls() {
		if (controlsVisible) {
			hideControls();
		} else {
			showControls();
		}
	}

	// 将顶部和底部布局移出屏幕
	private void showControls() {
		// The bars move by their measured heights, which stay 0 until onWindowFocusChanged reads
		// them, so calls before then leave the bars where they are.
		ViewCompat.animate(topLayout).translationY(-topHeight);
		ViewCompat.animate(bottomLayout).translationY(bottomHeight);
		controlsVisible = true;
	}

	// 将顶部和底部布局移回原位
	private void hideControls() {
		// 移除隐藏控制器消息
		handler.removeMessages(1);
		// The pending message 1 was removed first, so repeated taps leave only one 5 second timer.
		// When it fires, showControls slides the bars away again.
		ViewCompat.animate(topLayout).translationY(0);
		ViewCompat.animate(bottomLayout).translationY(0);
		controlsVisible = false;

		// 5秒后隐藏
		handler.sendEmptyMessageDelayed(1, 5000);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Heights are read here because the views have been laid out by the time the window gains
		// focus. This runs on every focus change, and each time it moves the bars off screen.
		topHeight = topLayout.getHeight();
		bottomHeight = bottomLayout.getHeight();
		// 程序运行之后就隐藏控制器
		showControls();
	}
}
