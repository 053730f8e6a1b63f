package com.zalvadex.magicstick.view;

import android.accessibilityservice.AccessibilityService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;

import com.zalvadex.magicstick.TestSupport;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.function.MyAccessibility;
import com.zalvadex.magicstick.utils.AppPrefs;
import com.zalvadex.magicstick.utils.FloatBallManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.zalvadex.magicstick.service.FloatWindowServiceTest.clearStatics;
import static com.zalvadex.magicstick.service.FloatWindowServiceTest.tipShown;
import static com.zalvadex.magicstick.service.FloatWindowServiceTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ball actions (FloatBallView:117-150): mode 1 taps Back through the accessibility service (or guides the
 * user to switch it on) and long-presses Home; mode 2 taps WeChat and long-presses QQ, or says the app is missing.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatBallViewTest {

    private final Context app = MoApplication.getInstance();

    @Before
    public void setUp() throws Exception {
        clearStatics();
        MyAccessibility.connected = false;
    }

    private FloatBallView ball(int mode) {
        AppPrefs.setModleType(app, mode);
        FloatBallManager.show(app);
        return FloatBallManager.floatBall;
    }

    private static void press(FloatBallView ball, boolean longPress) {
        touch(ball, MotionEvent.ACTION_DOWN, 10);
        if (!longPress) {
            touch(ball, MotionEvent.ACTION_UP, 10);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(longPress ? 300 : 50));
    }

    @Test
    public void modeOneTapIsBackAndLongPressIsHome() throws Exception {
        FloatBallView ball = ball(1);
        press(ball, false);
        PermissionDialog ask = (PermissionDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.okButton.performClick();
        assertEquals("android.settings.ACCESSIBILITY_SETTINGS", shadowOf(MoApplication.getInstance()).getNextStartedActivity().getAction());
        assertTrue(tipShown("找到【小魔贴】，打开辅助功能开关"));

        MyAccessibility back = Robolectric.buildService(MyAccessibility.class).create().get();
        MyAccessibility.connected = true;
        press(ball, false);
        assertEquals(AccessibilityService.GLOBAL_ACTION_BACK, (int) shadowOf(back).getGlobalActionsPerformed().get(0));

        press(ball, true);
        assertTrue(shadowOf(MoApplication.getInstance()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void modeTwoTapOpensWechatAndLongPressSaysQqIsMissing() throws Exception {
        TestSupport.installApp("com.tencent.mm", null, 0);
        FloatBallView ball = ball(2);
        press(ball, false);
        assertEquals(new ComponentName("com.tencent.mm", "com.tencent.mm.Main"),
                shadowOf(MoApplication.getInstance()).getNextStartedActivity().getComponent());

        press(ball, true);
        assertEquals(app.getString(com.zalvadex.magicstick.R.string.qq_has_not_been_installed), ShadowToast.getTextOfLatestToast());
    }
}
