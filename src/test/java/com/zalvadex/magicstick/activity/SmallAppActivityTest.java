package com.zalvadex.magicstick.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.TestSupport;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.dao.ActionDao;
import com.zalvadex.magicstick.dto.bean.AddAppBean;
import com.zalvadex.magicstick.utils.ShortcutHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sc_small_app key opens SmallAppActivity with the default H5 apps of the stand-in's
 * small_app_config, the user-added ones and the add tile; AddAppActivity saves a new one.
 */
@RunWith(RobolectricTestRunner.class)
public class SmallAppActivityTest {

    private SmallAppActivity open() throws Exception {
        TestSupport.useStubServer();
        ShortcutHelper.handleShortcut(MoApplication.getInstance(), "_I_think_none_will_use_this_packname__1024__:sc_small_app", 0, false);
        Intent intent = shadowOf(MoApplication.getInstance()).getNextStartedActivity();
        assertEquals(SmallAppActivity.class.getName(), intent.getComponent().getClassName());
        final SmallAppActivity screen = Robolectric.buildActivity(SmallAppActivity.class, intent).setup().get();
        TestSupport.waitFor("the small apps", () -> lastPage(screen) != null);
        return screen;
    }

    /** The page with the add tile (the last one), once the pager has laid it out; else null. */
    private static GridView lastPage(SmallAppActivity screen) {
        ViewPager pager = screen.findViewById(R.id.viewpager);
        if (pager.getAdapter() != null) {
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        }
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView grid = (GridView) pager.getChildAt(i);
            if (((Map<?, ?>) grid.getAdapter().getItem(grid.getAdapter().getCount() - 1)).containsKey("添加应用")) {
                return grid;
            }
        }
        return null;
    }

    private static List<String> titles(GridView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            titles.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.shortcut_tx)).getText().toString());
        }
        return titles;
    }

    private static String openedUrl(SmallAppActivity screen, GridView grid, String title) {
        grid.performItemClick(null, titles(grid).indexOf(title), 0);
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        return web.getStringExtra("url");
    }

    @Test
    public void showsTheServerAppsAndTheAddedOnesAndOpensTheTappedOne() throws Exception {
        AddAppBean mine = new AddAppBean();
        mine.name = "我的书架";
        mine.url = "http://www.app.example/h5/books";
        ActionDao.insertAddApp(mine);

        SmallAppActivity screen = open();
        GridView grid = lastPage(screen);
        assertEquals(Arrays.asList("天气", "快递查询", "计算器", "汇率换算", "我的书架", "添加应用"), titles(grid));
        assertEquals("http://www.app.example/h5/weather", openedUrl(screen, grid, "天气"));
        assertEquals("http://www.app.example/h5/books", openedUrl(screen, grid, "我的书架"));
    }

    @Test
    public void anAppSavedOnTheAddScreenShowsOnReturn() throws Exception {
        SmallAppActivity screen = open();
        GridView grid = lastPage(screen);
        grid.performItemClick(null, titles(grid).indexOf("添加应用"), 0);
        Intent add = shadowOf(screen).getNextStartedActivity();
        assertEquals(AddAppActivity.class.getName(), add.getComponent().getClassName());

        AddAppActivity form = Robolectric.buildActivity(AddAppActivity.class, add).setup().get();
        form.findViewById(R.id.btn_add_app_save).performClick();
        assertEquals("请输入应用名称", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        ((EditText) form.findViewById(R.id.et_add_app_name)).setText("地图");
        ((EditText) form.findViewById(R.id.et_add_app_url)).setText("http://www.app.example/h5/map");
        form.findViewById(R.id.btn_add_app_save).performClick();
        assertTrue(form.isFinishing());
        assertEquals(200, shadowOf(form).getResultCode());

        shadowOf(screen).receiveResult(add, 200, null);
        TestSupport.waitFor("the added app", () -> lastPage(screen) != null && titles(lastPage(screen)).contains("地图"));
        grid = lastPage(screen);
        assertEquals("http://www.app.example/h5/map", openedUrl(screen, grid, "地图"));
    }
}
