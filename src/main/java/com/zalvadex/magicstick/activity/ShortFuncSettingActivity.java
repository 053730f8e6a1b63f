/*
 * Menu screen that links to four shortcut-function setting screens. It also shows whether the
 * common-app entry lists frequently used apps or recent apps. initData binds the rows, initViews
 * sets that label from a stored integer, and onClick opens the screen for the tapped row.
 */
package com.zalvadex.magicstick.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.BaseActivity;
import com.zalvadex.magicstick.utils.PrefsHelper;

public class ShortFuncSettingActivity extends BaseActivity {

    private RelativeLayout recordLayout,commonAppLayout,camouflagsLayout,firstFileLayout;
    private TextView commonAppText;
    private Handler handler = new Handler();

    @Override
    protected void initData() {
        setTitle2("快捷功能设置");
        addContentView(R.layout.activity_short_func_setting);
        recordLayout = (RelativeLayout)findViewById(R.id.rl_record);
        commonAppLayout = (RelativeLayout)findViewById(R.id.rl_common_app);
        camouflagsLayout = (RelativeLayout)findViewById(R.id.rl_camouflags_call);
        commonAppText = (TextView)findViewById(R.id.tv_common_app);
        firstFileLayout = (RelativeLayout) findViewById(R.id.rl_first_file_setting);
    }

    @Override
    protected void initViews() {
        // change_common_recent_app defaults to 1. A value of 1 selects the common-apps label, and
        // any other value selects the recent-apps label. The cast assumes an Integer was stored.
        if((Integer)PrefsHelper.getValue(this,"change_common_recent_app",1) == 1){
            commonAppText.setText("常用应用");
        }else{
            commonAppText.setText("最近应用");
        }
    }

    @Override
    protected void initListeners() {
        recordLayout.setOnClickListener(this);
        commonAppLayout.setOnClickListener(this);
        camouflagsLayout.setOnClickListener(this);
        firstFileLayout.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()){
            case R.id.rl_record:
                Intent intent = new Intent(this, RecordSettingActivity.class);
                // With NEW_TASK plus SINGLE_TOP, a target already on top of its task receives the
                // intent instead of a new copy being created. The file setting row below starts
                // its screen without these flags.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;
            case R.id.rl_common_app:
                Intent intent1 = new Intent(this, CommonUseAppSettingActivity.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent1);
                break;
            case R.id.rl_camouflags_call:
                Intent intent2 = new Intent(this, CamouflagSettingActivity.class);
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent2);
                break;
            case R.id.rl_first_file_setting:
                startActivity(new Intent(this, QuickFileSettingActivity.class));
                break;
        }
    }
}
