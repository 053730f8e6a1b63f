/*
 * Shortcut entry that calls ShortcutHelper.openSearch with the application context, mode 1 and a
 * fixed query-prefix string, then finishes immediately.
 */
package com.zalvadex.magicstick.activity.shortcut;

import android.app.Activity;
import android.os.Bundle;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.utils.ShortcutHelper;

public class SearchShortActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_null);
		ShortcutHelper.openSearch(getApplicationContext(), 1,
				"https://m.baidu.com/s?from=1014375a&word=");
		finish();
	}

}
