package com.zalvadex.magicstick.activity;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.view.MywebView.X5WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * WebActivity opens its url in the X5 view (here on the system WebView the X5 SDK falls back
 * to); pay links and other app schemes go to the apps through an intent, http links stay.
 */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void opensTheUrlAndHandsAppLinksToTheApps() throws Exception {
        WebActivity screen = Robolectric.buildActivity(WebActivity.class,
                new Intent().putExtra("url", "www.app.example/url/shop")).setup().get();
        WebView view = (WebView) ((X5WebView) screen.findViewById(R.id.web_holder)).getView();
        assertEquals("http://www.app.example/url/shop", shadowOf(view).getLastLoadedUrl());
        WebViewClient client = shadowOf(view).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(view, "weixin://wap/pay?prepayid=wx2017&noncestr=1"));
        Intent pay = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertEquals("weixin://wap/pay?prepayid=wx2017&noncestr=1", pay.getDataString());

        assertTrue(client.shouldOverrideUrlLoading(view, "alipays://platformapi/startapp?appId=20000067"));
        Intent alipay = shadowOf(screen).getNextStartedActivity();
        assertEquals("alipays://platformapi/startapp?appId=20000067", alipay.getDataString());
        assertTrue(alipay.hasCategory(Intent.CATEGORY_BROWSABLE));

        assertTrue(client.shouldOverrideUrlLoading(view, "tel:10086"));
        assertEquals("tel:10086", shadowOf(screen).getNextStartedActivity().getDataString());

        assertFalse(client.shouldOverrideUrlLoading(view, "http://www.app.example/h5/weather"));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
