package com.zalvadex.magicstick.activity.shortcut;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.activity.GameHelpActivity;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.utils.MagicStickUtils;
import com.zalvadex.magicstick.utils.ShortcutHelper;

public class GameHelpShortActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_null);

		Intent intent = new Intent(getApplicationContext(),
				GameHelpActivity.class);
		// The target screen gets whether the app is in the foreground under "isShow".
		intent.putExtra("isShow", MoApplication.getInstance()
				.isResumed());

		PendingIntent pi;
		// NEW_TASK is required because the intent is started through a PendingIntent created on
		// the application context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 6 with FLAG_UPDATE_CURRENT. The extras are refreshed on each click.
		pi = PendingIntent.getActivity(MoApplication.getInstance(), 6, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		try {

			// If sending fails, the activity is started directly. MagicStickUtils.getRemainingCooldown is passed to
			// ShortcutHelper.showTimedDialog only when non-zero.
			pi.send();

		} catch (Exception e) {

			startActivity(intent);

			if (MagicStickUtils.getRemainingCooldown(getApplicationContext()) != 0) {

				ShortcutHelper.showTimedDialog(getApplicationContext(),
						MagicStickUtils.getRemainingCooldown(MoApplication.getInstance()));
			}

		}
		finish();
	}

}
