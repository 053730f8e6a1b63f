package com.zalvadex.magicstick.view;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.TestSupport;
import com.zalvadex.magicstick.activity.CommonBlackAndeWhiteActivity;
import com.zalvadex.magicstick.activity.CommonUseAppSettingActivity;
import com.zalvadex.magicstick.activity.SelectBlackAppActivity;
import com.zalvadex.magicstick.dao.MagicStickDao;
import com.zalvadex.magicstick.dto.bean.NewRecentBean;
import com.zalvadex.magicstick.utils.PrefsHelper;
import com.zalvadex.magicstick.utils.ShortcutHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.zalvadex.magicstick.KeySupport.KEY;
import static com.zalvadex.magicstick.KeySupport.allowUsageAccess;
import static com.zalvadex.magicstick.KeySupport.freshStatics;
import static com.zalvadex.magicstick.KeySupport.installApp;
import static com.zalvadex.magicstick.KeySupport.usage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J17 common apps: the sc_common_use_app overlay and its must-show / never-show lists in mo.db. */
@RunWith(RobolectricTestRunner.class)
public class CommonAppsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        freshStatics();
    }

    @Test
    public void commonAppsKeyListsUsedAppsByTimeWithTheMustShowFirstAndNeverShowLeftOut() throws Exception {
        allowUsageAccess();
        ShortcutHelper.handleShortcut(app, KEY + "sc_common_use_app", 0, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("暂时没有应用", ShadowToast.getTextOfLatestToast());
        assertFalse(CommonUseAppDialog.getInstance(app).isShowing());

        for (String p : new String[]{"com.example.a", "com.example.b", "com.example.c", "com.example.d"}) {
            installApp(p, p + ".Main", 1);
        }
        usage("com.example.a", 1, 60000);
        usage("com.example.b", 2, 900000);
        usage("com.example.c", 3, 300000);
        new MagicStickDao(app).addRecentBlack("com.example.b");
        new MagicStickDao(app).addRecentWhite("com.example.d");
        CommonUseAppDialog.recentApps = null;

        ShortcutHelper.handleShortcut(app, KEY + "sc_common_use_app", 0, false);
        CommonUseAppDialog dialog = CommonUseAppDialog.getInstance(app);
        assertTrue(dialog.isShowing());
        GridView grid = dialog.findViewById(R.id.gv_common_use_app);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            shown.add(((NewRecentBean) grid.getAdapter().getItem(i)).getPackageName());
        }
        assertEquals(Arrays.asList("com.example.d", "com.example.c", "com.example.a"), shown);

        grid.performItemClick(null, 1, 0);
        assertEquals(new ComponentName("com.example.c", "com.example.c.Main"), shadowOf(app).getNextStartedActivity().getComponent());
        assertFalse(dialog.isShowing());
    }

    private int positionOf(ListAdapter adapter, GridView grid, String text) {
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView label = adapter.getView(i, null, grid).findViewById(R.id.shortcut_tx);
            if (label.getText().toString().contains(text)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void settingsNeverShowListAddsAndDeletesRowsInMoDb() throws Exception {
        installApp("com.example.game", "com.example.game.Main", 1);
        MagicStickDao dao = new MagicStickDao(app);
        CommonUseAppSettingActivity settings = Robolectric.buildActivity(CommonUseAppSettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_common_app_none_show).performClick();
        Intent listIntent = shadowOf(settings).getNextStartedActivity();
        CommonBlackAndeWhiteActivity list = Robolectric.buildActivity(CommonBlackAndeWhiteActivity.class, listIntent).setup().get();
        GridView tiles = list.findViewById(R.id.gl_recent_black);
        assertEquals(1, tiles.getAdapter().getCount());

        tiles.getAdapter().getView(0, null, tiles).findViewById(R.id.shortcut_icon).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(list).getNextStartedActivityForResult();
        SelectBlackAppActivity select = Robolectric.buildActivity(SelectBlackAppActivity.class, pick.intent).setup().get();
        GridView apps = select.findViewById(R.id.gv_utility_func);
        TestSupport.waitFor("the installed apps", () -> apps.getAdapter() != null);
        apps.performItemClick(null, positionOf(apps.getAdapter(), apps, "game"), 0);
        select.findViewById(R.id.tv_setting).performClick();
        assertTrue(select.isFinishing());
        assertEquals(Collections.singletonList("com.example.game"), dao.getRecentBlackList());

        shadowOf(list).receiveResult(pick.intent, Activity.RESULT_OK, null);
        assertEquals(3, tiles.getAdapter().getCount());
        tiles.getAdapter().getView(2, null, tiles).findViewById(R.id.shortcut_icon).performClick();
        tiles.getAdapter().getView(0, null, tiles).findViewById(R.id.iv_delect_black_app).performClick();
        assertEquals(Collections.emptyList(), dao.getRecentBlackList());

        settings.findViewById(R.id.rl_common_app_clear).performClick();
        assertTrue((long) PrefsHelper.getValue(app, "clear_common_use_time", 0L) > 0);
    }
}
