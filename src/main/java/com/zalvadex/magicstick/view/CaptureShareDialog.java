/*
 * Displays a captured screen image in a bottom sheet and shares or opens the image file. onCreate
 * inflates the layout, stretches the window to the display width and sends the picture and three
 * share icons to this listener. captureImage converts the first plane of an Image into a Bitmap,
 * shows it and records the file path. It must run after onCreate, because pictureView is bound
 * there. On a click, the WeChat and QQ paths first check that the app is installed, and the
 * picture path opens ShowPictureActivity. The WeChat, QQ and picture paths wait for the file size
 * to settle before acting. Every branch logs a TCAgent event and dismisses.
 */
package com.zalvadex.magicstick.view;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.Image;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.activity.ShowPictureActivity;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.nio.ByteBuffer;

public class CaptureShareDialog extends Dialog implements View.OnClickListener {
	private Context context;
	private String imagePath;
	private Bitmap screenshot;
	private ImageView pictureView;

	private ImageView qqView;
	private ImageView wechatView;
	private ImageView moreView;

	WindowManager windowManager = null;

	public CaptureShareDialog(Context context) {
		super(context, R.style.shareDialog);
		this.context = context;
		if (windowManager == null) {
			// The WindowManager is kept only so setupWindow can read the display width.
			windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		}
	}

	private void setupWindow() {
		int windowWidth = windowManager.getDefaultDisplay().getWidth();
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.width = windowWidth;
		attrs.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(attrs);
		setCanceledOnTouchOutside(true);
	}

	/**
	 * 分享到微信好友
	 */
	private void shareToWechat(String imagePath) {
		// Blocks in 100 ms steps until the file stops growing, so the receiving app gets a
		// complete image. From onClick, this blocks the UI thread.
		waitUntilStable(imagePath);
		Intent intent = new Intent();
		// Naming an explicit component skips the system chooser. onClick checks for the launcher
		// activity first, so a missing app gets a toast instead.
		ComponentName comp = new ComponentName("com.tencent.mm",
				"com.tencent.mm.ui.tools.ShareImgUI");
		intent.setComponent(comp);
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("image/*");
		// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
		// context, which is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		File file = new File(imagePath);
		Uri uri = Uri.fromFile(file);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		context.getApplicationContext().startActivity(intent);
		TCAgent.onEvent(context.getApplicationContext(), "截屏", "微信分享");
	}

	private void shareToQq(String imagePath) {
		waitUntilStable(imagePath);
		Intent intent = new Intent();
		ComponentName comp = new ComponentName("com.tencent.mobileqq",
				"com.tencent.mobileqq.activity.JumpActivity");
		intent.setComponent(comp);
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		File file = new File(imagePath);
		Uri uri = Uri.fromFile(file);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		context.getApplicationContext().startActivity(intent);
		TCAgent.onEvent(context.getApplicationContext(), "截屏", "QQ分享");
	}

	// Waits until the file size stops changing between two 100 ms checks
	private void waitUntilStable(String imagePath) {
		File f = new File(imagePath);
		// A file that does not exist returns at once, with no wait.
		if (f.exists()) {
			long len;
			do {
				len = f.length();
				try {
					Thread.sleep(100l);
				} catch (InterruptedException e) {
					// An interrupt is only printed, and the loop keeps polling until two readings
					// match.
					e.printStackTrace();
				}
			} while (len != f.length());
		}
	}

	/**
	 * The planes are read for the row stride, which can be wider than width times pixel stride, so
	 * a plain copy would skew the rows.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void captureImage(Image image, String imagePath) {
		int bufferWidth = image.getWidth();
		int bufferHeight = image.getHeight();
		int bufferPixelStride;
		int bufferRowStride;
		int bufferRowPadding;
		Image.Plane[] planes = image.getPlanes();
		ByteBuffer buffer = planes[0].getBuffer();
		bufferPixelStride = planes[0].getPixelStride();
		bufferRowStride = planes[0].getRowStride();
		// For example, width 1080, pixel stride 4 and row stride 4352 give a padding of 4352 −
		// 4320 = 32 bytes.
		bufferRowPadding = bufferRowStride - bufferPixelStride * bufferWidth;
		// The bitmap is made wide enough to take each padded row whole: 1080 + 32/4 = 1088 pixels
		// in the example.
		screenshot = Bitmap.createBitmap(bufferWidth + bufferRowPadding
						/ bufferPixelStride, bufferHeight,
				Bitmap.Config.ARGB_8888);
		// The buffer is rewound to the start, because copyPixelsFromBuffer reads from its current
		// position.
		buffer.position(0);
		screenshot.copyPixelsFromBuffer(buffer);
		// The padding columns are cropped off, so the result is exactly the image's width by its
		// height.
		screenshot = Bitmap.createBitmap(screenshot, 0,
				0, bufferWidth, bufferHeight);
		pictureView.setImageBitmap(screenshot);
		// The path is saved here so the click handlers share the same file that is shown.
		this.imagePath = imagePath;
	}

	public void shareMore(String imagePath) {
		Uri screenShotUri = Uri.fromFile(new File(imagePath));
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_STREAM, screenShotUri);
		sendIntent.setType("image/*");
		sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.getApplicationContext().startActivity(sendIntent);
		TCAgent.onEvent(context.getApplicationContext(), "截屏", "更多分享");
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.iv_share_wechat:
			if (AndroidUtils.getLauncherActivity("com.tencent.mm", context) == null) {
				AndroidUtils.showToast(context, "微信尚未安装");
			} else {
				shareToWechat(imagePath);
			}
			// The sheet closes whether or not the app was found.
			dismiss();
			break;
		case R.id.iv_share_qq:
			if (AndroidUtils.getLauncherActivity("com.tencent.mobileqq",
					context) == null) {
				AndroidUtils.showToast(context, "QQ尚未安装");
			} else {
				shareToQq(imagePath);
			}
			dismiss();
			break;

		case R.id.iv_share_more:
			shareMore(imagePath);
			dismiss();
			break;

		case R.id.iv_picture:
			waitUntilStable(imagePath);
			Intent intent = new Intent(context, ShowPictureActivity.class);
			// The flags are set here and then replaced with FLAG_ACTIVITY_NEW_TASK if the direct
			// fallback start is needed.
			intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			intent.putExtra("only_one_pic_show",imagePath);
			// Request code 17 with FLAG_UPDATE_CURRENT makes a PendingIntent that already exists
			// for this intent take this call's extras, so the newest path is the one shown.
			PendingIntent pendingIntent = PendingIntent.getActivity(MoApplication.getInstance(), 17, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			try {
				pendingIntent.send();
			} catch (PendingIntent.CanceledException e) {
				e.printStackTrace();
				// If the PendingIntent was cancelled, the activity is started directly from the
				// application, and that needs NEW_TASK.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				MoApplication.getInstance().startActivity(intent);
			}
			TCAgent.onEvent(context.getApplicationContext(), "截屏", "查看图片");
			dismiss();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_capture_share);
		// The window is configured after setContentView, so the new attributes apply to the window
		// that was just inflated.
		setupWindow();
		pictureView = (ImageView) findViewById(R.id.iv_picture);
		qqView = (ImageView) findViewById(R.id.iv_share_qq);
		wechatView = (ImageView) findViewById(R.id.iv_share_wechat);
		moreView = (ImageView) findViewById(R.id.iv_share_more);
		pictureView.setOnClickListener(this);
		qqView.setOnClickListener(this);
		wechatView.setOnClickListener(this);
		moreView.setOnClickListener(this);
	}
}
