package com.zalvadex.magicstick.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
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

/**
 * Donation (jobs.md 3.1): an amount tile posts a WeChat Pay order to the app server. The stand-in
 * answers every order unpaid, so no PayReq goes to WeChat, nothing else opens and the loading
 * dialog closes; without WeChat installed no order is made at all.
 */
@RunWith(RobolectricTestRunner.class)
public class DonationActivityTest {

    private static void installWeChat() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        PackageManager pm = MoApplication.getInstance().getPackageManager();
        shadowOf(pm).installPackage(info);
        ComponentName main = new ComponentName(info.packageName, "com.tencent.mm.ui.LauncherUI");
        shadowOf(pm).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, launcher);
    }

    @Test
    public void anAmountPostsAnOrderThatStaysUnpaid() throws Exception {
        TestSupport.useStubServer();
        DonationActivity screen = Robolectric.buildActivity(DonationActivity.class).setup().get();

        screen.findViewById(R.id.five_dollar).performClick();
        assertEquals("微信尚未安装", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        installWeChat();
        screen.findViewById(R.id.twenty_dollar).performClick();
        final Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        TestSupport.waitFor("the order answer", () -> !loading.isShowing());
        // Neither a WeChat pay screen nor the shop-page fallback of a failed request was opened.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertNull(shadowOf(MoApplication.getInstance()).getNextStartedActivity());
    }
}
