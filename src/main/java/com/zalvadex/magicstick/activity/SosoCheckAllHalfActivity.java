/*
 * Presents a half-screen emoji browser: a tab strip over a ViewPager whose pages are a home page,
 * a "mine" page and one category page for each remaining title. initData sets the status bar and
 * finds the views. initListeners refreshes a daily random seed, attaches the pager adapter and
 * builds the tab strip, and initExtras wires the search entry and the page listener, which
 * onDestroy removes again. On resume it records a shortcut type and category, tells the
 * application a page is shown and refreshes the floating window if one exists; on pause it tells
 * the application the page is hidden.
 */
package com.zalvadex.magicstick.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.BaseFragment;
import com.zalvadex.magicstick.base.BaseHalfActivity;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.fragment.CheckEmojiHalfFragment;
import com.zalvadex.magicstick.fragment.CheckEmojiLocalHalfFragment;
import com.zalvadex.magicstick.fragment.CheckHomeEmojiHalfFragment;
import com.zalvadex.magicstick.stats.ShortcutStore;
import com.zalvadex.magicstick.utils.AppContext;
import com.zalvadex.magicstick.utils.FloatWindowHolder;
import com.zalvadex.magicstick.utils.LogUtils;
import com.zalvadex.magicstick.utils.PreferenceUtils;
import com.zalvadex.magicstick.view.magicindicator.MagicIndicator;
import com.zalvadex.magicstick.view.magicindicator.ViewPagerHelper;
import com.zalvadex.magicstick.view.magicindicator.buildins.UIUtil;
import com.zalvadex.magicstick.view.magicindicator.buildins.commonnavigator.CommonNavigator;
import com.zalvadex.magicstick.view.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.zalvadex.magicstick.view.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.zalvadex.magicstick.view.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.zalvadex.magicstick.view.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import com.zalvadex.magicstick.view.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import com.zalvadex.magicstick.view.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

/***
 *
 *         特别说明：每日更新，在每天第一次访问时更换随机因子
 */

public class SosoCheckAllHalfActivity extends BaseHalfActivity implements View.OnClickListener {

    /**
     * Set to this in initListeners and used by initViews to build the navigator, so initViews must
     * not run before that assignment.
     */
    private SosoCheckAllHalfActivity context;

    private RelativeLayout indexLayout;

    public View bottomLine;
    private MagicIndicator indicator;
    private boolean pending;
    private RelativeLayout detailLayout;
    private RelativeLayout listLayout;
    private ViewPager viewPager;
    /**
     * Entries 0 and 1 get their own fragment types in EmojiPagerAdapter, and every later entry is
     * passed as the category name to a CheckEmojiHalfFragment; the same array labels the tabs.
     */
    public final String[] titles = new String[]{
            "首页",
            "我的",
            "最火",
            "日常",
            "怼人",
            "群聊",
            "卖萌",
            "示爱",
            "动态",
            "明星",
            "污表情",
            "撩妹",
            "影视",
            "二次元",
            "段子",
            "萌萌哒",
            "搞笑",
            "节日",
            "头牌",
            "卡通"};
    private Random random;

    private boolean changed;
    private Gson gson;

    private IWXAPI wxApi;
    private int selectedIndex;
    private ArrayList<BaseFragment> fragments;
    private PageChangeListener pageListener;
    /**
     * Time the daily seed was last changed, read back from preferences at the end of
     * initListeners.
     */
    private long lastFlashTime;

    private void initViews() {
        indicator.setBackgroundColor(Color.parseColor("#fed953"));
        CommonNavigator commonNavigator = new CommonNavigator(context);//title选项栏适配器
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                // One more than the number of titles; the extra entry is a blank tab after the
                // last title.
                return titles == null ? 0 : titles.length + 1;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(1);
                indicator.setYOffset(UIUtil.dip2px(context, 6.0));
                indicator.setRoundRadius(UIUtil.dip2px(context, 1.5));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {

                SimplePagerTitleView pagerTitleView;
                // The trailing tab at index titles.length shows three spaces in a fully
                // transparent colour (alpha 00) and has no click listener, so it shows nothing and
                // does nothing; it has no page of its own, because the adapter counts only
                // titles.length pages.
                if (index == titles.length) {
                    ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                    colorTransitionPagerTitleView.setText("   ");
                    colorTransitionPagerTitleView.setTextSize(16);
                    colorTransitionPagerTitleView.setNormalColor(Color.parseColor("#00333333"));
                    colorTransitionPagerTitleView.setSelectedColor(Color.parseColor("#00333333"));
                    pagerTitleView = colorTransitionPagerTitleView;
                } else {
                    ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                    colorTransitionPagerTitleView.setText(titles[index]);
                    colorTransitionPagerTitleView.setTextSize(16);
                    colorTransitionPagerTitleView.setNormalColor(Color.parseColor("#333333"));
                    colorTransitionPagerTitleView.setSelectedColor(Color.parseColor("#333333"));
                    colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(final View view) {
                            VdsAgent.onClick(this, view);
                            // Hides the detail and list layouts before switching, so the chosen
                            // page is what shows after the tap.
                            detailLayout.setVisibility(View.GONE);
                            listLayout.setVisibility(View.GONE);
                            viewPager.setCurrentItem(index);
                            bottomLine.setVisibility(View.VISIBLE);
                        }
                    });
                    pagerTitleView = colorTransitionPagerTitleView;
                }

                return pagerTitleView;
            }
        });
        indicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(indicator, viewPager);
    }

    @Override
    protected void initData() {
        // setStatusBarColor exists from API 21, and the status bar colour only takes effect when
        // the window draws system bar backgrounds, so that flag is added first.
        if (Build.VERSION.SDK_INT > 20) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
            );


            getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        }


        addContentLayout(R.layout.activity_soso_check_all);

        indicator = (MagicIndicator) findViewById(R.id.check_emoji_indicator);

        detailLayout = (RelativeLayout) findViewById(R.id.rl_emoji_detail);
        indexLayout = (RelativeLayout) findViewById(R.id.rl_emoji_index);
        listLayout = (RelativeLayout) findViewById(R.id.rl_emoji_list);
        bottomLine = (View) findViewById(R.id.rl_emoji_buttom_line);
        viewPager = (ViewPager) findViewById(R.id.check_emoji_pager);
    }

    @Override
    protected void initListeners() {
        context = this;
        pending = false;

        // 随机因子每天更换一次，更换时清除首页缓存文件
        long lastFlashTime = (long) PreferenceUtils.get(context, "delay_flash_emoji_home", 0L);
        // 24 * 60 * 60 * 1000 = 86,400,000 ms. E.g. a seed stored 3 hours ago is reused and gives
        // the same Random sequence as before, while one stored 25 hours ago is replaced; the
        // window runs 24 hours from the last change, not from a calendar day.
        if (System.currentTimeMillis() - lastFlashTime < 24 * 60 * 60 * 1000) {
            random = new Random(lastFlashTime);
            changed = false;
            LogUtils.log("dev", "随机因子---不变");
        } else {
            LogUtils.log("dev", "随机因子---改变");
            changed = true;
            // On change, the cached home file emoji_home.txt is deleted, and the current time is
            // both stored and used as the new seed, so the 24-hour window restarts from now.
            File file = new File(context.getFilesDir(), "emoji_home.txt");
            file.delete();
            lastFlashTime = System.currentTimeMillis();
            PreferenceUtils.put(context, "delay_flash_emoji_home", lastFlashTime);
            random = new Random(lastFlashTime);
        }


        gson = new Gson();

        wxApi = WXAPIFactory.createWXAPI(MoApplication.getInstance(), "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        selectedIndex = 0;

        fragments = new ArrayList<BaseFragment>();

        // The adapter is attached before initViews builds the tab strip and before the current
        // item is set.
        final EmojiPagerAdapter adapter = new EmojiPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        initViews();

        // The field, which the local variable above shadows, is read back from preferences, so it
        // holds either the reused time or the time just stored.
        this.lastFlashTime = (long) PreferenceUtils.get(context, "delay_flash_emoji_home", 0L);
        // Starts on page 0, the home page.
        viewPager.setCurrentItem(selectedIndex);
    }


    @Override
    protected void initExtras() {
        // Tapping the index layout opens the emoji search activity in a new task.
        indexLayout.setOnClickListener(this);

        pageListener = new PageChangeListener();
        viewPager.addOnPageChangeListener(pageListener);
    }

    @Override
    @Instrumented
    public void onClick(final View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.rl_emoji_index:
                Intent intent = new Intent(SosoCheckAllHalfActivity.this,EmojiSearchHalfActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener added in initExtras.
        viewPager.removeOnPageChangeListener(pageListener);

    }

    /**
     * super is not called, so nothing is added to the saved-state bundle here.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不保存状态
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes this activity directly and consumes the key, so the superclass never
        // handles it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * FragmentPagerAdapter creates each page once through getItem and keeps it in the fragment
     * manager, so a page's fragment type and category are fixed when it is first created.
     */
    class EmojiPagerAdapter extends FragmentPagerAdapter {
        public EmojiPagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int i) {
            BaseFragment fragment;
            if (i == 0) {
                fragment = new CheckHomeEmojiHalfFragment();
            } else if (i == 1) {
                fragment = new CheckEmojiLocalHalfFragment();
            } else {
                CheckEmojiHalfFragment emojiFragment = new CheckEmojiHalfFragment();
                fragment = emojiFragment;
                // The pager count is titles.length, so i % titles.length equals i here; e.g. page
                // 5 gets the category "群聊".
                emojiFragment.setCategory(titles[i % titles.length]);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Counts only the real titles, one fewer than the tab strip's entries.
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            return titles[position % titles.length];
        }
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(final int position) {

            // Any page change shows the bottom line again, the same as the tab-click path.
            bottomLine.setVisibility(View.VISIBLE);

        }

        @Override
        public void onPageScrolled(final int position, final float positionOffset, final int arg2) {


        }

        @Override
        public void onPageScrollStateChanged(final int state) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Saves shortcut type 3 and the category pair "app" / "app其他" each time the screen
        // resumes, before notifying the application.
        int local = 3;
        ShortcutStore.saveType(AppContext.get(), local);
        String category = "app";
        ShortcutStore.saveCategory(category, "app其他");

        MoApplication.getInstance().onPageShown();
        // Refreshes only when a floating window instance currently exists.
        if (FloatWindowHolder.instance != null) {
            FloatWindowHolder.instance.refresh();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onPageShown in onResume.
        MoApplication.getInstance().onPageHidden();
    }
}
