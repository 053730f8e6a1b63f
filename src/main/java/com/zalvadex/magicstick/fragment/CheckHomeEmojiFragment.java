/*
 * Shows a scrolling list of emoji groups, three images each, under a header of category tags and a
 * search entry, with an optional row of the newest locally saved images. loadData creates the
 * shared state and adapters, then loadRecentEmojis lists local files on a pool thread and posts
 * the header setup, which in turn queues loadEmojiTask. That task reads the JSON cache file or
 * falls back to the parser for requestUrl, draws up to five groups at random and posts them into
 * displayedEmojis, while saveEmojiTask writes a freshly parsed list to the cache. Load-more draws
 * five more from pendingEmojis and, once that runs short, picks a random unused category through
 * setCategory and fetches it. Pool threads and the handler share pendingEmojis, imageUrls and
 * random, while displayedEmojis changes only in posted tasks; requestUrl is set only by
 * setCategory or setCategoryWithFlag, so a load without the cache file relies on one of them
 * having run first.
 */
package com.zalvadex.magicstick.fragment;

import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.activity.EmojiDetailShowAllActivity;
import com.zalvadex.magicstick.activity.EmojiSearchHalfActivity;
import com.zalvadex.magicstick.activity.SosoCheckAllActivity;
import com.zalvadex.magicstick.activity.SosoEmojiCheckDetailActivity;
import com.zalvadex.magicstick.base.BaseFragment;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.dao.MagicStickDao;
import com.zalvadex.magicstick.dto.bean.SosoEmojiBean;
import com.zalvadex.magicstick.event.BackTopEvent;
import com.zalvadex.magicstick.utils.DensityUtils;
import com.zalvadex.magicstick.utils.FileUtils;
import com.zalvadex.magicstick.utils.LogUtils;
import com.zalvadex.magicstick.utils.PrefsHelper;
import com.zalvadex.magicstick.utils.SosoEmojiParser;
import com.zalvadex.magicstick.utils.ThreadPools;
import com.zalvadex.magicstick.view.EmojiButtomLayout;
import com.zalvadex.magicstick.view.ScrollGridView;
import com.zhy.adapter.abslistview.ViewHolder;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.Subscribe;

/**
 * 搜搜表情界面--主界面
 */
public class CheckHomeEmojiFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener {
    /**
     * Wraps the list. Pull-to-refresh and over-scroll are turned off in loadData, so only its
     * load-more gesture is used, and that triggers onLoadMore in bindListeners.
     */
    private TwinklingRefreshLayout refreshLayout;
    /**
     * Search entry inside the tag header; onClick opens the search screen when this view's id is
     * clicked.
     */
    private RelativeLayout searchLayout;
    /**
     * Grid of category tags in the first list header, fed by tagAdapter over hotTags.
     */
    private ScrollGridView tagGrid;
    /**
     * The nineteen category names from initAdapters, in display order. A tag at index i switches
     * the parent pager to page i + 3, so reordering this list changes which page each tag opens.
     */
    private ArrayList<String> hotTags;
    /**
     * Categories load-more may still pick; a copy of hotTags, so the tag grid keeps its entries.
     */
    private ArrayList<String> remainingTags;
    /**
     * Binds each tag name to a text cell whose click switches the host's pager.
     */
    private com.zhy.adapter.abslistview.CommonAdapter<String> tagAdapter;
    /**
     * Binds each displayed group to a row of three images. It is built over the displayedEmojis
     * object, so that list is cleared and filled in place and is reassigned only in loadData,
     * together with a new adapter.
     */
    private com.zhy.adapter.abslistview.CommonAdapter<SosoEmojiBean> emojiAdapter;
    /**
     * Groups currently shown, in the order drawn. An empty list makes onVisible reload, and fewer
     * than five after the first load turns load-more off.
     */
    private List<SosoEmojiBean> displayedEmojis;
    private ScrollView scrollView;
    /**
     * Loading footer: added before each run of loadEmojiTask and removed when that run posts its
     * result or its failure.
     */
    private View footerView;
    /**
     * Groups parsed but not yet shown. Null until loadEmojiTask first gets a list; each draw
     * removes what it shows, and onLoadMore refills it from a new category once it is used up. It
     * is written on pool threads, and its size is also read on the handler's thread.
     */
    private List<SosoEmojiBean> pendingEmojis;
    /**
     * Full copy of a freshly parsed list, taken before any draw removes entries, so saveEmojiTask
     * writes every parsed group rather than only the ones still pending.
     */
    private List<SosoEmojiBean> cachedEmojis;
    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that constructs the
     * fragment; every view and adapter update from the pool tasks goes through it.
     */
    private Handler handler = new Handler();
    private ListView listView;
    /**
     * Parser that fetches a page with loadHtml or loadUrl, reports success as a boolean, then
     * hands out its groups through getHotEmojis. Only pool tasks call it.
     */
    private SosoEmojiParser emojiDataSource;
    /**
     * Request URL for currentTab, set by setCategory or setCategoryWithFlag and null until one of
     * them runs.
     */
    private String requestUrl;
    /**
     * Absolute paths of recently saved images, newest first. Replaced on each loadRecentEmojis run
     * and read by the header setup that run posts.
     */
    private ArrayList<String> localEmojiPaths;
    /**
     * Second list header, the recent-images row; it is added only when localEmojiPaths is not
     * empty.
     */
    private View headerView;
    /**
     * Every group shown is recorded here with saveEmojiType(title, url), whether it came from the
     * first load or from load-more.
     */
    private MagicStickDao emojiStore;
    private boolean useCache;
    /**
     * Category name last set. Image clicks send it as the viewer title, read at click time, and
     * load-more drops it from remainingTags when the pending list runs dry.
     */
    private String currentTab;
    /**
     * Every image URL shown so far, in the order added: recent paths first, then three per group
     * as groups are drawn. It only grows between loadData runs, and viewers get the whole list
     * plus the clicked entry's index from indexOf, which finds its first occurrence.
     */
    private ArrayList<String> imageUrls;
    /**
     * Seeded from a stored preference in loadData. java.util.Random gives the same sequence for
     * the same seed, so with an unchanged seed and the same pending list the same groups are
     * drawn.
     */
    private Random random;
    /**
     * The host, cast in loadData; onScroll drives its back-to-top view.
     */
    private SosoCheckAllActivity parentActivity;

    @Override
    public View createView() {

        View contentView = View.inflate(getActivity(),
                R.layout.fragment_check_home_emoji, null);
        // The footer and the recent-images header are only inflated here. loadRecentEmojis
        // attaches them later, after the recent files have been listed.
        footerView = View.inflate(MoApplication.getInstance(),
                R.layout.footview_hot_emoji_fragment, null);
        headerView = View.inflate(MoApplication.getInstance(), R.layout.view_emoji_member, null);
        // The tag grid and search entry live in this header, not in contentView, so their ids are
        // looked up on it.
        View va_member = View.inflate(MoApplication.getInstance(), R.layout.heardview_hot_emoji_fragment, null);
        listView = contentView.findViewById(R.id.lv_check_member);
        refreshLayout = contentView.findViewById(R.id.normal_emoji_refresh);
        scrollView = contentView.findViewById(R.id.scroll_check_emoji);
        tagGrid = va_member.findViewById(R.id.sgv_hot_tag);
        searchLayout = va_member.findViewById(R.id.rl_search);
        // Added first, so it is list position 0. backTopEvent scrolls to it, and it counts toward
        // firstVisibleItem in onScroll.
        listView.addHeaderView(va_member);
        return contentView;
    }

    @Override
    public void loadData() {
        // Seed for random, read as a Long with 0L passed as the default.
        long delayRefreshTime = (Long) PrefsHelper.getValue(getActivity(), "delay_flash_emoji_home", 0L);
        LogUtils.debug("hlb", "第一次集合长度:随机因子" + delayRefreshTime);
        LogUtils.debug("hlb", "第二次集合长度:随机因子" + delayRefreshTime);
        random = new Random(delayRefreshTime);
        // The lists and emojiStore are created before initAdapters and loadRecentEmojis. The
        // adapter is built over displayedEmojis, and the load chain that loadRecentEmojis starts
        // uses imageUrls and emojiStore.
        imageUrls = new ArrayList<>();
        displayedEmojis = new ArrayList<>();
        emojiStore = new MagicStickDao(MoApplication.getInstance());
        // Only load-more is used; pull-to-refresh and over-scroll stay off.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScroll(false);
        // This local shadows the field headerView. It becomes the refresh layout's bottom view,
        // and the recent-images header held in the field is left untouched.
        EmojiButtomLayout headerView = new EmojiButtomLayout(MoApplication.getInstance());
        refreshLayout.setBottomView(headerView);
        // A host of any other type makes this cast throw ClassCastException.
        parentActivity = (SosoCheckAllActivity) getActivity();
        // Registers for bus events here; onDestroy unregisters.
        // A pager re-attaching this fragment runs loadData again, while the registration lasts
        // until onDestroy; a second register would throw.
        if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this))
            org.greenrobot.eventbus.EventBus.getDefault().register(this);
        // 15 dp converted to pixels for this screen, used both as the over-scroll height and as
        // the bottom view height.
        int refreshHeight = DensityUtils.dip2px(MoApplication.getInstance(), 15.0F);
        refreshLayout.setOverScrollHeight(refreshHeight);
        refreshLayout.setBottomHeight(refreshHeight);

        // A new parser for each loadData run. Its being non-null is also what lets onVisible
        // reload.
        emojiDataSource = new SosoEmojiParser();

        // Both adapters must exist before they are set on the grid and the list just below.
        initAdapters();
        tagGrid.setAdapter(tagAdapter);
        listView.setAdapter(emojiAdapter);
        // Scroll callbacks drive the back-to-top view in onScroll.
        listView.setOnScrollListener(this);

        // Runs asynchronously and is what later queues loadEmojiTask, so the first group load
        // starts only after the recent files are listed.
        loadRecentEmojis();//刷新最近的表情
        // Listeners are bound while the load is only queued. onLoadMore handles pendingEmojis
        // still being null by just ending the load-more state.
        bindListeners();
    }

    /**
     * Runs on a pool thread and produces the first screen of groups. It takes the list from the
     * cache file when that exists and parses, otherwise from the parser for requestUrl, then draws
     * the groups to show and posts the UI update. Every exit posts a task that removes footerView.
     */
    Runnable loadEmojiTask = new Runnable() {
        @Override
        public void run() {
            // The cache file name does not depend on requestUrl or currentTab, so when the file
            // exists its list is used whatever category is set.
            File file = new File(MoApplication.getInstance().getFilesDir(), "emoji_home.txt");
            if (!file.exists()) {
                // On failure the task posts only the footer removal and returns. pendingEmojis
                // keeps its earlier value, which is null before any successful load.
                boolean flag = emojiDataSource.loadHtml(requestUrl);
                if (!flag) {
                    Runnable closeTask = new Runnable() {
                        @Override
                        public void run() {
                            listView.removeFooterView(footerView);
                        }
                    };
                    handler.post(closeTask);
                    return;
                }
                pendingEmojis = emojiDataSource.getHotEmojis();
                // Copied before the draw below removes entries. saveEmojiTask serializes this
                // copy, so the cache keeps the full list.
                cachedEmojis = new ArrayList<>();
                cachedEmojis.addAll(pendingEmojis);
                // Saving runs as its own pool task, alongside the draw below; it reads only
                // cachedEmojis, not pendingEmojis.
                ThreadPools.getShortPool().removeTask(saveEmojiTask);
                ThreadPools.getShortPool().execute(saveEmojiTask);
            } else {
                BufferedInputStream inputStream = null;
                // Bytes are read one at a time through the buffered stream into memory, then
                // decoded by toString with the platform default charset, the same charset
                // saveEmojiTask writes with through getBytes.
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                try {
                    FileInputStream fileInputStream = new FileInputStream(file);
                    inputStream = new BufferedInputStream(fileInputStream);
                    while (true) {
                        int data = inputStream.read();
                        if (data == -1) {
                            break;
                        }
                        outputStream.write(data);
                    }
                } catch (Exception e) {
                    // 读取失败时继续解析已读到的内容
                } finally {
                    if (inputStream != null) {
                        try {
                            // Closing the buffered stream also closes the FileInputStream under
                            // it.
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                String json = outputStream.toString();
                Gson gson = new Gson();
                try {
                    // The anonymous TypeToken subclass keeps the generic type, so Gson builds
                    // SosoEmojiBean objects instead of maps.
                    pendingEmojis = gson.fromJson(json,
                            new TypeToken<List<SosoEmojiBean>>() {
                            }.getType());
                } catch (JsonSyntaxException e) {
                    // Malformed JSON is treated like having no list and falls through to the
                    // network path below.
                    pendingEmojis = null;
                }
                // Gson also returns null for an empty file, so that case lands here too.
                if (pendingEmojis == null){//如果获取为null
                    boolean flag = emojiDataSource.loadHtml(requestUrl);
                    if (!flag) {
                        Runnable closeTask = new Runnable() {
                            @Override
                            public void run() {
                                listView.removeFooterView(footerView);
                            }
                        };
                        handler.post(closeTask);
                        return;
                    }
                    // Same network path as when the file does not exist. A fresh save then
                    // replaces the cache that could not be used.
                    pendingEmojis = emojiDataSource.getHotEmojis();
                    cachedEmojis = new ArrayList<>();
                    cachedEmojis.addAll(pendingEmojis);
                    ThreadPools.getShortPool().removeTask(saveEmojiTask);
                    ThreadPools.getShortPool().execute(saveEmojiTask);
                }
            }
            // Indices picked for this draw. It is a set, so repeated random values are ignored and
            // the loop runs until five distinct indices are held.
            HashSet<Integer> positionSet = new HashSet<>();
            // Collected here and put into displayedEmojis by closeTask on the handler's thread: the
            // list backs the adapter, and changing it from this pool thread while the list lays
            // out throws IllegalStateException.
            final List<SosoEmojiBean> shown = new ArrayList<>();
            // More than five pending: pick five at random. Otherwise take everything that is left.
            if (pendingEmojis.size() > 5) {
                while (positionSet.size() < 5) {
                    int position = random.nextInt(pendingEmojis
                            .size() - 1);
                    positionSet.add(position);
                }
                // The first load replaces whatever was shown (in closeTask).
                // Walks backwards so removing by index does not shift the indices still to be
                // checked. Shown groups end up in falling index order.
                for (int i = pendingEmojis.size() - 1; i >= 0; i--) {
                    // Example: with 8 pending and indices {1, 3, 4, 5, 6}, the walk takes 6, 5, 4,
                    // 3, 1 and leaves 0, 2 and 7 pending. Each removal shifts only entries after
                    // it, and those were already visited.
                    if (positionSet.contains(i)) {
                        SosoEmojiBean emoji = pendingEmojis.get(i);
                        shown.add(emoji);
                        pendingEmojis.remove(i);
                        // Three URLs per group are appended in image order; the image click
                        // handlers later find them with indexOf.
                        imageUrls.add(emoji.getImage1());
                        imageUrls.add(emoji.getImage2());
                        imageUrls.add(emoji.getImage3());
                        // Each shown group is recorded in emojiStore by title and URL.
                        emojiStore.saveEmojiType(emoji.getTitle(), emoji.getUrl());
                    }
                }
            } else {
                // Five or fewer: show them all and empty pendingEmojis, so a later draw does not
                // show them again.
                for (SosoEmojiBean emoji2 : pendingEmojis) {
                    imageUrls.add(emoji2.getImage1());
                    imageUrls.add(emoji2.getImage2());
                    imageUrls.add(emoji2.getImage3());
                    emojiStore.saveEmojiType(emoji2.getTitle(), emoji2.getUrl());
                }
                shown.addAll(pendingEmojis);
                pendingEmojis.clear();
            }

            // Runs on the handler's thread. It replaces the shown groups, drops the footer and
            // refreshes the list.
            Runnable closeTask = new Runnable() {
                @Override
                public void run() {
                    displayedEmojis.clear();
                    displayedEmojis.addAll(shown);
                    listView.removeFooterView(footerView);
                    try {
                        // A failure while notifying is printed and swallowed, so the load-more
                        // check below still runs.
                        emojiAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Fewer than five shown means everything pending was taken. Exactly five keeps
                    // load-more on even if pendingEmojis was emptied, and onLoadMore then moves on
                    // to another category.
                    if (displayedEmojis.size() < 5) {
                        refreshLayout.setEnableLoadmore(false);
                    }
                }
            };
            handler.post(closeTask);
        }
    };
    /**
     * Writes cachedEmojis as JSON to the cache file, replacing any earlier file. Errors are only
     * printed, so the next loadEmojiTask reads whatever the file then holds, or falls back to the
     * network when it cannot parse it.
     */
    Runnable saveEmojiTask = new Runnable() {
        @Override
        public void run() {
            Gson gson = new Gson();
            // cachedEmojis is assigned in loadEmojiTask before this task is queued, so this
            // serializes the list from that load.
            String json = gson.toJson(cachedEmojis);
            File file = new File(MoApplication.getInstance().getFilesDir(), "emoji_home.txt");
            if (file.exists()) {
                file.delete();
            }
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            byte[] bytes = json.getBytes();
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                try {
                    // Writes the whole array in one call. The stream is closed in finally whether
                    // or not the write fails.
                    fileOutputStream.write(bytes, 0, bytes.length);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Lists locally saved emoji images on a pool thread, newest first. Then, on the handler's
     * thread, it fills the recent-images header with up to three of them and queues loadEmojiTask,
     * so every first load of groups goes through here.
     */
    private void loadRecentEmojis() {
        ThreadPools.getShortPool().execute(new Runnable() {
            @Override
            public void run() {

                // Looked up under external storage, and FileUtils.listFiles receives its absolute
                // path.
                final File emojiDir = new File(
                        Environment.getExternalStorageDirectory(),
                        "/imageCache2/emoji");
                List<File> files = FileUtils.listFiles(emojiDir.getAbsolutePath());
                // A new list on each run, so a re-run replaces the earlier paths rather than
                // adding to them.
                localEmojiPaths = new ArrayList<String>();

                // 按修改时间倒序，最新的在前
                Collections.sort(files, new Comparator<File>() {
                    // Puts the later lastModified first. Equal times give 0.
                    public int compareFiles(File first,
                                            File second) {
                        // Example: first modified at 2000 and second at 1000 give 1000 - 2000 =
                        // -1000, which is below zero, so the result is -1 and first sorts ahead.
                        if (second.lastModified()
                                - first.lastModified() < 0L) {
                            return -1;
                        }
                        if (second.lastModified() == first.lastModified()) {
                            return 0;
                        }
                        return 1;
                    }

                    public int compare(File first,
                                       File second) {
                        return compareFiles(first, second);
                    }
                });
                // Paths keep the sorted order, so index 0 is the newest file.
                for (File p : files) {
                    localEmojiPaths.add(p.getAbsolutePath());
                }
                // All view work for the header runs on the handler's thread.
                Runnable closeTask = new Runnable() {
                    @Override
                    public void run() {
                        // Clicking the recent row switches the pager to page 2. getActivity
                        // returns null once the fragment is detached, hence the check.
                        headerView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                SosoCheckAllActivity activity = (SosoCheckAllActivity) getActivity();
                                if (activity != null) {
                                    activity.viewPager.setCurrentItem(2);
                                }
                            }
                        });
                        TextView tv_home_emoji_title_2 = headerView.findViewById(R.id.tv_home_emoji_title_2);
                        TextView tv_home_emoji_title_2_2 = headerView.findViewById(R.id.tv_home_emoji_title_2_2);
                        tv_home_emoji_title_2.setText("最近发过的表情");
                        // The count covers every recent file, though at most three are drawn.
                        tv_home_emoji_title_2_2.setText(localEmojiPaths.size() + "个表情");
                        ImageView iv_home_emoji1_2 = headerView.findViewById(R.id.iv_home_emoji1_2);
                        ImageView iv_home_emoji2_2 = headerView.findViewById(R.id.iv_home_emoji2_2);
                        ImageView iv_home_emoji3_2 = headerView.findViewById(R.id.iv_home_emoji3_2);
                        RelativeLayout rl_add_emoji_2 = headerView.findViewById(R.id.rl_add_emoji_2);
                        RelativeLayout rl_add_emoji_3 = headerView.findViewById(R.id.rl_add_emoji_3);
                        //设置最多显示3个表情
                        if (localEmojiPaths.size() == 1) {//只有1个最近表情
                            rl_add_emoji_2.setVisibility(View.GONE);
                            rl_add_emoji_3.setVisibility(View.GONE);
                        }
                        if (localEmojiPaths.size() == 2) {//有2个最近表情
                            rl_add_emoji_3.setVisibility(View.GONE);
                        }
                        // Each of the three slots repeats the same steps for index 0, 1 or 2:
                        // append the path to imageUrls, open the viewer at that path on click, and
                        // load the image with Glide.
                        if (localEmojiPaths.size() > 0) {
                            final String path = localEmojiPaths.get(0);
                            // Added before any group URL, because loadEmojiTask is queued only at
                            // the end of this posted task.
                            imageUrls.add(path);
                            iv_home_emoji1_2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (path != null) {
                                        Intent intent = new Intent(getActivity(), EmojiDetailShowAllActivity.class);
                                        intent.putStringArrayListExtra("show_url", imageUrls);
                                        // indexOf finds the first equal entry, so a path that
                                        // appears twice opens at its first place.
                                        intent.putExtra("show_url_position", imageUrls.indexOf(path));
                                        intent.putExtra("show_url_title", "最近");
                                        startActivity(intent);
                                    }
                                }
                            });
                            // DiskCacheStrategy.SOURCE caches the original data rather than the
                            // resized result, and centerCrop fills the image view.
                            Glide.with(getActivity())
                                    .load(localEmojiPaths.get(0))
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .centerCrop()
                                    .priority(Priority.HIGH)
                                    .into(iv_home_emoji1_2);
                        }
                        if (localEmojiPaths.size() > 1) {
                            final String path = localEmojiPaths.get(1);
                            imageUrls.add(path);
                            iv_home_emoji2_2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (path != null) {
                                        Intent intent = new Intent(getActivity(), EmojiDetailShowAllActivity.class);
                                        intent.putStringArrayListExtra("show_url", imageUrls);
                                        intent.putExtra("show_url_position", imageUrls.indexOf(path));
                                        intent.putExtra("show_url_title", "最近");
                                        startActivity(intent);
                                    }
                                }
                            });
                            Glide.with(getActivity())
                                    .load(localEmojiPaths.get(1))
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .centerCrop()
                                    .priority(Priority.HIGH)
                                    .into(iv_home_emoji2_2);
                        }
                        // Third newest file. Only the first three paths enter imageUrls, so the
                        // viewer opened from this row pages through those and any group URLs.
                        if (localEmojiPaths.size() > 2) {
                            final String path = localEmojiPaths.get(2);
                            imageUrls.add(path);
                            iv_home_emoji3_2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (path != null) {
                                        Intent intent = new Intent(getActivity(), EmojiDetailShowAllActivity.class);
                                        intent.putStringArrayListExtra("show_url", imageUrls);
                                        intent.putExtra("show_url_position", imageUrls.indexOf(path));
                                        intent.putExtra("show_url_title", "最近");
                                        startActivity(intent);
                                    }
                                }
                            });
                            Glide.with(getActivity())
                                    .load(localEmojiPaths.get(2))
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .centerCrop()
                                    .priority(Priority.HIGH)
                                    .into(iv_home_emoji3_2);
                        }
                        if (localEmojiPaths.size() > 0) {
                            // Removed first: a re-run of loadData keeps the same list and header.
                            listView.removeHeaderView(headerView);
                            listView.addHeaderView(headerView);
                        }
                        // The footer shows while loadEmojiTask runs, and every exit of that task
                        // posts its removal.
                        listView.addFooterView(footerView);
                        ThreadPools.getShortPool().removeTask(loadEmojiTask);
                        ThreadPools.getShortPool().execute(loadEmojiTask);
                    }
                };
                handler.post(closeTask);
            }
        });
    }

    /**
     * Binds the search click, the load-more handler and the visibility hook that reloads when
     * nothing is shown.
     */
    private void bindListeners() {
        searchLayout.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout layout) {
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout layout) {
                ThreadPools.getShortPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        HashSet<Integer> position = new HashSet<>();
                        // Collected here and appended to displayedEmojis on the handler's thread.
                        final List<SosoEmojiBean> added = new ArrayList<>();
                        // Nothing has loaded yet, so this only ends the load-more animation and
                        // leaves load-more enabled.
                        if (pendingEmojis ==null){
                            CheckHomeEmojiFragment.this.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    refreshLayout.finishLoadmore();
                                }
                            });
                        } else {
                            if (pendingEmojis.size() > 5) {//剩余pendingEmojis有超过5个，随机取出5个
                                // Same draw as loadEmojiTask: five distinct random indices, taken
                                // in falling order so removals do not shift entries not yet
                                // visited.
                                while (position.size() < 5) {
                                    int positionRamd = random.nextInt(pendingEmojis.size() - 1);
                                    position.add(positionRamd);
                                }
                                for (int i = pendingEmojis.size() - 1; i >= 0; i--) {
                                    if (position.contains(i)) {
                                        SosoEmojiBean emoji = pendingEmojis.get(i);
                                        added.add(emoji);
                                        pendingEmojis.remove(i);
                                        imageUrls.add(emoji.getImage1());
                                        imageUrls.add(emoji.getImage2());
                                        imageUrls.add(emoji.getImage3());
                                        emojiStore.saveEmojiType(emoji.getTitle(), emoji.getUrl());
                                    }
                                }
                            } else {//剩余pendingEmojis不足5个，将剩余数据取完
                                for (SosoEmojiBean emoji : pendingEmojis) {
                                    imageUrls.add(emoji.getImage1());
                                    imageUrls.add(emoji.getImage2());
                                    imageUrls.add(emoji.getImage3());
                                    emojiStore.saveEmojiType(emoji.getTitle(), emoji.getUrl());
                                }
                                added.addAll(pendingEmojis);
                                pendingEmojis.clear();
                                //由于pendingEmojis.size为0，则随机选择新的分类所有表情添加到pendingEmojis集合
                                remainingTags.remove(currentTab);//剔除已经加载的类型
                                // Example: with 19 tags and 时下最火 removed, 18 remain, nextInt(18)
                                // gives 0 to 17, and the tag at that index becomes the new
                                // category.
                                if (remainingTags.size()>0){//选中剔除过的集合数据
                                    int randomType = random.nextInt(remainingTags.size());
                                    String  title = remainingTags.get(randomType);
                                    // Called on this pool thread. It replaces currentTab and
                                    // requestUrl, which later image clicks read as their title.
                                    setCategory(title);
                                    // Uses loadUrl when the parser's parser field is set, and
                                    // loadHtml otherwise; both report success as a boolean.
                                    boolean flag = emojiDataSource.parser != null ? emojiDataSource.loadUrl(requestUrl) : emojiDataSource.loadHtml(requestUrl);
                                    // On failure only the leftovers gathered above are added and
                                    // pendingEmojis stays empty, so the posted task turns
                                    // load-more off.
                                    if (flag) {
                                        // pendingEmojis was just cleared, so it now holds only the
                                        // new category's groups.
                                        pendingEmojis.addAll(emojiDataSource.getHotEmojis());
                                        if (pendingEmojis.size() > 5) {//剩余pendingEmojis有超过5个，随机取出5个
                                            // position is still empty here, because this branch is
                                            // reached only when the step above took every leftover
                                            // without picking indices.
                                            while (position.size() < 5) {
                                                int positionRamd = random.nextInt(pendingEmojis.size() - 1);
                                                position.add(positionRamd);
                                            }
                                            for (int i = pendingEmojis.size() - 1; i >= 0; i--) {
                                                if (position.contains(i)) {
                                                    SosoEmojiBean emoji = pendingEmojis.get(i);
                                                    added.add(emoji);
                                                    pendingEmojis.remove(i);
                                                    imageUrls.add(emoji.getImage1());
                                                    imageUrls.add(emoji.getImage2());
                                                    imageUrls.add(emoji.getImage3());
                                                    emojiStore.saveEmojiType(emoji.getTitle(), emoji.getUrl());
                                                }
                                            }
                                        } else {
                                            for (SosoEmojiBean emoji2 : pendingEmojis) {
                                                imageUrls.add(emoji2.getImage1());
                                                imageUrls.add(emoji2.getImage2());
                                                imageUrls.add(emoji2.getImage3());
                                                emojiStore.saveEmojiType(emoji2.getTitle(), emoji2.getUrl());
                                            }
                                            // Keeps the groups already shown and adds the new
                                            // category's few groups, leaving none pending.
                                            added.addAll(pendingEmojis);
                                            pendingEmojis.clear();
                                        }
                                    }
                                }
                            }
                            // Posted whenever pendingEmojis was not null. It appends on the
                            // handler's thread and turns load-more off once pendingEmojis is
                            // empty, for example when no category remains or the new fetch failed.
                            CheckHomeEmojiFragment.this.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    displayedEmojis.addAll(added);
                                    LogUtils.debug("hlb", "测试表情类型--表情更新:" + displayedEmojis.size());
                                    if (pendingEmojis.size() == 0) {
                                        refreshLayout.setEnableLoadmore(false);
                                    }
                                    refreshLayout.finishLoadmore();
                                    emojiAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                });
            }
        });
        // Reloads when the fragment becomes visible with nothing shown, such as after a failed
        // first load. emojiDataSource is null until loadData has run, so nothing happens before
        // that.
        setVisibilityListener(new VisibilityListener() {
            @Override
            public void onVisible() {
                if (emojiDataSource != null && displayedEmojis.size() == 0) {
                    // The footer is added again for this run, and loadEmojiTask removes it on
                    // every exit.
                    listView.addFooterView(footerView);
                    ThreadPools.getShortPool().removeTask(loadEmojiTask);
                    ThreadPools.getShortPool().execute(loadEmojiTask);
                }
            }

            @Override
            public void onInvisible() {
            }
        });
    }


    private void initAdapters() {
        // Load-more later removes entries from a copy of this list. "聊天斗图" has no branch in setCategory, so
        // it gets the default URL.
        String[] tagStrs = new String[]{"时下最火", "日常聊天", "怼人专用", "群聊专区", "卖萌区", "示爱用", "聊天斗图", "动态表情", "明星红人", "污表情", "撩妹示爱",
        "综艺影视", "二次元", "段子秀场", "萌萌哒", "搞笑表情", "节日热点", "表情头牌", "卡通形象"};
        hotTags = new ArrayList<>();
        for (String s : tagStrs) {
            hotTags.add(s);
        }
        remainingTags = new ArrayList<>(hotTags);
        tagAdapter = new com.zhy.adapter.abslistview.CommonAdapter<String>(MoApplication.getInstance(), R.layout.item_hot_tag, hotTags) {

            @Override
            protected void convert(ViewHolder viewHolder, final String tag, final int position) {
                LogUtils.debug("hlb", "测试集合长度:" + position);
                TextView tv_hot_tag = (TextView) viewHolder.getView(R.id.tv_hot_tag);
                tv_hot_tag.setText(tag);
                tv_hot_tag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LogUtils.debug("hlb", "测试热门表情");
                        SosoCheckAllActivity activity = (SosoCheckAllActivity) getActivity();
                        // Tag index maps to pager page index + 3. For example, 时下最火 at 0 opens
                        // page 3 and 卡通形象 at 18 opens page 21.
                        activity.viewPager.setCurrentItem(position+3);
                    }
                });
            }
        };

        // Rows come from displayedEmojis by position. ListView does not count its header views in
        // the adapter's position, so 0 is the first group.
        emojiAdapter = new com.zhy.adapter.abslistview.CommonAdapter<SosoEmojiBean>(getActivity(), R.layout.view_emoji_member, displayedEmojis) {
            @Override
            protected void convert(ViewHolder viewHolder, final SosoEmojiBean item, int position) {
                View rl_home_emoji_go_2 = viewHolder.getView(R.id.rl_home_emoji_go_2);
                ImageView iv_expression_smile_2 = (ImageView) viewHolder.getView(R.id.iv_expression_smile_2);
                RelativeLayout rl_add_emoji_1 = (RelativeLayout) viewHolder.getView(R.id.rl_add_emoji_1);
                RelativeLayout rl_add_emoji_2 = (RelativeLayout) viewHolder.getView(R.id.rl_add_emoji_2);
                RelativeLayout rl_add_emoji_3 = (RelativeLayout) viewHolder.getView(R.id.rl_add_emoji_3);

                // Only positions 0 to 4 set the icon and the border colour; rows from 5 on leave
                // those views unchanged.
                if (position == 0) {
                    iv_expression_smile_2.setImageResource(R.drawable.icon_expression_waixingren);
                    rl_add_emoji_1.setBackgroundResource(R.drawable.pic_expression_border_red);
                    rl_add_emoji_2.setBackgroundResource(R.drawable.pic_expression_border_red);
                    rl_add_emoji_3.setBackgroundResource(R.drawable.pic_expression_border_red);
                } else if (position == 1) {
                    iv_expression_smile_2.setImageResource(R.drawable.icon_expression_rock);
                    rl_add_emoji_1.setBackgroundResource(R.drawable.pic_expression_border_violet);
                    rl_add_emoji_2.setBackgroundResource(R.drawable.pic_expression_border_violet);
                    rl_add_emoji_3.setBackgroundResource(R.drawable.pic_expression_border_violet);
                } else if (position == 2) {
                    iv_expression_smile_2.setImageResource(R.drawable.icon_expression_hot);
                    rl_add_emoji_1.setBackgroundResource(R.drawable.pic_expression_border_red);
                    rl_add_emoji_2.setBackgroundResource(R.drawable.pic_expression_border_red);
                    rl_add_emoji_3.setBackgroundResource(R.drawable.pic_expression_border_red);
                } else if (position == 3) {
                    iv_expression_smile_2.setImageResource(R.drawable.icon_expression_rongyao);
                    rl_add_emoji_1.setBackgroundResource(R.drawable.pic_expression_border_purple_new);
                    rl_add_emoji_2.setBackgroundResource(R.drawable.pic_expression_border_purple_new);
                    rl_add_emoji_3.setBackgroundResource(R.drawable.pic_expression_border_purple_new);
                } else if (position == 4) {
                    iv_expression_smile_2.setImageResource(R.drawable.icon_expression_smile);
                    rl_add_emoji_1.setBackgroundResource(R.drawable.pic_expression_border_yellow_new);
                    rl_add_emoji_2.setBackgroundResource(R.drawable.pic_expression_border_yellow_new);
                    rl_add_emoji_3.setBackgroundResource(R.drawable.pic_expression_border_yellow_new);
                }

                // Opening a group passes its title and URL plus at most the last 15 shown groups.
                rl_home_emoji_go_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ArrayList<SosoEmojiBean> list = new ArrayList<>();
                        list.addAll(displayedEmojis);
                        Intent intent = new Intent(getActivity(), SosoEmojiCheckDetailActivity.class);
                        intent.putExtra("soso_emoji_title", item.getTitle());
                        intent.putExtra("soso_emoji_url", item.getUrl());

                        // Example: 23 shown groups give subList(8, 23), which is fifteen groups.
                        // The sublist is a view, so it is copied into the ArrayList the extra
                        // requires.
                        if (list.size() > 15) {
                            List<SosoEmojiBean> moreEmoji = list.subList(list.size() - 15, list.size());
                            ArrayList<SosoEmojiBean> moreList = new ArrayList<>(moreEmoji);
                            intent.putParcelableArrayListExtra("soso_emoji_more", moreList);
                        } else {
                            intent.putParcelableArrayListExtra("soso_emoji_more", list);
                        }
                        startActivity(intent);
                    }
                });
                TextView tv_home_emoji_title_2 = (TextView) viewHolder.getView(R.id.tv_home_emoji_title_2);
                TextView tv_home_emoji_title_2_2 = (TextView) viewHolder.getView(R.id.tv_home_emoji_title_2_2);
                tv_home_emoji_title_2.setText(item.getTitle());
                tv_home_emoji_title_2_2.setText(item.getCount());
                ImageView iv_home_emoji1_2 = (ImageView) viewHolder.getView(R.id.iv_home_emoji1_2);
                ImageView iv_home_emoji2_2 = (ImageView) viewHolder.getView(R.id.iv_home_emoji2_2);
                ImageView iv_home_emoji3_2 = (ImageView) viewHolder.getView(R.id.iv_home_emoji3_2);

                // Each image click opens the viewer over all of imageUrls at the clicked URL's
                // first index. It is titled with currentTab as read at click time and typed with
                // the group's title.
                iv_home_emoji1_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String path = item.getImage1();
                        if (path != null) {
                            Intent intent = new Intent(getActivity(), EmojiDetailShowAllActivity.class);
                            intent.putStringArrayListExtra("show_url", imageUrls);
                            intent.putExtra("show_url_position", imageUrls.indexOf(path));
                            intent.putExtra("show_url_title", currentTab);
                            intent.putExtra("show_url_type", item.getTitle());
                            startActivity(intent);
                        }
                    }
                });

                // Returning true consumes the long press, so no click follows it.
                iv_home_emoji1_2.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        String path = item.getImage1();
                        if (path != null) {
                        }
                        return true;
                    }
                });

                iv_home_emoji2_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String path = item.getImage2();
                        if (path != null) {
                            Intent intent = new Intent(getActivity(), EmojiDetailShowAllActivity.class);
                            intent.putStringArrayListExtra("show_url", imageUrls);
                            intent.putExtra("show_url_title", currentTab);
                            intent.putExtra("show_url_type", item.getTitle());
                            intent.putExtra("show_url_position", imageUrls.indexOf(path));
                            startActivity(intent);
                        }
                    }
                });

                iv_home_emoji2_2.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        String path = item.getImage2();
                        if (path != null) {
                        }
                        return true;
                    }
                });

                iv_home_emoji3_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String path = item.getImage3();
                        if (path != null) {
                            Intent intent = new Intent(getActivity(), EmojiDetailShowAllActivity.class);
                            intent.putStringArrayListExtra("show_url", imageUrls);
                            intent.putExtra("show_url_title", currentTab);
                            intent.putExtra("show_url_type", item.getTitle());
                            intent.putExtra("show_url_position", imageUrls.indexOf(path));
                            startActivity(intent);
                        }
                    }
                });
                iv_home_emoji3_2.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        String path = item.getImage3();
                        if (path != null) {
                        }
                        return true;
                    }
                });
                // Images load last, with the same Glide options as the recent row.
                Glide.with(getActivity()).load(item.getImage1()).diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop().priority(Priority.HIGH).into(iv_home_emoji1_2);
                Glide.with(getActivity()).load(item.getImage2()).diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop().priority(Priority.HIGH).into(iv_home_emoji2_2);
                Glide.with(getActivity()).load(item.getImage3()).diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop().priority(Priority.HIGH).into(iv_home_emoji3_2);
            }
        };
    }

    /**
     * Maps a category name to its request URL and stores both. Names with no branch, and null,
     * keep the first, default URL. It is called from outside and from onLoadMore on a pool thread.
     */
    public void setCategory(String category) {
        currentTab = category;
        requestUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=154&from=emohome_tab";
        // 热门表情 sets the same URL as the default.
        if ("热门表情".equals(category))
            requestUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=154&from=emohome_tab";
        else if ("时下最火".equals(category))
            requestUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=192&tagname=%E6%97%B6%E4%B8%8B%E6%9C%80%E7%81%AB&from=emoclassify_tag";
        else if ("日常聊天".equals(category))
            requestUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=192&tagname=%E6%97%A5%E5%B8%B8%E8%81%8A%E5%A4%A9&from=emoclassify_tag";
        else if ("怼人专用".equals(category))
            requestUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=192&tagname=%E6%80%BC%E4%BA%BA%E4%B8%93%E7%94%A8&from=emoclassify_tag";
        else if ("群聊专区".equals(category))
            requestUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=192&tagname=%E7%BE%A4%E8%81%8A%E4%B8%93%E5%8C%BA&from=emoclassify_tag";
        else if ("卖萌区".equals(category))
            requestUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=192&tagname=%E5%8D%96%E8%90%8C%E5%8C%BA&from=emoclassify_tag";
        else if ("示爱用".equals(category))
            requestUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=192&tagname=%E7%A4%BA%E7%88%B1%E7%94%A8&from=emoclassify_tag";
        else if ("动态表情".equals(category))
            requestUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=190&from=emoclassify_tab";
        else if ("明星红人".equals(category))
            requestUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=183&from=emoclassify_tab";
        else if ("污表情".equals(category))
            requestUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=193&from=emoclassify_tab";
        else if ("撩妹示爱".equals(category))
            requestUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=188&from=emoclassify_tab";
        else if ("综艺影视".equals(category))
            requestUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=151&from=emoclassify_tab";
        else if ("二次元".equals(category))
            requestUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=170&from=emoclassify_tab";
        else if ("段子秀场".equals(category))
            requestUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=184&from=emoclassify_tab";
        else if ("萌萌哒".equals(category))
            requestUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=150&from=emoclassify_tab";
        else if ("搞笑表情".equals(category))
            requestUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=191&from=emoclassify_tab";
        else if ("节日热点".equals(category))
            requestUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=177&from=emoclassify_tab";
        else if ("表情头牌".equals(category))
            requestUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=178&from=emoclassify_tab";
        else if ("卡通形象".equals(category))
            requestUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=175&from=emoclassify_tab";
    }

    /**
     * Same mapping as setCategory, and it also stores useCache.
     */
    public void setCategoryWithFlag(String category, boolean useCache) {
        this.useCache = useCache;
        currentTab = category;
        requestUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=154&from=emohome_tab";
        if ("热门表情".equals(category))
            requestUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=154&from=emohome_tab";
        else if ("时下最火".equals(category))
            requestUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=192&tagname=%E6%97%B6%E4%B8%8B%E6%9C%80%E7%81%AB&from=emoclassify_tag";
        else if ("日常聊天".equals(category))
            requestUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=192&tagname=%E6%97%A5%E5%B8%B8%E8%81%8A%E5%A4%A9&from=emoclassify_tag";
        else if ("怼人专用".equals(category))
            requestUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=192&tagname=%E6%80%BC%E4%BA%BA%E4%B8%93%E7%94%A8&from=emoclassify_tag";
        else if ("群聊专区".equals(category))
            requestUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=192&tagname=%E7%BE%A4%E8%81%8A%E4%B8%93%E5%8C%BA&from=emoclassify_tag";
        else if ("卖萌区".equals(category))
            requestUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=192&tagname=%E5%8D%96%E8%90%8C%E5%8C%BA&from=emoclassify_tag";
        else if ("示爱用".equals(category))
            requestUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=192&tagname=%E7%A4%BA%E7%88%B1%E7%94%A8&from=emoclassify_tag";
        else if ("动态表情".equals(category))
            requestUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=190&from=emoclassify_tab";
        else if ("明星红人".equals(category))
            requestUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=183&from=emoclassify_tab";
        else if ("污表情".equals(category))
            requestUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=193&from=emoclassify_tab";
        else if ("撩妹示爱".equals(category))
            requestUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=188&from=emoclassify_tab";
        else if ("综艺影视".equals(category))
            requestUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=151&from=emoclassify_tab";
        else if ("二次元".equals(category))
            requestUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=170&from=emoclassify_tab";
        else if ("段子秀场".equals(category))
            requestUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=184&from=emoclassify_tab";
        else if ("萌萌哒".equals(category))
            requestUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=150&from=emoclassify_tab";
        else if ("搞笑表情".equals(category))
            requestUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=191&from=emoclassify_tab";
        else if ("节日热点".equals(category))
            requestUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=177&from=emoclassify_tab";
        else if ("表情头牌".equals(category))
            requestUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=178&from=emoclassify_tab";
        else if ("卡通形象".equals(category))
            requestUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=175&from=emoclassify_tab";
    }

    /**
     * Scrolls the list back to position 0, the tag header, when a BackTopEvent is posted on the
     * bus. It only arrives between the register in loadData and the unregister in onDestroy.
     */
    @Subscribe
    public void backTopEvent(BackTopEvent event) {
        listView.smoothScrollToPosition(0);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    /**
     * Hides the host's back-to-top view while one of the first five list positions is at the top.
     * Positions count headers, so with both the tag and recent headers present, group index 3 at
     * the top makes the view visible.
     */
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (parentActivity != null) {
            if (firstVisibleItem < 5) {
                parentActivity.backTopView.setVisibility(View.GONE);
            } else {
                parentActivity.backTopView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only the search entry is handled; any other id falls through the switch.
     */
    @Override
    @Instrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_search:
                startActivity(new Intent(getActivity(), EmojiSearchHalfActivity.class));
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy, so no BackTopEvent reaches listView during teardown.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
