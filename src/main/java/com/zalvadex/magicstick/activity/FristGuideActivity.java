/*
 * Shows a four-page first-run guide in a swipeable pager, with a row of indicator dots below it.
 * onCreate flags the guide through AppPrefs, finds the pager and the dot container, then calls
 * initPages. initPages builds the fragment list, adds one dot per fragment, and attaches the
 * adapter and this activity as the page listener. The fragments list is shared: the adapter serves
 * pages from it, and onPageSelected uses its size to choose the highlighted dot.
 */
package com.zalvadex.magicstick.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.BaseFragment;
import com.zalvadex.magicstick.fragment.GuideFourFragment;
import com.zalvadex.magicstick.fragment.GuideOneFragment;
import com.zalvadex.magicstick.fragment.GuideThreeFragment;
import com.zalvadex.magicstick.fragment.GuideTwoFragment;
import com.zalvadex.magicstick.utils.DensityUtils;
import com.zalvadex.magicstick.utils.AppPrefs;
import com.zalvadex.magicstick.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class FristGuideActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

    private ArrayList<BaseFragment> fragments;
    private CustomViewPager viewPager;
    private LinearLayout pointLayout;
    private FragmentTransaction fragmentTransaction;
    private List<ImageView> pointViews = new ArrayList<ImageView>();

    /**
     * Must run after viewPager and pointLayout are assigned, or addView and setAdapter would be
     * called on null.
     */
    private void initPages() {
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        fragments = new ArrayList<BaseFragment>();
        fragments.add(new GuideOneFragment());
        fragments.add(new GuideTwoFragment());
        fragments.add(new GuideThreeFragment());
        fragments.add(new GuideFourFragment());
        // Adds one dot per fragment in the same order, so child i of pointLayout belongs to page
        // i, which onPageSelected relies on.
        for (int i = 0; i < fragments.size(); i++) {
            // 初始化指示点
            ImageView pv = new ImageView(this);
            LinearLayout.LayoutParams llyOuterHead = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // With 24dp on each side, neighbouring dots end up 48dp apart.
            llyOuterHead.leftMargin = DensityUtils.dip2px(this, 24.0F);
            llyOuterHead.rightMargin = DensityUtils.dip2px(this, 24.0F);
            // The pager opens on page 0, so only that dot starts in the pressed state.
            if (i == 0) {
                pv.setImageResource(R.drawable.guide_point_press);
            } else {
                pv.setImageResource(R.drawable.guide_point_normal);
            }
            pointLayout.addView(pv, llyOuterHead);
            pointViews.add(pv);
        }
        GuidePagerAdapter adapter = new GuidePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(0);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < fragments.size(); i++) {
            // The modulo maps the position onto a dot index; with the adapter's count of 4,
            // positions are 0 to 3 and pass through unchanged.
            if (position % fragments.size() == i) {
                ((ImageView) pointLayout.getChildAt(i)).setImageResource(R.drawable.guide_point_press);
            } else {
                ((ImageView) pointLayout.getChildAt(i)).setImageResource(R.drawable.guide_point_normal);
            }
        }
    }

    /**
     * Hands out the fragment instances already held in fragments rather than creating new ones per
     * position.
     */
    class GuidePagerAdapter extends FragmentPagerAdapter {

        public GuidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /******************************************************************************
     *********************************** 系统调用 ************************************
     ******************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fristguide);
        // The guide is flagged at creation, before the user has paged through it.
        AppPrefs.setFirstGuide(this);
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        pointLayout = (LinearLayout) findViewById(R.id.ll_point);
        initPages();
    }

    /**
     * Leaving out super means no saved state is handed back to onCreate, so every recreation
     * builds a fresh set of fragments and dots.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不调用父类的方法，去掉默认保存数据
    }
}
