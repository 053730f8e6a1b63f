package com.zalvadex.magicstick.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;

public class NetworkDialogHelper {

	/**
	 * 网络连接是否可用
	 */
	public static boolean isNetworkConnected(Context context) {
		// Any exception is treated as not connected.
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo net = connectivity.getActiveNetworkInfo();
				if (net != null && net.isConnected()
						&& net.getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		} catch (Exception e) {

		}
		return false;
	}
	
	@SuppressLint("NewApi")
	public static void showNetworkDialog(final Context context) {
		// Any failure is swallowed and no dialog appears.
		try {
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context,
					android.app.AlertDialog.THEME_HOLO_LIGHT);
			builder.setTitle(context.getResources().getString(R.string.tips));
			builder.setMessage(context.getResources().getString(R.string.net_msg));
			builder.setNegativeButton(context.getResources().getString(R.string.net_cancle),
					new android.content.DialogInterface.OnClickListener() {
				@Override
				@Instrumented
				public void onClick(DialogInterface dialog, int which) {
					VdsAgent.onClick(this, dialog, which);
					dialog.cancel();
				}
			});
			builder.setPositiveButton(context.getResources().getString(R.string.net_setting),
					new android.content.DialogInterface.OnClickListener() {
				@Override
				@Instrumented
				public void onClick(DialogInterface dialog, int which) {
					VdsAgent.onClick(this, dialog, which);
					dialog.dismiss();
					Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
					context.startActivity(intent);
				}
			});
			AlertDialog dialog = builder.create();
			
			VdsAgent.showDialog(dialog);
			
		} catch (Exception e) {

		}
	}

}
