package com.zalvadex.magicstick.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.activity.HomeActivity;
import com.zalvadex.magicstick.activity.SelectAppActivity;
import com.zalvadex.magicstick.dao.MagicStickDao;
import com.zalvadex.magicstick.utils.AppPrefs;
import com.zalvadex.magicstick.view.ClickAreaDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Assign a slot: tapping slot 1 (单击) on the 快捷键 tab opens the picker; the function chosen
 * there is stored and posted as AppIconItem, which the tab's subscriber answers with its guide and
 * the "单击已设置" toast; back on the tab the slot shows the function's icon.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortCutHomeFragmentTest {

    @Test
    public void functionPickedForASlotReachesTheShortcutTabAndDeleteClearsIt() throws Exception {
        ActivityController<HomeActivity> homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = homeController.get();
        LinearLayout slots = home.findViewById(R.id.ll_set_content);
        assertEquals(3, slots.getChildCount());
        slots.getChildAt(0).findViewById(R.id.iv_icon).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(SelectAppActivity.class.getName(), pick.getComponent().getClassName());

        SelectAppActivity picker = Robolectric.buildActivity(SelectAppActivity.class, pick).setup().get();
        ((ViewPager) picker.findViewById(R.id.viewpager)).setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        GridView functions = picker.findViewById(R.id.gv_utility_func);
        int light = 0;
        while (!"手电筒".equals(((TextView) functions.getAdapter().getView(light, null, functions)
                .findViewById(R.id.shortcut_tx)).getText().toString())) {
            light++;
        }
        functions.performItemClick(functions.getAdapter().getView(light, null, functions), light, 0);
        assertTrue(picker.isFinishing());
        assertEquals("_I_think_none_will_use_this_packname__1024__:sc_light",
                new MagicStickDao(home).findByPositionAndType(0, 0).getPackageName());

        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ClickAreaDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("单击已设置", ShadowToast.getTextOfLatestToast());
        homeController.pause().resume();
        ImageView slot = slots.getChildAt(0).findViewById(R.id.iv_icon);
        assertEquals(R.drawable.light, shadowOf(slot.getDrawable()).getCreatedFromResId());

        slot.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete_shortcut).performClick();
        assertEquals("1", new MagicStickDao(home).findByPositionAndType(0, 0).getPackageName());
        slot = slots.getChildAt(0).findViewById(R.id.iv_icon);
        assertEquals(R.drawable.icon_shorcut_null, shadowOf(slot.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void nightModeTurnedOnElsewhereEndsWhenNoSlotHoldsIt() {
        Context app = RuntimeEnvironment.getApplication();
        AppPrefs.setFloatProtectEyes(app, true);
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertFalse(AppPrefs.isFloatProtectEyes(app));   // so the next service start does not lay the filter again
    }

    /** The guide windows (top_guide_frist) on screen. */
    private static int guideWindows() {
        int n = 0;
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(WindowManager.class))).getViews()) {
            if (v.findViewById(R.id.tv_first_enter) != null) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void turningTheShortcutsOnWhileTheGuideShowsLeavesOneGuide() {
        Context app = RuntimeEnvironment.getApplication();
        AppPrefs.setGuideNum(app, 2);
        AppPrefs.setOpenShortcut(app, false);
        ActivityController<HomeActivity> homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        assertEquals(1, guideWindows());
        homeController.get().findViewById(R.id.btn_open_shortCut).performClick();
        assertEquals(1, guideWindows());
        homeController.pause();
        assertEquals(0, guideWindows());
    }
}
