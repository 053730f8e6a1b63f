/*
 * Shows whether four permissions are granted and, when a row is tapped, either toasts that the
 * permission is already on or sends the user to the system screen for it. onResume re-reads every
 * state and sets each check box's text and checked flag from it. The notification-listener and
 * usage-access flows show an AccessGuideWindow over the settings screen. They then poll through
 * the handler every 500 ms and relaunch this activity once the check passes, and a message posted
 * 30 seconds later cancels the polling. Device admin is requested with startActivityForResult
 * using code 0, and onActivityResult re-reads its state. The float row checks and routes
 * differently when deviceBrand is "VIVO".
 */
package com.zalvadex.magicstick.activity;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.BaseActivity;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.function.NotificationRed;
import com.zalvadex.magicstick.receiver.AdminManageReceiver;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.utils.PrefsHelper;
import com.zalvadex.magicstick.utils.AppPrefs;
import com.zalvadex.magicstick.utils.ShortcutHelper;
import com.zalvadex.magicstick.utils.MagicStickUtils;
import com.zalvadex.magicstick.view.AccessGuideWindow;

public class PermissionSettingActivity extends BaseActivity {

    private CheckBox notificationPermissionBox;
    private CheckBox seeAppPermissionBox;
    private RelativeLayout notificationPermissionLayout;
    private RelativeLayout seeAppPermissionLayout;

    private AccessGuideWindow guideWindow;
    /**
     * Set just before the notification settings screen opens. onRestart reads it and clears it, so
     * it covers a single trip to settings.
     */
    private boolean waitingForNotification;
    private TextView notifiText;
    private RelativeLayout floatPermissionLayout;
    private RelativeLayout notifiLayout;
    private CheckBox floatPermissionBox;
    private CheckBox deviceManagerPermissionBox;
    private DevicePolicyManager devicePolicyManager;
    private ComponentName adminComponent;
    private boolean adminActive;
    private RelativeLayout deviceManagerPermissionLayout;

    /**
     * Uses four message codes: 1 polls notification-listener state and 2 cancels that polling,
     * while 7 polls usage-stats permission and 8 cancels that polling. Each poll that fails posts
     * itself again after 500 ms. For example, if 1 is sent at 0 ms and 2 at 30000 ms, the check
     * runs at 0, 500, 1000 and so on, about 60 times, until 2 removes the pending 1.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Success needs both NotificationRed flags, not just the system setting.
                    // Removing message 2 as well stops a later timeout from firing into nothing.
                    if (NotificationRed.listenerBound && NotificationRed.listenerCreated) {
                        handler.removeMessages(1);
                        handler.removeMessages(2);
                        Intent intent = new Intent(PermissionSettingActivity.this, PermissionSettingActivity.class);
                        intent.setAction("back");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        guideWindow.hide();
                    } else {
                        handler.sendEmptyMessageDelayed(1, 500);
                    }
                    break;
                case 2:
                    handler.removeMessages(1);
                    handler.removeMessages(2);
                    break;
                case 7:
                    if (ShortcutHelper.hasUsageStatsPermission()) {
                        if (ShortcutHelper.usageDialog != null) {
                            ShortcutHelper.usageDialog.hide();
                        }
                        Intent intent = new Intent(PermissionSettingActivity.this, PermissionSettingActivity.class);
                        // Without FLAG_ACTIVITY_NEW_TASK, a start from a non-activity context
                        // would fail, and SINGLE_TOP avoids stacking a second copy when this
                        // activity is already on top. Here the start comes from the activity, so
                        // NEW_TASK is not strictly required.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        handler.removeMessages(7);
                        handler.removeMessages(8);
                        AndroidUtils.showToastOnUiThread("权限开启成功,可以正常使用了");
                    } else {
                        handler.sendEmptyMessageDelayed(7, 500);
                    }
                    break;
                // The timeout only stops polling and hides the usage window. It shows no toast and
                // does not relaunch the activity.
                case 8:
                    handler.removeMessages(7);
                    handler.removeMessages(8);
                    if (ShortcutHelper.usageDialog != null) {
                        ShortcutHelper.usageDialog.hide();
                    }
                    break;
            }
        }
    };

    @Override
    protected void initData() {
        setTitle2("权限管理");
        addContentView(R.layout.activity_permission_setting);

        floatPermissionLayout = (RelativeLayout) findViewById(R.id.rl_float_permission);
        notifiLayout = (RelativeLayout) findViewById(R.id.rl_show_notifi);
        notificationPermissionLayout = (RelativeLayout) findViewById(R.id.rl_notification_permission);
        seeAppPermissionLayout = (RelativeLayout) findViewById(R.id.rl_see_app_permission);
        deviceManagerPermissionLayout = (RelativeLayout) findViewById(R.id.rl_device_manager_permission);
        floatPermissionBox = (CheckBox) findViewById(R.id.cb_float_permission);
        notifiText = (TextView) findViewById(R.id.tv_show_notifi);
        notificationPermissionBox = (CheckBox) findViewById(R.id.cb_notification_permission);
        seeAppPermissionBox = (CheckBox) findViewById(R.id.cb_see_app_permission);
        deviceManagerPermissionBox = (CheckBox) findViewById(R.id.cb_device_manager_permission);

        devicePolicyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(this, AdminManageReceiver.class);
    }

    /**
     * Returns true if the notification listener is enabled for this app
     */
    private boolean isNotificationListenerEnabled() {
        // The secure setting is a colon-separated list of flattened component names. Only the
        // package part is compared, so any listener component of this package counts. A null or
        // empty setting returns false, and entries that fail to unflatten are skipped. For
        // example, "a.b/.X:<this package>/.Y" matches on the second entry.
        boolean enabled = false;
        String packageName = getPackageName();
        final String flat = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(packageName, cn.getPackageName())) {
                        enabled = true;
                        break;
                    }
                }
            }
        }
        return enabled;
    }

    @Override
    protected void initViews() {
        waitingForNotification = false;
        // The window is built on MoApplication.getInstance() rather than on this activity. onStart
        // may run before this line, which is why it checks for null.
        guideWindow = new AccessGuideWindow(MoApplication.getInstance(), 3);
    }

    private void startWaitingForPermission() {
        // Message 1 runs immediately and message 2 runs 30000 ms later. Both have to be removed to
        // stop the flow fully.
        handler.sendEmptyMessage(1);
        handler.sendEmptyMessageDelayed(2, 30000);
    }


    private void openNotificationSettings() {
        // Polling starts before settings opens, so the check is already running while the user is
        // on the system screen.
        startWaitingForPermission();
        guideWindow.show();
        startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
    }

    //激活设备管理器
    private void requestDeviceAdmin() {
        //直接激活
        // 使用隐式意图直接调用系统方法激活指定的设备管理器
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        // 把要激活的组件名称传递过去
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "------ 其他描述 ------");
        // Request code 0 is the code that onActivityResult tests for.
        startActivityForResult(intent, 0);
    }

    @Override
    protected void initListeners() {
        floatPermissionLayout.setOnClickListener(this);
        notifiLayout.setOnClickListener(this);
        notificationPermissionLayout.setOnClickListener(this);
        seeAppPermissionLayout.setOnClickListener(this);
        deviceManagerPermissionLayout.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored, and the state is read back from DevicePolicyManager instead.
        // The check box is not touched here; the onResume that follows the result refreshes it.
        if (requestCode == 0) {
            // 判断是否激活了此设备管理器
            adminActive = devicePolicyManager.isAdminActive(adminComponent);
            if (adminActive) {
            }
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.rl_float_permission:
                // deviceBrand must equal "VIVO" exactly. On that brand, the AppPrefs flag
                // replaces the AppOps op 24 check used elsewhere.
                if (deviceBrand.equals("VIVO")) {
                    if (AppPrefs.isVivoFloatOpen(this)) {
                        AndroidUtils.showToastOnUiThread("该权限已开启");
                        break;
                    }
                } else {
                    boolean b = MagicStickUtils.checkOpPermission(getApplicationContext(), 24);
                    if (b) {
                        AndroidUtils.showToastOnUiThread("该权限已开启");
                        break;
                    }
                }

                // This repeats the brand check from above to pick the guide activity. Both paths
                // pass isPermissionActivity as true.
                if (deviceBrand.equals("VIVO")) {
                    Intent intent = new Intent(this, VivoGoToSystemActivity.class);
                    intent.putExtra("isPermissionActivity", true);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, GoToSyStemActivity.class);
                    intent.putExtra("isPermissionActivity", true);
                    startActivity(intent);
                }
                break;
            case R.id.rl_notification_permission:
                // The system setting can be on while the NotificationRed flags are still false. In
                // that case the user is still sent to settings.
                if (isNotificationListenerEnabled() && NotificationRed.listenerBound && NotificationRed.listenerCreated) {
                    AndroidUtils.showToastOnUiThread("该权限已开启");
                    break;
                }
                waitingForNotification = true;
                openNotificationSettings();
                break;
            case R.id.rl_see_app_permission:
                if (ShortcutHelper.hasUsageStatsPermission()) {
                    AndroidUtils.showToastOnUiThread("该权限已开启");
                    break;
                }
                // This opens the usage access screen in a new task. Unlike the notification flow,
                // no waiting flag is set, so onRestart takes no action for this path.
                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                // The window is static on ShortcutHelper. It is created once and reused by
                // later instances of this activity.
                if (ShortcutHelper.usageDialog == null) {
                    ShortcutHelper.usageDialog = new AccessGuideWindow(MoApplication.getInstance(), 4);
                }
                ShortcutHelper.usageDialog.show();
                // The first check runs 500 ms after the window is shown. Message 8 ends polling
                // after 30 s if the permission is still missing.
                handler.sendEmptyMessageDelayed(7, 500);
                handler.sendEmptyMessageDelayed(8, 30000);
                break;
            case R.id.rl_device_manager_permission:
                // 判断该设备管理器是否被激活了
                adminActive = devicePolicyManager.isAdminActive(adminComponent);
                if (adminActive) {
                    AndroidUtils.showToastOnUiThread("该权限已开启");
                    break;
                }
                requestDeviceAdmin();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Any return while waiting ends the wait, whether or not the permission was granted. Only
        // a full success stores "master_toggle" as true through PrefsHelper.
        if (waitingForNotification && isNotificationListenerEnabled() && NotificationRed.listenerBound && NotificationRed.listenerCreated) {
            guideWindow.hide();
            waitingForNotification = false;
            PrefsHelper.putValue(this, "master_toggle", true);
        } else if (waitingForNotification) {
            guideWindow.hide();
            waitingForNotification = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The box is first set from the op check. On "VIVO" the block below overwrites that with
        // the AppPrefs flag, so a granted op still shows as off when the flag is false.
        if (!MagicStickUtils.checkOpPermission(getApplicationContext(), 24)) {
            floatPermissionBox.setText("去开启");
            floatPermissionBox.setChecked(false);
        } else {
            floatPermissionBox.setText("已开启");
            floatPermissionBox.setChecked(true);
        }

        if (deviceBrand.equals("VIVO")) {
            if (!AppPrefs.isVivoFloatOpen(this)) {
                floatPermissionBox.setText("去开启");
                floatPermissionBox.setChecked(false);
            } else {
                floatPermissionBox.setText("已开启");
                floatPermissionBox.setChecked(true);
            }
        }

        // This uses the same three-part test as the onClick branch, so the box and the toast
        // decision always agree.
        if (isNotificationListenerEnabled() && NotificationRed.listenerBound && NotificationRed.listenerCreated) {
            notificationPermissionBox.setText("已开启");
            notificationPermissionBox.setChecked(true);
        } else {
            notificationPermissionBox.setText("去开启");
            notificationPermissionBox.setChecked(false);
        }


        if (!ShortcutHelper.hasUsageStatsPermission()) {
            seeAppPermissionBox.setText("去开启");
            seeAppPermissionBox.setChecked(false);
        } else {
            seeAppPermissionBox.setText("已开启");
            seeAppPermissionBox.setChecked(true);
        }

        // 判断该设备管理器是否被激活了
        adminActive = devicePolicyManager.isAdminActive(adminComponent);
        // The state is queried on every resume, so a device admin removed elsewhere shows as off
        // the next time the screen appears.
        if (!adminActive) {
            deviceManagerPermissionBox.setText("去开启");
            deviceManagerPermissionBox.setChecked(false);
        } else {
            deviceManagerPermissionBox.setText("已开启");
            deviceManagerPermissionBox.setChecked(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // guideWindow is null until initViews assigns it. On return from settings, onStart runs
        // after onRestart, so this stops the notification loop. Messages 7 and 8 are left running.
        if (guideWindow != null) {
            guideWindow.hide();
        }
        handler.removeMessages(1);
        handler.removeMessages(2);
    }
}
