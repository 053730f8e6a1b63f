package com.zalvadex.magicstick.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.TestSupport;
import com.zalvadex.magicstick.dao.MagicStickDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Common apps, the never-show list: 设置 → 常用应用 → 不显示的应用 lists mo.db's recentblack
 * rows; the add tile's picker writes the chosen app there, and the remove tile's cross deletes it.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonBlackAndeWhiteActivityTest {

    private static View tile(GridView grid, int position) {
        return grid.getAdapter().getView(position, null, grid);
    }

    private static int positionOf(GridView grid, String label) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (label.equals(((TextView) tile(grid, i).findViewById(R.id.shortcut_tx)).getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void neverShowListTakesAnAppFromThePickerAndGivesItBack() throws Exception {
        TestSupport.installApp("com.example.notes", "Notes", 0);
        CommonUseAppSettingActivity setting = Robolectric.buildActivity(CommonUseAppSettingActivity.class).setup().get();
        assertEquals("常用应用", setting.titleText.getText().toString());
        setting.findViewById(R.id.rl_common_app_none_show).performClick();
        Intent listIntent = shadowOf(setting).getNextStartedActivity();
        setting.backButton.performClick();
        assertTrue(setting.isFinishing());

        CommonBlackAndeWhiteActivity list = Robolectric.buildActivity(CommonBlackAndeWhiteActivity.class, listIntent).setup().get();
        assertEquals("不在常用应用中显示这些应用", ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
        GridView grid = list.findViewById(R.id.gl_recent_black);
        assertEquals(1, grid.getAdapter().getCount());
        tile(grid, 0).findViewById(R.id.shortcut_icon).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(list).getNextStartedActivityForResult();

        SelectBlackAppActivity picker = Robolectric.buildActivity(SelectBlackAppActivity.class, pick.intent).setup().get();
        final GridView apps = picker.findViewById(R.id.gv_utility_func);
        TestSupport.waitFor("the installed apps", () -> apps.getAdapter() != null);
        int notes = positionOf(apps, "Notes");
        apps.performItemClick(tile(apps, notes), notes, 0);
        assertEquals("1", ((TextView) picker.findViewById(R.id.tv_dot)).getText().toString());
        picker.findViewById(R.id.tv_setting).performClick();
        assertTrue(picker.isFinishing());
        MagicStickDao dao = new MagicStickDao(list);
        assertEquals(Collections.singletonList("com.example.notes"), dao.getRecentBlackList());

        shadowOf(list).receiveResult(pick.intent, Activity.RESULT_OK, null);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(0, positionOf(grid, "Notes"));
        // A listed app is no longer offered by the picker.
        SelectBlackAppActivity again = Robolectric.buildActivity(SelectBlackAppActivity.class, pick.intent).setup().get();
        final GridView rest = again.findViewById(R.id.gv_utility_func);
        TestSupport.waitFor("the picker again", () -> rest.getAdapter() != null);
        assertEquals(-1, positionOf(rest, "Notes"));

        tile(grid, 2).findViewById(R.id.shortcut_icon).performClick();
        assertEquals(1, grid.getAdapter().getCount());
        tile(grid, 0).findViewById(R.id.iv_delect_black_app).performClick();
        assertTrue(dao.getRecentBlackList().isEmpty());
        assertEquals(0, grid.getAdapter().getCount());
    }

    private static CommonBlackAndeWhiteActivity neverShowList() {
        CommonUseAppSettingActivity setting = Robolectric.buildActivity(CommonUseAppSettingActivity.class).setup().get();
        setting.findViewById(R.id.rl_common_app_none_show).performClick();
        return Robolectric.buildActivity(CommonBlackAndeWhiteActivity.class, shadowOf(setting).getNextStartedActivity()).setup().get();
    }

    @Test
    public void theCrossDeletesAnAppUninstalledSinceItWasListed() {
        MagicStickDao dao = new MagicStickDao(RuntimeEnvironment.getApplication());
        dao.addRecentBlack("com.example.gone");
        GridView grid = neverShowList().findViewById(R.id.gl_recent_black);
        assertEquals(3, grid.getAdapter().getCount());
        tile(grid, 2).findViewById(R.id.shortcut_icon).performClick();
        tile(grid, 0).findViewById(R.id.iv_delect_black_app).performClick();
        assertTrue(dao.getRecentBlackList().isEmpty());
        assertEquals(0, grid.getAdapter().getCount());
    }

    /** The check icon of POSITION drawn into the view RECYCLED, as a scrolled grid does. */
    private static int checkIcon(GridView grid, int position, View recycled) {
        View cell = grid.getAdapter().getView(position, recycled, grid);
        return shadowOf(((ImageView) cell.findViewById(R.id.iv_check)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void pickersShowAnUntappedAppUncheckedInACellRecycledFromACheckedOne() throws Exception {
        TestSupport.installApp("com.example.notes", "Notes", 0);
        TestSupport.installApp("com.example.maps", "Maps", 0);
        for (Class<? extends Activity> type : Arrays.asList(SelectBlackAppActivity.class, SelectWhiteAppActivity.class)) {
            Activity picker = Robolectric.buildActivity(type).setup().get();
            final GridView apps = picker.findViewById(R.id.gv_utility_func);
            TestSupport.waitFor("the installed apps", () -> apps.getAdapter() != null);
            View cell = tile(apps, 0);
            apps.performItemClick(cell, 0, 0);
            assertEquals(R.drawable.select_app_sure, checkIcon(apps, 0, cell));
            assertEquals(R.drawable.select_app_null, checkIcon(apps, 1, cell));
        }
    }
}
