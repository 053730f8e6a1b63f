package com.zalvadex.magicstick.activity;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.dao.ActionDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * AddAllShorcutActivity: the picked tools, folders and apps go to the all_shortcut table; what is
 * stored is not offered again, and the store holds at most 20.
 */
@RunWith(RobolectricTestRunner.class)
public class AddAllShorcutActivityTest {

    private static List<String> offered(GridView grid) {
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            keys.add((String) grid.getAdapter().getItem(i));
        }
        return keys;
    }

    @Test
    public void aPickedToolIsStoredAndNotOfferedAgain() {
        AddAllShorcutActivity screen = Robolectric.buildActivity(AddAllShorcutActivity.class).setup().get();
        GridView tools = screen.findViewById(R.id.gv_tools);
        List<String> before = offered(tools);
        String key = before.get(0);

        tools.performItemClick(null, 0, 0);
        assertEquals("1", ((TextView) screen.findViewById(R.id.tv_dot)).getText().toString());
        screen.findViewById(R.id.rl_sure).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(ActionDao.hasShortcut(key));

        AddAllShorcutActivity again = Robolectric.buildActivity(AddAllShorcutActivity.class).setup().get();
        List<String> after = offered((GridView) again.findViewById(R.id.gv_tools));
        assertEquals(before.size() - 1, after.size());
        assertFalse(after.contains(key));
    }

    @Test
    public void allToolsStoredHidesToolsAndTwentyIsTheLimit() {
        for (String tool : AddAllShorcutActivity.getToolShortcuts()) {
            ActionDao.addShortcut(tool);
        }
        ActionDao.addShortcut("com.example.one");
        ActionDao.addShortcut("com.example.two");
        ActionDao.addShortcut("com.example.three");
        assertEquals(19, ActionDao.getShortcuts().size());

        AddAllShorcutActivity screen = Robolectric.buildActivity(AddAllShorcutActivity.class).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.gv_tools).getVisibility());
        GridView folders = screen.findViewById(R.id.gv_short_folder);
        folders.performItemClick(null, 0, 0);
        folders.performItemClick(null, 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("无法添加更多", ShadowToast.getTextOfLatestToast());
        assertEquals("1", ((TextView) screen.findViewById(R.id.tv_dot)).getText().toString());

        screen.findViewById(R.id.rl_sure).performClick();
        assertEquals(20, ActionDao.getShortcuts().size());
        assertTrue(ActionDao.hasShortcut((String) folders.getAdapter().getItem(0)));
    }
}
