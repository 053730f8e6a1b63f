package com.zalvadex.magicstick.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.activity.HomeActivity;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.utils.DensityUtils;

/**
 * Singleton floating bar 100 dp above the bottom edge; tapping it returns to HomeActivity.
 */
public class BackButtonWindow {

	private Context context;
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	private View backView;
	private boolean shown;

	private static BackButtonWindow instance;

	Handler handler = new Handler();

	private BackButtonWindow(Context context) {

		this.context = context;

		if (windowManager == null) {
			windowManager = (WindowManager) context.getSystemService(
					Context.WINDOW_SERVICE);
		}

		layoutParams = new WindowManager.LayoutParams();

		// -2 is WRAP_CONTENT for the height and -1 is MATCH_PARENT for the width.
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.format = PixelFormat.TRANSLUCENT;
		if (MoApplication.getInstance().getDeviceManufacturer().toUpperCase().equals("OPPO")) {
			layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		} else {
			layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
		}
		layoutParams.y = DensityUtils.dip2px(this.context, 100F);
		layoutParams.gravity = Gravity.BOTTOM;
		// Not touch-modal, so touches outside the bar go to the windows behind it.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

		LayoutInflater layoutInflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		backView = layoutInflater.inflate(R.layout.view_back_left, null);

		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BackButtonWindow.this.context, HomeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The context may not be an activity, so the new-task flag is required to start
				// one.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				BackButtonWindow.this.context.startActivity(intent);
				hide();
			}
		});
	}

	public static synchronized BackButtonWindow getInstance(Context context) {
		if(instance  == null){
			instance = new BackButtonWindow(context);
		}
		return instance;
	}

	/**
	 * Hides the bar 5 s after each show.
	 */
	private void scheduleAutoHide(){
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
					hide();
			}
		},5 * 1000);
	}

	public void show() {
		if (!shown){
			// A leftover attachment is removed first so addView does not throw.
			if(backView.getParent() != null) {
				windowManager.removeView(backView);
			}
			windowManager.addView(backView, layoutParams);
			shown = true;

			scheduleAutoHide();
		}
	}

	public void hide() {
		if (shown && backView != null) {
			windowManager.removeView(backView);
		}
		shown = false;
	}
}
