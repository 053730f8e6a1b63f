package com.zalvadex.magicstick.activity;

import android.content.Intent;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.zalvadex.magicstick.TestSupport;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.utils.AppPrefs;
import com.zalvadex.magicstick.utils.ShortcutHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Web scan: the 网页扫一扫 key opens CaptureActivity with type 1, whose decoded text is sorted
 * into payment codes, WeChat links and web addresses. The dormant serial scan (type 0) posts
 * the serial to /api/activate; the licence server refuses it and the scan returns to ScanActivity
 * mode 2, with nothing stored as activated.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    private static CaptureActivity scan(Intent intent) {
        return Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
    }

    private static void decode(CaptureActivity scan, String text) {
        scan.handleDecode(new Result(text, null, null, BarcodeFormat.QR_CODE), null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void webScanSortsPaymentCodesWeChatLinksAndWebAddresses() {
        ShortcutHelper.handleShortcut(MoApplication.getInstance(),
                "_I_think_none_will_use_this_packname__1024__:sc_scan_shortsc_scan_web", 0, false);
        Intent intent = shadowOf(MoApplication.getInstance()).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("type", 0));

        CaptureActivity scan = scan(intent);
        decode(scan, "134567890123456789");
        assertEquals("这可能是付款码，请使用微信或支付宝扫一扫", ShadowToast.getTextOfLatestToast());
        decode(scan, "https://wx.tenpay.com/f2f?t=abc");
        assertEquals("这是微信网址，请使用微信扫一扫", ShadowToast.getTextOfLatestToast());
        assertFalse(scan.isFinishing());
        assertNull(shadowOf(scan).getNextStartedActivity());

        decode(scan, "http://www.example.com/page?id=7");
        Intent web = shadowOf(scan).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.example.com/page?id=7", web.getStringExtra("url"));
        assertTrue(scan.isFinishing());
    }

    @Test
    public void serialScanIsRefusedByTheLicenceServerAndReturnsToScanMode2() throws Exception {
        TestSupport.useStubServer();
        final CaptureActivity scan = scan(new Intent(MoApplication.getInstance(), CaptureActivity.class));
        decode(scan, "http://www.appserver.example/s/SN20170001");
        TestSupport.waitFor("the activation answer", scan::isFinishing);
        Intent back = shadowOf(scan).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(2, back.getIntExtra("mode", 0));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("序列号无效，激活失败"));
        assertNull(AppPrefs.getFirstActiveTime(scan));
    }
}
