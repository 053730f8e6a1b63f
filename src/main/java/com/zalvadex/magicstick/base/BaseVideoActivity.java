package com.zalvadex.magicstick.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 播放页基类：setContentView(getLayoutId()) 后依次 findViews、initData、bindListeners，
 * 点击统一交给 onViewClick。
 */
public abstract class BaseVideoActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        findViews();
        initData();
        bindListeners();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        onViewClick(v);
    }

    protected abstract int getLayoutId();

    protected abstract void findViews();

    protected abstract void initData();

    protected abstract void bindListeners();

    protected abstract void onViewClick(View view);
}
