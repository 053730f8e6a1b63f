package com.zalvadex.magicstick.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.TestSupport;
import com.zalvadex.magicstick.dto.bean.SosoEmojiBean;
import com.zalvadex.magicstick.utils.PrefsHelper;
import com.zalvadex.magicstick.utils.ShortcutHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Emoji: the 发表情 tile and the sc_emoji shortcut, the tab screen SosoCheckAllActivity with its
 * home groups scraped from the emoji site (stand-in), a group's images in
 * SosoEmojiCheckDetailActivity, and the way on to the image viewer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SosoCheckAllActivityTest {

    private static final String SC_EMOJI = "_I_think_none_will_use_this_packname__1024__:sc_emoji";

    /** The groups of the emoji site's 热门表情 page (id=154) on the stand-in. */
    private static final List<String> HOT_GROUPS = Arrays.asList("开心每一天", "生气了哼", "卖萌小猫", "比心示爱",
            "早安晚安", "斗图专用", "加油打气");

    private static String nextStarted() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void emojiTileAndShortcutFollowTheEmojiToggle() throws Exception {
        TestSupport.useStubServer();
        Application app = RuntimeEnvironment.getApplication();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((RadioGroup) home.findViewById(R.id.rg_base)).check(R.id.rb_tool);
        shadowOf(app).clearNextStartedActivities();
        View tile = home.findViewById(R.id.ll_home_emoji_go);

        tile.performClick();
        assertEquals(SosoCheckAllActivity.class.getName(), nextStarted());
        ShortcutHelper.handleShortcut(app, SC_EMOJI, 0, false);
        assertEquals(SosoCheckAllActivity.class.getName(), nextStarted());

        PrefsHelper.putValue(app, "emoji_toggle", "关");
        tile.performClick();
        assertEquals(EmojiSearchHalfActivity.class.getName(), nextStarted());
        ShortcutHelper.handleShortcut(app, SC_EMOJI, 0, false);
        assertEquals(EmojiSearchHalfActivity.class.getName(), nextStarted());
    }

    /** With a day seed (delay_flash_emoji_home) whose home category is the default page id=154. */
    private static SosoCheckAllActivity openWithHomeGroups() throws Exception {
        // titles 2 (最近), 9 (聊天斗图) and 22 % 22 (首页) have no page of their own: id=154
        SosoCheckAllActivity screen = openHome(seed -> Arrays.asList(2, 9, 22).contains(homeTitle(seed)), null);
        TestSupport.waitFor("the home groups", () -> homeGroups(screen).getCount() == 5);
        return screen;
    }

    /** The title index the day seed gives the home tab. */
    private static int homeTitle(long seed) {
        return 2 + new Random(seed).nextInt(21);
    }

    /**
     * Opens the screen with a day seed that SEED_OK accepts, and SAVED (null: none) as the day's
     * group cache emoji_home.txt.
     */
    private static SosoCheckAllActivity openHome(java.util.function.LongPredicate seedOk, String saved) throws Exception {
        TestSupport.useStubServer();
        long seed = System.currentTimeMillis() - 60000;
        while (!seedOk.test(seed)) {
            seed--;
        }
        PrefsHelper.putValue(RuntimeEnvironment.getApplication(), "delay_flash_emoji_home", seed);
        // one emoji sent before, for the 最近发过的表情 row
        File sent = new File(Environment.getExternalStorageDirectory(), "imageCache2/emoji/happy_1@%开心每一天.gif");
        sent.getParentFile().mkdirs();
        Files.copy(new File("stubs/server/data/emoji/img/happy_1.gif").toPath(), sent.toPath());
        if (saved != null) {
            Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "emoji_home.txt").toPath(),
                    saved.getBytes("UTF-8"));
        }
        return Robolectric.buildActivity(SosoCheckAllActivity.class).setup().get();
    }

    private static ListView homeList(SosoCheckAllActivity screen) {
        return page(screen, 0).findViewById(R.id.lv_check_member);
    }

    private static View page(SosoCheckAllActivity screen, int position) {
        return screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.check_emoji_pager + ":" + position).getView();
    }

    private static ListAdapter homeGroups(SosoCheckAllActivity screen) {
        return ((HeaderViewListAdapter) homeList(screen).getAdapter()).getWrappedAdapter();
    }

    @Test
    public void tabStripShowsAndTheHomeTabLoadsGroupsFromTheSite() throws Exception {
        SosoCheckAllActivity screen = openWithHomeGroups();
        ViewGroup navigator = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.check_emoji_indicator)).getChildAt(0);
        ViewGroup titles = (ViewGroup) ((ViewGroup) navigator.getChildAt(0)).getChildAt(0);
        assertEquals(22, titles.getChildCount());

        ListAdapter groups = homeGroups(screen);
        for (int i = 0; i < groups.getCount(); i++) {
            assertTrue(HOT_GROUPS.contains(((SosoEmojiBean) groups.getItem(i)).getTitle()));
        }
        // all seven groups of the page are kept for the rest of the day
        File cache = new File(screen.getFilesDir(), "emoji_home.txt");
        TestSupport.waitFor("the day's group cache", () -> cache.length() > 0);
        assertEquals("1个表情", ((TextView) homeList(screen).getAdapter().getView(1, null, homeList(screen))
                .findViewById(R.id.tv_home_emoji_title_2_2)).getText().toString());

        // the 热门表情 tab beside it: the images of the site's first three groups, three a row
        ListView hot = page(screen, 1).findViewById(R.id.gv_check_hot_emoji);
        TestSupport.waitFor("the hot images", () -> hot.getAdapter().getCount() == 4);

        titles.getChildAt(3).performClick();
        assertEquals(3, screen.viewPager.getCurrentItem());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.img_home).getVisibility());
        // the 时下最火 page lists that category's three groups
        ListView pageList = page(screen, 3).findViewById(R.id.lv_check_member);
        TestSupport.waitFor("the 时下最火 groups", () -> pageList.getAdapter().getCount() == 3);
        // back home: the pager re-attaches the home tab, which loads again into the same list
        screen.findViewById(R.id.img_home).performClick();
        assertEquals(0, screen.viewPager.getCurrentItem());
        TestSupport.waitFor("the home groups again", () -> homeGroups(screen).getCount() == 5);
        assertEquals(2, homeList(screen).getHeaderViewsCount());
    }

    @Test
    public void aGroupOpensItsImagesAndAnImageOpensTheViewer() throws Exception {
        SosoCheckAllActivity screen = openWithHomeGroups();
        ListAdapter groups = homeGroups(screen);
        SosoEmojiBean group = (SosoEmojiBean) groups.getItem(0);
        groups.getView(0, null, homeList(screen)).findViewById(R.id.rl_home_emoji_go_2).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(SosoEmojiCheckDetailActivity.class.getName(), open.getComponent().getClassName());

        SosoEmojiCheckDetailActivity detail = Robolectric.buildActivity(SosoEmojiCheckDetailActivity.class, open).setup().get();
        GridView grid = detail.findViewById(R.id.gv_detail_emoji);
        TestSupport.waitFor("the group's images", () -> grid.getAdapter() != null);
        List<String> images = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            images.add((String) grid.getAdapter().getItem(i));
        }
        assertEquals(group.getCount(), images.size() + "张");
        assertTrue(images.contains(group.getImage3()));
        // the other four shown groups, then a spacer
        assertEquals(5, ((LinearLayout) detail.findViewById(R.id.ll_emoji_more)).getChildCount());

        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Intent viewer = shadowOf(detail).getNextStartedActivity();
        assertEquals(EmojiDetailShowAllActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(images, viewer.getStringArrayListExtra("show_url"));
        assertEquals(1, viewer.getIntExtra("show_url_position", -1));
        assertEquals(group.getTitle(), viewer.getStringExtra("show_url_type"));
    }

    @Test
    public void aGroupTheSiteNoLongerHasShowsNoEmoji() throws Exception {
        TestSupport.useStubServer();
        // Reached from SosoCheckAllActivity, whose onResume has loaded ShortcutHelper (and its
        // toast handler) on the main thread by then.
        assertTrue(ShortcutHelper.usageDialog == null);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SosoEmojiCheckDetailActivity.class)
                .putExtra("soso_emoji_title", "没了")
                .putExtra("soso_emoji_url", "http://pic.sogou.com/pic/emo/groupDetail.jsp?id=999");
        SosoEmojiCheckDetailActivity detail = Robolectric.buildActivity(SosoEmojiCheckDetailActivity.class, open).setup().get();
        GridView grid = detail.findViewById(R.id.gv_detail_emoji);
        TestSupport.waitFor("the empty group", () -> grid.getAdapter() != null);
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_dont_moji).getVisibility());
        assertEquals("没有找到表情", ((TextView) detail.findViewById(R.id.tv_search_empty)).getText().toString());
        assertEquals("服务器异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCutShortGroupCacheIsFetchedAgain() throws Exception {
        SosoCheckAllActivity screen = openHome(seed -> Arrays.asList(2, 9, 22).contains(homeTitle(seed)), "[{\"title\":\"开心每一天\",\"url\":");
        TestSupport.waitFor("the home groups", () -> homeGroups(screen).getCount() == 5);
    }

    /** Five groups saved for the day, then the user pulls the list up for more. */
    @Test
    public void loadMoreKeepsTheShownGroupsAndTheTags() throws Exception {
        List<SosoEmojiBean> saved = new ArrayList<>();
        for (int i = 1; i <= 5; i++) {
            SosoEmojiBean bean = new SosoEmojiBean();
            bean.setTitle("存" + i);
            bean.setUrl("http://pic.sogou.com/pic/emo/groupDetail.jsp?id=" + i);
            bean.setCount("3张");
            bean.setImage1("http://pic.sogou.com/pic/emo/img/happy_1.gif");
            bean.setImage2("http://pic.sogou.com/pic/emo/img/happy_2.gif");
            bean.setImage3("http://pic.sogou.com/pic/emo/img/happy_3.gif");
            saved.add(bean);
        }
        // home title 9 (聊天斗图) is one of the tags; load-more then draws one of the other 18, here
        // one of the first seven, which have groups on the stand-in
        SosoCheckAllActivity screen = openHome(seed -> homeTitle(seed) == 9 && new Random(seed).nextInt(18) < 7,
                new Gson().toJson(saved));
        TestSupport.waitFor("the saved groups", () -> homeGroups(screen).getCount() == 5);

        ListView list = homeList(screen);
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup layout = page(screen, 0).findViewById(R.id.normal_emoji_refresh);
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
        View loading = layout.getChildAt(0) == list ? layout.getChildAt(1) : layout.getChildAt(0);
        assertEquals(View.VISIBLE, loading.getVisibility());
        TestSupport.waitFor("the next groups", () -> loading.getVisibility() == View.GONE);

        List<String> shown = new ArrayList<>();
        for (int i = 0; i < homeGroups(screen).getCount(); i++) {
            shown.add(((SosoEmojiBean) homeGroups(screen).getItem(i)).getTitle());
        }
        for (SosoEmojiBean bean : saved) {
            assertEquals(shown.toString(), 1, java.util.Collections.frequency(shown, bean.getTitle()));
        }
        assertTrue(shown.toString(), shown.size() > 5);
        GridView tags = page(screen, 0).findViewById(R.id.sgv_hot_tag);
        assertEquals(19, tags.getAdapter().getCount());
        assertEquals("聊天斗图", tags.getAdapter().getItem(6));
    }

    @Test
    public void aCategoryLoadedTwiceListsEachImageOnce() throws Exception {
        SosoCheckAllActivity screen = openWithHomeGroups();
        screen.viewPager.setCurrentItem(3);
        // shown again before its first load is in: the page loads a second time
        screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.check_emoji_pager + ":3")
                .setUserVisibleHint(true);
        ListView pageList = page(screen, 3).findViewById(R.id.lv_check_member);
        TestSupport.waitFor("the 时下最火 groups", () -> pageList.getAdapter().getCount() == 3);
        for (int i = 0; i < 15; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        pageList.getAdapter().getView(0, null, pageList).findViewById(R.id.iv_home_emoji1_2).performClick();
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        assertEquals(EmojiDetailShowAllActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(9, viewer.getStringArrayListExtra("show_url").size());
    }

    @Test
    public void aGroupOpenedOverAnEmptyOneShowsItsImages() throws Exception {
        TestSupport.useStubServer();
        assertTrue(ShortcutHelper.usageDialog == null);   // loaded on the main thread, as above
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SosoEmojiCheckDetailActivity.class)
                .putExtra("soso_emoji_title", "没了")
                .putExtra("soso_emoji_url", "http://pic.sogou.com/pic/emo/groupDetail.jsp?id=999");
        ActivityController<SosoEmojiCheckDetailActivity> screen = Robolectric.buildActivity(SosoEmojiCheckDetailActivity.class, open).setup();
        GridView grid = screen.get().findViewById(R.id.gv_detail_emoji);
        TestSupport.waitFor("the empty group", () -> grid.getAdapter() != null);

        screen.newIntent(new Intent(open).putExtra("soso_emoji_title", "开心每一天")
                .putExtra("soso_emoji_url", "http://pic.sogou.com/pic/emo/groupDetail.jsp?id=1"));
        TestSupport.waitFor("the group's images", () -> grid.getAdapter().getCount() == 4);
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.scroll_emoji).getVisibility());
        assertEquals(View.GONE, screen.get().findViewById(R.id.tv_dont_moji).getVisibility());
    }
}
