package com.zalvadex.magicstick.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.BaseActivity;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.function.MyAccessibility;
import com.zalvadex.magicstick.function.NotificationRed;
import com.zalvadex.magicstick.function.FloatControl;
import com.zalvadex.magicstick.function.MeizuHelper;
import com.zalvadex.magicstick.function.FloatWindowHelper;
import com.zalvadex.magicstick.service.FloatWindowService;
import com.zalvadex.magicstick.utils.AppPrefs;
import com.zalvadex.magicstick.utils.LogUtils;
import com.zalvadex.magicstick.utils.MagicStickUtils;
import com.zalvadex.magicstick.view.AccessGuideWindow;

/**
 * Walks the user through the repair flow, with separate paths per manufacturer and model.
 */
public class AutoStartActivity extends BaseActivity {
	private LinearLayout topLayout;
	private ImageView imageView;
	private ImageView handIconView;
	private TextView repairText;
	private ImageView returnView;
	private TextView clickHintText;
	private RelativeLayout openLayout;
	Handler delayHandler = new Handler();
	
	/**
	 * 0 = not yet repaired (red bar), 1 = repair hint shown (blue), 2 = repaired. Any other value
	 * leaves the views as they are.
	 */
	private void setRepairState(int state) {
		if (state == 0) {// 自恢复主页
			topLayout.setBackgroundResource(R.drawable.bg_func_repair);
			repairText.setTextColor(Color.parseColor("#f6350e"));
			clickHintText.setVisibility(View.GONE);
			if (Build.VERSION.SDK_INT > 20) {// 设置通知栏颜色
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				getWindow().setStatusBarColor(getResources().getColor(R.color.main_color_red));
			}
		} else if (state == 1) {// 自恢复主页点击自恢复
			topLayout.setBackgroundResource(R.drawable.bg_func_repair_sucess);
			repairText.setTextColor(Color.parseColor("#287af4"));
			clickHintText.setVisibility(View.VISIBLE);
			if (Build.VERSION.SDK_INT > 20) {// 设置通知栏颜色
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				getWindow().setStatusBarColor(getResources().getColor(R.color.main_color_blue));
			}
		} else if (state == 2) {// 修复成功主页
			topLayout.setBackgroundResource(R.drawable.bg_func_repair_sucess);
			openLayout.setVisibility(View.GONE);
			clickHintText.setVisibility(View.VISIBLE);
			clickHintText.setText("功能已修复，现在可以正常使用了");
			// On Android 6 Coolpad or LEX720 devices, the success text adds a hint to restart the
			// phone if crashes continue.
			if( ((MoApplication.getInstance().getSystemVersion().startsWith("6")) 
				   && (deviceManufacturer.equals("COOLPAD") || deviceModel.equals("LEX720")))){
				clickHintText.setText("功能已修复，现在可以正常使用了\n如还存在闪退现象，请重启手机试试");
			}
			if (Build.VERSION.SDK_INT > 20) {// 设置通知栏颜色
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				getWindow().setStatusBarColor(getResources().getColor(R.color.main_color_blue));
			}
		}

	}



	private AccessGuideWindow guideDialog;
	/**
	 * Message 1 polls every 500 ms until the notification listener is both bound and created.
	 * Message 2, posted 30 s after the start, stops the polling.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					if (NotificationRed.listenerBound && NotificationRed.listenerCreated) {
						messageHandler.removeMessages(1);
						messageHandler.removeMessages(2);
						// The float window service is started only once, because the show-point
						// flag is cleared first.
						if (AppPrefs.isShowPoint(AutoStartActivity.this)) {
							AppPrefs.setShowPoint(AutoStartActivity.this, false);
							// 权限也获取到了。开启悬浮点
							Intent pointService = new Intent(getApplicationContext(),FloatWindowService.class);
							startService(pointService);
						}
						LogUtils.debug("RedPackageActivity","开启权限");
						// 把自己切换到栈顶
						Intent intent = new Intent(AutoStartActivity.this, AutoStartActivity.class);
						intent.setAction("back");
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						if(guideDialog != null){
							guideDialog.hide();
						}
					} else {
						messageHandler.sendEmptyMessageDelayed(1, 500);
					}
					break;
				case 2:
					messageHandler.removeMessages(1);
					messageHandler.removeMessages(2);
					break;
			}
		}
	};
	/**
	 * Starts the notification-listener check together with its 30-second cutoff.
	 */
	private void initTitleBar() {
		messageHandler.sendEmptyMessage(1);// 开始检测服务是否打开
		messageHandler.sendEmptyMessageDelayed(2, 1000 * 30);// 30秒后关闭检测
	}

	@Override
	protected void initData() {
		addContentView(R.layout.activity_auto_start);
		topLayout = (LinearLayout) findViewById(R.id.ll_topview);
		imageView = (ImageView) findViewById(R.id.iv_img);
		handIconView = (ImageView) findViewById(R.id.iv_icon_hands);
		repairText = (TextView) findViewById(R.id.tv_repair);
		returnView = (ImageView) findViewById(R.id.img_return);
		clickHintText = (TextView) findViewById(R.id.tv_please_click);
		openLayout = (RelativeLayout) findViewById(R.id.rl_open_auto_start);
		hideTitleBar();

		if (AppPrefs.isShowPoint(this)) {
			setRepairState(0);
		} else {
			setRepairState(1);
		}
	}

	@Override
	protected void initViews() {
		Intent intent = getIntent();
		// Only an intent carrying the "back" action marks the repair as done.
		if (intent != null && intent.getAction() != null && "back".equals(intent.getAction().toString())) {
			setRepairState(2);
			if (null != guideDialog) {
				guideDialog.hide();
			}
		}
	}

	@Override
	protected void initListeners() {
		returnView.setOnClickListener(this);
		openLayout.setOnClickListener(this);
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
			case R.id.img_return:
				finish();
				break;
			case R.id.rl_open_auto_start:
				try{
					// Motorola, Meizu and manufacturers ending in HUAWEI take the accessibility
					// path. Other devices act only on Android 6 Coolpad or LEX720, by opening
					// notification listener settings.
					if (!deviceManufacturer.equals("MOTOROLA") && !deviceManufacturer.equals("MEIZU") && !deviceManufacturer.endsWith("HUAWEI")) {
						if(MoApplication.getInstance().getSystemVersion().startsWith("6") && ((deviceManufacturer.equals("COOLPAD")) || (deviceModel.equals("LEX720")))){
	                        //酷派
	                        initTitleBar();
	                        Intent setnotification = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
	                        startActivity(setnotification);
	                        guideDialog = new AccessGuideWindow(MoApplication.getInstance(), 3);
	                        guideDialog.show();
	                    }
					} else {
						// Resets MyAccessibility.counter before the helpers below drive the
						// settings screens.
						MyAccessibility.counter = 0;
						if (MyAccessibility.connected) {
							if (deviceManufacturer.equals("MOTOROLA")) {//摩托罗拉
								FloatWindowHelper.disablePopup();
								FloatWindowHelper.showPopup();
								MagicStickUtils.startComponent(getApplicationContext(), "com.lenovo.security",  "com.lenovo.security.purebackground.PureBackgroundActivity");
							} else if(deviceManufacturer.equals("MEIZU")){ //魅族
								MeizuHelper.disablePopup();
								MeizuHelper.showPopup();
								MeizuHelper.openSettings(getApplicationContext());
								
							} else if(deviceManufacturer.equals("HUAWEI")){
								FloatControl.disableAll();
								FloatControl.showPopup();
								MagicStickUtils.startComponent(getApplicationContext(), "com.huawei.systemmanager",  "com.huawei.systemmanager.optimize.process.ProtectActivity");
								// After 15 s, re-enables FloatControl and brings this screen back.
								// onResume and onDestroy cancel this if the user returns or leaves
								// first.
								delayHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										FloatControl.enableAll();
										Intent intent = new Intent();
										intent.setClass(getApplicationContext(), AutoStartActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
									}
								}, 15*1000);
							}
						} else {
							// Without a connected accessibility service, the user is sent to
							// accessibility settings instead.
							startMagicStick();
						}
					}
				}catch (Exception e){
				}
				// Any exception while launching the settings screens is swallowed, so the tap
				// simply has no effect.
				break;
		}

	}
	/**
	 * Opens accessibility settings, turns off every helper popup, and shows the camouflage view,
	 * which onResume hides again.
	 */
	private void startMagicStick() {
		// 打开无障碍设置
		Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		// 关闭所有对勾
		FloatWindowHelper.disablePopup();
		MeizuHelper.disablePopup();
		FloatControl.disableAll();
		MagicStickUtils.showCamouflageView(getApplicationContext(), 0);// 无障碍不存在显示耍流氓界面
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		delayHandler.removeCallbacksAndMessages(null);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MagicStickUtils.hideCamouflageView();
		if(guideDialog != null){
			guideDialog.hide();
		}
		delayHandler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Coming back to the screen stops any polling still pending, along with the delayed
		// return.
		messageHandler.removeMessages(1);
		messageHandler.removeMessages(2);
		delayHandler.removeCallbacksAndMessages(null);
	}
}
