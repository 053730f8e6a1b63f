/*
 * Settings screen with one toggle for whether the record dialog is shown, backed by AppPrefs. The
 * checkbox mirrors the stored value on start, and each tap of its row inverts it.
 */
package com.zalvadex.magicstick.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.BaseActivity;
import com.zalvadex.magicstick.utils.AppPrefs;

public class RecordSettingActivity extends BaseActivity {

    private RelativeLayout dialogLayout;
    private CheckBox dialogCheckBox;
    /**
     * Cached copy of the pref; it is re-read from AppPrefs on every tap before deciding.
     */
    private boolean isShowDialog;

    @Override
    protected void initData() {
        setTitle2("录音");
        addContentView(R.layout.activity_record_setting);
        dialogLayout = (RelativeLayout) findViewById(R.id.rl_record_show_dialog);
        dialogCheckBox = (CheckBox) findViewById(R.id.cb_record_show_dialog);
    }

    @Override
    protected void initViews() {
        // On start, the checkbox is set from the stored value.
        isShowDialog = AppPrefs.isShowRecordDialog(this);
        if (isShowDialog) {
            dialogCheckBox.setChecked(true);
        } else {
            dialogCheckBox.setChecked(false);
        }
    }

    @Override
    protected void initListeners() {
        dialogLayout.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.rl_record_show_dialog:
                // The pref is reread so the new value is the inverse of what is stored, even if
                // the cached flag is stale.
                isShowDialog = AppPrefs.isShowRecordDialog(this);
                if (isShowDialog) {
                    dialogCheckBox.setChecked(false);
                    AppPrefs.setShowRecordDialog(this,false);
                } else {
                    dialogCheckBox.setChecked(true);
                    AppPrefs.setShowRecordDialog(this,true);
                }


        }
    }
}
