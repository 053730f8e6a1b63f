/*
 * Shows four tabbed pages in a CustomViewPager. Two WechatManagerPicFragment pages get path lists
 * copied from DeleteCacheActivity.sharedLargeFiles and sharedAllFiles, and two
 * WechatManagerFileFragment pages get a scan type. initData binds the views, and initViews sizes
 * the tab indicator, builds the fragment list and sets the adapter. Tab clicks select pages, and
 * page scrolling slides the indicator. onDestroy clears and drops the static cacheFiles list.
 */
package com.zalvadex.magicstick.activity;

import android.graphics.Point;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.BaseFragment;
import com.zalvadex.magicstick.base.BaseFragmentActivity;
import com.zalvadex.magicstick.fragment.WechatManagerFileFragment;
import com.zalvadex.magicstick.fragment.WechatManagerPicFragment;
import com.zalvadex.magicstick.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class WechatManagerActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener {
    private TextView picTab;
    private TextView videoTab;
    private TextView voiceTab;
    private TextView fileTab;
    private View indicator;

    private List<BaseFragment> fragments;
    private int screenWidth;
    private CustomViewPager viewPager;

    private ArrayList<String> picPaths;
    private ArrayList<String> videoPaths;

    private void initTitleBar() {

        // Each of the four tabs gets a quarter of the screen width, so a 1080 px screen gives a
        // 270 px indicator. screenWidth is kept for onPageScrolled.
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        screenWidth = point.x;
        indicator.getLayoutParams().width = point.x / 4;
        indicator.requestLayout();
    }

    @Override
    protected void initData() {
        addContentView(R.layout.activity_wechat_manager);
        setTitle("聊天产生的文件");
        viewPager = (CustomViewPager) findViewById(R.id.vp_manager_wechat);
        picTab = (TextView) findViewById(R.id.tv_wechat_manager_pic);
        videoTab = (TextView) findViewById(R.id.tv_wechat_manager_video);
        voiceTab = (TextView) findViewById(R.id.tv_wechat_manager_voise);
        fileTab = (TextView) findViewById(R.id.tv_wechat_manager_file);
        indicator = findViewById(R.id.wechat_mark);

    }

    @Override
    protected void initViews() {
        initTitleBar();
        fragments = new ArrayList<>();
        if (getIntent() != null) {
            picPaths = new ArrayList<>();
            // The paths are copied into new lists, so later changes to DeleteCacheActivity's
            // static lists do not change the lists handed to the fragments.
            picPaths.addAll(DeleteCacheActivity.sharedLargeFiles);
            videoPaths = new ArrayList<>();
            videoPaths.addAll(DeleteCacheActivity.sharedAllFiles);
            // The order matters, because getItem casts by index: 0 and 1 are pic fragments, and 2
            // and 3 are file fragments.
            fragments.add(new WechatManagerPicFragment());
            fragments.add(new WechatManagerPicFragment());
            fragments.add(new WechatManagerFileFragment());
            fragments.add(new WechatManagerFileFragment());
            WechatPagerAdapter adapter = new WechatPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(adapter);
        }

    }

    @Override
    protected void initListeners() {
        viewPager.addOnPageChangeListener(this);
        picTab.setOnClickListener(this);
        videoTab.setOnClickListener(this);
        voiceTab.setOnClickListener(this);
        fileTab.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
		VdsAgent.onClick(this,v);
        switch (v.getId()) {
            // Tab ids map to page indexes 0 to 3 in the same order as the fragments.
            case R.id.tv_wechat_manager_pic:
                viewPager.setCurrentItem(0);
                break;
            case R.id.tv_wechat_manager_video:
                viewPager.setCurrentItem(1);
                break;
            case R.id.tv_wechat_manager_voise:
                viewPager.setCurrentItem(2);
                break;
            case R.id.tv_wechat_manager_file:
                viewPager.setCurrentItem(3);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float v, int i1) {
        // 指示条随页面滑动平移
        int dis = (int) (((float) i1) / screenWidth * indicator.getWidth()) + position * indicator.getWidth();
        ViewCompat.setTranslationX(indicator, (float) dis);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    class WechatPagerAdapter extends FragmentPagerAdapter {

        public WechatPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            BaseFragment fragment = null;
            if (i == 0) {
                WechatManagerPicFragment pic = (WechatManagerPicFragment) fragments.get(i);
                fragment = pic;
                pic.setData(picPaths, "pic");
            } else if (i == 1) {
                WechatManagerPicFragment video = (WechatManagerPicFragment) fragments.get(i);
                fragment = video;
                video.setData(videoPaths, "video");
            } else if (i == 2) {
                WechatManagerFileFragment voise = (WechatManagerFileFragment) fragments.get(i);
                fragment = voise;
                voise.setScanType("voise");
            } else if (i == 3) {
                WechatManagerFileFragment file = (WechatManagerFileFragment) fragments.get(i);
                fragment = file;
                file.setScanType("file");
            } else {
                fragment = fragments.get(i);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * A shared static list. onDestroy clears it and sets it to null, which also empties it for any
     * other code holding the same list.
     */
    public static ArrayList<String> cacheFiles;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cacheFiles != null) {
            cacheFiles.clear();
            cacheFiles = null;
        }
    }
}
