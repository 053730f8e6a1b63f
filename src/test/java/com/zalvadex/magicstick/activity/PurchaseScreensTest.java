package com.zalvadex.magicstick.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.TestSupport;
import com.zalvadex.magicstick.base.MoApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The donation order (the stand-in answers unpaid) and the buy link by model. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseScreensTest {

    @Test
    public void aDonationOrderStaysUnpaid() throws Exception {
        TestSupport.useStubServer();
        DonationActivity screen = Robolectric.buildActivity(DonationActivity.class).setup().get();
        screen.findViewById(R.id.five_dollar).performClick();
        assertEquals("微信尚未安装", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        PackageManager pm = MoApplication.getInstance().getPackageManager();
        shadowOf(pm).installPackage(weChat);
        ComponentName main = new ComponentName(weChat.packageName, "com.tencent.mm.ui.LauncherUI");
        shadowOf(pm).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, launcher);

        screen.findViewById(R.id.twenty_dollar).performClick();
        final Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        TestSupport.waitFor("the order answer", () -> !loading.isShowing());
        // No PayReq reached WeChat, and the shop page of a failed request did not open either.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void buyOpensTheShopLinkForTheModel() throws Exception {
        TestSupport.useStubServer();
        final QuestionActivity screen = Robolectric.buildActivity(QuestionActivity.class).setup().get();
        screen.findViewById(R.id.btn_buy).performClick();
        final Intent[] web = new Intent[1];
        TestSupport.waitFor("the shop page", () -> (web[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(WebActivity.class.getName(), web[0].getComponent().getClassName());
        // buy_url.tsv has a row for Build.MODEL "robolectric".
        assertEquals("http://www.shop.example/url/shop?model=robolectric", web[0].getStringExtra("url"));
    }
}
