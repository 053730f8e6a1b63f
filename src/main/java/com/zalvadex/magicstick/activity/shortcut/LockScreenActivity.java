/*
 * Locks the screen through DevicePolicyManager when this app's AdminManageReceiver is an active
 * device admin; otherwise it opens the system screen for granting admin rights and finishes once
 * that screen returns. The "ifAppShow" extra, read in onCreate, decides whether the task is also
 * sent to the back after that result.
 */
package com.zalvadex.magicstick.activity.shortcut;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.receiver.AdminManageReceiver;

public class LockScreenActivity extends Activity {
	private DevicePolicyManager devicePolicyManager;
	private ComponentName adminComponent;
	private boolean appShow;
	private boolean adminActive;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_null);
		appShow = getIntent().getBooleanExtra("ifAppShow", false);
		devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
		adminComponent = new ComponentName(LockScreenActivity.this,
				AdminManageReceiver.class);
		tryLockScreen();
	}

	private void tryLockScreen() {
		// adminActive is read only once, and requestDeviceAdmin starts the grant screen
		// asynchronously, so the second check sees the same value; after a grant, locking needs
		// another launch.
		adminActive = devicePolicyManager.isAdminActive(adminComponent);
		if (!adminActive) {
			requestDeviceAdmin();
		}
		if (adminActive) {
			devicePolicyManager.lockNow();
			finish();
		}
	}

	// 请求激活超级管理员权限
	private void requestDeviceAdmin() {
		// 激活设备管理权限窗口
		Intent intent = new Intent(
				DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
		// 提示消息
		intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
				"------ 其他描述 ------");
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 matches the admin request; resultCode is ignored, so the screen closes
		// whether admin was granted or refused.
		if (requestCode == 0) {
			if (!appShow) {
				moveTaskToBack(true);
			}
			finish();
		}
	}
}
