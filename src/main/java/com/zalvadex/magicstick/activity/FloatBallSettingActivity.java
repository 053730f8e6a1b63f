package com.zalvadex.magicstick.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.BaseActivity;
import com.zalvadex.magicstick.utils.AppPrefs;

public class FloatBallSettingActivity extends BaseActivity {
	
	private RelativeLayout fullscreenHideLayout;
	private RelativeLayout avoidKeyboardLayout;
	
	private CheckBox fullscreenHideCheck;
	private CheckBox avoidKeyboardCheck;
	
	@Override
	protected void initData() {
		setTitle2("悬浮球设置");
		addContentView(R.layout.activity_floatball_setting);
		
		fullscreenHideLayout = (RelativeLayout)findViewById(R.id.rl_fullscreen_hide);
		fullscreenHideCheck = (CheckBox)findViewById(R.id.cb_fullscreen_hide);
		avoidKeyboardLayout = (RelativeLayout)findViewById(R.id.rl_avoid_keybroad);
		avoidKeyboardCheck = (CheckBox)findViewById(R.id.cb_avoid_keybroad);
	}

	@Override
	protected void initViews() {
		try {
			// The box is only ever set checked here. When the preference is off, the layout's
			// default state stays. An exception while reading auto-hide is ignored.
			if(AppPrefs.isAutoHide(this)){
				fullscreenHideCheck.setChecked(true);
			}
		} catch (Exception e) {}
		if(AppPrefs.isAvoidKeyboard(this)){
			avoidKeyboardCheck.setChecked(true);
		}
	}

	@Override
	protected void initListeners() {
		fullscreenHideLayout.setOnClickListener(this);
		avoidKeyboardLayout.setOnClickListener(this);
		
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.rl_fullscreen_hide://全屏隐藏
			
			// Each row flips its saved preference and mirrors it on the checkbox. The stored value
			// decides the new state, not the box's own state. An exception is ignored and ends the
			// toggle.
			try {
				if (AppPrefs.isAutoHide(this)) {
					fullscreenHideCheck.setChecked(false);
					AppPrefs.setAutoHide(this, false);
				}else{
					fullscreenHideCheck.setChecked(true);
					AppPrefs.setAutoHide(this, true);
				}
			} catch (Exception e) {}
			break;
		case R.id.rl_avoid_keybroad://避免键盘弹出遮挡
			if(AppPrefs.isAvoidKeyboard(this)){
    			avoidKeyboardCheck.setChecked(false);
				AppPrefs.setAvoidKeyboard(this, false);
			}else{
				avoidKeyboardCheck.setChecked(true);
				AppPrefs.setAvoidKeyboard(this, true);
			}
			break;

		default:
			break;
		}
	}
}
