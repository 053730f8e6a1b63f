package com.zalvadex.magicstick.activity;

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

/**
 * J3: each resume of the home screen asks the stand-in for the banner (issue 9's "done when": the
 * request built by ApiRequestFactory reaches it through the proxy setting); the mine tab shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private FlyBanner mineTabBanner(HomeActivity home) {
        ((RadioGroup) home.findViewById(R.id.rg_base)).check(R.id.rb_mine);
        return (FlyBanner) home.findViewById(R.id.flyBanner);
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
