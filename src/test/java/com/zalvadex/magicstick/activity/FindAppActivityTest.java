package com.zalvadex.magicstick.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.TestSupport;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.dao.ActionDao;
import com.zalvadex.magicstick.dto.findappbean.GroupMemberBean;
import com.zalvadex.magicstick.dto.findappbean.VirtualKeyboardView;
import com.zalvadex.magicstick.utils.ShortcutHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The find_app key opens FindAppActivity over the launchable apps; the T9 pad filters them by
 * pinyin initials, full pinyin or Latin name, and a tap on a result launches it; the apps launched from it
 * lead the list as 最近打开, newest first, while they are installed.
 */
@RunWith(RobolectricTestRunner.class)
public class FindAppActivityTest {
    private static Set<String> shown(FindAppActivity screen) {
        ListView list = screen.findViewById(R.id.listview);
        ListAdapter rows = list.getAdapter();
        Set<String> names = new HashSet<>();
        for (int i = 0; i < rows.getCount(); i++) {
            GridView grid = rows.getView(i, null, list).findViewById(R.id.gridview);
            for (int j = 0; j < grid.getAdapter().getCount(); j++) {
                names.add(((GroupMemberBean) grid.getAdapter().getItem(j)).name);
            }
        }
        return names;
    }

    /** Presses one pad key ('<' = 删除) and waits for the list to show the expected apps. */
    private static void type(FindAppActivity screen, char key, String... expected) throws Exception {
        VirtualKeyboardView pad = screen.findViewById(R.id.virtualKeyboardView);
        int p = key == '<' ? 11 : key == '0' ? 10 : key - '1';
        ((ViewGroup) pad.getChildAt(1 + p / 3)).getChildAt(p % 3).performClick();
        final Set<String> want = new HashSet<>(Arrays.asList(expected));
        TestSupport.waitFor("the results " + want + " after " + key, () -> shown(screen).equals(want));
    }

    private FindAppActivity open() {
        TestSupport.installApp("com.tencent.mm", "微信", 0);
        TestSupport.installApp("com.eg.android.AlipayGphone", "支付宝", 0);
        TestSupport.installApp("com.android.chrome", "Chrome", 0);
        return start();
    }

    private FindAppActivity start() {
        ShortcutHelper.handleShortcut(MoApplication.getInstance(), "_I_think_none_will_use_this_packname__1024__:find_app", 0, false);
        Intent intent = shadowOf(MoApplication.getInstance()).getNextStartedActivity();
        assertEquals(FindAppActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(FindAppActivity.class, intent).setup().get();
    }

    @Test
    public void t9KeysFilterByPinyinAndATapLaunchesTheApp() throws Exception {
        FindAppActivity screen = open();
        assertEquals(new HashSet<>(Arrays.asList("微信", "支付宝", "Chrome", "小魔贴")), shown(screen));

        type(screen, '2', "Chrome");
        type(screen, '<', "微信", "支付宝", "Chrome", "小魔贴");
        type(screen, '9', "微信", "支付宝", "小魔贴");
        type(screen, '4', "支付宝", "小魔贴");
        type(screen, '<', "微信", "支付宝", "小魔贴");
        type(screen, '9', "微信");

        ListView list = screen.findViewById(R.id.listview);
        ((GridView) list.getAdapter().getView(0, null, list).findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        assertEquals(new ComponentName("com.tencent.mm", "com.tencent.mm.Main"), shadowOf(screen).getNextStartedActivity().getComponent());
        assertTrue(ActionDao.getKeywords().contains("com.tencent.mm"));
    }

    /** Taps the app LABEL in the first row that shows it. */
    private static void launch(FindAppActivity screen, String label) {
        ListView list = screen.findViewById(R.id.listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            GridView grid = list.getAdapter().getView(i, null, list).findViewById(R.id.gridview);
            for (int j = 0; j < grid.getAdapter().getCount(); j++) {
                if (((GroupMemberBean) grid.getAdapter().getItem(j)).name.equals(label)) {
                    grid.performItemClick(null, j, 0);
                    return;
                }
            }
        }
    }

    /** The names in the 最近打开 row, in order; empty without that row. */
    private static List<String> recent(FindAppActivity screen) {
        ListView list = screen.findViewById(R.id.listview);
        View row = list.getAdapter().getView(0, null, list);
        List<String> names = new ArrayList<>();
        GridView grid = row.findViewById(R.id.gridview);
        for (int j = 0; "最近打开".equals(((TextView) row.findViewById(R.id.txt_name)).getText().toString()) && j < grid.getAdapter().getCount(); j++) {
            names.add(((GroupMemberBean) grid.getAdapter().getItem(j)).name);
        }
        return names;
    }

    @Test
    public void appsLaunchedFromTheScreenLeadItWhileInstalled() {
        FindAppActivity screen = open();
        assertEquals(Arrays.asList(), recent(screen));
        launch(screen, "微信");
        launch(screen, "Chrome");
        assertEquals(Arrays.asList("Chrome", "微信"), recent(open()));

        shadowOf(MoApplication.getInstance().getPackageManager()).removeActivity(new ComponentName("com.android.chrome", "com.android.chrome.Main"));
        shadowOf(MoApplication.getInstance().getPackageManager()).removePackage("com.android.chrome");
        assertEquals(Arrays.asList("微信"), recent(start()));
    }

    @Test
    public void anAppUninstalledSinceTheListWasBuiltIsNotLaunched() {
        FindAppActivity screen = open();
        shadowOf(MoApplication.getInstance().getPackageManager()).removeActivity(new ComponentName("com.android.chrome", "com.android.chrome.Main"));
        shadowOf(MoApplication.getInstance().getPackageManager()).removePackage("com.android.chrome");
        launch(screen, "Chrome");
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(ActionDao.getKeywords().contains("com.android.chrome"));
    }

    @Test
    public void keysThatMatchNothingShowTheEmptyText() throws Exception {
        FindAppActivity screen = open();
        type(screen, '1');
        TestSupport.waitFor("the empty text", () -> screen.findViewById(R.id.tv_null).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.listview).getVisibility());
    }
}
