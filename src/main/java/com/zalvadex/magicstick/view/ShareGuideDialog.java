/*
 * Shows the view_share_guide layout in a full-width window pinned to the bottom of the screen and
 * raised 68 dp from it. A touch outside closes it.
 */
package com.zalvadex.magicstick.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.utils.DensityUtils;

public class ShareGuideDialog extends Dialog {
	private Context context;
	WindowManager windowManager = null;

	public ShareGuideDialog(Context context) {
		super(context, R.style.loading_dialog);
		this.context = context;
		if (windowManager == null) {
			windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		}
	}

	private void setupWindow() {
		// The display width is in pixels and makes the window span the screen.
		int windowWidth = windowManager.getDefaultDisplay().getWidth();
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.width = windowWidth;
		attrs.gravity = Gravity.BOTTOM;
		// With BOTTOM gravity, y moves the window up from the bottom edge. The 68 dp is converted
		// to pixels, so the gap looks the same on different screen densities.
		attrs.y = DensityUtils.dip2px(context,68.0F);
		getWindow().setAttributes(attrs);
		setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_share_guide);
		// The window is set up after setContentView, so the attributes apply to the window that
		// was just inflated.
		setupWindow();
	}
}
