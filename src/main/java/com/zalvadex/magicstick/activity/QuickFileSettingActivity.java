/*
 * Settings screen with one toggle stored under the "headset_open_music" pref, which defaults to
 * true. The checkbox mirrors the pref on start, and each tap of its row reads the pref, inverts
 * it, and updates both the box and the pref.
 */
package com.zalvadex.magicstick.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.BaseActivity;
import com.zalvadex.magicstick.utils.PrefsHelper;

public class QuickFileSettingActivity extends BaseActivity {

    private RelativeLayout headsetLayout;
    private CheckBox musicCheckBox;

    @Override
    protected void initData() {
        addContentView(R.layout.activity_qucik_file_setting);
        setTitle2("快捷文件夹设置");
        headsetLayout = (RelativeLayout) findViewById(R.id.rl_headset_music);
        musicCheckBox = (CheckBox) findViewById(R.id.cb_headset_music);
    }

    @Override
    protected void initViews() {
        // The default of true shows the box checked until the pref has ever been written.
        boolean isOpen = (boolean) PrefsHelper.getValue(this, "headset_open_music", true);
        if (isOpen) {
            musicCheckBox.setChecked(true);
        } else {
            musicCheckBox.setChecked(false);
        }
    }

    @Override
    protected void initListeners() {
        headsetLayout.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.rl_headset_music:
                // The pref, not the checkbox, is read to decide the new value, so the stored
                // setting stays the source of truth.
                boolean isOpen = (boolean) PrefsHelper.getValue(this, "headset_open_music", true);
                if (isOpen) {
                    musicCheckBox.setChecked(false);
                    PrefsHelper.putValue(this, "headset_open_music", false);
                } else {
                    musicCheckBox.setChecked(true);
                    PrefsHelper.putValue(this, "headset_open_music", true);
                }


        }
    }
}
