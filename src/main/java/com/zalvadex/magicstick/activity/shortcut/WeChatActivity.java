/*
 * Opens the com.tencent.mm app through ShortcutHelper once every check passes. It logs an event
 * via TCAgent, then stops if that app has no launcher activity or
 * MagicStickUtils.checkOpPermission fails. It starts FloatWindowService when it is not running and
 * requires MyAccessibility.connected. Repeat clicks are throttled through the shared static
 * ShortcutHelper.lastClickTime, and the open runs on the handler after the delay from
 * getRemainingCooldown.
 */
package com.zalvadex.magicstick.activity.shortcut;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.function.MyAccessibility;
import com.zalvadex.magicstick.service.FloatWindowService;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.utils.MagicStickUtils;
import com.zalvadex.magicstick.utils.ShortcutHelper;
import com.tendcloud.tenddata.TCAgent;

public class WeChatActivity extends Activity {

	/**
	 * Created while onCreate runs on the main thread, so posted tasks run on the main thread too.
	 */
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_null);
		TCAgent.onEvent(getApplicationContext(), "微信快捷功能", "点击微信扫码桌面快捷方式");
		// 如果没有安装微信
		if (null == AndroidUtils.getLauncherActivity(
				"com.tencent.mm", WeChatActivity.this)) {
			AndroidUtils.showToastOnUiThread("微信未安装");
			this.finish();
		} else if (!(MagicStickUtils.checkOpPermission(this,
				Build.VERSION_CODES.N))) {
			this.finish();
		} else {
			// 当前浮窗尚未启动
			if (!MagicStickUtils
					.isServiceRunning(getApplicationContext(),
							"com.zalvadex.magicstick.service.FloatWindowService")) {
				startService(new Intent(getApplicationContext(),
						FloatWindowService.class));
			}
			if (MyAccessibility.connected) {
				final long now = System.currentTimeMillis();
				long ll = now - ShortcutHelper.lastClickTime;
				// 5秒内重复点击时忽略
				if (0 < ll && ll < 5000) {
					AndroidUtils.showToast(WeChatActivity.this,
							"您的点击次数过快");
					this.finish();
				} else {
					// lastClickTime is set before this task is posted, so clicks during the delay
					// are counted. The delay comes from MagicStickUtils.getRemainingCooldown.
					ShortcutHelper.lastClickTime = now;
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							ShortcutHelper.openWeChatApp(WeChatActivity.this, 0);
							ShortcutHelper.lastClickTime = now;
							WeChatActivity.this.finish();
						}
					}, MagicStickUtils.getRemainingCooldown(WeChatActivity.this));
				}

			} else {
				// Without a connected accessibility service, ShortcutHelper.showWeChatAccessibilityGuide is called with 1
				// instead.
				ShortcutHelper.showWeChatAccessibilityGuide(WeChatActivity.this, 1);
				this.finish();
			}
			// Runs on every path of this branch, including right after posting, so the delayed
			// task fires after this activity has already finished.
			this.finish();
		}
	}

}
