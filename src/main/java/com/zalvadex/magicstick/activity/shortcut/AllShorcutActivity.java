package com.zalvadex.magicstick.activity.shortcut;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.service.FloatWindowService;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.utils.FloatWindowManager;
import com.zalvadex.magicstick.utils.MagicStickUtils;
import com.zalvadex.magicstick.view.ShortcutDialog;

/**
 * Opens the shortcut dialog on top of whatever is showing, then closes itself.
 */
public class AllShorcutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_null);
		AndroidUtils.collapseStatusBar(this);
		/***当前浮窗尚未启动****/
		if (!MagicStickUtils.isServiceRunning(
				getApplicationContext(),
				"com.zalvadex.magicstick.service.FloatWindowService")) {
			// Starts the float service only when it is not already running. If it is running,
			// FloatWindowManager.showSmallView is called with false instead.
			startService(new Intent(AllShorcutActivity.this,
					FloatWindowService.class));
		} else {
			FloatWindowManager.showSmallView(MoApplication.getInstance(), false);
		}
		// The dialog is built on the application context and has no activity token, so it needs a
		// system window type. Set the type before show(). Both calls must get the same dialog from
		// ShortcutDialog.getInstance.
		ShortcutDialog.getInstance(MoApplication.getInstance()).getWindow()
				.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		ShortcutDialog.getInstance(MoApplication.getInstance()).show();
		finish();
	}

}
