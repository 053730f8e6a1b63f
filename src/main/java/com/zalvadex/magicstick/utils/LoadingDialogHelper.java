package com.zalvadex.magicstick.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.zalvadex.magicstick.R;

/**
 * loading对话框工具类
 */
public class LoadingDialogHelper {

	private Context context;
	Dialog dialog;
	TextView tipView;
	private Dialog loadingDialog;
	private DialogInterface.OnKeyListener keyListener;

	public LoadingDialogHelper(Context context) {
		this.context = context;
	}

	/**
	 * Spins once every 700 ms around its own center and repeats until cleared.
	 */
	private static RotateAnimation createRotateAnimation() {
		RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setDuration(700);
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		return rotateAnimation;
	}

	/**
	 * Builds a new dialog on each call. Back cancels it, but a touch outside does not.
	 */
	public Dialog createDialog(Context context, String message) {
		View progressView = LayoutInflater.from(context).inflate(
				R.layout.layout_progress_dialog, null);
		ImageView imageView = (ImageView) progressView
				.findViewById(R.id.dialog_loading_iv);
		tipView = (TextView) progressView.findViewById(R.id.dialog_tip_tv);
		imageView.startAnimation(createRotateAnimation());
		tipView.setText(message);

		dialog = new Dialog(context, R.style.loading_dialog);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		// A listener set before the dialog exists is applied here; setKeyListener handles a dialog
		// that already exists.
		if (keyListener != null) {
			dialog.setOnKeyListener(keyListener);
		}
		dialog.setContentView(progressView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		return dialog;
	}

	/**
	 * Each call closes a loadingDialog that is already showing before replacing it. Errors are
	 * swallowed.
	 */
	public void show() {
		try {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			loadingDialog = createDialog(context, context.getString(R.string.loading));
			VdsAgent.showDialog(loadingDialog);
		} catch (Throwable e) {
		}
	}

	public void setKeyListener(DialogInterface.OnKeyListener keyListener) {
		this.keyListener = keyListener;
		if (loadingDialog != null) {
			loadingDialog.setOnKeyListener(keyListener);
		}
	}

	public void dismiss() {
		try {
			if (loadingDialog != null) {
				// cancel() is used, so cancel listeners also run. Setting the field to null makes
				// repeated calls do nothing.
				loadingDialog.cancel();
				loadingDialog = null;
			}
		} catch (Exception e) {
		}
	}
}
