/*
 * Shows one category of emoji packs as a scrolling list, with a title, a count and three preview
 * images per row, filled from a parsed web page and extended batch by batch when the user pulls
 * up. updateClassifyUrl turns a category title into the page address; loadData builds the adapter,
 * runs loadRunnable on a pool thread for the first batch and wires the load-more listener for
 * later batches. Both paths parse on the worker and record each pack's title and url through the
 * DAO. They then post to the main handler to update emojiBeans and imageUrls, the two lists shared
 * with the adapter and its click handlers. Tapping a row or an image opens a detail activity with
 * the current lists, scrolling past row four shows the host activity's back-to-top view, and a
 * BackTopEvent scrolls back.
 */
package com.zalvadex.magicstick.fragment;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.activity.EmojiDetailShowAllActivity;
import com.zalvadex.magicstick.activity.SosoCheckAllActivity;
import com.zalvadex.magicstick.activity.SosoEmojiCheckDetailActivity;
import com.zalvadex.magicstick.base.BaseFragment;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.dao.MagicStickDao;
import com.zalvadex.magicstick.dto.bean.SosoEmojiBean;
import com.zalvadex.magicstick.event.BackTopEvent;
import com.zalvadex.magicstick.utils.DensityUtils;
import com.zalvadex.magicstick.utils.SosoEmojiParser;
import com.zalvadex.magicstick.utils.ThreadPools;
import com.zalvadex.magicstick.view.EmojiButtomLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * SOSO表情
 */

public class CheckEmojiFragment extends BaseFragment implements AbsListView.OnScrollListener {

    private LinearLayout memberLayout;

    /**
     * Page address read by loadRunnable and by load-more; it is assigned only in
     * updateClassifyUrl, so that method must run before loadData queues the first fetch.
     */
    private String classifyUrl;

    private SosoEmojiParser emojiParser;
    /**
     * Value passed to getEmojiPage. It starts at 0 for the first batch, and each load-more adds 5
     * before fetching, so the fetches use 0, 5, 10 and so on.
     */
    private int page;

    private com.zhy.adapter.abslistview.CommonAdapter<SosoEmojiBean> emojiAdapter;
    /**
     * Backing list of the adapter, which was built on this object; every change to it is followed
     * by notifyDataSetChanged on the main thread.
     */
    private List<SosoEmojiBean> emojiBeans;

    private ListView listView;

    private TwinklingRefreshLayout refreshLayout;

    /**
     * Flat list of every preview image in row order, handed whole to the image viewer together
     * with the index of the tapped image.
     */
    private ArrayList<String> imageUrls;

    private RelativeLayout loadingLayout;

    /**
     * Created when the fragment object is built, so posts run on that thread's looper; the worker
     * code relies on this to reach the UI.
     */
    private Handler handler = new Handler();

    /**
     * Host cast in loadData; onScroll uses its backTopView. A host of any other type makes that
     * cast throw.
     */
    private SosoCheckAllActivity activity;

    private MagicStickDao dao;

    private String categoryTitle;

    private ScrollView scrollView;

    private static final String[] TITLES = {
            "热门表情", "最近", "时下最火", "日常聊天", "怼人专用", "群聊专区", "卖萌区", "示爱用", "聊天斗图", "动态表情", "明星红人", "污表情", "撩妹示爱", "综艺影视", "二次元", "段子秀场", "萌萌哒", "搞笑表情", "节日热点", "表情头牌", "卡通形象"
    };

    /**
     * Picks the classify page for the given category title, falling back to the hot page.
     */
    public void updateClassifyUrl(String title){
        // Kept for the extras sent to the image viewer. The default address is set first, so a
        // null title or a title with no branch, such as "最近" or "聊天斗图", keeps the hot page; equals
        // is called on the literal, so null never throws.
        this.categoryTitle = title;
        classifyUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=154&from=emohome_tab";
        if ("热门表情".equals(title)) {
            classifyUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=154&from=emohome_tab";
        } else if ("时下最火".equals(title)) {
            classifyUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=192&tagname=%E6%97%B6%E4%B8%8B%E6%9C%80%E7%81%AB&from=emoclassify_tag";
        } else if ("日常聊天".equals(title)) {
            classifyUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=192&tagname=%E6%97%A5%E5%B8%B8%E8%81%8A%E5%A4%A9&from=emoclassify_tag";
        } else if ("怼人专用".equals(title)) {
            classifyUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=192&tagname=%E6%80%BC%E4%BA%BA%E4%B8%93%E7%94%A8&from=emoclassify_tag";
        } else if ("群聊专区".equals(title)) {
            classifyUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=192&tagname=%E7%BE%A4%E8%81%8A%E4%B8%93%E5%8C%BA&from=emoclassify_tag";
        } else if ("卖萌区".equals(title)) {
            classifyUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=192&tagname=%E5%8D%96%E8%90%8C%E5%8C%BA&from=emoclassify_tag";
        } else if ("示爱用".equals(title)) {
            classifyUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=192&tagname=%E7%A4%BA%E7%88%B1%E7%94%A8&from=emoclassify_tag";
        } else if ("动态表情".equals(title)) {
            classifyUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=190&from=emoclassify_tab";
        } else if ("明星红人".equals(title)) {
            classifyUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=183&from=emoclassify_tab";
        } else if ("污表情".equals(title)) {
            classifyUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=193&from=emoclassify_tab";
        } else if ("撩妹示爱".equals(title)) {
            classifyUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=188&from=emoclassify_tab";
        } else if ("综艺影视".equals(title)) {
            classifyUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=151&from=emoclassify_tab";
        } else if ("二次元".equals(title)) {
            classifyUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=170&from=emoclassify_tab";
        } else if ("段子秀场".equals(title)) {
            classifyUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=184&from=emoclassify_tab";
        } else if ("萌萌哒".equals(title)) {
            classifyUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=150&from=emoclassify_tab";
        } else if ("搞笑表情".equals(title)) {
            classifyUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=191&from=emoclassify_tab";
        } else if ("节日热点".equals(title)) {
            classifyUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=177&from=emoclassify_tab";
        } else if ("表情头牌".equals(title)) {
            classifyUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=178&from=emoclassify_tab";
        } else if ("卡通形象".equals(title)) {
            classifyUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=175&from=emoclassify_tab";
        }
    }

    @Subscribe
    public void backTopEvent(BackTopEvent event){
        // A BackTopEvent scrolls the list back to its first row.
        listView.smoothScrollToPosition(0);
    }

    @Override
    public View createView() {
        // The layout is only inflated and its views looked up here; the adapter, listeners and
        // loading are all set up in loadData.
        View view = View.inflate(getActivity(), R.layout.fragment_check_emoji, null);
        memberLayout = (LinearLayout)view.findViewById(R.id.ll_check_member);
        listView = (ListView) view.findViewById(R.id.lv_check_member);
        refreshLayout = (TwinklingRefreshLayout) view.findViewById(R.id.normal_emoji_refresh);
        scrollView = (ScrollView)view.findViewById(R.id.scroll_check_emoji);
        loadingLayout = (RelativeLayout)view.findViewById(R.id.rl_emoji_loading);


        return view;
    }

    @Override
    public void loadData() {
        imageUrls = new ArrayList<>();
        emojiBeans = new ArrayList<>();
        dao = new MagicStickDao(MoApplication.getInstance());
        // Pull-down refresh and over-scroll are turned off, leaving only the bottom load-more
        // gesture, which EmojiButtomLayout draws.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScroll(false);
        EmojiButtomLayout buttomLayout = new EmojiButtomLayout(MoApplication.getInstance());
        refreshLayout.setBottomView(buttomLayout);
        // Cast needed for backTopView in onScroll; the fragment assumes it is hosted by this
        // activity.
        activity = (SosoCheckAllActivity)getActivity();

        // A pager re-attaching this fragment runs loadData again, while the registration lasts
        // until onDestroy; a second register would throw.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        // The same 15 dp value, converted to pixels, sets both the over-scroll height and the
        // footer height.
        int i = DensityUtils.dip2px(MoApplication.getInstance(), 15f);
        refreshLayout.setOverScrollHeight(i);
        refreshLayout.setBottomHeight(i);
        emojiParser = new SosoEmojiParser();

        // Reset to the first batch each time loadData runs, together with the fresh emojiBeans and
        // imageUrls lists above.
        page = 0;
        // The rows come from emojiBeans, so filling that list and calling notifyDataSetChanged is
        // all that redraws the list; each bean supplies a title, a count, a url and three image
        // urls.
        emojiAdapter = new com.zhy.adapter.abslistview.CommonAdapter<SosoEmojiBean>(getActivity(), R.layout.view_emoji_member,emojiBeans) {
            @Override
            protected void convert(final com.zhy.adapter.abslistview.ViewHolder holder, final SosoEmojiBean bean, int position) {
                View goView = holder.getView(R.id.rl_home_emoji_go_2);
                ImageView smileImage = (ImageView)holder.getView(R.id.iv_expression_smile_2);
                RelativeLayout add_emoji_1 = (RelativeLayout)holder.getView(R.id.rl_add_emoji_1);
                RelativeLayout add_emoji_2 = (RelativeLayout)holder.getView(R.id.rl_add_emoji_2);
                RelativeLayout add_emoji_3 = (RelativeLayout)holder.getView(R.id.rl_add_emoji_3);
                // The first five rows get their own icon and border colour
                if (position == 0){
                    smileImage.setImageResource(R.drawable.icon_expression_waixingren);
                    add_emoji_1.setBackgroundResource(R.drawable.pic_expression_border_red);
                    add_emoji_2.setBackgroundResource(R.drawable.pic_expression_border_red);
                    add_emoji_3.setBackgroundResource(R.drawable.pic_expression_border_red);

                }else if (position == 1){
                    smileImage.setImageResource(R.drawable.icon_expression_rock);
                    add_emoji_1.setBackgroundResource(R.drawable.pic_expression_border_violet);
                    add_emoji_2.setBackgroundResource(R.drawable.pic_expression_border_violet);
                    add_emoji_3.setBackgroundResource(R.drawable.pic_expression_border_violet);
                }else if (position == 2){
                    smileImage.setImageResource(R.drawable.icon_expression_hot);
                    add_emoji_1.setBackgroundResource(R.drawable.pic_expression_border_red);
                    add_emoji_2.setBackgroundResource(R.drawable.pic_expression_border_red);
                    add_emoji_3.setBackgroundResource(R.drawable.pic_expression_border_red);
                }else if (position == 3){
                    smileImage.setImageResource(R.drawable.icon_expression_rongyao);
                    add_emoji_1.setBackgroundResource(R.drawable.pic_expression_border_purple_new);
                    add_emoji_2.setBackgroundResource(R.drawable.pic_expression_border_purple_new);
                    add_emoji_3.setBackgroundResource(R.drawable.pic_expression_border_purple_new);
                }else if (position == 4){
                    smileImage.setImageResource(R.drawable.icon_expression_smile);
                    add_emoji_1.setBackgroundResource(R.drawable.pic_expression_border_yellow_new);
                    add_emoji_2.setBackgroundResource(R.drawable.pic_expression_border_yellow_new);
                    add_emoji_3.setBackgroundResource(R.drawable.pic_expression_border_yellow_new);
                }
                // Tapping the row header opens the pack detail screen with this pack's title and
                // url plus every pack loaded so far.
                goView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // putParcelableArrayListExtra takes an ArrayList, so the loaded beans are
                        // copied into a new one; the copy holds the beans as they stand at tap
                        // time.
                        ArrayList<SosoEmojiBean> checkEmoji = new ArrayList<>();
                        checkEmoji.addAll(emojiBeans);
                        Intent intent = new Intent(getActivity(),SosoEmojiCheckDetailActivity.class);
                        intent.putExtra("soso_emoji_title",bean.getTitle());
                        intent.putExtra("soso_emoji_url",bean.getUrl());
                        intent.putParcelableArrayListExtra("soso_emoji_more",checkEmoji);
                        startActivity(intent);
                    }
                });
                TextView title = (TextView)holder.getView(R.id.tv_home_emoji_title_2);
                TextView titleCount = (TextView)holder.getView(R.id.tv_home_emoji_title_2_2);
                title.setText(bean.getTitle());
                titleCount.setText(bean.getCount());
                ImageView emojiImage1 = (ImageView) holder.getView(R.id.iv_home_emoji1_2);
                ImageView emojiImage2 = (ImageView) holder.getView(R.id.iv_home_emoji2_2);
                ImageView emojiImage3 = (ImageView) holder.getView(R.id.iv_home_emoji3_2);

                // Tapping an image opens the full-screen viewer over all loaded images, starting
                // at this one; a null url does nothing.
                emojiImage1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        String url1 = bean.getImage1();
                        if (url1 != null) {
                            Intent intent = new Intent(getActivity(), EmojiDetailShowAllActivity.class);
                            intent.putStringArrayListExtra("show_url", imageUrls);
                            // indexOf returns the first match, so a url that occurs in several
                            // rows opens at its first occurrence, and a url absent from imageUrls
                            // gives -1.
                            intent.putExtra("show_url_position", imageUrls.indexOf(url1));
                            intent.putExtra("show_url_title", categoryTitle);
                            intent.putExtra("show_url_type",bean.getTitle());
                            startActivity(intent);
                        }
                    }
                });
                emojiImage1.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        String url1 = bean.getImage1();
                        if (url1 != null) {
                        }
                        return true;
                    }
                });

                emojiImage2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        String url2 = bean.getImage2();
                        if (url2 != null) {
                            Intent intent = new Intent(getActivity(), EmojiDetailShowAllActivity.class);
                            intent.putStringArrayListExtra("show_url", imageUrls);
                            intent.putExtra("show_url_title", categoryTitle);
                            intent.putExtra("show_url_type",bean.getTitle());
                            intent.putExtra("show_url_position", imageUrls.indexOf(url2));
                            startActivity(intent);
                        }
                    }
                });

                emojiImage2.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        String url2 = bean.getImage2();
                        if (url2 != null) {
                        }
                        return true;
                    }
                });

                emojiImage3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        String url3 = bean.getImage3();
                        if (url3 != null) {
                            Intent intent = new Intent(getActivity(), EmojiDetailShowAllActivity.class);
                            intent.putStringArrayListExtra("show_url", imageUrls);
                            intent.putExtra("show_url_title", categoryTitle);
                            intent.putExtra("show_url_type",bean.getTitle());
                            intent.putExtra("show_url_position", imageUrls.indexOf(url3));
                            startActivity(intent);
                        }
                    }
                });

                emojiImage3.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        String url3 = bean.getImage3();
                        if (url3 != null) {
                        }
                        return true;
                    }
                });
                // Each image is loaded center-cropped at high priority, with Glide's SOURCE disk
                // cache keeping the downloaded original rather than resized copies.
                Glide.with(getActivity()).load(bean.getImage1()).diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop().priority(Priority.HIGH).into(emojiImage1);
                Glide.with(getActivity()).load(bean.getImage2()).diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop().priority(Priority.HIGH).into(emojiImage2);
                Glide.with(getActivity()).load(bean.getImage3()).diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop().priority(Priority.HIGH).into(emojiImage3);
            }
        };
        // The fragment itself is the scroll listener, so onScroll can toggle the host's
        // back-to-top view.
        listView.setAdapter(emojiAdapter);
        listView.setOnScrollListener(this);
        // The pool is asked to remove loadRunnable before it is executed, the same pairing
        // onVisible uses, so a repeat call does not queue a second copy.
        ThreadPools.getShortPool().removeTask(loadRunnable);
        ThreadPools.getShortPool().execute(loadRunnable);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter(){
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {

            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout layout) {
                // Load-more parses on a pool thread; the lists and views are changed only in the
                // posted runnable below.
                ThreadPools.getShortPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The offset is advanced before the fetch, so the first load-more asks for
                        // page 5, right after the batch fetched at 0.
                        page = page + 5;
                        // The page is fetched with loadHtml while the parser's parser field is
                        // still null, and with loadUrl once it is set.
                        if (emojiParser.parser == null){
                            emojiParser.loadHtml(classifyUrl);
                        }else {
                            emojiParser.loadUrl(classifyUrl);
                        }
                        final List<SosoEmojiBean> newEmojis = emojiParser.getEmojiPage(page);
                        // Each new pack's title and url are written through the DAO on the worker
                        // thread, before anything is shown.
                        for (SosoEmojiBean bean : newEmojis) {
                            dao.saveEmojiType(bean.getTitle(),bean.getUrl());
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // New images are appended three per row, keeping imageUrls in step
                                // with the order of emojiBeans.
                                for (SosoEmojiBean bean : newEmojis) {
                                    imageUrls.add(bean.getImage1());
                                    imageUrls.add(bean.getImage2());
                                    imageUrls.add(bean.getImage3());
                                }
                                emojiBeans.addAll(newEmojis);
                                // finishLoadmore ends the footer's loading state even when the
                                // batch is empty.
                                refreshLayout.finishLoadmore();
                                emojiAdapter.notifyDataSetChanged();
                                // A short batch is taken as the end of the category, e.g. 3 rows
                                // returned turns load-more off, while exactly 5 leaves it on for
                                // one more try.
                                if (newEmojis.size() < 5) {
                                    refreshLayout.setEnableLoadmore(false);
                                }
                            }
                        });
                    }
                });
            }
        });

        // When the page becomes visible again and no rows are shown, the first batch is fetched
        // again.
        setVisibilityListener(new VisibilityListener() {
            @Override
            public void onVisible() {
                // emojiParser is set in loadData, so this guard skips the reload if the fragment
                // becomes visible before loadData has run.
                if (emojiParser != null) {
                    if (emojiBeans.size() == 0){
                        ThreadPools.getShortPool().removeTask(loadRunnable);
                        ThreadPools.getShortPool().execute(loadRunnable);
                    }
                }
            }

            @Override
            public void onInvisible() {

            }
        });

    }

    /**
     * Fetches the first batch using the current page value, which loadData resets to 0, and
     * replaces whatever rows are shown.
     */
    Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            // The page is always re-read with loadHtml here, unlike load-more, which reuses the
            // parser once it exists.
            emojiParser.loadHtml(classifyUrl);

            // All parsing and DAO writes run on the pool thread; only the posted block below
            // touches views.
            final List<SosoEmojiBean> beans = emojiParser.getEmojiPage(page);
            for (SosoEmojiBean bean : beans) {
                dao.saveEmojiType(bean.getTitle(),bean.getUrl());
            }
            // The list is cleared and refilled rather than replaced because the adapter was built
            // on this same list object, and a new list would never reach it.
            // Views, the adapter and its list are touched only through handler, never from the
            // pool thread that did the loading.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // imageUrls keeps three entries per row in row order, so row n's images sit at
                    // 3n, 3n+1 and 3n+2. The click handlers look up positions in this list. It is
                    // refilled like emojiBeans, so a second run does not add the images twice.
                    imageUrls.clear();
                    for (SosoEmojiBean bean : beans) {
                        imageUrls.add(bean.getImage1());
                        imageUrls.add(bean.getImage2());
                        imageUrls.add(bean.getImage3());
                    }
                    emojiBeans.clear();
                    emojiBeans.addAll(beans);
                    try {
                        // The loading overlay is hidden only when at least one image url arrived,
                        // so an empty result leaves it showing.
                        if (imageUrls.size() != 0) loadingLayout.setVisibility(View.GONE);

                        emojiAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                    }

                }
            });
        }
    };

    @Override
    public void onDestroy() {
        // Pairs with the isRegistered guard in loadData; after this, BackTopEvent no longer
        // reaches the fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int i) {

    }

    /**
     * The second argument is the first visible row, so the back-to-top view is hidden while row 0
     * to 4 sits at the top and shown from row 5 on; before loadData sets activity, nothing
     * changes.
     */
    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {
        if (activity != null){
            if (i < 5){
                activity.backTopView.setVisibility(View.GONE);
            }else {
                activity.backTopView.setVisibility(View.VISIBLE);
            }
        }
    }

}
