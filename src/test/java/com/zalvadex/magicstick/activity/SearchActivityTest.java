package com.zalvadex.magicstick.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.TestSupport;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.dao.ActionDao;
import com.zalvadex.magicstick.utils.ShortcutHelper;
import com.zalvadex.magicstick.view.PermissionDialog2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sc_take_photo key opens SearchActivity; typing asks the suggestion stand-in, a search
 * is kept in MagicStick.db search_history and opens the Baidu result page in WebActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private SearchActivity open() {
        ShortcutHelper.handleShortcut(MoApplication.getInstance(), "_I_think_none_will_use_this_packname__1024__:sc_take_photo", 0, false);
        Intent intent = shadowOf(MoApplication.getInstance()).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    private static List<String> rows(SearchActivity screen) {
        ListView list = screen.findViewById(R.id.listview);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            rows.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.tv_key)).getText().toString());
        }
        return rows;
    }

    @Test
    public void typingShowsSuggestionsAndASearchIsKeptAndOpened() throws Exception {
        TestSupport.useStubServer();
        final SearchActivity screen = open();
        ((EditText) screen.findViewById(R.id.et_search)).setText("天气");
        final List<String> want = Arrays.asList("天气", "天气预报", "天气预报一周", "今天天气", "明天天气");
        TestSupport.waitFor("the suggestions", () -> rows(screen).equals(want));

        screen.findViewById(R.id.tv_search).performClick();
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://m.baidu.com/s?from=BAIDU_FROM_ID&word=" + Uri.encode("天气"), web.getStringExtra("url"));
        assertTrue(web.getBooleanExtra("isSearch", false));
        assertEquals(Arrays.asList("天气"), ActionDao.getItems());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void historyShowsNewestFirstOnceEachAndCanBeCleared() throws Exception {
        for (String word : new String[]{"a", "b", "a", "c"}) {
            ActionDao.addItem(word);
        }
        SearchActivity screen = open();
        assertEquals(Arrays.asList("c", "a", "b"), rows(screen));

        screen.findViewById(R.id.tv_search).performClick();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());

        ListView list = screen.findViewById(R.id.listview);
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        ((PermissionDialog2) ShadowDialog.getLatestDialog()).btnOk.performClick();
        assertEquals(Collections.emptyList(), ActionDao.getItems());
        assertEquals(Collections.emptyList(), rows(screen));
    }

    @Test
    public void enterSearchesOnceAndAClearedBoxKeepsTheHistory() throws Exception {
        TestSupport.useStubServer();
        ActionDao.addItem("旧词");
        SearchActivity screen = open();
        EditText box = screen.findViewById(R.id.et_search);
        // typed, then cleared before the suggestions answer: the history stays
        box.setText("天气");
        box.setText("");
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end && rows(screen).equals(Arrays.asList("旧词"))) {
            TestSupport.waitFor("a moment", () -> true);
            Thread.sleep(100);
        }
        assertEquals(Arrays.asList("旧词"), rows(screen));

        // one Enter (key down and key up): one search kept, one page opened
        box.setText("天气");
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals(Arrays.asList("旧词", "天气"), ActionDao.getItems());
        assertEquals(WebActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }
}
