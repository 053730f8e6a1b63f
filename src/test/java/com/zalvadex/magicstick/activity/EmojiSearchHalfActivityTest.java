package com.zalvadex.magicstick.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.TestSupport;
import com.zalvadex.magicstick.dto.bqssbean.BQSSWebSticker;
import com.zalvadex.magicstick.utils.FileHistory;
import com.zalvadex.magicstick.utils.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Search: EmojiSearchHalfActivity (the EmojiSearchActivity slot) with its history and the hot
 * tags fetched at start, and the result screen SosoEmojiCheckDetailSearchActivity, which
 * asks the sticker API (stand-in) for the tag.
 */
@RunWith(RobolectricTestRunner.class)
public class EmojiSearchHalfActivityTest {

    private static List<String> chips(EmojiSearchHalfActivity screen, int id) {
        ViewGroup flow = screen.findViewById(id);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < flow.getChildCount(); i++) {
            texts.add(((TextView) flow.getChildAt(i).findViewById(R.id.tv_holder_tip)).getText().toString());
        }
        return texts;
    }

    private static EmojiSearchHalfActivity openSearch() {
        EmojiSearchHalfActivity screen = Robolectric.buildActivity(EmojiSearchHalfActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the keyboard comes up
        return screen;
    }

    @Test
    public void historyAndHotTagsShowAndASearchListsStickers() throws Exception {
        TestSupport.useStubServer();
        Application app = RuntimeEnvironment.getApplication();
        PrefsHelper.putValue(app, "hot_moji_tag", "加油@hlb@ @hlb@猫@hlb@@hlb@晚安");
        FileHistory.addEntry("早安");
        EmojiSearchHalfActivity search = openSearch();
        assertEquals(Arrays.asList("早安"), chips(search, R.id.holder_sgv_search_history));
        assertEquals(new HashSet<>(Arrays.asList("加油", "猫", "晚安")), new HashSet<>(chips(search, R.id.holder_sgv_search_hot)));
        assertEquals(View.GONE, search.findViewById(R.id.tv_no_hestory).getVisibility());

        ((EditText) search.findViewById(R.id.holder_search_editview)).setText("开心");
        search.findViewById(R.id.holder_btn_search_emoji).performClick();
        Intent results = shadowOf(app).getNextStartedActivity();
        assertEquals(SosoEmojiCheckDetailSearchActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("开心", results.getStringExtra("emoji_tag"));
        assertEquals(Arrays.asList("开心", "早安"), FileHistory.getHistory().subList(0, 2));

        SosoEmojiCheckDetailSearchActivity list = Robolectric.buildActivity(SosoEmojiCheckDetailSearchActivity.class, results).setup().get();
        GridView grid = list.findViewById(R.id.gv_detail_emoji);
        TestSupport.waitFor("the stickers", () -> grid.getAdapter() != null);
        // the four images of the stand-in's 开心每一天 set carry the tag
        assertEquals(4, grid.getAdapter().getCount());
        ArrayList<String> urls = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            urls.add(((BQSSWebSticker) grid.getAdapter().getItem(i)).getMain());
            assertTrue(urls.get(i), urls.get(i).startsWith("http://api.sticker.example/img/happy_"));
        }
        grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);
        Intent viewer = shadowOf(list).getNextStartedActivity();
        assertEquals(EmojiDetailShowAllActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(urls, viewer.getStringArrayListExtra("show_url"));
        assertEquals(3, viewer.getIntExtra("show_url_position", -1));
    }

    @Test
    public void hotTagsAddToHistoryAndAWordWithNoStickersShowsNoEmoji() throws Exception {
        TestSupport.useStubServer();
        Application app = RuntimeEnvironment.getApplication();
        PrefsHelper.putValue(app, "hot_moji_tag", "没有这种表情");
        EmojiSearchHalfActivity search = openSearch();
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_no_hestory).getVisibility());
        ((ViewGroup) search.findViewById(R.id.holder_sgv_search_hot)).getChildAt(0).performClick();
        Intent results = shadowOf(app).getNextStartedActivity();
        assertEquals("没有这种表情", results.getStringExtra("emoji_tag"));
        assertEquals("没有这种表情", FileHistory.getHistory().get(0));

        SosoEmojiCheckDetailSearchActivity list = Robolectric.buildActivity(SosoEmojiCheckDetailSearchActivity.class, results).setup().get();
        TextView empty = list.findViewById(R.id.tv_search_empty);
        TestSupport.waitFor("the empty result", () -> "没有找到表情".equals(empty.getText().toString()));
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_dont_moji).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.ll_emoji_dot).getVisibility());

        // an empty search box closes the screen
        search.findViewById(R.id.holder_btn_search_emoji).performClick();
        assertTrue(search.isFinishing());
    }

    @Test
    public void aSearchTappedBeforeTheKeyboardShowsOpensTheResults() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EmojiSearchHalfActivity search = Robolectric.buildActivity(EmojiSearchHalfActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.holder_search_editview)).setText("开心");
        search.findViewById(R.id.holder_btn_search_emoji).performClick();
        assertEquals("开心", shadowOf(app).getNextStartedActivity().getStringExtra("emoji_tag"));
    }

    @Test
    public void theChangeButtonShowsAtMostFifteenHotTagsAndGoesThroughAll() throws Exception {
        StringBuilder tags = new StringBuilder();
        for (int i = 1; i <= 20; i++) {
            tags.append("标签").append(i).append("@hlb@");
        }
        PrefsHelper.putValue(RuntimeEnvironment.getApplication(), "hot_moji_tag", tags.toString());
        EmojiSearchHalfActivity search = openSearch();
        HashSet<String> seen = new HashSet<>(chips(search, R.id.holder_sgv_search_hot));
        for (int press = 0; press < 3; press++) {
            search.findViewById(R.id.holder_iv_search_moji_hot_change).performClick();
            List<String> shown = chips(search, R.id.holder_sgv_search_hot);
            assertTrue(shown.size() + " tags", shown.size() <= 15);
            seen.addAll(shown);
        }
        assertEquals(20, seen.size());
    }

    @Test
    public void aNewTagReplacesTheStickersTheGridOpens() throws Exception {
        TestSupport.useStubServer();
        Intent happy = new Intent(RuntimeEnvironment.getApplication(), SosoEmojiCheckDetailSearchActivity.class).putExtra("emoji_tag", "开心");
        ActivityController<SosoEmojiCheckDetailSearchActivity> screen = Robolectric.buildActivity(SosoEmojiCheckDetailSearchActivity.class, happy).setup();
        GridView grid = screen.get().findViewById(R.id.gv_detail_emoji);
        TestSupport.waitFor("the stickers", () -> grid.getAdapter() != null);

        screen.newIntent(new Intent(happy).putExtra("emoji_tag", "猫"));
        TestSupport.waitFor("the cat stickers", () -> grid.getAdapter() != null
                && ((BQSSWebSticker) grid.getAdapter().getItem(0)).getMain().contains("/cat_"));
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        ArrayList<String> urls = shadowOf(screen.get()).getNextStartedActivity().getStringArrayListExtra("show_url");
        assertEquals(grid.getAdapter().getCount(), urls.size());
        assertTrue(urls.get(0), urls.get(0).contains("/cat_"));
    }

    @Test
    public void aSearchWithTheServerUnreachableSaysSo() throws Exception {
        TestSupport.useStubServer();
        String port = System.setProperty("http.proxyPort", "1");   // nothing listens there
        try {
            Intent results = new Intent(RuntimeEnvironment.getApplication(), SosoEmojiCheckDetailSearchActivity.class).putExtra("emoji_tag", "开心");
            SosoEmojiCheckDetailSearchActivity list = Robolectric.buildActivity(SosoEmojiCheckDetailSearchActivity.class, results).setup().get();
            TestSupport.waitFor("the error", () -> "网络连接错误".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(View.VISIBLE, list.findViewById(R.id.tv_dont_moji).getVisibility());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }
}
