/*
 * Toggles recording through RecordUtils with mode 0 and the application context; unlike the other
 * shortcut screens it never calls finish itself.
 */
package com.zalvadex.magicstick.activity.shortcut;

import android.app.Activity;
import android.os.Bundle;

import com.zalvadex.magicstick.utils.RecordUtils;

public class RecordActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RecordUtils.toggleRecording(getApplicationContext(),0);
	}


}
