package com.zalvadex.magicstick.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.cache.AppConfig;
import com.zalvadex.magicstick.base.BaseActivity;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.function.NotificationRed;
import com.zalvadex.magicstick.service.FloatWindowService;
import com.zalvadex.magicstick.utils.AppPrefs;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.utils.LogUtils;
import com.zalvadex.magicstick.utils.MagicStickUtils;
import com.zalvadex.magicstick.utils.ShortcutHelper;
import com.zalvadex.magicstick.view.AccessGuideWindow;

/**
 * 保护小魔贴页面
 */
public class ProtectActivity extends BaseActivity {
    private TextView messageText, autoStartText, lockProtectionText, backgroundProtectionText, oppoText, otherText;
    private RelativeLayout lockProtectionLayout, backgroundProtectionLayout, autoStartLayout;
    Handler handler = new Handler();

    @Override
    protected void initData() {
        addContentView(R.layout.activity_protect);
        setTitle2("保护小魔贴");

        lockProtectionLayout = (RelativeLayout) findViewById(R.id.rl_lock_protection);
        backgroundProtectionLayout = (RelativeLayout) findViewById(R.id.rl_background_protection);
        autoStartLayout = (RelativeLayout) findViewById(R.id.rl_auto_start);
        lockProtectionText = (TextView) findViewById(R.id.btn_lock_protection);
        backgroundProtectionText = (TextView) findViewById(R.id.btn_background_protection);
        autoStartText = (TextView) findViewById(R.id.btn_auto_start);
        messageText = (TextView) findViewById(R.id.tv_message);
        otherText = (TextView) findViewById(R.id.tv_other);
        oppoText = (TextView) findViewById(R.id.tv_oppo);
    }

    @Override
    protected void initViews() {
        SpannableString msp = new SpannableString("为避免小魔贴被系统误清理\n请务必完成以下设置");
        msp.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")),
                msp.length() - 9, msp.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        messageText.setText(msp);
        if (deviceManufacturer.equals("MOTOROLA") || deviceManufacturer.equals("LENOVO")) { // 联想
            backgroundProtectionLayout.setVisibility(View.GONE);
        } else if (deviceManufacturer.equals("XIAOMI")) { // 小米
            lockProtectionLayout.setVisibility(View.GONE);
            backgroundProtectionLayout.setVisibility(View.GONE);
        } else if (deviceManufacturer.equals("OPPO")) {  // oppo
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 6.0以上
                lockProtectionLayout.setVisibility(View.VISIBLE);
            } else {
                lockProtectionLayout.setVisibility(View.GONE);
            }
            if (AppConfig.isVisible) {
                autoStartLayout.setVisibility(View.GONE);
            } else {
                oppoText.setVisibility(View.VISIBLE);
                autoStartLayout.setVisibility(View.GONE);
            }
            backgroundProtectionLayout.setVisibility(View.GONE);
        } else if (deviceManufacturer.equals("HUAWEI")) { // 华为
            if (MoApplication.getInstance().getSystemVersion().startsWith("7")) {
                autoStartLayout.setVisibility(View.GONE);
            } else {
                autoStartLayout.setVisibility(View.VISIBLE);
            }
            lockProtectionLayout.setVisibility(View.VISIBLE);
            backgroundProtectionLayout.setVisibility(View.GONE);
        } else if (deviceManufacturer.equals("SMARTISAN")) { // 锤子
            backgroundProtectionLayout.setVisibility(View.GONE);
            lockProtectionLayout.setVisibility(View.GONE);
        } else if (deviceManufacturer.equals("SAMSUNG")) { // 三星
            backgroundProtectionLayout.setVisibility(View.GONE);
            lockProtectionLayout.setVisibility(View.GONE);
        } else if (deviceManufacturer.equals("VIVO")) {
            if (MoApplication.getInstance().getSystemVersion().startsWith("5") || MoApplication.getInstance().getSystemVersion().startsWith("6")) {
                backgroundProtectionLayout.setVisibility(View.GONE);
            }
            autoStartLayout.setVisibility(View.VISIBLE);
            lockProtectionLayout.setVisibility(View.VISIBLE);
        } else {
            lockProtectionLayout.setVisibility(View.GONE);
            backgroundProtectionLayout.setVisibility(View.GONE);
            autoStartLayout.setVisibility(View.GONE);
            messageText.setVisibility(View.GONE);
            otherText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initListeners() {
        lockProtectionLayout.setOnClickListener(this);
        backgroundProtectionLayout.setOnClickListener(this);
        autoStartLayout.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.rl_lock_protection:
                Intent intent = new Intent(this, LockProtectActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_background_protection:
                openBackgroundSettings();
                break;
            case R.id.rl_auto_start:
                initTitleBar();
                break;
        }
    }

    /**
     * 保活（后台管理或电池管理）
     */
    private void openBackgroundSettings() {
        if (deviceManufacturer.equals("HUAWEI")) { // 华为
            MagicStickUtils.startComponent(getApplicationContext(), "com.huawei.systemmanager",
                    "com.huawei.systemmanager.optimize.process.ProtectActivity");
            if (ShortcutHelper.usageDialog == null) {
                ShortcutHelper.usageDialog = new AccessGuideWindow(FloatWindowService.appContext, 2);
            }
            ShortcutHelper.usageDialog.show();
            if (AppPrefs.isShowPoint(this)) {
                AppPrefs.setShowPoint(this, false);
            }
        } else if (deviceManufacturer.equals("VIVO")) { // vivo
            MagicStickUtils.startComponent(getApplicationContext(), "com.vivo.abe",
                    "com.vivo.applicationbehaviorengine.ui.ExcessivePowerManagerActivity");
            if (ShortcutHelper.usageDialog == null) {
                ShortcutHelper.usageDialog = new AccessGuideWindow(FloatWindowService.appContext, 5);
            }
            ShortcutHelper.usageDialog.show();
        } else {
            if (MoApplication.getInstance().getSystemVersion().startsWith("6")) {
                if (deviceManufacturer.equals("COOLPAD") || deviceModel.equals("LEX720")) { // 酷派
                    sendPollMessages();
                    startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
                    ShortcutHelper.usageDialog = new AccessGuideWindow(MoApplication.getInstance(), 3);
                    ShortcutHelper.usageDialog.show();
                }
            }
        }
    }

    /**
     * 开启自启动
     */
    private void initTitleBar() {
        if (deviceManufacturer.equals("MOTOROLA")) { // 摩托罗拉
            if (MoApplication.getInstance().getSystemVersion().startsWith("7.1")) { // android 7.1
                Uri packageURI = Uri.parse("package:" + getPackageName());
                Intent myIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                startActivity(myIntent);
            } else {
                MagicStickUtils.startComponent(ProtectActivity.this, "com.lenovo.security",
                        "com.lenovo.security.purebackground.PureBackgroundActivity");
            }
            if (ShortcutHelper.usageDialog == null) {
                ShortcutHelper.usageDialog = new AccessGuideWindow(FloatWindowService.appContext, 2);
            }
            ShortcutHelper.usageDialog.show();
            if (AppPrefs.isShowPoint(this)) {
                AppPrefs.setShowPoint(this, false);
            }
        } else if (deviceManufacturer.equals("XIAOMI")) { // 小米
            MagicStickUtils.startComponent(getApplicationContext(), "com.miui.securitycenter",
                    "com.miui.permcenter.autostart.AutoStartManagementActivity");
            if (ShortcutHelper.usageDialog == null) {
                ShortcutHelper.usageDialog = new AccessGuideWindow(getApplicationContext(), 2);
            }
            ShortcutHelper.usageDialog.show();
            if (AppPrefs.isShowPoint(this)) {
                AppPrefs.setShowPoint(this, false);
            }
        } else if (deviceManufacturer.equals("OPPO")) { // oppo
            if (ShortcutHelper.usageDialog == null) {
                ShortcutHelper.usageDialog = new AccessGuideWindow(getApplicationContext(), 2);
            }
            if (MoApplication.getInstance().getSystemVersion().startsWith("7")) { // android 7.x
                MagicStickUtils.startComponent(getApplicationContext(), "com.coloros.safecenter",
                        "com.coloros.privacypermissionsentry.PermissionTopActivity");
                pollHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        ShortcutHelper.usageDialog.show();
                    }
                }, 500);
            } else {
                try {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ComponentName cm = new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity");
                    intent.setComponent(cm);
                    intent.putExtra("packageName", getPackageName());
                    startActivity(intent);
                    pollHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            ShortcutHelper.usageDialog.show();
                        }
                    }, 500);
                } catch (Exception e) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ComponentName cm = new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity");
                        intent.setComponent(cm);
                        intent.putExtra("packageName", getPackageName());
                        startActivity(intent);
                        pollHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                ShortcutHelper.usageDialog.show();
                            }
                        }, 500);
                    } catch (Exception e1) {
                        Toast toast = Toast.makeText(ProtectActivity.this, "自启动保护已开启成功", Toast.LENGTH_LONG);
                        VdsAgent.showToast(toast);
                        autoStartLayout.setVisibility(View.GONE);
                        oppoText.setVisibility(View.VISIBLE);
                        AppConfig.isVisible = false;

                    }
                }
            }
            if (AppPrefs.isShowPoint(this)) {
                AppPrefs.setShowPoint(this, false);
            }
        } else if (deviceManufacturer.equals("VIVO")) {
            if (MoApplication.getInstance().getSystemVersion().startsWith("7.1")) {
                MagicStickUtils.startComponent(getApplicationContext(), "com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.PurviewTabActivity");
            } else {
                AndroidUtils.launchApp(this, AndroidUtils.getLauncherActivity("com.iqoo.secure", this));
            }
            if (ShortcutHelper.usageDialog == null) {
                ShortcutHelper.usageDialog = new AccessGuideWindow(FloatWindowService.appContext, 2);
            }
            ShortcutHelper.usageDialog.show();
            if (AppPrefs.isShowPoint(this)) {
                AppPrefs.setShowPoint(this, false);
            }
        } else if (deviceManufacturer.equals("HUAWEI")) { // 华为
            MagicStickUtils.startComponent(getApplicationContext(), "com.huawei.systemmanager",
                    "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
            if (ShortcutHelper.usageDialog == null) {
                ShortcutHelper.usageDialog = new AccessGuideWindow(FloatWindowService.appContext, 5);
            }
            ShortcutHelper.usageDialog.show();
            if (AppPrefs.isShowPoint(this)) {
                AppPrefs.setShowPoint(this, false);
            }
        } else if (deviceManufacturer.equals("SMARTISAN")) { // 锤子
            if (ShortcutHelper.usageDialog == null) {
                ShortcutHelper.usageDialog = new AccessGuideWindow(FloatWindowService.appContext, 2);
            }
            ShortcutHelper.usageDialog.show();
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);

            if (AppPrefs.isShowPoint(this)) {
                AppPrefs.setShowPoint(this, false);
            }
        } else if (deviceManufacturer.equals("SAMSUNG")) { // 三星
            AndroidUtils.launchApp(this, AndroidUtils.getLauncherActivity("com.samsung.android.sm_cn", this));
            if (ShortcutHelper.usageDialog == null) {
                ShortcutHelper.usageDialog = new AccessGuideWindow(FloatWindowService.appContext, 5);
            }
            ShortcutHelper.usageDialog.show();
            if (AppPrefs.isShowPoint(this)) {
                AppPrefs.setShowPoint(this, false);
            }
        }
    }

    /**
     * 开始轮询，30秒后停止
     */
    private void sendPollMessages() {
        pollHandler.sendEmptyMessage(1);
        pollHandler.sendEmptyMessageDelayed(2, 30000);
    }

    /**
     * 轮询通知监听是否已开启
     */
    Handler pollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (NotificationRed.listenerBound && NotificationRed.listenerCreated) { // 通知获得
                        pollHandler.removeMessages(1);
                        pollHandler.removeMessages(2);

                        if (AppPrefs.isShowPoint(ProtectActivity.this)) {
                            AppPrefs.setShowPoint(ProtectActivity.this, false);
                        }

                        LogUtils.debug("RedPackageActivity", "开启权限");
                        Intent intent = new Intent(ProtectActivity.this, ProtectActivity.class);
                        intent.setAction("back");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        if (ShortcutHelper.usageDialog != null) {
                            ShortcutHelper.usageDialog.hide();
                        }
                    } else {
                        pollHandler.sendEmptyMessageDelayed(1, 500);
                    }
                    break;
                case 2:
                    pollHandler.removeMessages(1);
                    pollHandler.removeMessages(2);
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        if (ShortcutHelper.usageDialog != null) {
            ShortcutHelper.usageDialog.hide();
            ShortcutHelper.usageDialog = null;
        }
    }

}
