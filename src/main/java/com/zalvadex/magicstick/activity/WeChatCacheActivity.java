/*
 * Shows cached chat media in a swipeable pager of three fragments (PicFragment, VideoFragment and
 * Sfs2Fragment), under a row of tabs with a sliding indicator. currentType is set by tab clicks
 * and by onPageSelected. It decides which change event class the cancel, check-all and manage
 * actions post through EventBus, so the event matches the page in view. setSelectMode switches the
 * header between normal mode and manage mode, and manage mode locks paging and tab clicks so
 * currentType cannot change during a selection. The back key leaves manage mode first and finishes
 * the activity only from normal mode.
 */
package com.zalvadex.magicstick.activity;

import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.BaseFragment;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.dao.ActionDao;
import com.zalvadex.magicstick.event.FileChangeEvent;
import com.zalvadex.magicstick.event.PicChangeEvent;
import com.zalvadex.magicstick.event.SfsChangeEvent;
import com.zalvadex.magicstick.event.VideoChangeEvent;
import com.zalvadex.magicstick.fragment.PicFragment;
import com.zalvadex.magicstick.fragment.Sfs2Fragment;
import com.zalvadex.magicstick.fragment.VideoFragment;
import com.zalvadex.magicstick.utils.DateUtils;
import com.zalvadex.magicstick.utils.ShortcutHelper;
import com.zalvadex.magicstick.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class WeChatCacheActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {


    public CustomViewPager viewPager;
    private TextView titleText;
    private View indicatorView;
    private TextView picTab;
    private TextView videoTab;
    private TextView sfsTab;
    private TextView fileTab;
    public ImageView backButton;

    public TextView cancelButton;
    private LinearLayout checkAllLayout;
    public RelativeLayout developLayout;
    public TextView checkNumberText;
    public ImageView checkAllImage;
    private TextView managerText;

    /**
     * Flipped by the check-all row and reset to false by every setSelectMode call and by the
     * manage action.
     */
    public boolean isAllChecked;

    // fragments界面集合
    private List<BaseFragment> fragments;
    // 屏幕宽度
    private int screenWidth;
    // 当前页面类型
    private String currentType;

    private LinearLayout indicatorLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set first so findViews can find its views. findViews must in turn run
        // before setupViewPager and bindListeners, which use the fields it fills.
        setContentView(R.layout.activity_wechat_cache);

        // setStatusBarColor exists from API 21, and the status bar color is only drawn when the
        // window has FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS.
        if (Build.VERSION.SDK_INT > 20) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.main_color_blue));
        }

        // 找到控件
        findViews();
        // 设置数据
        setupViewPager();
        // 设置监听
        bindListeners();

    }

    private void bindListeners() {
        // setSelectMode hides this button in manage mode, so it can only finish the activity from
        // normal mode.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
        viewPager.addOnPageChangeListener(this);
        picTab.setOnClickListener(this);
        sfsTab.setOnClickListener(this);
        videoTab.setOnClickListener(this);
        fileTab.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // 全选
        checkAllLayout.setOnClickListener(this);
        
        managerText.setOnClickListener(this);

    }

    // 设置指示器宽度
    private void initIndicatorWidth() {
        // The indicator is one third of the screen width. screenWidth is kept for onPageScrolled,
        // which converts pixel offsets into indicator widths.
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        screenWidth = point.x;
        indicatorView.getLayoutParams().width = point.x / 3;
        indicatorView.requestLayout();
    }

    protected void findViews() {
        viewPager = (CustomViewPager) findViewById(R.id.vp_wechat_cache);
        titleText = (TextView) findViewById(R.id.tv_title);
        backButton = (ImageView) findViewById(R.id.img_back);
        indicatorView = findViewById(R.id.wechat_mark);

        picTab = (TextView) findViewById(R.id.tv_pic);
        videoTab = (TextView) findViewById(R.id.tv_video);
        sfsTab = (TextView) findViewById(R.id.tv_sfs);
        fileTab = (TextView) findViewById(R.id.tv_file);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        checkNumberText = (TextView) findViewById(R.id.tv_check_number);
        checkAllLayout = (LinearLayout) findViewById(R.id.ll_check_all);
        checkAllImage = (ImageView) findViewById(R.id.iv_check_image);
        developLayout = (RelativeLayout) findViewById(R.id.rl_devolop);

        indicatorLayout = (LinearLayout) findViewById(R.id.indicator_wechat);
        
        managerText = (TextView) findViewById(R.id.tv_manager);

    }

    protected void setupViewPager() {
        titleText.setText("微信图片记录");
        currentType = "pic";
        initIndicatorWidth();

        // Clears the shared bannerTexts list on the application instance before the fragments are
        // created.
        MoApplication.getInstance().bannerTexts.clear();

        // The list is built once, and its order fixes the page indexes: 0 pic, 1 video, 2 sfs.
        fragments = new ArrayList<BaseFragment>();
        fragments.add(new PicFragment());
        fragments.add(new VideoFragment());
        fragments.add(new Sfs2Fragment());

        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
    }

    // fragment管理
    class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // 获取指定位置的fragment
        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when it has no fragment stored for that
            // position, and it attaches the instance returned from the prebuilt list.
            return fragments.get(position);
        }

        // fragment数量
        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * Mode 1 restores normal mode and mode 2 enters manage mode; any other value changes nothing.
     * Both modes reset check-all, and count only fills the selected-items label. For example,
     * setSelectMode(2, 3) shows 3 there, with paging and tab clicks disabled.
     */
    public void setSelectMode(int mode, int count) {
        if (mode == 1) {// 正常模式
            checkNumberText.setText("已选择" + count + "项");
            cancelButton.setVisibility(View.GONE);
            developLayout.setVisibility(View.GONE);
            isAllChecked = false;
            checkAllImage.setImageResource(R.drawable.select_check_normal);
            backButton.setVisibility(View.VISIBLE);
            
            viewPager.setPagingEnabled(true);
            picTab.setClickable(true);
            videoTab.setClickable(true);
            sfsTab.setClickable(true);
            fileTab.setClickable(true);

            managerText.setVisibility(View.VISIBLE);
            
        } else if (mode == 2) { // 管理模式
            managerText.setVisibility(View.GONE);
            
            checkNumberText.setText("已选择" + count + "项");
            cancelButton.setVisibility(View.VISIBLE);
            developLayout.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
            isAllChecked = false;
            checkAllImage.setImageResource(R.drawable.select_check_normal);
            
            viewPager.setPagingEnabled(false);
            picTab.setClickable(false);
            videoTab.setClickable(false);
            sfsTab.setClickable(false);
            fileTab.setClickable(false);

        }
    }

    // 页面滑动状态变化
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    // 指示器随页面滑动
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        
        // The indicator moves one of its own widths per page plus the swiped fraction. With a 1080
        // px screen and a 360 px indicator, position 1 with a 540 px offset gives 360 + 180 = 540
        // px.
        int without = indicatorView.getWidth() * position + (int) ((float) positionOffsetPixels / screenWidth * indicatorView.getWidth());
        ViewCompat.setTranslationX(indicatorView, without);

    }

    // 页面选中
    @Override
    public void onPageSelected(int position) {
        // Positions map to types by index, and 3 maps to file. Any other index leaves currentType
        // as it was.
        if (position == 0) {
            currentType = "pic";
        } else if (position == 1) {
            currentType = "video";
        } else if (position == 3) {
            currentType = "file";
        } else if (position == 2) {
            currentType = "sfs";
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
        case R.id.tv_cancel:
            // 点击取消按钮
            setSelectMode(1, 0);
            // The holder type follows currentType: pic goes to PicChangeEvent, video to VideoChangeEvent,
            // file to FileChangeEvent and sfs to SfsChangeEvent. Code 2 is sent on cancel, 4 on
            // check-all and 6 on manage.
            if ("pic".equals(currentType)) {
                EventBus.getDefault().post(new PicChangeEvent(2));
            } else if ("video".equals(currentType)) {
                EventBus.getDefault().post(new VideoChangeEvent(2));
            } else if ("file".equals(currentType)) {
                EventBus.getDefault().post(new FileChangeEvent(2));
            } else if ("sfs".equals(currentType)) {
                EventBus.getDefault().post(new SfsChangeEvent(2));
            }
            managerText.setVisibility(View.VISIBLE);
            break;
        // The flag and the icon flip on each press, but the same code 4 is posted for both
        // checking and unchecking. The event carries nothing about the new state.
        case R.id.ll_check_all:
            // 点击全选...再点一次取消全选
            if (isAllChecked) {
                isAllChecked = false;
                checkAllImage.setImageResource(R.drawable.select_check_normal);
            } else {
                isAllChecked = true;
                checkAllImage.setImageResource(R.drawable.select_check_press);
            }

            // 发送全选或者不选请求
            if ("pic".equals(currentType)) {
                EventBus.getDefault().post(new PicChangeEvent(4));
            } else if ("video".equals(currentType)) {
                EventBus.getDefault().post(new VideoChangeEvent(4));
            } else if ("file".equals(currentType)) {
                EventBus.getDefault().post(new FileChangeEvent(4));
            } else if ("sfs".equals(currentType)) {
                EventBus.getDefault().post(new SfsChangeEvent(4));
            }
            break;
        // This only posts code 6 and hides the manage text. The manage-mode header comes from
        // setSelectMode(2, …), which is not called here.
        case R.id.tv_manager:
            isAllChecked = false;
            checkAllImage.setImageResource(R.drawable.select_check_normal);
            if ("pic".equals(currentType)) {
                EventBus.getDefault().post(new PicChangeEvent(6));
            } else if ("video".equals(currentType)) {
                EventBus.getDefault().post(new VideoChangeEvent(6));
            } else if ("file".equals(currentType)) {
                EventBus.getDefault().post(new FileChangeEvent(6));
            } else if ("sfs".equals(currentType)) {
                EventBus.getDefault().post(new SfsChangeEvent(6));
            }
            managerText.setVisibility(View.GONE);
            break;
        // Each tab click sets currentType directly as well as moving the pager, so the type is
        // already right before onPageSelected runs.
        case R.id.tv_pic:
            currentType = "pic";
            viewPager.setCurrentItem(0);
            break;
        case R.id.tv_video:
            currentType = "video";
            viewPager.setCurrentItem(1);
            break;
        case R.id.tv_sfs:
            currentType = "sfs";
            viewPager.setCurrentItem(2);
            break;
        case R.id.tv_file:
            currentType = "file";
            viewPager.setCurrentItem(3);
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        // Manage mode is recognised by the cancel button being visible. In that mode, back repeats
        // the cancel button's steps instead of leaving, and other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (cancelButton.getVisibility() == View.VISIBLE) {
                // 点击取消按钮
                setSelectMode(1, 0);
                if ("pic".equals(currentType)) {
                    EventBus.getDefault().post(new PicChangeEvent(2));
                } else if ("video".equals(currentType)) {
                    EventBus.getDefault().post(new VideoChangeEvent(2));
                } else if ("file".equals(currentType)) {
                    EventBus.getDefault().post(new FileChangeEvent(2));
                } else if ("sfs".equals(currentType)) {
                    EventBus.getDefault().post(new SfsChangeEvent(2));
                }

                managerText.setVisibility(View.VISIBLE);
            } else {
                finish();
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    // 不保存状态
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume passes today's date and flag 3 to ActionDao, records an app action, then
        // tells MoApplication the activity is resumed. onPause makes the matching setPaused call.
        ActionDao.saveActionFlag(DateUtils.getCurrentDate(), 3);
        ActionDao.insertAction("app", "app其他");
    
        MoApplication.getInstance().setResumed();
        // Hides the shared usage dialog, if one exists, whenever this screen comes back.
        if (ShortcutHelper.usageDialog != null) {
            ShortcutHelper.usageDialog.hide();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MoApplication.getInstance().setPaused();
    }

}
