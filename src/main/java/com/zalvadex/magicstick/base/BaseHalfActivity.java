/*
 * Hosts a screen that slides up over the bottom half of the display, built on one shared shell
 * layout with a title bar, a content container and a tappable bottom area. onCreate builds the
 * shell first and then calls the subclass hooks initData, initListeners and initExtras in that
 * order, so the hooks can use the view fields and addContentLayout. The back button, the bottom
 * area and any posted FinishActivityBean event all close the activity, always without a transition
 * animation. Each instance is registered with the default EventBus from view setup until
 * onDestroy. onResume and onPause report foreground state to the application.
 */
package com.zalvadex.magicstick.base;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.dao.ActionDao;
import com.zalvadex.magicstick.dto.bean.FinishActivityBean;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.utils.DateUtils;
import com.zalvadex.magicstick.utils.LogUtils;
import com.zalvadex.magicstick.view.BackButtonWindow;
import com.zalvadex.magicstick.view.ToastHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 底部弹出半屏的基类
 */
public abstract class BaseHalfActivity extends AppCompatActivity implements View.OnClickListener {

    private LayoutInflater inflater;

    public ViewGroup titleBar;
    private ViewGroup contentContainer;

    public TextView backButton;
    public TextView settingButton;
    // 标题
    public TextView titleView;
    // 版本功能红点
    public ImageView redPointView;

    public ImageView closeButton;

    public String versionName;

    public String channelName;

    public View bottomView;

    @TargetApi(21)
    private void initViews() {
        setContentView(R.layout.activity_half_base);
        titleBar = (ViewGroup) findViewById(R.id.base_titlebar);
        contentContainer = (ViewGroup) findViewById(R.id.base_content);
        titleView = (TextView) findViewById(R.id.tv_title);
        backButton = (TextView) findViewById(R.id.img_back);
        settingButton = (TextView) findViewById(R.id.tv_setting);
        redPointView = (ImageView) findViewById(R.id.iv_top_red_point);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        inflater = LayoutInflater.from(this);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
        // Channel and version names are stored uppercased for subclasses to show or compare.
        channelName = MoApplication.getInstance().getChannelName().toUpperCase();
        versionName = AndroidUtils.getVersionName(MoApplication.getInstance()).toUpperCase();
        bottomView = findViewById(R.id.rl_half_activity_buttom);
        bottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });

        // Registration here pairs with the unregister in onDestroy, so every live half activity
        // receives FinishActivityBean posts.
        EventBus.getDefault().register(this);

    }

    /**
     * add the content layout.
     *
     */
    public void addContentLayout(int layoutResId) {
        // Only valid after initViews has run, as from the init hooks, because contentContainer is
        // null before that. Inflating with a null parent means layout attributes on the inflated
        // root are not applied.
        contentContainer.addView(inflater.inflate(layoutResId, null));
    }


    /**
     * One posted FinishActivityBean closes every registered half activity at once; the log text
     * ties it to the home key.
     */
    @Subscribe
    public void eventBusFinish(FinishActivityBean bean){
        LogUtils.debug("dev","home键监听----接受到消息");
        finish();
   }

    /**
     * 初始化数据
     */
    protected abstract void initData();

    @Override
    public void finish() {
        super.finish();
        // Zero animation resources make the window vanish at once, on every close path here.
        overridePendingTransition(0, 0);
    }

    /**
     * 设置监听事件。
     */
    protected abstract void initListeners();

    /**
     * Activity额外的操作。
     */
    protected abstract void initExtras();

    /**
     * 设置内容高度元素
     */
    public void setContentWrapHeight() {
        // Replaces the container's params so its height follows its content instead of the shell's
        // setting; the params type assumes a LinearLayout parent.
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentContainer.setLayoutParams(linearParams);
    }


    /**
     * 设置下面透明
     */
    public void setBottomTransparent() {
        // Alpha 00 makes the area fully transparent, but it still finishes the activity when
        // tapped.
        bottomView.setBackgroundColor(Color.parseColor("#00000000"));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Dropping the saved fragment state before super.onCreate stops the support library from
        // restoring old fragments into the new shell.
        if (savedInstanceState != null)
            savedInstanceState.remove("android:support:fragments");
        super.onCreate(savedInstanceState);
        // Views must exist before the hooks run, since the hooks may touch titleBar,
        // contentContainer or addContentLayout.
        initViews();
        initData();
        initListeners();
        initExtras();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        MoApplication.getInstance().setPaused();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Any pending toast is cancelled and an app action is logged each time this screen returns
        // to the foreground.
        ToastHelper.getInstance(getApplicationContext()).cancel();
        ActionDao.saveActionFlag(DateUtils.getCurrentDate(), 3);
        ActionDao.insertAction("app","app其他");

        MoApplication.getInstance().setResumed();
        // The floating back button window is hidden whenever this activity resumes, if an instance
        // exists.
        if (BackButtonWindow.getInstance(getApplicationContext()) != null) {
            BackButtonWindow.getInstance(getApplicationContext()).hide();
        }
    }
}
