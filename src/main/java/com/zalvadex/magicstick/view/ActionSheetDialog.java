package com.zalvadex.magicstick.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalvadex.magicstick.R;

/**
 * Bottom action sheet with five entries. build() must run before any setter or show(), because
 * they all use the dialog and views it creates.
 */
public class ActionSheetDialog {
	private Context context;
	private Dialog dialog;
	private Display display;

	private TextView wechatText;
	private TextView wechatTwoText;
	private TextView qqText;
	private TextView systemText;
	private TextView systemTwoText;
	private TextView cancelText;
	private View wechatTwoLine;
	private View systemTwoLine;

	private ActionSheetItemListener wechatListener;
	private ActionSheetItemListener wechatTwoListener;
	private ActionSheetItemListener qqListener;
	private ActionSheetItemListener systemListener;
	private ActionSheetItemListener systemTwoListener;

	public ActionSheetDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	public ActionSheetDialog build() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.toast_view_actionsheet, null);
		// A minimum width equal to the display width makes the sheet span the screen.
		view.setMinimumWidth(display.getWidth());

		cancelText = (TextView) view.findViewById(R.id.txt_cancel);
		cancelText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

		wechatText = (TextView) view.findViewById(R.id.share_wechat);
		wechatText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				wechatListener.onItemClick();
				dialog.dismiss();
			}
		});

		wechatTwoText = (TextView) view.findViewById(R.id.share_wechat_two);
		wechatTwoLine = view.findViewById(R.id.view_wechat_two);
		wechatTwoText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				wechatTwoListener.onItemClick();
				dialog.dismiss();
			}
		});

		qqText = (TextView) view.findViewById(R.id.share_qq);
		qqText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				qqListener.onItemClick();
				dialog.dismiss();
			}
		});

		systemText = (TextView) view.findViewById(R.id.share_system);
		systemText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				systemListener.onItemClick();
				dialog.dismiss();
			}
		});

		systemTwoText = (TextView) view.findViewById(R.id.share_system_two);
		systemTwoLine = view.findViewById(R.id.share_system_two_line);
		systemTwoText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				systemTwoListener.onItemClick();
				dialog.dismiss();
			}
		});

		// Unlike ShareDialog, no window type is set here, so the default dialog type applies.
		dialog = new Dialog(context, R.style.ActionSheet);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		lp.y = 0;
		dialogWindow.setAttributes(lp);

		return this;
	}

	/**
	 * Id 1 is wechatText, 2 wechatTwoText, 3 qqText, 4 systemText and 5 systemTwoText; other ids
	 * are ignored. Each entry's listener must be set before that entry is tapped.
	 */
	public ActionSheetDialog setItemListener(ActionSheetItemListener listener, int id) {
		if (id == 1) {
			wechatListener = listener;
		} else if (id == 2) {
			wechatTwoListener = listener;
		} else if (id == 3) {
			qqListener = listener;
		} else if (id == 4) {
			systemListener = listener;
		} else if (id == 5) {
			systemTwoListener = listener;
		}

		return this;
	}

	/**
	 * Sets all five entries at once, so pass every value even when only one changes.
	 */
	public ActionSheetDialog setItemTexts(String wechatStr, String wechatTwoStr, String qqStr, String systemStr, String systemTwoStr) {
		wechatText.setText(wechatStr);
        wechatTwoText.setText(wechatTwoStr);
		qqText.setText(qqStr);
		systemText.setText(systemStr);
        systemTwoText.setText(systemTwoStr);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean flag) {
		dialog.setCancelable(flag);
		return this;
	}

	/**
	 * Also hides this entry's divider line.
	 */
	public ActionSheetDialog hideSystemTwo() {
        systemTwoText.setVisibility(View.GONE);
        systemTwoLine.setVisibility(View.GONE);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean flag) {
		dialog.setCanceledOnTouchOutside(flag);
		return this;
	}

    public ActionSheetDialog hideSystem() {
        systemText.setVisibility(View.GONE);
        return this;
    }

    public ActionSheetDialog hideWechat() {
        wechatText.setVisibility(View.GONE);
        return this;
    }

    public ActionSheetDialog hideWechatTwo() {
        wechatTwoText.setVisibility(View.GONE);
        return this;
    }

    public ActionSheetDialog hideQq() {
        qqText.setVisibility(View.GONE);
        return this;
    }

	/**
	 * show() leaves the visibility set by the hide methods, so those choices persist across shows.
	 */
	public void show() {
		dialog.show();
	}

	public interface ActionSheetItemListener {
		public void onItemClick();
	}
}
