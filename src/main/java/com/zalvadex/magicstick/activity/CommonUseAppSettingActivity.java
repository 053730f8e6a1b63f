/*
 * Settings screen for the common or recent apps panel, with three rows whose wording follows the
 * change_common_recent_app preference. initData inflates the layout and finds the rows, and
 * initListeners registers this activity as their click listener, so it depends on those fields.
 * Two rows open CommonBlackAndeWhiteActivity on the white list (data_type 2) or the black list
 * (data_type 1). The third row records a clear time, then rebuilds the shared recent list on a
 * worker thread and confirms with a toast.
 */
package com.zalvadex.magicstick.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.BaseActivity;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.utils.MagicStickUtils;
import com.zalvadex.magicstick.utils.PrefsHelper;
import com.zalvadex.magicstick.view.CommonUseAppDialog;

/**
 * 常用应用 设置
 */
public class CommonUseAppSettingActivity extends BaseActivity {

    private RelativeLayout mustShowLayout;
    private RelativeLayout noneShowLayout;
    private RelativeLayout clearLayout;
    private TextView clearText;

    /**
     * Created with the activity, so it is bound to the looper of the thread that constructs the
     * activity; the worker thread uses it to get the toast back onto that thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void initData() {
        addContentView(R.layout.activity_common_use_setting);
        mustShowLayout = (RelativeLayout) findViewById(R.id.rl_common_app_must_show);
        noneShowLayout = (RelativeLayout) findViewById(R.id.rl_common_app_none_show);
        clearLayout = (RelativeLayout) findViewById(R.id.rl_common_app_clear);
        clearText = (TextView) findViewById(R.id.tv_clear_common);
        //显示常用应用/最近应用
        int type = (int) PrefsHelper.getValue(this, "change_common_recent_app", 1);
        // This is the same preference key CommonBlackAndeWhiteActivity reads; 1 gives the common
        // apps wording, and any other value gives the recent apps wording.
        if (type == 1) {
            setTitle2("常用应用");
            clearText.setText("清空常用应用列表");
        } else {
            setTitle2("最近应用");
            clearText.setText("清空最近应用列表");
        }
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {
        mustShowLayout.setOnClickListener(this);
        noneShowLayout.setOnClickListener(this);
        clearLayout.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.rl_common_app_must_show:
                //必显示的应用
                Intent mustIntent = new Intent(this, CommonBlackAndeWhiteActivity.class);
                // 2 makes CommonBlackAndeWhiteActivity show the white list, the apps kept shown.
                mustIntent.putExtra("data_type", 2);
                mustIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(mustIntent);
                break;
            case R.id.rl_common_app_none_show:
                //不显示的应用
                Intent noneIntent = new Intent(this, CommonBlackAndeWhiteActivity.class);
                // 1 makes CommonBlackAndeWhiteActivity show the black list, the apps hidden.
                noneIntent.putExtra("data_type", 1);
                noneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(noneIntent);
                break;
            // The clear time is saved before the worker thread starts rebuilding the list.
            case R.id.rl_common_app_clear:
                //清空常用应用列表
                PrefsHelper.putValue(MoApplication.getInstance(), "clear_common_use_time", System.currentTimeMillis());
                // getRecentApps runs off the UI thread; its result is written to the static
                // CommonUseAppDialog.recentApps, and the toast is posted through handler because
                // it must be shown from a looper thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            CommonUseAppDialog.recentApps = MagicStickUtils.getRecentApps();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast toast = Toast.makeText(CommonUseAppSettingActivity.this, "已清空列表", Toast.LENGTH_SHORT);
                                    VdsAgent.showToast(toast);
                                }
                            });

                        } catch (Exception e) {
                            // On failure only the stack trace is printed: no toast appears, and
                            // recentApps keeps its old value if getRecentApps threw.
                            e.printStackTrace();
                        }
                    }
                }).start();
                break;
            default:
                break;
        }
    }
}
