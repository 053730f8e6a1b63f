package com.zalvadex.magicstick.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.BaseActivity;
import com.zalvadex.magicstick.function.MyAccessibility;
import com.zalvadex.magicstick.service.FloatWindowService;
import com.zalvadex.magicstick.utils.AppPrefs;
import com.zalvadex.magicstick.utils.FloatBallManager;

/**
 * 悬浮球
 * 
 */
public class FloatBallActivity extends BaseActivity implements View.OnClickListener {
	private ImageView switchIcon;// 开关控制
	
	private RelativeLayout switchContainer;
	private RelativeLayout weixinModeLayout;
	private RelativeLayout backModeLayout;
	
	private CheckBox weixinModeCheck;
	private CheckBox backModeCheck;
	
	private TextView helpText;
	private TextView modeOneText;
	private TextView modeTwoText;
	
	private boolean floatBallEnabled;// 悬浮球开启标志
	
	/**
	 * 切换开关状态
	 */
	private void initTitleBar() {
		// Acts as a toggle: the saved flag selects the opposite state, so an enabled ball is
		// hidden and a disabled one shown. The flag is only read here.
		floatBallEnabled = AppPrefs.isFloatToggle(this);
		if (floatBallEnabled) {// 情况一：打开悬浮
			switchIcon.setImageResource(R.drawable.button_blue);// 关闭
			backModeCheck.setChecked(false);
			weixinModeCheck.setChecked(false);
			weixinModeLayout.setClickable(false);
			backModeLayout.setClickable(false);
			modeTwoText.setTextColor(getResources().getColor(R.color.float_model_close));
			modeOneText.setTextColor(getResources().getColor(R.color.float_model_close));
			// 隐藏悬浮球
			FloatBallManager.hide(getApplicationContext(), true);
		} else {// 情況二：关闭悬浮
			
			switchIcon.setImageResource(R.drawable.red_open);// 打开
			weixinModeLayout.setClickable(true);
			backModeLayout.setClickable(true);
			// Mode 2 is the rl_weixin_model row. Any other value selects the back row, mode 1.
			if(AppPrefs.getModleType(this)==2){
				backModeCheck.setChecked(false);
				weixinModeCheck.setChecked(true);
				FloatBallManager.show(FloatWindowService.appContext);
			}else{
				weixinModeCheck.setChecked(false);
				backModeCheck.setChecked(true);
				FloatBallManager.show(getApplicationContext());
			}
		}
	}
	
	/**
	 * 监测无障碍服务是否开启
	 */
	private boolean isAccessibilityOn(){
		// Reads a static flag on MyAccessibility rather than the system settings.
		return MyAccessibility.connected;
	}
 
	@Override
	protected void initData() {
		addContentView(R.layout.activity_floatball);
		String title = getResources().getString(R.string.insurance_setting_Suspended_ball); 
		setTitle2(title);
		
		switchContainer=(RelativeLayout) findViewById(R.id.rl_float);
		switchIcon = (ImageView) findViewById(R.id.float_toggle);
		weixinModeLayout = (RelativeLayout)findViewById(R.id.rl_weixin_model);
		modeOneText=(TextView) findViewById(R.id.text_model1);
		backModeCheck = (CheckBox)findViewById(R.id.cb_back_modle);
		backModeLayout = (RelativeLayout)findViewById(R.id.rl_back_model);
		modeTwoText=(TextView) findViewById(R.id.text_model2);
		weixinModeCheck = (CheckBox)findViewById(R.id.cb_weixin_modle);
		helpText=(TextView) findViewById(R.id.tv_help);
		
	}

	@Override
	protected void initViews() {

		settingButton.setVisibility(View.VISIBLE);
		settingButton.setText("设置");
		String text = "悬浮球是悬浮在屏幕的虚拟按键键，可快速返回、回到桌面或、打开微信或QQ，轻松实现单手操作。关于悬浮球的任何需求和建议，请告诉我们。  意见反馈>";
		SpannableString spannableString = new SpannableString(text);
		
		FeedbackSpan startSpan=new FeedbackSpan();
		// The last 5 characters are the "意见反馈>" link. Changing the end of the text means changing
		// this offset.
		spannableString.setSpan(startSpan, text.length() - 5, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#277af4")), text.length() - 5, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		
		// Without LinkMovementMethod the ClickableSpan never receives taps.
		helpText.setMovementMethod(LinkMovementMethod.getInstance());
		helpText.setHighlightColor(Color.parseColor("#36969696"));
		
		helpText.setText(spannableString);
	}

	class FeedbackSpan extends ClickableSpan{
		
		@Override
		@Instrumented
		public void onClick(View widget) {
			VdsAgent.onClick(this, widget);
			Intent intent = new Intent(FloatBallActivity.this, FeedBackActivity.class);
			startActivity(intent);
			
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Drops the default link underline. The color comes from the ForegroundColorSpan.
			ds.setUnderlineText(false);
		}
	}
	@Override
	protected void initListeners() {
		switchContainer.setOnClickListener(this);
		weixinModeLayout.setOnClickListener(this);
		backModeLayout.setOnClickListener(this);
		settingButton.setOnClickListener(this);
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For result 222, the ball is turned on in mode 1 only when the accessibility flag reports
		// connected. Otherwise the toggle is saved off. Both branches rerun initData.
		if(requestCode==222){
			if(isAccessibilityOn()){
				AppPrefs.setFloatToggle(this, true);
				switchIcon.setImageResource(R.drawable.red_open);// 打开
				backModeCheck.setChecked(true);
				AppPrefs.setModleType(this, 1);
				weixinModeLayout.setClickable(true);
				backModeLayout.setClickable(true);
				FloatBallManager.show(FloatWindowService.appContext);
				initData();
			}else{
				AppPrefs.setFloatToggle(this, false);
				initData();
			}
		}
	}
	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.tv_setting:
			startActivity(new Intent(this, FloatBallSettingActivity.class));
			break;
		case R.id.rl_float:
			initTitleBar();
			break;
		case R.id.rl_back_model://返回桌面模式
			
			// Acts only when this mode is not already selected, so tapping the current mode does
			// nothing. These rows are made unclickable while the ball is off.
			if(!backModeCheck.isChecked()){
				backModeCheck.setChecked(true);
				weixinModeCheck.setChecked(false);
				AppPrefs.setModleType(this, 1);
				modeTwoText.setTextColor(getResources().getColor(R.color.float_model_close));
				modeOneText.setTextColor(getResources().getColor(R.color.float_model_open));
				FloatBallManager.show(getApplicationContext());
			}
			break;
		case R.id.rl_weixin_model://打开微信模式
			
			if(!weixinModeCheck.isChecked()){
				backModeCheck.setChecked(false);
				weixinModeCheck.setChecked(true);
				AppPrefs.setModleType(this, 2);
				modeTwoText.setTextColor(getResources().getColor(R.color.float_model_open));
				modeOneText.setTextColor(getResources().getColor(R.color.float_model_close));
				FloatBallManager.show(getApplicationContext());
			}
			break;
			default:break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the preferences on every resume so the screen matches state changed elsewhere.
		// When the toggle is off, the ball is also hidden.
		floatBallEnabled = AppPrefs.isFloatToggle(this);
		if (floatBallEnabled) {// 情况一：打开悬浮
			switchIcon.setImageResource(R.drawable.red_open);
			if(AppPrefs.getModleType(this)==2){
				backModeCheck.setChecked(false);
				weixinModeCheck.setChecked(true);
			}else{
				weixinModeCheck.setChecked(false);
				backModeCheck.setChecked(true);
			}
		} else {// 情況二：关闭悬浮
			
			switchIcon.setImageResource(R.drawable.button_blue);
			// 隐藏悬浮球
			FloatBallManager.hide(getApplicationContext(), true);
			backModeCheck.setChecked(false);
			weixinModeCheck.setChecked(false);
			backModeLayout.setClickable(false);
			weixinModeLayout.setClickable(false);
			modeTwoText.setTextColor(getResources().getColor(R.color.float_model_close));
			modeOneText.setTextColor(getResources().getColor(R.color.float_model_close));
		}
	}
}
