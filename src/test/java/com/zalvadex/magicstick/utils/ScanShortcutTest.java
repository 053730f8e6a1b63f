package com.zalvadex.magicstick.utils;

import android.app.Application;
import android.content.Intent;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.TestSupport;
import com.zalvadex.magicstick.activity.CaptureActivity;
import com.zalvadex.magicstick.activity.shortcut.ScanShortActivity;
import com.zalvadex.magicstick.cache.AppConfig;
import com.zalvadex.magicstick.view.ScanDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 扫一扫 key opens the scanner chosen by the scan-type setting. */
@RunWith(RobolectricTestRunner.class)
public class ScanShortcutTest {

    private static final String KEY = "_I_think_none_will_use_this_packname__1024__:sc_scan_short";
    private Application app;

    @Before
    public void setUp() throws Exception {
        ShortcutSupport.fresh();
        app = RuntimeEnvironment.getApplication();
    }

    private Intent scan(int type) {
        PrefsHelper.putInt(app, "moConfig", "scan_type", type);
        ShortcutHelper.handleShortcut(app, KEY, 0, false);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void scanOpensTheMenuOrTheChosenScanner() throws Exception {
        ScanShortActivity trampoline = Robolectric.buildActivity(ScanShortActivity.class).setup().get();
        assertTrue(trampoline.isFinishing());
        ScanDialog menu = ScanDialog.getInstance(app);
        assertTrue(menu.isShowing());
        menu.dismiss();

        assertNull(scan(0));
        assertTrue(menu.isShowing());
        menu.findViewById(R.id.ll_web_scan).performClick();
        assertFalse(menu.isShowing());
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(1, web.getIntExtra("type", 0));

        TestSupport.installApp("com.tencent.mm", null, 0);
        TestSupport.installApp("com.eg.android.AlipayGphone", null, 0);
        assertEquals("com.tencent.mm.action.BIZSHORTCUT", scan(1).getAction());
        Intent alipay = scan(2);
        assertEquals(Intent.ACTION_VIEW, alipay.getAction());
        assertEquals(AppConfig.alipayScanUrl, alipay.getDataString());
        Intent capture = scan(3);
        assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
        assertEquals(1, capture.getIntExtra("type", 0));
    }

    @Test
    public void aMissingScanAppOnlyGetsATip() {
        assertNull(scan(1));
        assertEquals("微信未安装", ShadowToast.getTextOfLatestToast());
        assertNull(scan(2));
        assertEquals(app.getString(R.string.alipay_is_not_installed), ShadowToast.getTextOfLatestToast());
    }
}
