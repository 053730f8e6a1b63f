/*
 * Runs the red-packet reminder screen: a master switch kept in the "master_toggle" preference, a
 * running reminder count, and links to help and settings. The switch can only be flipped when
 * isNotificationListenerEnabled() is true and NotificationRed reports its listener both bound and
 * created; otherwise a guide dialog sends the user to the system notification-listener settings.
 * While the user is away, the Handler polls every 500 ms for up to 30 s, and once the listener is
 * up it relaunches this activity with action "back". onRestart checks the same three conditions on
 * return, and EventBus RedNumberEvents keep the count text current.
 */
package com.zalvadex.magicstick.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.BaseActivity;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.event.RedNumberEvent;
import com.zalvadex.magicstick.function.NotificationRed;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.utils.LogUtils;
import com.zalvadex.magicstick.utils.PrefsHelper;
import com.zalvadex.magicstick.view.AccessGuideWindow;
import com.zalvadex.magicstick.view.PermissionDialog2;
import com.tendcloud.tenddata.TCAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RedPackageActivity extends BaseActivity {

    /**
     * The master switch; its label, background and text color are always changed together to match
     * "master_toggle".
     */
    private Button toggleButton;
    /**
     * Floating guide window shown over the settings screen. It is built in initViews with the
     * application context, so it is null until then, which is why onResume and onStart null-check
     * it.
     */
    private AccessGuideWindow remindView;
    private PermissionDialog2 guideDialog;
    /**
     * Set only when the user accepts the guide dialog; onRestart uses it to re-check the listener
     * once and then clears it.
     */
    private boolean jumpedToSettings;
    private AudioManager audioManager;
    private View helpView;
    //录入到提醒数字
    private TextView countText;



    /**
     * settingButton is inherited from BaseActivity; here it is made visible, and onClick routes
     * R.id.tv_setting to RedPackageSettingActivity.
     */
    @Override
    protected void initData() {
        addContentView(R.layout.activity_redpackage);
        setTitle2("红包提醒");
        settingButton.setVisibility(View.VISIBLE);
        settingButton.setText("设置");
        toggleButton = (Button) findViewById(R.id.all_toggle_button);
        helpView = findViewById(R.id.rl_help);
        countText = (TextView) findViewById(R.id.tv_red_count);
    }

    /**
     * First restores the switch's look from the stored preference, then overrides it: if any of
     * the three listener conditions fails, the preference is forced to false, so the stored state
     * never says reminders are on when they cannot work.
     */
    @Override
    protected void initViews() {
        // Registered here and unregistered in onDestroy, so RedNumberEvents update the count
        // for the whole life of the screen.
        EventBus.getDefault().register(this);
        // Action "back" is set by the Handler's polling once the listener is ready, and marks the
        // switch as on.
        Intent intent = getIntent();
        if (intent != null && intent.getAction() != null) {
            if ("back".equals(intent.getAction().toString())) {
                toggleButton.setText("红包提醒已开启");
                toggleButton.setBackgroundResource(R.drawable.button_white);
                toggleButton.setTextColor(Color.parseColor("#99000000"));
                PrefsHelper.putValue(RedPackageActivity.this, "master_toggle", true);
                if (remindView != null) {
                    remindView.hide();
                }
            }
        }

        jumpedToSettings = false;
        remindView = new AccessGuideWindow(MoApplication.getInstance(), 3);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The cast assumes PrefsHelper returns a Boolean for this key, with false as the default.
        boolean toggle = (Boolean) PrefsHelper.getValue(RedPackageActivity.this, "master_toggle", false);
        if (toggle) {
            toggleButton.setText("红包提醒已开启");
            toggleButton.setBackgroundResource(R.drawable.button_white);
            toggleButton.setTextColor(Color.parseColor("#99000000"));
            PrefsHelper.putValue(RedPackageActivity.this, "master_toggle", true);
        }
        // Example: the listener is enabled in system settings but NotificationRed.listenerCreated
        // is still false, so the button shows the "enable" style and the preference is reset to
        // false.
        boolean ok = isNotificationListenerEnabled();
        if (!ok || !NotificationRed.listenerBound || !NotificationRed.listenerCreated) {
            //没有开启提醒,显示按钮.
            PrefsHelper.putValue(RedPackageActivity.this, "master_toggle", false);
            toggleButton.setText("开启红包提醒");
            toggleButton.setBackgroundResource(R.drawable.selector_redpackage_buttom);
            toggleButton.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    @Override
    protected void initListeners() {
        // All three views share the activity's onClick, which tells them apart by view id.
        toggleButton.setOnClickListener(this);
        helpView.setOnClickListener(this);
        settingButton.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.all_toggle_button:
                // The analytics event fires before the readiness check, so every tap is counted
                // whatever the outcome.
                TCAgent.onEvent(MoApplication.getInstance(),"红包提醒","点击开启提醒");
                boolean ok = isNotificationListenerEnabled();
                if (ok && NotificationRed.listenerBound && NotificationRed.listenerCreated) {
                    initTitleBar();
                } else {
                    showGuideDialog();
                }
                break;
            case R.id.rl_help:
                // Passes the help title and five content strings as extras for
                // HelperDetailActivity to show.
                Intent intent = new Intent(RedPackageActivity.this, HelperDetailActivity.class);
                intent.putExtra("help_title", getResources().getString(R.string.help_string_6_title));
                intent.putExtra("content1", getResources().getString(R.string.help_string_6_content1));
                intent.putExtra("content2", getResources().getString(R.string.help_string_6_content2));
                intent.putExtra("content3", getResources().getString(R.string.help_string_6_content3));
                intent.putExtra("content4", getResources().getString(R.string.help_string_6_content5));
                intent.putExtra("content5", getResources().getString(R.string.help_string_6_content4));
                startActivity(intent);
                break;
            case R.id.tv_setting:
                //设置按钮
                Intent intent2 = new Intent(RedPackageActivity.this, RedPackageSettingActivity.class);
                startActivity(intent2);
                break;
        }
    }

    /**
     * Flips "master_toggle". True to false restores the red "enable" style; false to true switches
     * to a white background with #99000000 text, which is black at alpha 0x99 = 153/255, about
     * 60%.
     */
    private void initTitleBar() {
        boolean toggle = (Boolean) PrefsHelper.getValue(RedPackageActivity.this, "master_toggle", false);
        if (toggle) {
            //从打开转换到关
            PrefsHelper.putValue(RedPackageActivity.this, "master_toggle", false);
            toggleButton.setText("开启红包提醒");
            toggleButton.setBackgroundResource(R.drawable.selector_redpackage_buttom);
            toggleButton.setTextColor(Color.parseColor("#ffffff"));
            AndroidUtils.showToastOnUiThread("红包提醒已关闭");
            TCAgent.onEvent(MoApplication.getInstance(),"红包提醒","关闭提醒");
        } else {
            //从关转换到开
            toggleButton.setText("红包提醒已开启");
            toggleButton.setBackgroundResource(R.drawable.button_white);
            toggleButton.setTextColor(Color.parseColor("#99000000"));
            PrefsHelper.putValue(RedPackageActivity.this, "master_toggle", true);
            AndroidUtils.showToastOnUiThread("红包来时将有提醒");
            TCAgent.onEvent(MoApplication.getInstance(),"红包提醒","成功开启提醒");
        }
    }

    /**
     * Created as a field initializer on the main thread, so messages are handled there and may
     * touch views. What 1 is a poll and what 2 is the 30-second timeout; both are removed on
     * success, on timeout and in onStart.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    boolean refreshed = NotificationRed.listenerBound && NotificationRed.listenerCreated;
                    if (refreshed) {
                        // Both are cleared first, so no further poll runs and the pending timeout
                        // cannot fire after the relaunch.
                        handler.removeMessages(1);
                        handler.removeMessages(2);
                        LogUtils.debug("RedPackageActivity", "开启权限");
                        Intent intent = new Intent(RedPackageActivity.this, RedPackageActivity.class);
                        intent.setAction("back");
                        // CLEAR_TOP clears any activities above an existing instance of this
                        // screen, bringing it back in front of the settings page.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        remindView.hide();
                    } else {
                        LogUtils.debug("RedPackageActivity", "检测是否开启权限");
                        // Re-queues itself; with the timeout at 30000 ms this is about 60 checks
                        // at 500 ms apart.
                        handler.sendEmptyMessageDelayed(1, 500);
                    }
                    break;
                case 2:
                    handler.removeMessages(1);
                    handler.removeMessages(2);
                    break;
            }
        }
    };

    /**
     * The secure setting "enabled_notification_listeners" is a colon-separated list of flattened
     * component names, e.g. "a.b/.C:d.e/.F". Returns true as soon as any entry's package equals
     * ours. A null or empty setting gives false, and entries that cannot be parsed are skipped.
     */
    private boolean isNotificationListenerEnabled() {
        String pkgName = getPackageName();
        String flat = Settings.Secure.getString(this.getContentResolver(), "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void openNotificationSettings() {
        // Polling starts before leaving, so the Handler watches for the listener while the
        // settings screen is on top.
        startPermissionCheck();
        remindView.show();
        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        startActivity(intent);
    }

    private void showGuideDialog() {
        // The first listener records the jump and opens settings; the second only dismisses the
        // dialog.
        guideDialog = new PermissionDialog2(RedPackageActivity.this);
        guideDialog.showFullWidth();
        guideDialog.setButtonListeners(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                jumpedToSettings = true;
                TCAgent.onEvent(MoApplication.getInstance(),"红包提醒","跳转辅助功能");
                openNotificationSettings();
                guideDialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                guideDialog.dismiss();
            }
        });
    }

    private void startPermissionCheck() {
        // The first poll runs immediately, and the timeout is queued 30 s later.
        handler.sendEmptyMessage(1);
        handler.sendEmptyMessageDelayed(2, 30000);
    }

    @Override
    protected void onResume() {
        // The guide window is only meant to show while settings is in front, so it is hidden
        // whenever this screen returns.
        if (remindView != null) {
            remindView.hide();
        }
        // Reloads the count from "red_number" (default 0), so a count of 5 reads as "已累计提醒5次".
        int number = (int) PrefsHelper.getValue(MoApplication.getInstance(),"red_number",0);
        countText.setText("已累计提醒"+number+"次");
        super.onResume();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs when returning from settings. On success it logs the analytics event and stores the
        // switch as on; in either case the flag is cleared, so later restarts skip this check.
        if (jumpedToSettings) {
            if (isNotificationListenerEnabled() && NotificationRed.listenerBound && NotificationRed.listenerCreated) {
                TCAgent.onEvent(MoApplication.getInstance(),"红包提醒","成功开启提醒");
                remindView.hide();
                jumpedToSettings = false;
                toggleButton.setText("红包提醒已开启");
                toggleButton.setBackgroundResource(R.drawable.button_white);
                toggleButton.setTextColor(Color.parseColor("#99000000"));
                PrefsHelper.putValue(RedPackageActivity.this, "master_toggle", true);
            } else {
                remindView.hide();
                jumpedToSettings = false;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (remindView != null) {
            remindView.hide();
        }
        // Polling is stopped whenever the screen becomes visible, so it only runs while this
        // activity is in the background.
        handler.removeMessages(1);
        handler.removeMessages(2);
    }


    @Override
    protected void onDestroy() {
        // Balances the registration in initViews; without it EventBus would keep a reference to
        // the destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * With EventBus's default thread mode the event arrives on the posting thread, so the TextView
     * update is posted to the main-thread Handler.
     */
    @Subscribe
    public void onRedNumberEvent(final RedNumberEvent event) {
        final int count = event.getRedNumber();
        LogUtils.debug("hlb","测试红包提醒"+count);
        handler.post(new Runnable() {
            @Override
            public void run() {
                countText.setText("已累计提醒"+event.getRedNumber()+"次");
            }
        });
    }
}
