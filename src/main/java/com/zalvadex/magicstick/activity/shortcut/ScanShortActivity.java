package com.zalvadex.magicstick.activity.shortcut;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.view.ScanDialog;

public class ScanShortActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_null);
		// The dialog is built on the application context, so it needs a system window type. Set
		// the type before show(), on the same instance from ScanDialog.getInstance.
		ScanDialog.getInstance(getApplicationContext()).getWindow()
				.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		ScanDialog.getInstance(getApplicationContext()).show();
		finish();
	}

}
