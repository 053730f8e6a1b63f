/*
 * Lets the user choose where the floating key sits. Three clickable rows map to stored
 * window-position values: 2 for left, 1 for middle and 0 for right. initViews shows the saved
 * value in three checkboxes. Each row click saves its value, checks only its own box and sends a
 * start request to FloatWindowService.
 */
package com.zalvadex.magicstick.activity;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.BaseActivity;
import com.zalvadex.magicstick.service.FloatWindowService;
import com.zalvadex.magicstick.utils.AppPrefs;

public class ClickTypeActivity extends BaseActivity {

    private RelativeLayout leftLayout;

    private RelativeLayout midLayout;

    private RelativeLayout rightLayout;

    private CheckBox leftCheck;

    private CheckBox midCheck;

    private CheckBox rightCheck;

    @Override
    protected void initData() {
        addContentView(R.layout.activity_click_type);
        setTitle2("键位位置");
        leftLayout = (RelativeLayout) findViewById(R.id.rl_left);
        midLayout = (RelativeLayout) findViewById(R.id.rl_mid);
        rightLayout = (RelativeLayout) findViewById(R.id.rl_right);
        leftCheck = (CheckBox) findViewById(R.id.cb_left);
        midCheck = (CheckBox) findViewById(R.id.cb_mid);
        rightCheck = (CheckBox) findViewById(R.id.cb_right);
    }

    @Override
    protected void initViews() {
        // Saved 0 checks right and 1 checks middle; any other value, including 2, checks left.
        int position = AppPrefs.getWinowPosition(this);
        if (position == 0) {
            rightCheck.setChecked(true);
            leftCheck.setChecked(false);
            midCheck.setChecked(false);
        } else if (position == 1) {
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
    protected void initListeners() {
        // The rows, not the checkboxes, receive clicks, and all three go to this activity's
        // onClick.
        leftLayout.setOnClickListener(this);
        rightLayout.setOnClickListener(this);
        midLayout.setOnClickListener(this);

    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Each case writes the position before starting the service, so the service starts with
        // the new value already saved. Other view ids are ignored.
        switch (v.getId()) {

            case R.id.rl_left:
                AppPrefs.setWinowPosition(this, 2);
                rightCheck.setChecked(false);
                leftCheck.setChecked(true);
                midCheck.setChecked(false);
                Intent intent2 = new Intent(getApplicationContext(), FloatWindowService.class);
                startService(intent2);
                break;
            case R.id.rl_mid:
                AppPrefs.setWinowPosition(this, 1);
                rightCheck.setChecked(false);
                leftCheck.setChecked(false);
                midCheck.setChecked(true);
                Intent intent3 = new Intent(getApplicationContext(), FloatWindowService.class);
                startService(intent3);
                break;
            case R.id.rl_right:
                AppPrefs.setWinowPosition(this, 0);
                rightCheck.setChecked(true);
                leftCheck.setChecked(false);
                midCheck.setChecked(false);
                Intent intent = new Intent(getApplicationContext(), FloatWindowService.class);
                startService(intent);
                break;
        }

    }
}
