/*
 * Shows DialDialog as a system alert window built on the application context, then finishes;
 * unlike its sibling shortcut screens it sets no layout.
 */
package com.zalvadex.magicstick.activity.shortcut;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.view.DialDialog;

public class DialShortActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window type must be set before showDialog, on the same instance that getInstance
		// returns for both calls.
		DialDialog.getInstance(MoApplication.getInstance()).getWindow()
				.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		DialDialog.getInstance(MoApplication.getInstance()).showDialog();
		finish();
	}

}
