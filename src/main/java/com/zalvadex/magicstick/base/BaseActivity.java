package com.zalvadex.magicstick.base;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;

/**
 * 带标题栏的页面基类。子类在 initData 里用 addContentView 放入自己的布局，
 * 然后 initViews 取控件，initListeners 设监听；点击统一交给 onClick。
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

    // 标题栏
    public RelativeLayout titleBar;
    public TextView backButton;
    public TextView titleText;
    public TextView settingButton;
    // 标题栏右侧的实验室图标，默认隐藏
    public ImageView labIcon;
    private FrameLayout contentLayout;

    // 大写的厂商、型号和品牌，如 "XIAOMI"
    public String deviceManufacturer;
    public String deviceModel;
    public String deviceBrand;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        titleBar = (RelativeLayout) findViewById(R.id.base_titlebar);
        backButton = (TextView) findViewById(R.id.base_back);
        titleText = (TextView) findViewById(R.id.base_title);
        settingButton = (TextView) findViewById(R.id.tv_setting);
        labIcon = (ImageView) findViewById(R.id.iv_base_lab);
        contentLayout = (FrameLayout) findViewById(R.id.base_content);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });

        deviceManufacturer = MoApplication.getInstance().getDeviceManufacturer().toUpperCase();
        deviceModel = MoApplication.getInstance().getDeviceModel().toUpperCase();
        deviceBrand = Build.BRAND.toUpperCase();

        initData();
        initViews();
        initListeners();
    }

    /**
     * 把子类布局放进标题栏下面的内容区
     */
    public void addContentView(int layoutResId) {
        LayoutInflater.from(this).inflate(layoutResId, contentLayout);
    }

    public void setTitle2(String title) {
        titleText.setText(title);
    }

    public void hideTitleBar() {
        titleBar.setVisibility(View.GONE);
    }

    public void setTitleBarVisible(int visibility) {
        titleBar.setVisibility(visibility);
    }

    public void setBackButtonVisible(int visibility) {
        backButton.setVisibility(visibility);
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

    /**
     * 初始化数据，先于 initViews 调用（通常在这里 addContentView 和设置标题）
     */
    protected abstract void initData();

    /**
     * 初始化控件
     */
    protected abstract void initViews();

    /**
     * 设置监听事件
     */
    protected abstract void initListeners();
}
