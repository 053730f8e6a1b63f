/*
 * Hosts a tabbed emoji browser: a pager with one fragment per category, a scrolling title strip
 * bound to it, and a "manage recent emoji" mode on the third tab. onCreate runs initViews,
 * initData and bindListeners in that order, because initData and bindListeners both use the views
 * found first. initData seeds a Random that stays the same for a day, and the adapter uses it to
 * pick the home tab's category. Button clicks and the back key post BackTopEvent or
 * ClearEmojiEvent codes on EventBus, and inManageMode tracks whether the bottom selection bar is
 * showing.
 */
package com.zalvadex.magicstick.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.BaseFragment;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.dao.ActionDao;
import com.zalvadex.magicstick.event.BackTopEvent;
import com.zalvadex.magicstick.event.ClearEmojiEvent;
import com.zalvadex.magicstick.fragment.CheckEmojiFragment;
import com.zalvadex.magicstick.fragment.CheckEmojiLocalFragment;
import com.zalvadex.magicstick.fragment.CheckHomeEmojiFragment;
import com.zalvadex.magicstick.fragment.CheckHotEmojiFragment;
import com.zalvadex.magicstick.utils.PrefsHelper;
import com.zalvadex.magicstick.utils.DateUtils;
import com.zalvadex.magicstick.utils.LogUtils;
import com.zalvadex.magicstick.utils.ShortcutHelper;
import com.zalvadex.magicstick.view.CustomViewPager;
import com.zalvadex.magicstick.view.magicindicator.MagicIndicator;
import com.zalvadex.magicstick.view.magicindicator.buildins.UIUtil;
import com.zalvadex.magicstick.view.magicindicator.buildins.commonnavigator.CommonNavigator;
import com.zalvadex.magicstick.view.magicindicator.buildins.commonnavigator.base.CommonNavigatorAdapter;
import com.zalvadex.magicstick.view.magicindicator.buildins.commonnavigator.base.PagerIndicator;
import com.zalvadex.magicstick.view.magicindicator.buildins.commonnavigator.base.PagerTitleView;
import com.zalvadex.magicstick.view.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import com.zalvadex.magicstick.view.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import com.zalvadex.magicstick.view.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import com.zalvadex.magicstick.view.PermissionDialog2;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.Random;

public class SosoCheckAllActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Tab labels in pager order; the array length sets the page count for both the adapter and the
     * indicator, and entries from index 3 on are also passed to CheckEmojiFragment as its
     * category.
     */
    private final String[] titles = {"首页", "热门表情", "最近", "时下最火", "日常聊天", "怼人专用",
            "群聊专区", "卖萌区", "示爱用", "聊天斗图", "动态表情", "明星红人", "污表情", "撩妹示爱", "综艺影视", "二次元",
            "段子秀场", "萌萌哒", "搞笑表情", "节日热点", "表情头牌", "卡通形象"};
    public CustomViewPager viewPager;
    public ImageView backTopView;
    /**
     * True only between tapping the clear icon and leaving through the show button, the close
     * button or the back key.
     */
    public boolean inManageMode;
    public IWXAPI wxApi;
    MagicIndicator magicIndicator;
    private int currentPosition;
    private FragmentPagerAdapter pagerAdapter;
    private TextView titleText;
    private ImageView homeView, clearView;
    private LinearLayout bottomSelectBar;
    private TextView checkAllView,deleteView,showView,helperView,closeView;

    private Random random;
    private long delayFlashTime;
    /**
     * Holds true when initData made a new seed, meaning the home page's cached file was deleted
     * and its category may differ from the last launch.
     */
    private boolean randomChanged;//表情首页刷新标志
    private Gson gson;

    protected void initViews() {
        titleText = (TextView) findViewById(R.id.tv_title);
        viewPager = (CustomViewPager) findViewById(R.id.check_emoji_pager);
        backTopView = (ImageView) findViewById(R.id.iv_back_top);
        homeView= (ImageView) findViewById(R.id.img_home);
        clearView= (ImageView) findViewById(R.id.img_emoji_clear);
        closeView= (TextView) findViewById(R.id.iv_devolep_close);
        bottomSelectBar= (LinearLayout) findViewById(R.id.ll_emoji_buttom_select);
        magicIndicator= (MagicIndicator) findViewById(R.id.check_emoji_indicator);
        checkAllView= (TextView) findViewById(R.id.tv_emoji_pic_check_all);
        deleteView= (TextView) findViewById(R.id.tv_emoji_pic_delete);
        showView= (TextView) findViewById(R.id.tv_emoji_pic_show);
        helperView= (TextView) findViewById(R.id.tv_emoji_helper);
    }

    protected void initData() {
        // The stored value is both the seed's creation time and the seed itself, so one preference
        // serves as the daily timer and keeps the draw reproducible.
        long orig = (long) PrefsHelper.getValue(this, "delay_flash_emoji_home", 0L);
        // 1000 * 60 * 60 * 24 is 86,400,000 ms, one day. A seed stored 3 hours ago is reused, so
        // the adapter's draw for page 0 repeats and the home category stays the same.
        if (System.currentTimeMillis() - orig < 1000 * 60 * 60 * 24) {
            random = new Random(orig);
            randomChanged = false;
            LogUtils.debug("hlb", "随机因子---不变");
        } else {
            LogUtils.debug("hlb", "随机因子---改变");
            randomChanged = true;
            // Once the day has passed, the home page's cached file is deleted before a fresh seed
            // is saved, so the new category is not shown with old content.
            File file = new File(getFilesDir(), "emoji_home.txt");
            file.delete();

            long salt = System.currentTimeMillis();
            PrefsHelper.putValue(this, "delay_flash_emoji_home", salt);
            random = new Random(salt);
        }
        gson=new Gson();
        titleText.setText("发表情");
        wxApi = WXAPIFactory.createWXAPI(MoApplication.getInstance(), "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        currentPosition=0;
        homeView.setVisibility(View.GONE);
        clearView.setVisibility(View.GONE);
        pagerAdapter = new EmojiPagerAdapter(getSupportFragmentManager());
        // This local hides the viewPager field but looks up the same view id, so the adapter is
        // set on the same pager that bindListeners later uses.
        ViewPager viewPager=(ViewPager)findViewById(R.id.check_emoji_pager);
        viewPager.setAdapter(pagerAdapter);
        initIndicator();
        // Reads back the seed that was just kept or written, so this equals either orig or salt.
        delayFlashTime= (long) PrefsHelper.getValue(this, "delay_flash_emoji_home", 0L);

    }
    /**
     * 1 disables the delete button and greys its text with the #AARRGGBB colour 0x55333333, 2
     * enables it at full #333333, and any other value leaves it as it is.
     */
    public void updateDeleteButton(int enable){
        if(enable == 1){
            deleteView.setEnabled(false);
            deleteView.setTextColor(Color.parseColor("#55333333"));
        }else if(enable == 2){
            deleteView.setEnabled(true);
            deleteView.setTextColor(Color.parseColor("#333333"));
        }
    }
    /**
     * Uses the same 1/2 codes as updateDeleteButton, applied to the show button.
     */
    public void updateShowButton(int enable){
        if(enable == 1){
            showView.setEnabled(false);
            showView.setTextColor(Color.parseColor("#55333333"));
        }else if(enable == 2){
            showView.setEnabled(true);
            showView.setTextColor(Color.parseColor("#333333"));
        }
    }

    /**
     * The navigator builds one title per entry in titles, with a line indicator under the selected
     * one. A tap on a title moves the pager, and MagicIndicatorHelper.bind makes the strip follow
     * swipes on the pager.
     */
    private void initIndicator() {
        magicIndicator.setBackgroundColor(Color.parseColor("#ffe11b"));
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles == null ? 0 : titles.length;
            }

            @Override
            public PagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // With wrap-content mode, the line matches the width of the title text and not the
                // full tab.
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                indicator.setYOffset(UIUtil.dip2px(context, 6.0));
                indicator.setRoundRadius(UIUtil.dip2px(context, 2.0));
                return indicator;
            }

            @Override
            public PagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setText(titles[index]);
                // Normal and selected colours are the same, so the tab in use is marked only by
                // the line indicator.
                simplePagerTitleView.setNormalColor(Color.parseColor("#342600"));
                simplePagerTitleView.setSelectedColor(Color.parseColor("#342600"));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // index is final so this listener can capture the position its title was
                        // built for.
                        viewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        com.zalvadex.magicstick.view.magicindicator.MagicIndicatorHelper.bind(magicIndicator, viewPager);
    }

    protected void bindListeners() {
        backTopView.setOnClickListener(this);
        homeView.setOnClickListener(this);
        clearView.setOnClickListener(this);
        checkAllView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        showView.setOnClickListener(this);
        helperView.setOnClickListener(this);
        closeView.setOnClickListener(this);

        // The toolbar icons depend on the page: home is hidden on pages 0 and 1, helper shows only
        // on page 1, and the clear icon shows only on page 2. That makes page 2 the only place
        // manage mode can start.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                // Page 0 does not change helperView, so the helper keeps whatever visibility the
                // last page left it with.
                if (currentPosition == 0) {
                    homeView.setVisibility(View.GONE);
                } else if(currentPosition == 1){
                    homeView.setVisibility(View.GONE);
                    helperView.setVisibility(View.VISIBLE);
                }else {
                    homeView.setVisibility(View.VISIBLE);
                    helperView.setVisibility(View.GONE);

                }
                if (currentPosition == 2) {
                    clearView.setVisibility(View.VISIBLE);
                } else {
                    clearView.setVisibility(View.GONE);
                    // Leaving page 2 also hides the close button.
                    closeView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Undoes the manage-mode changes made in onClick: it turns swiping back on, restores the
     * indicator and toolbar icons, hides the bottom bar and close button, and sets a new title
     * text. It posts no event, so each caller posts its own ClearEmojiEvent afterwards.
     */
    public void exitManageMode(){
        titleText.setText("搜狗表情");
        viewPager.setPagingEnabled(true);
        homeView.setVisibility(View.VISIBLE);
        clearView.setVisibility(View.VISIBLE);
        magicIndicator.setVisibility(View.VISIBLE);
        bottomSelectBar.setVisibility(View.GONE);
        closeView.setVisibility(View.GONE);
        inManageMode = false;
    }
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // The ClearEmojiEvent codes posted per button are 2 on entering manage mode, 3 check all, 4
        // delete, 5 show, and 1 close or back.
        switch (v.getId()) {
            case R.id.iv_back_top:
                EventBus.getDefault().post(new BackTopEvent());
                break;
            case R.id.img_home:
                viewPager.setCurrentItem(0);
                break;
            case R.id.img_emoji_clear:
                // The guard stops a second tap from posting code 2 again while manage mode is
                // already on.
                if (!inManageMode) {
                    titleText.setText("管理最近表情");
                    // Swiping and the tab strip are both disabled, so the user cannot leave page 2
                    // while items are being selected.
                    viewPager.setPagingEnabled(false);
                    inManageMode = true;
                    homeView.setVisibility(View.GONE);
                    clearView.setVisibility(View.GONE);
                    magicIndicator.setVisibility(View.GONE);
                    bottomSelectBar.setVisibility(View.VISIBLE);
                    closeView.setVisibility(View.VISIBLE);
                    EventBus.getDefault().post(new ClearEmojiEvent(2));

                }
                break;
            case R.id.tv_emoji_pic_check_all:
                EventBus.getDefault().post(new ClearEmojiEvent(3));
                break;
            case R.id.tv_emoji_pic_delete:
                EventBus.getDefault().post(new ClearEmojiEvent(4));
                break;
            case R.id.tv_emoji_pic_show:
                // The mode is exited before code 5 is posted, so whatever handles the event sees
                // the normal layout already restored.
                exitManageMode();
                EventBus.getDefault().post(new ClearEmojiEvent(5));
                break;
            case R.id.tv_emoji_helper:
                // Shows an info dialog with only one visible button. Both listeners just dismiss
                // it.
                final PermissionDialog2 dialog2=new PermissionDialog2(this);
                dialog2.showFullWidth();
                dialog2.setTexts("来源说明","小魔贴的表情来源于搜狗表情、表情搜搜的官方内容。","我知道了","取消");
                dialog2.btnCancel.setVisibility(View.GONE);
                dialog2.setButtonListeners(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        dialog2.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        dialog2.dismiss();
                    }
                });
                break;
            case R.id.iv_devolep_close:
                exitManageMode();
                EventBus.getDefault().post(new ClearEmojiEvent(1));
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Removes the support library's saved fragment state before super.onCreate, so the
            // pager builds fresh fragments through getItem and does not restore old ones.
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soso_check_all);
        // setStatusBarColor exists only from API 21 (Lollipop), so older devices keep the default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.emoji_yellow));
        }
        initViews();
        initData();
        bindListeners();
    }

    /**
     * FragmentPagerAdapter calls getItem only when the FragmentManager has no fragment for that
     * position. So the random draw for page 0 runs once each time the fragment is created, and
     * because the seed is fixed for the day, each new activity gives the same result.
     */
    class EmojiPagerAdapter extends FragmentPagerAdapter {

        public EmojiPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // position is always below titles.length, so the modulo leaves it unchanged here.
            return titles[position % titles.length];
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment = null;
            if (position == 0) {
                fragment = new CheckHomeEmojiFragment();
                // nextInt(21) returns 0 to 20, so index runs from 2 to 22. For example, 5 becomes
                // 7, or "日常聊天", while 20 becomes 22, and the modulo on the next line wraps that to
                // 0.
                int index = (2 + random.nextInt(titles.length - 1));
                ((CheckHomeEmojiFragment) fragment).setCategoryWithFlag(titles[index % titles.length],randomChanged);
            } else if (position == 1) {
                fragment = new CheckHotEmojiFragment();
            }else if (position == 2) {
                fragment = new CheckEmojiLocalFragment();
            } else {
                // Pages 3 and up share one fragment class and are told apart only by the title
                // string passed in.
                fragment = new CheckEmojiFragment();
                ((CheckEmojiFragment) fragment).updateClassifyUrl(titles[position % titles.length]);
            }
            return fragment;
        }
    }
    /**
     * This override stores nothing and skips super, which matches onCreate dropping the saved
     * fragment state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first leaves manage mode, posting code 1 as the close button does, and only a
        // second press finishes the activity. Returning true stops the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(inManageMode){
                exitManageMode();
                EventBus.getDefault().post(new ClearEmojiEvent(1));
            }else{
                finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Tells the application object the activity went to the background. onResume makes the
        // matching setResumed call.
        MoApplication.getInstance().setPaused();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume records the current date with flag 3 and logs an action with the fixed
        // values "app" and "app其他" through ActionDao.
        ActionDao.saveActionFlag(DateUtils.getCurrentDate(), 3);
        ActionDao.insertAction("app", "app其他");
        MoApplication.getInstance().setResumed();
        // The shared usage dialog is a static field that may be null, so it is checked first and
        // hidden only when it is present.
        if (ShortcutHelper.usageDialog != null){
            ShortcutHelper.usageDialog.hide();
        }
    }
}
