package com.zalvadex.magicstick.base;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;

/**
 * 装 fragment 的页面基类，钩子顺序与 BaseActivity 相同：initData、initViews、initListeners。
 * 子类可以自己 setContentView，也可以用 addContentView 放进带返回键的标题栏框架。
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {

    private TextView titleText;
    // 大写的品牌，如 "VIVO"
    public String phoneBrand;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        phoneBrand = Build.BRAND.toUpperCase();
        initData();
        initViews();
        initListeners();
    }

    /**
     * 使用基类的标题栏框架，并把子类布局放进内容区
     */
    public void addContentView(int layoutResId) {
        setContentView(R.layout.activity_base);
        titleText = (TextView) findViewById(R.id.base_title);
        titleText.setText(getTitle());
        findViewById(R.id.base_back).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
        FrameLayout contentLayout = (FrameLayout) findViewById(R.id.base_content);
        LayoutInflater.from(this).inflate(layoutResId, contentLayout);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // setTitle shows in the frame's title bar once addContentView has run.
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MoApplication.getInstance().setResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MoApplication.getInstance().setPaused();
    }

    protected abstract void initData();

    protected abstract void initViews();

    protected abstract void initListeners();
}
