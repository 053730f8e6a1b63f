package com.zalvadex.magicstick.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.BaseActivity;
import com.zalvadex.magicstick.function.MyAccessibility;
import com.zalvadex.magicstick.utils.AppPrefs;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.utils.MagicStickUtils;
import com.zalvadex.magicstick.view.AccessGuideWindow;
import com.zalvadex.magicstick.view.WechatCoverToast;
import com.zalvadex.magicstick.view.VersionDialog;

/**
 * 开启小魔贴权限页面
 * 引导开启无障碍服务
 */
public class OpenAccessActivity extends BaseActivity {
    private LinearLayout openAccessLayout, successLayout, enterLayout;
    private TextView detailText;
    private Button openButton;
    private VersionDialog permissionDialog, learnMoreDialog;
    WechatCoverToast guideDialog;
    private AccessGuideWindow tipWindow;
    private boolean managerInstalled, qqBrowserInstalled, securityCenterInstalled;
    private boolean managerApkSaved, qqBrowserApkSaved, yingyongbaoApkSaved;

    int stepState = 0; // 记录引导步骤
    boolean firstLaunch = true;
    private boolean returnedFromAccessibility = false;

    Handler handler = new Handler();

    @Override
    protected void initData() {
        addContentView(R.layout.activity_accessibility);
        setTitle2(getResources().getString(R.string.open_imagine));
        setBackButtonVisible(View.GONE);

        detailText = (TextView) findViewById(R.id.tv_detail);
        openAccessLayout = (LinearLayout) findViewById(R.id.ll_open_accessbility);
        successLayout = (LinearLayout) findViewById(R.id.ll_open_success);
        enterLayout = (LinearLayout) findViewById(R.id.ll_enter);

        openButton = (Button) findViewById(R.id.btn_open);
    }

    @Override
    protected void initViews() {
        if (permissionDialog == null) {
            permissionDialog = new VersionDialog(this);
        }
        if (guideDialog == null) {
            guideDialog = new WechatCoverToast(this, 0);
        }
        if (tipWindow == null) {
            tipWindow = new AccessGuideWindow(getApplicationContext(), 0);
        }
    }

    @Override
    protected void initListeners() {
        enterLayout.setOnClickListener(this);
        detailText.setOnClickListener(this);
        openButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 111) {
            if (isAccessibilityEnabled(this)) {
                returnedFromAccessibility = true;
            } else {
                AndroidUtils.showToast(this, getResources().getString(R.string.accessiblity_fail));
            }
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.btn_open:
                initTitleBar();
                break;
            case R.id.tv_detail:
                learnMoreDialog = new VersionDialog(this);
                learnMoreDialog.show();
                learnMoreDialog.setContent(getString(R.string.learn_more), getString(R.string.open_some_option_two),
                        getString(R.string.turn_on_now), "", new View.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(View v) {
                                VdsAgent.onClick(this, v);
                                learnMoreDialog.dismiss();
                            }
                        }, null);
                learnMoreDialog.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
                break;
            case R.id.ll_enter:
                finish();
                break;
        }
    }

    /**
     * 设置对话框按键监听
     */
    private class DialogClickListener implements View.OnClickListener {

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            switch (v.getId()) {
                // 开启权限对话框
                case R.id.btn_ok:
                    if (permissionDialog != null) {
                        permissionDialog.dismiss();
                    }
                    initTitleBar();
                    break;
                // 稍后再开权限对话框
                case R.id.btn_cancel:
                    if (permissionDialog != null) {
                        permissionDialog.dismiss();
                    }

                    MyAccessibility.stopWechatTask();
                    if (MagicStickUtils.checkOpPermission(getApplicationContext(), 24)) {
                        finish();
                    } else {
                        setResult(RESULT_OK);
                        finish();
                    }
                    break;
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            MyAccessibility.stopWechatTask();
            if (!MagicStickUtils.checkOpPermission(getApplicationContext(), 24)) {
                setResult(RESULT_OK);
                finish();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (tipWindow != null) {
            tipWindow.hide();
            tipWindow = null;
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1103);// 顺便隐藏那个通知栏

        if (returnedFromAccessibility) {
            initTitleBar();
            returnedFromAccessibility = false;
        } else {

            if (MagicStickUtils.checkOpPermission(getApplicationContext(), 24)) {
                if (stepState == 1) {
                    if (guideDialog != null) {
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                guideDialog.hide();
                            }
                        }, 1000);
                    }
                    MyAccessibility.stopWechatTask();
                    openAccessLayout.setVisibility(View.GONE);
                    detailText.setVisibility(View.GONE);

                    if (permissionDialog != null && permissionDialog.isShowing()) {
                        permissionDialog.dismiss();
                    }

                    successLayout.setVisibility(View.VISIBLE);

                } else {
                    if (isAccessibilityEnabled(this)) {
                        openAccessLayout.setVisibility(View.VISIBLE);
                        detailText.setVisibility(View.VISIBLE);
                        successLayout.setVisibility(View.GONE);

                        showPermissionDialog();
                    }
                }
            } else {
                if (isAccessibilityEnabled(this)) {
                    openAccessLayout.setVisibility(View.VISIBLE);
                    detailText.setVisibility(View.VISIBLE);
                    successLayout.setVisibility(View.GONE);

                    showPermissionDialog();
                }
            }

            firstLaunch = false;
        }

    }

    /**
     * 判断是否开启了无障碍服务
     */
    private boolean isAccessibilityEnabled(Context context) {
        return MyAccessibility.connected;
    }

    /**
     * 启动无障碍设置
     */
    private void openAccessibilitySettings(int requestCode) {
        if (MagicStickUtils.checkOpPermission(getApplicationContext(), 24)) {
            if (stepState == 0 || stepState == 1) {
                MyAccessibility.startWechatTask();
                if (isAccessibilityEnabled(this)) {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    showGuideDialog();
                    try {
                        startActivity(intent);
                        stepState = 1;
                    } catch (Exception e) {
                    }
                } else {
                    showTipWindow();
                    if (requestCode == 0) {
                        startActivityForResult(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), 111);
                    }
                }
            }
        } else {
            MyAccessibility.startWechatTask();
            if (isAccessibilityEnabled(this)) {
                MyAccessibility.startWechatTask();
                final Intent intent = new Intent(Settings.ACTION_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                try {
                    showGuideDialog();
                    startActivity(intent);
                    stepState = 1;
                } catch (Exception e) {
                }
            } else {
                showTipWindow();
                if (requestCode == 0) {
                    startActivityForResult(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), 111);
                }
            }
        }
    }

    /**
     * 打开安全中心
     */
    private void openSecurityCenter() {
        boolean apkCopied = AppPrefs.isCopy(this);

        if (AndroidUtils.getLauncherActivity("com.tencent.qqpimsecure", this) != null) {
            AppPrefs.setManagerInstall(this, true);
        }

        if (AndroidUtils.getLauncherActivity("com.tencent.mtt", this) != null) {
            AppPrefs.setQQBrowserInstall(this, true);
        }

        if (AndroidUtils.getLauncherActivity("com.tencent.android.qqdownloader", this) != null) {
            AppPrefs.setYingYongBaoInstall(this, true);
        }

        managerInstalled = AppPrefs.isManagerInstall(this);
        qqBrowserInstalled = AppPrefs.isQQBrowserInstall(this);
        securityCenterInstalled = AppPrefs.isYingYongBaoInstall(this);

        if (!apkCopied) {
            managerApkSaved = AndroidUtils.copyAssetToFile(this, "manager.apk", Environment.getExternalStorageDirectory().getAbsolutePath() + "/manager.apk");
            qqBrowserApkSaved = AndroidUtils.copyAssetToFile(this, "qqbrowser.apk", Environment.getExternalStorageDirectory().getAbsolutePath() + "/qqbrowser.apk");
            yingyongbaoApkSaved = AndroidUtils.copyAssetToFile(this, "yingyongbao.apk", Environment.getExternalStorageDirectory().getAbsolutePath() + "/yingyongbao.apk");
            AppPrefs.setCopy(this, true);
        }

        if (MagicStickUtils.checkOpPermission(getApplicationContext(), 24)) {
            if (stepState == 0 || stepState == 1) {
                MyAccessibility.startWechatTask();
                if (isAccessibilityEnabled(this)) {
                    showGuideDialog();
                    if (managerApkSaved && !managerInstalled) { // 安装手机管家
                        MagicStickUtils.installApk(OpenAccessActivity.this, "file://" + Environment.getExternalStorageDirectory().getAbsolutePath() + "/manager.apk");
                    } else if (qqBrowserApkSaved && !qqBrowserInstalled) { // 安装QQ浏览器
                        MagicStickUtils.installApk(OpenAccessActivity.this, "file://" + Environment.getExternalStorageDirectory().getAbsolutePath() + "/qqbrowser.apk");
                    } else if (yingyongbaoApkSaved && !securityCenterInstalled) { // 安装应用宝
                        MagicStickUtils.installApk(OpenAccessActivity.this, "file://" + Environment.getExternalStorageDirectory().getAbsolutePath() + "/yingyongbao.apk");
                    } else {
                        Intent intent = getPackageManager().getLaunchIntentForPackage("com.aliyun.SecurityCenter");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                        }
                    }

                    stepState = 1;
                } else {
                    showTipWindow();
                    if (stepState == 0) {
                        startActivityForResult(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), 111);
                    }
                }
            }
        } else {
            MyAccessibility.startWechatTask();
            if (isAccessibilityEnabled(this)) {
                MyAccessibility.startWechatTask();
                showGuideDialog();
                if (managerApkSaved && !managerInstalled) { // 安装手机管家
                    MagicStickUtils.installApk(OpenAccessActivity.this, "file://" + Environment.getExternalStorageDirectory().getAbsolutePath() + "/manager.apk");
                } else if (qqBrowserApkSaved && !qqBrowserInstalled) { // 安装QQ浏览器
                    MagicStickUtils.installApk(OpenAccessActivity.this, "file://" + Environment.getExternalStorageDirectory().getAbsolutePath() + "/qqbrowser.apk");
                } else if (yingyongbaoApkSaved && !securityCenterInstalled) { // 安装应用宝
                    MagicStickUtils.installApk(OpenAccessActivity.this, "file://" + Environment.getExternalStorageDirectory().getAbsolutePath() + "/yingyongbao.apk");
                } else {
                    Intent intent = getPackageManager().getLaunchIntentForPackage("com.aliyun.SecurityCenter");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                }
                stepState = 1;
            } else {
                if (stepState == 0) {
                    startActivityForResult(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), 111);
                }
            }
        }
    }

    /**
     * 显示浮窗
     */
    private void showGuideDialog() {
        if (guideDialog == null) {
            guideDialog = new WechatCoverToast(this, 0);
        }
        guideDialog.show();
    }

    /**
     * 显示引导浮窗
     */
    private void showTipWindow() {
        if (tipWindow == null) {
            tipWindow = new AccessGuideWindow(getApplicationContext(), 0);
        }
        tipWindow.show();
    }

    /**
     * 显示开启权限对话框
     */
    private void showPermissionDialog() {
        if (permissionDialog == null) {
            permissionDialog = new VersionDialog(this);
        }
        permissionDialog.show();
        permissionDialog.setContent(getString(R.string.insurance_setting_auto),
                getString(R.string.open_some_option),
                getString(R.string.huawei_accessibility_permission_open),
                getString(R.string.func_file_cancel),
                new DialogClickListener(), new DialogClickListener());
        permissionDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                boolean consumed = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    permissionDialog.dismiss();

                    if (MagicStickUtils.checkOpPermission(getApplicationContext(), 24)) {
                        finish();
                    } else {
                        MyAccessibility.stopWechatTask();
                        setResult(RESULT_OK);
                        finish();
                    }

                    consumed = true;
                }
                return consumed;
            }
        });
        permissionDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 按机型打开对应的设置
     */
    private void initTitleBar() {
        if (deviceManufacturer.equals("HUAWEI")) {
            openAccessibilitySettings(0);
        } else if (deviceModel.equals("TETC-F7")) {
            openSecurityCenter();
        }
    }

}
