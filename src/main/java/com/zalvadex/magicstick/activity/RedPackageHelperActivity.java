/*
 * Shows a swipeable, effectively endless carousel of guide pages built from five stages, with a
 * row of dots marking which stage is on screen. initViews builds the adapter and dots and starts
 * the pager near the middle of its huge page range so the user can swipe either way, and
 * onPageSelected maps any page position back to a stage to update the dots. A Handler also reacts
 * to messages: 1 to 3 step the pager forward in 800 ms hops, 4 polls a permission check every 500
 * ms and, once it passes, starts the floating-window service and opens the home screen, and 5
 * stops that polling.
 */
package com.zalvadex.magicstick.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.BaseFragmentActivity;
import com.zalvadex.magicstick.fragment.RedPackageHelperFragment;
import com.zalvadex.magicstick.service.FloatWindowService;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.utils.AppPrefs;
import com.zalvadex.magicstick.utils.DensityUtils;
import com.zalvadex.magicstick.utils.LogUtils;
import com.zalvadex.magicstick.utils.MagicStickUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 抢红包助手
 */
public class RedPackageHelperActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener {


    private ViewPager viewPager;
    private LinearLayout pointLayout;
    /**
     * Its size (five) sets the stage count used for the dots, the pager modulo and the start
     * position; the pager builds its own fragments in the adapter.
     */
    private List<Fragment> fragments;
    private RedPackageAdapter adapter;
    /**
     * Page index the pager starts at; it is a multiple of the stage count, so it maps to stage 0
     * and the Handler's +1, +2 and +3 steps land on stages 1, 2 and 3.
     */
    private int basePosition;


    @Override
    protected void initData() {
        setContentView(R.layout.activity_redpackage_helper);
        viewPager = (ViewPager) findViewById(R.id.vp_red_pager_helper);
        pointLayout = (LinearLayout) findViewById(R.id.ll_point);

        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });

    }




    @Override
    protected void initViews() {

        fragments = new ArrayList<>();
        fragments.add(new RedPackageHelperFragment());
        fragments.add(new RedPackageHelperFragment());
        fragments.add(new RedPackageHelperFragment());
        fragments.add(new RedPackageHelperFragment());
        fragments.add(new RedPackageHelperFragment());
        adapter = new RedPackageAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        // 添加小圆点
        for(int i=0;i<fragments.size();i++){
            ImageView view = new ImageView(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            // Each dot gets 24 dp of margin on both sides, converted to pixels for the current
            // screen density.
            layoutParams.leftMargin = DensityUtils.dip2px(this,24.0F);
            layoutParams.rightMargin = DensityUtils.dip2px(this,24.0F);

            // The first dot starts highlighted because basePosition maps to stage 0.
            if(i==0){
                view.setImageResource(R.drawable.guide_point_press);
            }else{
                view.setImageResource(R.drawable.guide_point_normal);
            }

            pointLayout.addView(view,layoutParams);

        }


        //viewPager显示的位置
        basePosition = Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2 % fragments.size();
        // Integer.MAX_VALUE / 2 is 1073741823, and subtracting its remainder mod 5 (which is 3)
        // gives 1073741820, a multiple of 5 about halfway through the range, so the first page is
        // stage 0 with about a billion pages on each side.
        viewPager.setCurrentItem(basePosition);

    }

    @Override
    protected void initListeners() {

        // Added after the initial setCurrentItem, so the start position does not trigger
        // onPageSelected; initViews has already highlighted the first dot.
        viewPager.addOnPageChangeListener(this);

    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {

        for(int i=0;i<fragments.size();i++){
            // Reduces the pager position to a stage index, e.g. 1073741822 % 5 = 2 lights the
            // third dot and dims the other four; this relies on pointLayout holding exactly one
            // ImageView per stage, in order.
            if(position % fragments.size() ==i){
                ((ImageView)pointLayout.getChildAt(i)).setImageResource(R.drawable.guide_point_press);
            }else{
                ((ImageView)pointLayout.getChildAt(i)).setImageResource(R.drawable.guide_point_normal);
            }
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            // Messages 1, 2 and 3 form a chain: each moves the pager one page further past
            // basePosition and schedules the next 800 ms later, ending at basePosition + 3.
            switch (msg.what){
                case 1:
                    viewPager.setCurrentItem(basePosition + 1);
                    handler.sendEmptyMessageDelayed(2,800);
                    break;
                case 2:
                    viewPager.setCurrentItem(basePosition + 2);
                    handler.sendEmptyMessageDelayed(3,800);
                    break;
                case 3:
                    viewPager.setCurrentItem(basePosition + 3);
                    break;

                // 每 500ms 检测一次，检测通过后启动悬浮窗服务并跳转首页
                case 4:
                    LogUtils.debug("dev", "测试循环检测");
                    AndroidUtils.getSystemProperty("ro.build.version.emui");
                    // On success the queued 4 and 5 messages are removed so no further poll or
                    // stop runs, the floating-window service is started, and the home activity is
                    // opened with num = 1, clearing any activities above it.
                    if(MagicStickUtils.checkOpPermission(getApplicationContext(),24)){
                        if (phoneBrand.equals("VIVO")){
                            AppPrefs.setVivoFloatOpen(getApplicationContext(), true);
                        }
                        handler.removeMessages(4);
                        handler.removeMessages(5);

                        Intent floatWindowIntent = new Intent(getApplicationContext(), FloatWindowService.class);
                        startService(floatWindowIntent);

                        Intent intent= new Intent(getApplicationContext(),HomeActivity.class);
                        intent.putExtra("num", 1);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }else{
                        // Reschedules itself, so polling ends only when the check passes or
                        // message 5 arrives.
                        handler.sendEmptyMessageDelayed(4, 500);
                    }
                    break;
                case 5:
                    // Removes any queued poll and stop messages, which ends the 500 ms polling
                    // loop.
                    handler.removeMessages(4);
                    handler.removeMessages(5);
                    break;

            }

        }
    };
    /**
     * Reports Integer.MAX_VALUE pages and creates a fresh fragment per position, giving each the
     * stage position % 5, so the pager can be swiped practically without end.
     */
    class RedPackageAdapter extends FragmentPagerAdapter{


        public RedPackageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {

            RedPackageHelperFragment fragment = new RedPackageHelperFragment();
            // E.g. position 1073741823 gets stage 3.
            fragment.setStage(i % fragments.size());
            return fragment;
        }

        @Override
        public int getCount() {
            return Integer.MAX_VALUE ;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


    }

}
