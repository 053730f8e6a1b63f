package com.zalvadex.magicstick.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.utils.LogUtils;

/**
 * Bottom share sheet with five entries. build() must run before any other method, because it
 * creates the dialog and the views.
 */
public class ShareDialog {

	private Context context;
	private Dialog dialog;
	private Display display;

	private TextView cancelText;

	public LinearLayout item1Layout;
	public LinearLayout item2Layout;
	public LinearLayout item3Layout;
	public LinearLayout item4Layout;
	public TextView item1Text;
	public TextView item2Text;
	public TextView item3Text;
	public TextView item4Text;
	private TextView item5Text;

	private ShareItemListener listener1;
	private ShareItemListener listener2;
	private ShareItemListener listener3;
	private ShareItemListener listener4;
	private ShareItemListener listener5;

	public ShareDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	public ShareDialog build() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.wechatqq_share_dialog, null);
		// A minimum width equal to the display width makes the sheet span the screen.
		view.setMinimumWidth(display.getWidth());

		cancelText = (TextView) view.findViewById(R.id.share_cancel);
		cancelText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

		item1Layout = (LinearLayout) view.findViewById(R.id.ll_share_dialog_1);
		item1Text = (TextView) view.findViewById(R.id.tv_share_dialog_1);
		// Tapping runs the id 1 listener and then dismisses, so that listener must be set before
		// the tap.
		item1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener1.onItemClick();
                dialog.dismiss();
            }
        });
		item2Layout = (LinearLayout) view.findViewById(R.id.ll_share_dialog_2);
		item2Text = (TextView) view.findViewById(R.id.tv_share_dialog_2);
		item2Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener2.onItemClick();
				dialog.dismiss();
			}
		});
		item3Layout = (LinearLayout) view.findViewById(R.id.ll_share_dialog_3);
		item3Text = (TextView) view.findViewById(R.id.tv_share_dialog_3);
		item3Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener3.onItemClick();
				dialog.dismiss();
			}
		});
		item4Layout = (LinearLayout) view.findViewById(R.id.ll_share_dialog_4);
		item4Text = (TextView) view.findViewById(R.id.tv_share_dialog_4);
		item4Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener4.onItemClick();
				dialog.dismiss();
			}
		});
		// show() never hides entry 5, unlike entries 1–4.
		item5Text = (TextView) view.findViewById(R.id.tv_share_dialog_5);
		item5Text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener5.onItemClick();
				dialog.dismiss();
			}
		});

		dialog = new Dialog(context, R.style.ActionSheet);
		dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // System alert type, so the sheet can appear above other apps' windows.
        dialogWindow.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        // Bottom-left at 0,0, together with the full minimum width, pins the sheet along the
        // bottom edge.
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		lp.y = 0;
        dialogWindow.setAttributes(lp);

		return this;
	}

	/**
	 * Ids 1–5 map to entries 1–5 and any other id is ignored. A later call with the same id
	 * replaces the earlier listener.
	 */
	public ShareDialog setItemListener(ShareItemListener listener, int id) {
		if (id == 1) {
			listener1 = listener;
		} else if (id == 2) {
			listener2 = listener;
		} else if (id == 3) {
			listener3 = listener;
		} else if (id == 4) {
			listener4 = listener;
		} else if (id == 5) {
			listener5 = listener;
		}

		return this;
	}

    /**
     * Lasts only if called after show(). show() makes item 1 visible again whenever the first
     * package has a launcher activity.
     */
    public void hideFirstItem() {
        item1Layout.setVisibility(View.GONE);
    }

	public void show() {
		LogUtils.debug("hlb", "分享弹窗");
		dialog.show();
		// Visibility is rechecked on every show, after the dialog appears. Entries 1 and 2 share
		// the first package check; entries 3 and 4 each have their own.
		if(AndroidUtils.getLauncherActivity("com.tencent.mm", MoApplication.getInstance())==null){
			item1Layout.setVisibility(View.GONE);
			item2Layout.setVisibility(View.GONE);
		}else{
			item1Layout.setVisibility(View.VISIBLE);
			item2Layout.setVisibility(View.VISIBLE);
		}
		if(AndroidUtils.getLauncherActivity("com.tencent.mobileqq", MoApplication.getInstance())==null){
			item3Layout.setVisibility(View.GONE);
		}else{
			item3Layout.setVisibility(View.VISIBLE);
		}
		if(AndroidUtils.getLauncherActivity("com.alibaba.android.rimet", MoApplication.getInstance())==null){
			item4Layout.setVisibility(View.GONE);
		}else{
			item4Layout.setVisibility(View.VISIBLE);
		}
	}

	public interface ShareItemListener {
		public void onItemClick();
	}
}
