package com.zalvadex.magicstick.activity;

import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.BaseActivity;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.utils.AndroidUtils;

/**
 * About screen from the mine tab: the installed version name and the channel the APK was built
 * for.
 */
public class AboutActivity extends BaseActivity {
    private TextView versionText;
    private TextView channelText;

    @Override
    protected void initData() {
        addContentView(R.layout.activity_about);
        setTitle2("关于");
        versionText = (TextView) findViewById(R.id.tv_about_version);
        channelText = (TextView) findViewById(R.id.tv_about_channel);
    }

    @Override
    protected void initViews() {
        versionText.setText("版本：" + AndroidUtils.getVersionName(this));
        channelText.setText("渠道：" + MoApplication.getInstance().getChannelName());
    }

    @Override
    protected void initListeners() {

    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
    }
}
