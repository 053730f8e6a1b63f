package com.zalvadex.magicstick.activity.shortcut;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.activity.SearchActivity;
import com.zalvadex.magicstick.dto.bean.ShortCutBean;
import com.zalvadex.magicstick.service.FloatWindowService;
import com.zalvadex.magicstick.utils.MagicStickUtils;
import com.zalvadex.magicstick.utils.ShortcutSupport;
import com.zalvadex.magicstick.view.ShortcutDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The foreground notification opens the shortcut center; a tile runs its key. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutCenterTest {

    @Before
    public void setUp() throws Exception {
        ShortcutSupport.fresh();
    }

    @Test
    public void notificationShowsAllShortcutsAndATileRunsItsKey() {
        Application app = RuntimeEnvironment.getApplication();
        Notification notification = MagicStickUtils.buildShortcutNotification(app);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AllShorcutActivity.class.getName(), tap.getComponent().getClassName());

        AllShorcutActivity trampoline = Robolectric.buildActivity(AllShorcutActivity.class, tap).setup().get();
        assertTrue(trampoline.isFinishing());
        assertEquals(FloatWindowService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        ShortcutDialog dialog = ShortcutDialog.getInstance(app);
        assertTrue(dialog.isShowing());
        GridView grid = dialog.findViewById(R.id.gv_all_shorcut);
        ListAdapter tiles = grid.getAdapter();
        assertEquals(MagicStickUtils.getAllShortcuts(app).size(), tiles.getCount());
        int search = -1;
        for (int i = 0; i < tiles.getCount(); i++) {
            if ("搜索".equals(((ShortCutBean) tiles.getItem(i)).getName())) {
                search = i;
            }
        }
        grid.performItemClick(tiles.getView(search, null, grid), search, 0);

        assertFalse(dialog.isShowing());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("type", 0));
    }
}
