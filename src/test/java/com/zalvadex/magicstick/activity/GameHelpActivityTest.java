package com.zalvadex.magicstick.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.TestSupport;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.dao.ActionDao;
import com.zalvadex.magicstick.service.FloatWindowService;
import com.zalvadex.magicstick.utils.ShortcutHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sc_game_helper key opens GameHelpActivity, which lists the games FloatWindowService
 * found (the stand-in's app types); AddGameActivity adds one, a delete moves one to the blacklist.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHelpActivityTest {

    private static List<String> cells(GridView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            titles.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.shortcut_tx)).getText().toString());
        }
        return titles;
    }

    private static void waitForCells(final GridView grid, String... expected) throws Exception {
        final List<String> want = Arrays.asList(expected);
        TestSupport.waitFor("the games " + want, () -> grid.getAdapter() != null && cells(grid).equals(want));
    }

    @Test
    public void listsTheFoundGamesAndTheUserAddsAndRemovesOnes() throws Exception {
        TestSupport.useStubServer();
        TestSupport.waitFor("the app list", () -> !MoApplication.getInstance().appList.isEmpty());
        TestSupport.installApp("com.tencent.tmgp.sgame", "王者荣耀", 0);
        TestSupport.installApp("com.happyelements.AndroidAnimal", "开心消消乐", 0);
        TestSupport.installApp("com.tencent.mm", "微信", 0);
        new File(Environment.getExternalStorageDirectory(), "tencent/MicroMsg/Download").mkdirs();
        Robolectric.buildService(FloatWindowService.class).create().startCommand(0, 1);

        ShortcutHelper.handleShortcut(MoApplication.getInstance(), "_I_think_none_will_use_this_packname__1024__:sc_game_helper", 0, false);
        Intent intent = shadowOf(MoApplication.getInstance()).getNextStartedActivity();
        assertEquals(GameHelpActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<GameHelpActivity> controller = Robolectric.buildActivity(GameHelpActivity.class, intent).setup();
        GameHelpActivity screen = controller.get();
        GridView grid = screen.findViewById(R.id.gridview);
        waitForCells(grid, "王者荣耀", "开心消消乐", "添加游戏");

        grid.performItemClick(null, 0, 0);
        assertEquals(new ComponentName("com.tencent.tmgp.sgame", "com.tencent.tmgp.sgame.Main"),
                shadowOf(MoApplication.getInstance()).getNextStartedActivity().getComponent());

        grid.performItemClick(null, 2, 0);
        Intent add = shadowOf(screen).getNextStartedActivity();
        AddGameActivity picker = Robolectric.buildActivity(AddGameActivity.class, add).setup().get();
        GridView apps = picker.findViewById(R.id.gv_all_app);
        apps.performItemClick(null, cells(apps).indexOf("微信"), 0);
        assertEquals("1", ((TextView) picker.findViewById(R.id.tv_dot)).getText().toString());
        picker.findViewById(R.id.tv_setting).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Arrays.asList("com.tencent.mm"), ActionDao.getNames());
        shadowOf(screen).receiveResult(add, android.app.Activity.RESULT_CANCELED, null);
        waitForCells(grid, "王者荣耀", "开心消消乐", "微信", "添加游戏");

        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 0);
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.iv_delete).performClick();
        assertEquals(Arrays.asList("com.happyelements.AndroidAnimal"), ActionDao.getPackages());
        screen.findViewById(R.id.tv_setting).performClick();
        controller.pause().resume();
        final List<String> games = MoApplication.getInstance().gamePackages;
        TestSupport.waitFor("the reloaded games", () -> games.contains("com.tencent.tmgp.sgame")
                && !games.contains("com.happyelements.AndroidAnimal"));
        waitForCells(grid, "王者荣耀", "微信", "添加游戏");
    }

    @Test
    public void aGameUninstalledWhileListedShowsByItsNameInEditMode() throws Exception {
        TestSupport.useStubServer();
        TestSupport.waitFor("the app list", () -> !MoApplication.getInstance().appList.isEmpty());
        TestSupport.installApp("com.tencent.mm", "微信", 0);
        ActionDao.addName("com.tencent.mm");
        GameHelpActivity screen = Robolectric.buildActivity(GameHelpActivity.class).setup().get();
        GridView grid = screen.findViewById(R.id.gridview);
        waitForCells(grid, "微信", "添加游戏");

        shadowOf(screen.getPackageManager()).removePackage("com.tencent.mm");
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        assertEquals(Arrays.asList("com.tencent.mm"), cells(grid));
    }

    public void thePickerShowsAnUntappedAppUncheckedInACellRecycledFromACheckedOne() throws Exception {
        TestSupport.useStubServer();
        TestSupport.waitFor("the app list", () -> !MoApplication.getInstance().appList.isEmpty());
        TestSupport.installApp("com.tencent.mm", "微信", 0);
        TestSupport.installApp("com.example.notes", "Notes", 0);
        new File(Environment.getExternalStorageDirectory(), "tencent/MicroMsg/Download").mkdirs();
        Robolectric.buildService(FloatWindowService.class).create().startCommand(0, 1);
        TestSupport.waitFor("the new apps", () -> MoApplication.getInstance().appList.size() >= 3);

        AddGameActivity picker = Robolectric.buildActivity(AddGameActivity.class).setup().get();
        GridView apps = picker.findViewById(R.id.gv_all_app);
        View cell = apps.getAdapter().getView(0, null, apps);
        apps.performItemClick(cell, 0, 0);
        cell = apps.getAdapter().getView(0, cell, apps);
        assertEquals(R.drawable.select_app_sure, shadowOf(((ImageView) cell.findViewById(R.id.iv_check)).getDrawable()).getCreatedFromResId());
        cell = apps.getAdapter().getView(1, cell, apps);
        assertEquals(R.drawable.select_app_null, shadowOf(((ImageView) cell.findViewById(R.id.iv_check)).getDrawable()).getCreatedFromResId());
    }
}
