/*
 * Turns the floating feature off whenever a broadcast reaches this receiver, by clearing the
 * open-service preference and removing the small floating window.
 */
package com.zalvadex.magicstick.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalvadex.magicstick.utils.AppPrefs;
import com.zalvadex.magicstick.utils.FloatWindowManager;

/**
 * 自定义消息接收广播
 */
public class MoPingBroadCastReceiver extends BroadcastReceiver {

	/**
	 * The intent is never read, so every delivered broadcast has the same effect.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		// 把小悬浮窗移除
		AppPrefs.setOpenService(context, false);
		FloatWindowManager.removeSmallView();
	}

}
