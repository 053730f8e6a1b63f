/*
 * Hides the small floating window while a call is placed, ringing or active, and starts
 * FloatWindowService again once the phone is idle after a broadcast that was not an outgoing call.
 */
package com.zalvadex.magicstick.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.zalvadex.magicstick.service.FloatWindowService;
import com.zalvadex.magicstick.utils.FloatWindowManager;

public class PhoneBroadcastReceiver extends BroadcastReceiver {

	private Context appContext;
	private static String phoneNumber = null;
	private static boolean callReceived = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		appContext = context;

		if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
			callReceived = false;
			FloatWindowManager.removeSmallView();
		} else {
			// Any action other than a new outgoing call counts as an incoming-call event, and only
			// that lets the idle branch restart the service.
			callReceived = true;
		}

		TelephonyManager telephony = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The branch is picked from the current call state reported by TelephonyManager, not from
		// extras carried by the intent.
		switch (telephony.getCallState()) {
		case TelephonyManager.CALL_STATE_IDLE:
			if (callReceived) {
				Intent serviceIntent = new Intent(appContext.getApplicationContext(), FloatWindowService.class);
				appContext.startService(serviceIntent);
			}
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			FloatWindowManager.removeSmallView();
			break;
		case TelephonyManager.CALL_STATE_RINGING:
			FloatWindowManager.removeSmallView();

			break;
		}

	}
}
