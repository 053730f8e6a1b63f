package com.zalvadex.magicstick.activity;

import android.content.Intent;
import android.os.Build;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Purchase (jobs.md 3.1): the buy button of QuestionActivity asks the app server for the shop link
 * of this device model (/api/get_buy_url) and opens it in WebActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionActivityTest {

    @Test
    public void buyOpensTheShopLinkForTheModel() throws Exception {
        TestSupport.useStubServer();
        final QuestionActivity screen = Robolectric.buildActivity(QuestionActivity.class).setup().get();

        screen.findViewById(R.id.btn_buy).performClick();
        final Intent[] web = new Intent[1];
        TestSupport.waitFor("the shop page", () -> (web[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(WebActivity.class.getName(), web[0].getComponent().getClassName());
        // stubs/server/data/app/buy_url.tsv has a row for the model Robolectric reports.
        assertEquals("robolectric", Build.MODEL);
        assertEquals("http://www.shop.example/url/shop?model=robolectric", web[0].getStringExtra("url"));
    }
}
