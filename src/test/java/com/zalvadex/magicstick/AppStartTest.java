package com.zalvadex.magicstick;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.zalvadex.magicstick.activity.FristGuideActivity;
import com.zalvadex.magicstick.activity.HomeActivity;
import com.zalvadex.magicstick.activity.ScanActivity;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.utils.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, as Android does it: MoApplication, then the launcher ScanActivity (splash and
 * version check against the stand-in server), then the first-run guide on a first start, or the
 * home screen with its three tabs on a later one. A picture of each screen goes to target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    private Intent launch(String png) throws Exception {
        final ScanActivity scan = Robolectric.buildActivity(ScanActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        System.out.println("screen: " + TestSupport.savePng(scan, png).getAbsolutePath());
        TestSupport.waitFor("the splash to route on", () -> scan.isFinishing());
        return shadowOf(scan).getNextStartedActivity();
    }

    @Test
    public void firstStartShowsTheGuideAndLaterStartsTheHomeTabs() throws Exception {
        TestSupport.useStubServer();
        assertTrue(MoApplication.getInstance() != null);

        Intent guide = launch("1-splash");
        assertEquals(FristGuideActivity.class.getName(), guide.getComponent().getClassName());
        FristGuideActivity guideScreen = Robolectric.buildActivity(FristGuideActivity.class, guide).setup().get();
        ViewPager pages = guideScreen.findViewById(R.id.viewpager);
        for (int i = 0; i < pages.getAdapter().getCount(); i++) {
            pages.setCurrentItem(i);
            System.out.println("screen: " + TestSupport.savePng(guideScreen, "2-guide-page-" + (i + 1)).getAbsolutePath());
        }
        assertEquals(4, pages.getAdapter().getCount());
        assertTrue(AppPrefs.isFirstGuide(guideScreen));

        Intent home = launch("3-splash-again");
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        HomeActivity homeScreen = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        RadioGroup tabs = homeScreen.findViewById(R.id.rg_base);
        int[] ids = {R.id.rb_shortcut, R.id.rb_tool, R.id.rb_mine};
        for (int i = 0; i < ids.length; i++) {
            tabs.check(ids[i]);
            ViewPager pager = homeScreen.findViewById(R.id.viewpager_home);
            assertEquals(i, pager.getCurrentItem());
            assertNotNull(pager.getAdapter());
            System.out.println("screen: " + TestSupport.savePng(homeScreen, "4-home-tab-" + (i + 1)).getAbsolutePath());
        }
    }
}
