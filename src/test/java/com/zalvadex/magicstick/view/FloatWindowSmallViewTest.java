package com.zalvadex.magicstick.view;

import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;

import com.zalvadex.magicstick.TestSupport;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.cache.AppConfig;
import com.zalvadex.magicstick.utils.AppPrefs;
import com.zalvadex.magicstick.utils.EyeProtectManager;
import com.zalvadex.magicstick.utils.FloatWindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static com.zalvadex.magicstick.service.FloatWindowServiceTest.KEY;
import static com.zalvadex.magicstick.service.FloatWindowServiceTest.assignSlot;
import static com.zalvadex.magicstick.service.FloatWindowServiceTest.clearStatics;
import static com.zalvadex.magicstick.service.FloatWindowServiceTest.tipShown;
import static com.zalvadex.magicstick.service.FloatWindowServiceTest.touch;
import static com.zalvadex.magicstick.service.FloatWindowServiceTest.window;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The gesture rules on the strip: tap, double tap, long press and swipe down act on slots 0, 1, 2 and 3
 * (the shortcut center); a slot holding a built-in key runs it, an empty slot or a missing app gives the
 * "not set" tip.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowSmallViewTest {

    private final Context app = MoApplication.getInstance();

    @Before
    public void setUp() throws Exception {
        clearStatics();
    }

    /** A fresh strip as the service shows it (each strip ignores a second action within 500 ms). */
    private FloatWindowSmallView strip() {
        FloatWindowManager.showSmallView(app, false);
        shadowOf(Looper.getMainLooper()).idle();
        return window(FloatWindowSmallView.class);
    }

    private void tap(FloatWindowSmallView strip) {
        touch(strip, MotionEvent.ACTION_DOWN, 1);
        touch(strip, MotionEvent.ACTION_UP, 1);
    }

    @Test
    public void gesturesActOnSlotsZeroToThree() throws Exception {
        assignSlot(1, KEY + "sc_protect_eyes");
        assignSlot(2, "com.example.removed");

        tap(strip());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppConfig.doubleTapTimeout));
        assertTrue(tipShown("单击操作尚未设置"));

        FloatWindowSmallView strip = strip();
        tap(strip);
        tap(strip);
        assertTrue(EyeProtectManager.getInstance(app).isRunning());
        assertTrue(AppPrefs.isFloatProtectEyes(app));

        touch(strip(), MotionEvent.ACTION_DOWN, 1);
        TestSupport.waitFor("the long press tip", () -> tipShown("长按操作尚未设置"));

        strip = strip();
        touch(strip, MotionEvent.ACTION_DOWN, 1);
        touch(strip, MotionEvent.ACTION_MOVE, -strip.getHeight() - 50);   // a swipe up opens nothing
        assertFalse(ShortcutDialog.getInstance(app).isShowing());

        strip = strip();
        touch(strip, MotionEvent.ACTION_DOWN, 1);
        touch(strip, MotionEvent.ACTION_MOVE, strip.getHeight() + 50);
        assertTrue(ShortcutDialog.getInstance(app).isShowing());
        assertTrue(AppPrefs.isShowAllShortcut(app));
    }
}
