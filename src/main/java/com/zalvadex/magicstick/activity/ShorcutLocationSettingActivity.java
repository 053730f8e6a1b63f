/*
 * Lets the user choose where the floating shortcut sits (right, middle or left), stores the choice
 * as 0, 1 or 2 and keeps three check boxes showing it. Each real change, and each resume or pause
 * of the screen, calls startService on the floating-window service so it receives a new start
 * command after the stored location or the AppState.isLocationSetting flag changes; the flag is
 * true only while this screen is in the foreground.
 */
package com.zalvadex.magicstick.activity;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.common.AppState;
import com.zalvadex.magicstick.base.BaseActivity;
import com.zalvadex.magicstick.service.FloatWindowService;
import com.zalvadex.magicstick.utils.AppSettings;

public class ShorcutLocationSettingActivity extends BaseActivity {
    private RelativeLayout leftLayout;
    private RelativeLayout midLayout;
    private RelativeLayout rightLayout;

    private CheckBox leftCheck;
    private CheckBox midCheck;
    private CheckBox rightCheck;


    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_shortcut_location);
        setTitleText("键位位置");
        leftLayout = (RelativeLayout) findViewById(R.id.rl_left);
        midLayout = (RelativeLayout) findViewById(R.id.rl_mid);
        rightLayout = (RelativeLayout) findViewById(R.id.rl_right);
        leftCheck = (CheckBox) findViewById(R.id.cb_left);
        midCheck = (CheckBox) findViewById(R.id.cb_mid);
        rightCheck = (CheckBox) findViewById(R.id.cb_right);
    }

    @Override
    protected void initData() {
        // Stored values map 0 to right and 1 to middle; any other value, including the 2 written
        // by the left row, checks left.
        int selected = AppSettings.getShortcutLocation(this);
        if (selected == 0) {
            rightCheck.setChecked(true);
            leftCheck.setChecked(false);
            midCheck.setChecked(false);
        } else if (selected == 1) {
            rightCheck.setChecked(false);
            leftCheck.setChecked(false);
            midCheck.setChecked(true);
        } else {
            rightCheck.setChecked(false);
            leftCheck.setChecked(true);
            midCheck.setChecked(false);
        }
    }

    @Override
    protected void initListener() {
        // Clicks are taken on the whole row; the check boxes are set in code to mirror the stored
        // value.
        leftLayout.setOnClickListener(this);
        rightLayout.setOnClickListener(this);
        midLayout.setOnClickListener(this);
    }


    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.rl_left:
                // Tapping the row that is already checked does nothing, so an unchanged choice
                // causes no settings write and no service start; otherwise the value is saved
                // before the service is started, so its start command comes after the new location
                // is stored.
                if (!leftCheck.isChecked()) {
                    AppSettings.setShortcutLocation(this, 2);
                    rightCheck.setChecked(false);
                    leftCheck.setChecked(true);
                    midCheck.setChecked(false);
                    Intent floatWindowIntent = new Intent(getApplicationContext(), FloatWindowService.class);
                    startService(floatWindowIntent);
                }
                break;
            case R.id.rl_mid:
                if (!midCheck.isChecked()) {
                    AppSettings.setShortcutLocation(this, 1);
                    rightCheck.setChecked(false);
                    leftCheck.setChecked(false);
                    midCheck.setChecked(true);
                    Intent floatWindowIntent = new Intent(getApplicationContext(), FloatWindowService.class);
                    startService(floatWindowIntent);
                }
                break;
            case R.id.rl_right:
                if (!rightCheck.isChecked()) {
                    AppSettings.setShortcutLocation(this, 0);
                    rightCheck.setChecked(true);
                    leftCheck.setChecked(false);
                    midCheck.setChecked(false);
                    Intent floatWindowIntent = new Intent(getApplicationContext(), FloatWindowService.class);
                    startService(floatWindowIntent);
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The flag is cleared before the start command, so the service is started again once
        // location setting has ended.
        AppState.isLocationSetting = false;
        Intent floatWindowIntent = new Intent(getApplicationContext(), FloatWindowService.class);
        startService(floatWindowIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set before the start command on every resume, so the service is started each
        // time this screen returns to the foreground.
        AppState.isLocationSetting = true;
        Intent floatWindowIntent = new Intent(getApplicationContext(), FloatWindowService.class);
        startService(floatWindowIntent);
    }
}
