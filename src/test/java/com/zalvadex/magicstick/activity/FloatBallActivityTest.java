package com.zalvadex.magicstick.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.RadioGroup;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.TestSupport;
import com.zalvadex.magicstick.dto.bean.ShortCutBean;
import com.zalvadex.magicstick.utils.AppPrefs;
import com.zalvadex.magicstick.view.FloatBallView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static com.zalvadex.magicstick.service.FloatWindowServiceTest.KEY;
import static com.zalvadex.magicstick.service.FloatWindowServiceTest.clearStatics;
import static com.zalvadex.magicstick.service.FloatWindowServiceTest.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tools tile 悬浮球 opens FloatBallActivity, whose switch puts the ball on screen and takes it away, and
 * whose title-bar 设置 opens the ball's settings.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatBallActivityTest {

    @Before
    public void setUp() throws Exception {
        clearStatics();
    }

    @Test
    public void theToolTileOpensTheBallScreenWhoseSwitchShowsAndRemovesTheBall() throws Exception {
        TestSupport.useStubServer();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((RadioGroup) home.findViewById(R.id.rg_base)).check(R.id.rb_tool);
        shadowOf(Looper.getMainLooper()).idle();
        GridView tools = home.findViewById(R.id.gv_home_use);
        for (int i = 0; i < tools.getCount(); i++) {
            if (((ShortCutBean) tools.getItemAtPosition(i)).getPack_name().equals(KEY + "sc_floatball")) {
                tools.performItemClick(tools.getAdapter().getView(i, null, tools), i, i);
            }
        }
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(FloatBallActivity.class.getName(), open.getComponent().getClassName());

        FloatBallActivity screen = Robolectric.buildActivity(FloatBallActivity.class, open).setup().get();
        View toggle = screen.findViewById(R.id.rl_float);
        toggle.performClick();
        assertNotNull(window(FloatBallView.class));
        assertTrue(AppPrefs.isFloatToggle(screen));
        assertTrue(((CheckBox) screen.findViewById(R.id.cb_back_modle)).isChecked());

        toggle.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(window(FloatBallView.class));
        assertFalse(AppPrefs.isFloatToggle(screen));

        screen.findViewById(R.id.tv_setting).performClick();
        assertEquals(FloatBallSettingActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
