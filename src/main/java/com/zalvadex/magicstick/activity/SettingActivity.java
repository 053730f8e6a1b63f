/*
 * Settings screen that mirrors several stored preferences in checkboxes and labels and opens
 * sub-screens. initData inflates the layout and binds views, initViews needs those views to show
 * values read from AppPrefs and PrefsHelper, and initListeners sends every row's clicks to the
 * single onClick switch. Each toggle re-reads its stored value and writes the opposite, so a
 * checkbox follows storage rather than its own state. Stopping the shortcut service asks for
 * confirmation in a PermissionDialog while starting it takes effect at once, and onResume
 * refreshes the click-type label each time the screen returns.
 */
package com.zalvadex.magicstick.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.BaseActivity;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.utils.AppPrefs;
import com.zalvadex.magicstick.utils.PrefsHelper;
import com.zalvadex.magicstick.view.PermissionDialog;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout clickTypeItem;
	private RelativeLayout shockItem;
	private RelativeLayout showShortcutItem;
	private RelativeLayout showRecentItem;
	private RelativeLayout screenOpenItem;
	private RelativeLayout recordItem;
	private RelativeLayout commonAppItem;
	private RelativeLayout camouflageItem;
	private RelativeLayout fileSettingItem;

	private CheckBox shockCheck;
	private CheckBox showShortcutCheck;
	private CheckBox recentAppsCheck;
	private CheckBox screenOpenCheck;
	private TextView clickTypeText;
	private Button stopShortcutButton;
	private TextView commonAppText;

	/**
	 * Cached copies of stored flags; each click handler refreshes its flag from AppPrefs before
	 * deciding, so a toggle never branches on a stale value.
	 */
	private boolean shockEnabled;
	private boolean shortcutEnabled;
	private boolean screenOpenEnabled;
	private boolean recentAppsEnabled;
	/**
	 * Created on the first stop request and reused for later ones.
	 */
	private PermissionDialog confirmDialog;

	@Override
	protected void initData() {
		addContentView(R.layout.activity_setting);
		setTitle2(getResources().getString(R.string.insurance_title_setting));
		clickTypeItem = (RelativeLayout) findViewById(R.id.rl_click_type);
		shockItem = (RelativeLayout) findViewById(R.id.rl_shock);
		shockCheck = (CheckBox) findViewById(R.id.cb_shock);
		showShortcutCheck = (CheckBox) findViewById(R.id.cb_show_shortcut);
		showShortcutItem = (RelativeLayout) findViewById(R.id.rl_show_shortcut);
		showRecentItem = (RelativeLayout) findViewById(R.id.rl_show_recent);
		recentAppsCheck = (CheckBox) findViewById(R.id.cb_show_recent);
		screenOpenItem = (RelativeLayout) findViewById(R.id.rl_screen_open);
		screenOpenCheck = (CheckBox) findViewById(R.id.cb_screen_open);
		clickTypeText = (TextView) findViewById(R.id.tv_click_type);
		stopShortcutButton = (Button) findViewById(R.id.btn_stop_shortcut);
		recordItem = (RelativeLayout) findViewById(R.id.rl_record);
		commonAppItem = (RelativeLayout) findViewById(R.id.rl_common_app);
		camouflageItem = (RelativeLayout)findViewById(R.id.rl_camouflags_call);
		commonAppText = (TextView) findViewById(R.id.tv_common_app);
		fileSettingItem = (RelativeLayout)findViewById(R.id.rl_first_file_setting);

	}

	@Override
	protected void initViews() {
		// An absent key defaults to 1; stored 1 shows the common-apps label and any other value,
		// e.g. 2, shows the recent-apps label.
		int commonApp = (Integer) PrefsHelper.getValue(this, "change_common_recent_app", 1);
		if (commonApp == 1) {
			commonAppText.setText("常用应用");
		} else {
			commonAppText.setText("最近应用");
		}
		// remind_toggle is read straight from PrefsHelper, not AppPrefs, with false when unset,
		// and drives the show-shortcut checkbox.
		boolean remind = (Boolean) PrefsHelper.getValue(this, "remind_toggle", false);
		if (remind) {
			showShortcutCheck.setChecked(true);
		} else {
			showShortcutCheck.setChecked(false);
		}
		shockEnabled = AppPrefs.isShock(this);
		if (shockEnabled) {
			shockCheck.setChecked(true);
		} else {
			shockCheck.setChecked(false);
		}
		// The button label names the action it will take: an enabled service offers to stop, a
		// disabled one offers to start.
		shortcutEnabled = AppPrefs.isOpenShortcut(this);
		if (shortcutEnabled) {
			stopShortcutButton.setText("退出快捷键服务");
		} else {
			stopShortcutButton.setText("开启快捷键服务");
		}
		screenOpenEnabled = AppPrefs.isScreenOpen(this);
		if (screenOpenEnabled) {
			screenOpenCheck.setChecked(true);
		} else {
			screenOpenCheck.setChecked(false);
		}
		recentAppsEnabled = AppPrefs.isShowRecent(this);
		if (recentAppsEnabled) {
			recentAppsCheck.setChecked(true);
		} else {
			recentAppsCheck.setChecked(false);
		}

	}

	@Override
	protected void initListeners() {
		clickTypeItem.setOnClickListener(this);
		shockItem.setOnClickListener(this);
		showShortcutItem.setOnClickListener(this);
		screenOpenItem.setOnClickListener(this);
		showRecentItem.setOnClickListener(this);
		stopShortcutButton.setOnClickListener(this);
		recordItem.setOnClickListener(this);
		commonAppItem.setOnClickListener(this);
		camouflageItem.setOnClickListener(this);
		fileSettingItem.setOnClickListener(this);

	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		// 点击点位
		case R.id.rl_click_type:
			Intent clickTypeIntent = new Intent(SettingActivity.this, ClickTypeActivity.class);
			startActivity(clickTypeIntent);
			break;

		// 点击震动
		case R.id.rl_shock:
			// Toggle pattern: read the stored flag, write its inverse and set the checkbox to
			// match, so stored true becomes false and the box unchecks.
			shockEnabled = AppPrefs.isShock(this);
			if (shockEnabled) {
				shockCheck.setChecked(false);
				AppPrefs.setShock(this, false);
			} else {
				shockCheck.setChecked(true);
				AppPrefs.setShock(this, true);
			}
			break;

		case R.id.rl_show_shortcut:
			// Same toggle on remind_toggle through PrefsHelper, with false assumed when unset.
			boolean remind = (Boolean) PrefsHelper.getValue(SettingActivity.this, "remind_toggle", false);
			if (remind) {
				PrefsHelper.putValue(SettingActivity.this, "remind_toggle", false);
				showShortcutCheck.setChecked(false);
			} else {
				PrefsHelper.putValue(SettingActivity.this, "remind_toggle", true);
				showShortcutCheck.setChecked(true);
			}
			break;
		// 显示最近应用

		case R.id.rl_show_recent:
			recentAppsEnabled = AppPrefs.isShowRecent(this);
			if (recentAppsEnabled) {
				AppPrefs.setShowRecent(this, false);
				recentAppsCheck.setChecked(false);

			} else {
				AppPrefs.setShowRecent(this, true);
				recentAppsCheck.setChecked(true);
			}

			break;
		// 锁屏开启服务
		case R.id.rl_screen_open:
			screenOpenEnabled = AppPrefs.isScreenOpen(this);
			if (screenOpenEnabled) {
				AppPrefs.setScreenOpen(this, false);
				screenOpenCheck.setChecked(false);

			} else {
				AppPrefs.setScreenOpen(this, true);
				screenOpenCheck.setChecked(true);
			}
			break;

		// 通话录音
		case R.id.rl_record:
			Intent recordIntent = new Intent(SettingActivity.this, RecordSettingActivity.class);
			// The record, common-app and camouflage screens open with SINGLE_TOP and NEW_TASK; the
			// click-type and file-setting screens use plain intents.
			recordIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(recordIntent);
			break;

		// 常用应用
		case R.id.rl_common_app:
			Intent commonIntent = new Intent(SettingActivity.this, CommonUseAppSettingActivity.class);
			commonIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(commonIntent);
			break;

		// 伪装通话
			case R.id.rl_camouflags_call:
				Intent callIntent = new Intent(SettingActivity.this, CamouflagSettingActivity.class);
				callIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(callIntent);
				break;

			case R.id.rl_first_file_setting:
				Intent fileSettingIntent = new Intent(SettingActivity.this,QuickFileSettingActivity.class);
				startActivity(fileSettingIntent);
				break;


			// 开启快捷键服务
		case R.id.btn_stop_shortcut:
			// Re-read so the branch follows storage, not the current label.
			shortcutEnabled = AppPrefs.isOpenShortcut(this);
			if (shortcutEnabled) {
				if (confirmDialog == null) {
					confirmDialog = new PermissionDialog(SettingActivity.this);
				}
				confirmDialog.showDialog();
				// Texts and listeners are set after showDialog; the first listener confirms
				// stopping, the second only closes the dialog.
				confirmDialog.setTexts("停用快捷键", "大人，请三思！停用快捷键后，将不能享用智能膜服务", "吾意已决", "再玩会儿");
				confirmDialog.setButtonListeners(new View.OnClickListener() {
					@Override
					@Instrumented
					public void onClick(View v) {
						VdsAgent.onClick(this, v);
						// Only on confirm is the flag cleared and the button relabelled to offer
						// starting again.
						AppPrefs.setOpenShortcut(SettingActivity.this, false);
						stopShortcutButton.setText("开启快捷键服务");
						AndroidUtils.showToastOnUiThread("快捷键服务已停止");
						if (confirmDialog != null) {
							confirmDialog.dismiss();
						}
					}
				}, new View.OnClickListener() {
					@Override
					@Instrumented
					public void onClick(View v) {
						VdsAgent.onClick(this, v);
						if (confirmDialog != null) {
							confirmDialog.dismiss();
						}
					}
				});

			} else {
				// Starting needs no confirmation: the flag is set, the label switches to the stop
				// action and a toast is shown.
				AppPrefs.setOpenShortcut(SettingActivity.this, true);
				stopShortcutButton.setText("退出快捷键服务");
				AndroidUtils.showToastOnUiThread("快捷键服务已开启");
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so a position chosen in ClickTypeActivity shows on return; 0, 1
		// and 2 map to right, middle and left, and any other value leaves the label as it was.
		switch (AppPrefs.getWinowPosition(this)) {
		case 0:
			clickTypeText.setText("右键");
			break;
		case 1:
			clickTypeText.setText("中间键");
			break;
		case 2:
			clickTypeText.setText("左键");
			break;

		default:
			break;
		}

	}

}
