/*
 * Shortcut entry that calls ShortcutHelper.startCamouflageCall with this activity as context, not
 * the application context, then finishes right after the call returns.
 */
package com.zalvadex.magicstick.activity.shortcut;

import android.app.Activity;
import android.os.Bundle;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.utils.ShortcutHelper;

public class CamouflagPhoneActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_null);
		ShortcutHelper.startCamouflageCall(this);
		finish();
	}

}
