/*
 * A centered, wrap-content dialog with two text views and a confirm and a cancel button. onCreate
 * inflates dialog_version, binds the views and configures the window. setContent then fills in the
 * texts and the button listeners. The fields stay null until onCreate has run, so setContent can
 * be called only after the dialog has been shown. The buttons do not close the dialog themselves;
 * only the listeners passed in decide what a tap does.
 */
package com.zalvadex.magicstick.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zalvadex.magicstick.R;

public class VersionDialog extends Dialog {

	private TextView titleText;
	private TextView messageText;
	private Button confirmButton, cancelButton;

	WindowManager windowManager = null;
	Context context;

	public VersionDialog(Context context) {
		super(context, R.style.myDialog);
		this.context = context;
		if (windowManager == null) {
			windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		}
	}

	private void setupWindow() {
		int windowWidth = windowManager.getDefaultDisplay().getWidth();
		windowManager.getDefaultDisplay().getHeight();
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
		attrs.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
		attrs.gravity = Gravity.CENTER;
		getWindow().setAttributes(attrs);
		// Touches outside do not close the dialog. The back key is still allowed to close it,
		// because setCancelable is left unchanged.
		setCanceledOnTouchOutside(false);
	}

	private void bindViews() {
		titleText = findViewById(R.id.tv_content);
		messageText = findViewById(R.id.tv_content_2);
		confirmButton = findViewById(R.id.btn_ok);
		cancelButton = findViewById(R.id.btn_cancel);
	}

	/**
	 * The texts and listeners are applied to whatever views bindViews found. A second call
	 * replaces both the texts and the listeners.
	 */
	public void setContent(String title, String message, String ok,
			String cancel, View.OnClickListener ok_listener,
			View.OnClickListener cancel_listener) {
		titleText.setText(title);
		messageText.setText(message);
		confirmButton.setText(ok);
		cancelButton.setText(cancel);
		confirmButton.setOnClickListener(ok_listener);
		cancelButton.setOnClickListener(cancel_listener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_version);
		// bindViews must follow setContentView, because findViewById finds nothing before the
		// layout is inflated.
		bindViews();
		setupWindow();
	}
}
