package com.zalvadex.magicstick.activity;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.android.volley.RequestQueue;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.TestSupport;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.dto.bean.BannerBean;
import com.zalvadex.magicstick.view.FlyBanner;
import com.zalvadex.magicstick.volley.RequestManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tabs visited again show their pages (a page re-attached by the pager loads its data once).
 * Each resume of the home screen asks the stand-in for the banner (the request built by
 * ApiRequestFactory reaches it through the proxy setting); the mine tab shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private FlyBanner mineTabBanner(HomeActivity home) {
        ((RadioGroup) home.findViewById(R.id.rg_base)).check(R.id.rb_mine);
        return (FlyBanner) home.findViewById(R.id.flyBanner);
    }

    @Test
    public void tabsVisitedAgainShowTheirPages() throws Exception {
        TestSupport.freshEventBus();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager_home);
        int[] tabs = {R.id.rb_mine, R.id.rb_shortcut, R.id.rb_tool, R.id.rb_shortcut};
        int[] pages = {2, 0, 1, 0};
        for (int i = 0; i < tabs.length; i++) {
            ((RadioGroup) home.findViewById(R.id.rg_base)).check(tabs[i]);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(pages[i], pager.getCurrentItem());
            Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pages[i]);
            assertTrue(page.getView().isShown());
        }
    }

    @Test
    public void resumeFetchesTheBannerAndTheMineTabShowsItsImages() throws Exception {
        TestSupport.useStubServer();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestSupport.waitFor("the banner", () -> MoApplication.getInstance().banner != null);

        List<BannerBean.DataBean> data = MoApplication.getInstance().banner.getData();
        assertEquals(2, data.size());
        assertEquals("http://www.appserver.example/img/banner_shop.gif", data.get(0).getIcon());
        FlyBanner banner = mineTabBanner(home);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(2, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());
    }

    @Test
    public void anUnreachableServerLeavesNoBannerAndTheMineTabHidesIt() throws Exception {
        TestSupport.useStubServer();
        int deadPort;
        try (ServerSocket s = new ServerSocket(0)) {
            deadPort = s.getLocalPort();
        }
        System.setProperty("http.proxyPort", String.valueOf(deadPort));
        final AtomicBoolean done = new AtomicBoolean();
        RequestQueue queue = RequestManager.getInstance(MoApplication.getInstance()).getRequestQueue();
        RequestQueue.RequestFinishedListener<Object> listener = request -> {
            if (request.getUrl().contains("get_banner_v1")) {
                done.set(true);
            }
        };
        queue.addRequestFinishedListener(listener);
        try {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            TestSupport.waitFor("the banner request to fail", done::get);
            assertNull(MoApplication.getInstance().banner);
            assertEquals(View.GONE, mineTabBanner(home).getVisibility());
        } finally {
            queue.removeRequestFinishedListener(listener);
            TestSupport.useStubServer();
        }
    }
}
