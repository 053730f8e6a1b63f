/*
 * Handles screen-capture permission for screenshots, sharing the projection manager and the grant
 * result with ShotApplication. onCreate loads any cached grant from ShotApplication and calls
 * requestScreenCapture, which either launches the system permission screen or reports a denial
 * through onActivityResult. A grant is cached both locally and in ShotApplication, a screenshot is
 * scheduled 100 ms later, and the screen finishes at once; a denial shows a failure toast and sets
 * AppConfig.screenshotEnabled to true. Both outcomes first restore eye-protect mode when the
 * request came from it.
 */
package com.zalvadex.magicstick.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.cache.AppConfig;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.utils.AppPrefs;
import com.zalvadex.magicstick.utils.EyeProtectManager;
import com.zalvadex.magicstick.utils.MagicStickUtils;
import com.zalvadex.magicstick.utils.ScreenCapture;

/**
 * Requests screen-capture permission. After a fresh grant, it takes one screenshot. ScreenCapture
 * starts this screen only when a capture failed, so a grant already cached in ShotApplication, or a
 * failure during setup, ends as a denied grant does.
 */
public class ScreenShotActivity extends Activity {

    private MediaProjectionManager projectionManager;
    private Intent resultIntent = null;
    /**
     * Starts at 0, which equals RESULT_CANCELED, so with nothing cached the permission request
     * path is taken.
     */
    private int resultCode = 0;
    /**
     * Compared in onActivityResult so that only this screen's own request is handled.
     */
    private int requestCode = 1;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void requestScreenCapture() {
        if (resultIntent == null || resultCode == RESULT_CANCELED) {// 没有截取权限，去申请
            startActivityForResult(projectionManager.createScreenCaptureIntent(), requestCode);
            ShotApplication.getInstance().setProjectionManager(projectionManager);
        }else{// 已经有了，但 ScreenCapture 用它截图刚失败：再截只会再次失败，按拒绝处理
            ShotApplication.getInstance().setResultCode(resultCode);
            ShotApplication.getInstance().setProjectionData(resultIntent);
            onActivityResult(requestCode, RESULT_CANCELED, null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 申请截图回调
        if (requestCode == this.requestCode) {
            if (resultCode == RESULT_OK) {
                if (data != null && resultCode != RESULT_CANCELED) {
                    // The eye-protect flag is cleared after restoring, so the restore happens once
                    // per request.
                    if (AppPrefs.isProtectEyesCapture(this)) {// 如果是在护眼模式下申请截图.那么回到护眼模式
                        AppPrefs.setFloatProtectEyes(this, true);
                        MagicStickUtils.showNightModeNotification(this);// 开启护眼
                        EyeProtectManager.getInstance(this).showEyeProtectView(this);// 显现浮窗
                        AppPrefs.setProtectEyesCapture(this, false);
                    }
                    //保存值
                    this.resultCode = resultCode;
                    this.resultIntent = data;
                    //全局保存一份
                    ShotApplication.getInstance().setResultCode(resultCode);
                    ShotApplication.getInstance().setProjectionData(data);
                    // Posted before finish(); the capture runs 100 ms later on the main thread,
                    // using the data just stored in ShotApplication.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ScreenCapture.getInstance(ScreenShotActivity.this).takeScreenshot();
                        }
                    },100);

                    finish();
                }
            } else {
                if (AppPrefs.isProtectEyesCapture(this)) {// 如果是在护眼模式下申请截图.那么回到护眼模式
                    AppPrefs.setFloatProtectEyes(this, true);
                    MagicStickUtils.showNightModeNotification(this);// 开启护眼
                    EyeProtectManager.getInstance(this).showEyeProtectView(this);//  显现浮窗
                    AppPrefs.setProtectEyesCapture(this, false);
                }
                AndroidUtils.showToast(this, getResources().getString(R.string.screen_shot_fail));
                AppConfig.screenshotEnabled = true;
                finish();
            }
        }
    }

    /**
     * Created during construction on the main thread, so posted runnables run there.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_null);

        // When the manufacturer reports SMARTISAN, the flag is set to true before any request is
        // made.
        if (MoApplication.getInstance().getDeviceManufacturer().toUpperCase().equals("SMARTISAN")) {
            AppConfig.screenshotEnabled = true;
        }
        // Any failure during setup ends as a denied grant: failure message, key released, screen closed.
        try {
            projectionManager = (MediaProjectionManager) getApplication().getSystemService(
                    Context.MEDIA_PROJECTION_SERVICE);
            ShotApplication.getInstance().setProjectionManager(projectionManager);
            resultIntent = ShotApplication.getInstance().getProjectionData();
            resultCode = ShotApplication.getInstance().getResultCode();
            requestScreenCapture();
        } catch (Exception e) {
            onActivityResult(requestCode, RESULT_CANCELED, null);
        }
    }


}
