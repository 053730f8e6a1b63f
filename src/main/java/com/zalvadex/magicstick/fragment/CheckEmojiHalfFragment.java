/*
 * Shows one emoji category as a list of rows, each with a title, a count and three images, loaded
 * page by page from a category URL. applyCategory picks the URL, initData builds the adapter and
 * queues loadTask for the first page, and the refresh layout's load-more callback fetches later
 * pages. Network and history work runs inside TaskExecutor tasks, while list and view updates are
 * posted through handler. emojiBeans holds the rows and imageUrls holds their images flattened
 * three per row, so a tapped image can be found by index for the preview screen. Tapping an image
 * either shares it or opens that preview, depending on a stored share setting and on which apps
 * are installed or in the foreground.
 */
package com.zalvadex.magicstick.fragment;

import android.content.Intent;
import android.os.Build;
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
import com.zalvadex.magicstick.activity.EmojiDetailShowAllHalfActivity;
import com.zalvadex.magicstick.activity.SosoCheckAllHalfActivity;
import com.zalvadex.magicstick.activity.SosoEmojiCheckDetailHalfActivity;
import com.zalvadex.magicstick.base.BaseFragment;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.config.AppState;
import com.zalvadex.magicstick.db.EmojiHistoryStore;
import com.zalvadex.magicstick.dto.bean.SosoEmojiBean;
import com.zalvadex.magicstick.event.BackTopEvent;
import com.zalvadex.magicstick.utils.AppUtils;
import com.zalvadex.magicstick.utils.DensityUtils;
import com.zalvadex.magicstick.utils.EmojiDataManager;
import com.zalvadex.magicstick.utils.MoUtils;
import com.zalvadex.magicstick.utils.PreferenceUtils;
import com.zalvadex.magicstick.utils.ShareManager;
import com.zalvadex.magicstick.utils.TaskExecutor;
import com.zalvadex.magicstick.view.EmojiButtomLayout;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements the list scroll listener and registers itself on the list, but both scroll callbacks
 * are empty. EventBus registration in initData is paired with unregistration in onDestroy.
 */
public class CheckEmojiHalfFragment extends BaseFragment implements  AbsListView.OnScrollListener {
    private LinearLayout checkMemberLayout;
    /**
     * Hosts the list. Only its bottom load-more gesture is used, since initData switches off
     * pull-to-refresh and overscroll.
     */
    private com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout refreshLayout;

    /**
     * Rows shown by the adapter. loadTask replaces its contents and each load-more page appends to
     * it, and every change is followed by notifyDataSetChanged.
     */
    private List<SosoEmojiBean> emojiBeans;
    private ListView listView;
    private CommonAdapter<SosoEmojiBean> emojiAdapter;
    /**
     * Sent as the preview's title extra. It is set only by applyCategory.
     */
    private String categoryName;
    /**
     * Image URLs of all rows, three per row in row order (image1, image2, image3). The whole list
     * is passed to the preview screen along with the tapped URL's index. Example: with unique
     * URLs, row 2's third image sits at 2 * 3 + 2 = 8.
     */
    private ArrayList<String> imageUrls;
    /**
     * Receives the title and detail URL of every fetched row, page by page.
     */
    private EmojiHistoryStore historyStore;
    /**
     * Stays visible until loadTask delivers a page with at least one image URL.
     */
    private RelativeLayout loadingLayout;
    /**
     * Made visible after a failed load and hidden after a successful one. Tapping it retries the
     * load.
     */
    private View netErrorView;
    /**
     * Fetches and parses the category page. loadTask calls load. Load-more calls load or loadMore
     * depending on whether source is set. Both then read rows with getEmojis(pageOffset).
     */
    private EmojiDataManager emojiManager;
    /**
     * Offset handed to getEmojis. It starts at 0 in initData and grows by 5 before each load-more
     * fetch, so successive pages ask for 0, 5, 10 and so on.
     */
    private int pageOffset;
    /**
     * Built with no arguments, so it posts to the looper of the thread that constructs the
     * fragment. Every view and list update made from an executor task goes through it.
     */
    private Handler handler = new Handler();
    /**
     * Category page URL written by applyCategory and read by both loadTask and load-more. It stays
     * null until applyCategory runs.
     */
    private String listUrl;
    private ScrollView emojiScrollView;
    /**
     * Set by casting getActivity() in initData, so the fragment must be hosted by
     * SosoCheckAllHalfActivity or initData throws ClassCastException.
     */
    private SosoCheckAllHalfActivity hostActivity;

    /**
     * Scrolls the list back to the first row when a BackTopEvent is posted on the default
     * EventBus. Events arrive only between the register call in initData and the unregister call
     * in onDestroy.
     */
    @Subscribe
    public void backTopEvent(BackTopEvent event){
        listView.smoothScrollToPosition(0);
    }
    /**
     * Maps a category name to its page URL by comparing it with fixed entries of
     * AppState.EMOJI_CATEGORIES. The default URL is assigned first, so a null or unmatched name
     * keeps the default, as do the names at indices 1 and 2, which no branch tests. Call this
     * before loadTask runs, because the load reads listUrl at that moment.
     */
    public void applyCategory(String category) {
        this.categoryName = category;
        listUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=154&from=emohome_tab";
        // Index 0 gets the same URL as the default. The chain tests indices 0 and 3 through 20 in
        // turn until one matches, so an unmatched name needs the array to hold at least 21
        // entries.
        if (AppState.EMOJI_CATEGORIES[0].equals(category)) {
            listUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=154&from=emohome_tab";
        } else if (AppState.EMOJI_CATEGORIES[3].equals(category)) {
            // Indices 3 to 8 all use id 192 and differ only in the percent-encoded tagname
            // parameter.
            listUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=192&tagname=%E6%97%B6%E4%B8%8B%E6%9C%80%E7%81%AB&from=emoclassify_tag";
        } else if (AppState.EMOJI_CATEGORIES[4].equals(category)) {
            listUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=192&tagname=%E6%97%A5%E5%B8%B8%E8%81%8A%E5%A4%A9&from=emoclassify_tag";
        } else if (AppState.EMOJI_CATEGORIES[5].equals(category)) {
            listUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=192&tagname=%E6%80%BC%E4%BA%BA%E4%B8%93%E7%94%A8&from=emoclassify_tag";
        } else if (AppState.EMOJI_CATEGORIES[6].equals(category)) {
            listUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=192&tagname=%E7%BE%A4%E8%81%8A%E4%B8%93%E5%8C%BA&from=emoclassify_tag";
        } else if (AppState.EMOJI_CATEGORIES[7].equals(category)) {
            listUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=192&tagname=%E5%8D%96%E8%90%8C%E5%8C%BA&from=emoclassify_tag";
        } else if (AppState.EMOJI_CATEGORIES[8].equals(category)) {
            listUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=192&tagname=%E7%A4%BA%E7%88%B1%E7%94%A8&from=emoclassify_tag";
        } else if (AppState.EMOJI_CATEGORIES[9].equals(category)) {
            // From index 9 on, each category has its own numeric id and no tagname parameter.
            listUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=190&from=emoclassify_tab";
        } else if (AppState.EMOJI_CATEGORIES[10].equals(category)) {
            listUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=183&from=emoclassify_tab";
        } else if (AppState.EMOJI_CATEGORIES[11].equals(category)) {
            listUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=193&from=emoclassify_tab";
        } else if (AppState.EMOJI_CATEGORIES[12].equals(category)) {
            listUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=188&from=emoclassify_tab";
        } else if (AppState.EMOJI_CATEGORIES[13].equals(category)) {
            listUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=151&from=emoclassify_tab";
        } else if (AppState.EMOJI_CATEGORIES[14].equals(category)) {
            listUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=170&from=emoclassify_tab";
        } else if (AppState.EMOJI_CATEGORIES[15].equals(category)) {
            listUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=184&from=emoclassify_tab";
        } else if (AppState.EMOJI_CATEGORIES[16].equals(category)) {
            listUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=150&from=emoclassify_tab";
        } else if (AppState.EMOJI_CATEGORIES[17].equals(category)) {
            listUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=191&from=emoclassify_tab";
        } else if (AppState.EMOJI_CATEGORIES[18].equals(category)) {
            listUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=177&from=emoclassify_tab";
        } else if (AppState.EMOJI_CATEGORIES[19].equals(category)) {
            listUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=178&from=emoclassify_tab";
        } else if (AppState.EMOJI_CATEGORIES[20].equals(category)) {
            listUrl = "http://pic.sogou.com/pic/emo/classify.jsp?id=175&from=emoclassify_tab";
        }
    }

    /**
     * Inflates the layout, looks up the views the other methods use, and wires the network error
     * view as a retry button. It creates no data. initData must run after it, because initData
     * configures refreshLayout and listView, which are found here.
     */
    @Override
    public View createView() {
        View view = View.inflate(getActivity(), R.layout.fragment_check_emoji, null);
        checkMemberLayout = (LinearLayout) view.findViewById(R.id.ll_check_member);
        listView = (ListView) view.findViewById(R.id.lv_check_member);
        refreshLayout = (TwinklingRefreshLayout) view.findViewById(R.id.normal_emoji_refresh);
        emojiScrollView = (ScrollView) view.findViewById(R.id.scroll_check_emoji);
        loadingLayout = (RelativeLayout) view.findViewById(R.id.rl_emoji_loading);
        netErrorView = view.findViewById(R.id.rl_net_error);
        // Tapping the error view reruns loadTask. It removes the task from the executor and then
        // queues it again, the same remove-then-execute pair used for the first load and in
        // onVisible.
        netErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                // Reports the click to the GrowingIO agent before the handler's own work. Every
                // click listener in this fragment starts with this call.
                VdsAgent.onClick(this, v);
                TaskExecutor.getInstance().remove(loadTask);
                TaskExecutor.getInstance().execute(loadTask);
            }
        });
        return view;
    }

    /**
     * Creates the lists, history store, manager and adapter, configures the refresh layout for
     * load-more only, and registers with EventBus, then queues the first load. The adapter is set
     * on the list before loadTask is queued, so posted rows have somewhere to appear. pageOffset
     * is reset to 0 so the first page starts at the beginning.
     */
    @Override
    public void initData() {
        imageUrls = new ArrayList<>();
        emojiBeans = new ArrayList<>();
        historyStore = new EmojiHistoryStore(MoApplication.getContext());
        // Pull-down refresh and overscroll are turned off, leaving only the bottom load-more view
        // active.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setBottomView(new EmojiButtomLayout(MoApplication.getContext()));
        hostActivity = (SosoCheckAllHalfActivity) getActivity();
        EventBus.getDefault().register(this);
        // The same 15 dp, converted to pixels, is used for both the overscroll height and the
        // bottom view height.
        int footHeight = DensityUtils.dp2px(MoApplication.getContext(),15.0f);
        refreshLayout.setOverScrollHeight(footHeight);
        refreshLayout.setBottomHeight(footHeight);
        emojiManager = new EmojiDataManager();
        pageOffset = 0;
        // Binds each row: title and count text, a tap target for the detail screen, and three
        // images that each get a click handler for share-or-preview and a long-click handler. The
        // handlers are set again on every bind, so a recycled row view always refers to the emoji
        // it now shows.
        emojiAdapter = new CommonAdapter<SosoEmojiBean>(getActivity(), R.layout.view_holder_emoji_member, emojiBeans) {
            @Override
            protected void convert(ViewHolder holder, final SosoEmojiBean emoji, int position) {
                //  设置点击进入详情页面
                holder.getView(R.id.rl_home_emoji_go_2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        List<SosoEmojiBean> emojiBeans = new ArrayList<>();
                        emojiBeans.addAll(CheckEmojiHalfFragment.this.emojiBeans);
                        // The detail screen receives only this row's title and detail URL.
                        // FLAG_ACTIVITY_NEW_TASK is set on this intent and on every other intent
                        // started here.
                        Intent intent = new Intent(getActivity(), SosoEmojiCheckDetailHalfActivity.class);
                        intent.putExtra("emoji_detail_title", emoji.getTitle());
                        intent.putExtra("emoji_detail_url", emoji.getUrl());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
                TextView emojiTitle = (TextView) holder.getView(R.id.tv_home_emoji_title_2);
                TextView emojiCount = (TextView) holder.getView(R.id.tv_home_emoji_title_2_2);
                emojiTitle.setText(emoji.getTitle());
                emojiCount.setText(emoji.getCount());
                // The three image views map one to one onto getImage1, getImage2 and getImage3.
                // The click handlers below are identical apart from which URL they read.
                final ImageView emoji1 = (ImageView) holder.getView(R.id.iv_home_emoji1_2);
                final ImageView emoji2 = (ImageView) holder.getView(R.id.iv_home_emoji2_2);
                final ImageView emoji3 = (ImageView) holder.getView(R.id.iv_home_emoji3_2);

                // Decides by the stored "emoji_share_setting" value, which defaults to "ai". For
                // "ai" without foreground access, a fallback listener is set and the share guide
                // is shown. For "wechat" or "qq", the image is shared to that app if its package
                // is installed and otherwise previewed. For "all", the image is always previewed.
                // For "ai" with foreground access, it is shared to whichever of the two packages
                // is in front and otherwise previewed. Any other value does nothing.
                emoji1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // Declared final so the fallback listener below can read it after this
                        // click handler has returned.
                        final String url1 = emoji.getImage1();
                        String shareWhich = (String) PreferenceUtils.get(MoApplication.getContext(), "emoji_share_setting","ai");
                        // This branch catches "ai" only when the foreground app can't be read. The
                        // later "ai" branch is reached only when it can.
                        if ("ai".equals(shareWhich) && !MoUtils.canReadForegroundApp()) {
                            // the preview is opened from the share manager's callback
                            ShareManager.getInstance(MoApplication.getContext()).setOnFallbackListener(new ShareManager.OnFallbackListener() {
                                @Override
                                public void onFallback() {
                                    if(url1!=null) {
                                        Intent intent = new Intent(getActivity(), EmojiDetailShowAllHalfActivity.class);
                                        intent.putStringArrayListExtra("show_url", imageUrls);
                                        // indexOf returns the first match, so the position points
                                        // at the tapped image when URLs are unique. A URL not
                                        // present in imageUrls gives -1.
                                        intent.putExtra("show_url_position", imageUrls.indexOf(url1));
                                        intent.putExtra("show_url_title", categoryName);
                                        intent.putExtra("show_url_type", emoji.getTitle());
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    }
                                }
                            });
                            ShareManager.getInstance(getActivity()).showGuide();
                        } else if ("wechat".equals(shareWhich)) {
                            // A null result from getInstalledApp is taken to mean the app is not
                            // installed, and the tapped image then opens in the preview instead.
                            if (AppUtils.getInstalledApp("com.tencent.mm", MoApplication.getContext()) == null) {
                                if(url1!=null) {
                                    Intent intent = new Intent(getActivity(), EmojiDetailShowAllHalfActivity.class);
                                    intent.putStringArrayListExtra("show_url", imageUrls);
                                    intent.putExtra("show_url_position", imageUrls.indexOf(url1));
                                    intent.putExtra("show_url_title", categoryName);
                                    intent.putExtra("show_url_type", emoji.getTitle());
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            } else {
                                // Shares the tapped image URL with the row title. The last
                                // argument is 1 in every share call in this file.
                                ShareManager.getInstance(getActivity()).share("wechat", url1, emoji.getTitle(), 1);
                            }
                        } else if ("qq".equals(shareWhich)) {
                            if (AppUtils.getInstalledApp("com.tencent.mobileqq", MoApplication.getContext()) == null) {
                                if(url1!=null) {
                                    Intent intent = new Intent(getActivity(), EmojiDetailShowAllHalfActivity.class);
                                    intent.putStringArrayListExtra("show_url", imageUrls);
                                    intent.putExtra("show_url_position", imageUrls.indexOf(url1));
                                    intent.putExtra("show_url_title", categoryName);
                                    intent.putExtra("show_url_type", emoji.getTitle());
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            } else {
                                ShareManager.getInstance(getActivity()).share("qq", url1, emoji.getTitle(), 1);
                            }
                        }else if ("all".equals(shareWhich)){
                            if(url1!=null) {
                                Intent intent = new Intent(getActivity(), EmojiDetailShowAllHalfActivity.class);
                                intent.putStringArrayListExtra("show_url", imageUrls);
                                intent.putExtra("show_url_position", imageUrls.indexOf(url1));
                                intent.putExtra("show_url_title", categoryName);
                                intent.putExtra("show_url_type", emoji.getTitle());
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        } else  if ("ai".equals(shareWhich)){
                            // The foreground package is read only on API 21 or higher. Below that,
                            // the trailing else-if opens the preview instead.
                            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP && MoUtils.canReadForegroundApp()){
                                String topPackage = MoUtils.getForegroundPackage();
                                // A null or unmatched foreground package falls through to the
                                // preview. Example: with the "com.tencent.mobileqq" package in
                                // front, the image is shared as "qq" without an install check,
                                // because being in front already implies it is present.
                                if(topPackage!=null && topPackage.equals("com.tencent.mm")){
                                    ShareManager.getInstance(getActivity()).share("wechat", url1, emoji.getTitle(), 1);
                                }else if(topPackage!=null && topPackage.equals("com.tencent.mobileqq")) {
                                    ShareManager.getInstance(getActivity()).share("qq", url1, emoji.getTitle(), 1);
                                }else {
                                    if(url1!=null) {
                                        Intent intent = new Intent(getActivity(), EmojiDetailShowAllHalfActivity.class);
                                        intent.putStringArrayListExtra("show_url", imageUrls);
                                        intent.putExtra("show_url_position", imageUrls.indexOf(url1));
                                        intent.putExtra("show_url_title", categoryName);
                                        intent.putExtra("show_url_type", emoji.getTitle());
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    }

                                }
                            }else if(url1!=null) {
                                Intent intent = new Intent(getActivity(), EmojiDetailShowAllHalfActivity.class);
                                intent.putStringArrayListExtra("show_url", imageUrls);
                                intent.putExtra("show_url_position", imageUrls.indexOf(url1));
                                intent.putExtra("show_url_title", categoryName);
                                intent.putExtra("show_url_type", emoji.getTitle());
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        }
                    }
                });
                // Returning true marks the long press as handled, so the click handler does not
                // also fire. Nothing else happens, whatever the URL.
                emoji1.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        String url1 = emoji.getImage1();
                        if(url1!=null){
                        }
                        return true;
                    }
                });

                // Same decision as for the first image, but reading getImage2. A change to one of
                // these three handlers has to be made in all three.
                emoji2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        final String url2 = emoji.getImage2();
                        String shareWhich = (String) PreferenceUtils.get(MoApplication.getContext(), "emoji_share_setting","ai");
                        if ("ai".equals(shareWhich) && !MoUtils.canReadForegroundApp()) {
                            // the preview is opened from the share manager's callback
                            ShareManager.getInstance(MoApplication.getContext()).setOnFallbackListener(new ShareManager.OnFallbackListener() {
                                @Override
                                public void onFallback() {
                                    if(url2!=null) {
                                        Intent intent = new Intent(getActivity(), EmojiDetailShowAllHalfActivity.class);
                                        intent.putStringArrayListExtra("show_url", imageUrls);
                                        intent.putExtra("show_url_position", imageUrls.indexOf(url2));
                                        intent.putExtra("show_url_title", categoryName);
                                        intent.putExtra("show_url_type", emoji.getTitle());
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    }
                                }
                            });
                            ShareManager.getInstance(getActivity()).showGuide();
                        } else if ("wechat".equals(shareWhich)) {
                            if (AppUtils.getInstalledApp("com.tencent.mm", MoApplication.getContext()) == null) {
                                if(url2!=null) {
                                    Intent intent = new Intent(getActivity(), EmojiDetailShowAllHalfActivity.class);
                                    intent.putStringArrayListExtra("show_url", imageUrls);
                                    intent.putExtra("show_url_position", imageUrls.indexOf(url2));
                                    intent.putExtra("show_url_title", categoryName);
                                    intent.putExtra("show_url_type", emoji.getTitle());
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            } else {
                                ShareManager.getInstance(getActivity()).share("wechat", url2, emoji.getTitle(), 1);
                            }
                        } else if ("qq".equals(shareWhich)) {
                            if (AppUtils.getInstalledApp("com.tencent.mobileqq", MoApplication.getContext()) == null) {
                                if(url2!=null) {
                                    Intent intent = new Intent(getActivity(), EmojiDetailShowAllHalfActivity.class);
                                    intent.putStringArrayListExtra("show_url", imageUrls);
                                    intent.putExtra("show_url_position", imageUrls.indexOf(url2));
                                    intent.putExtra("show_url_title", categoryName);
                                    intent.putExtra("show_url_type", emoji.getTitle());
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            } else {
                                ShareManager.getInstance(getActivity()).share("qq", url2, emoji.getTitle(), 1);
                            }
                        }else if ("all".equals(shareWhich)){
                            if(url2!=null) {
                                Intent intent = new Intent(getActivity(), EmojiDetailShowAllHalfActivity.class);
                                intent.putStringArrayListExtra("show_url", imageUrls);
                                intent.putExtra("show_url_position", imageUrls.indexOf(url2));
                                intent.putExtra("show_url_title", categoryName);
                                intent.putExtra("show_url_type", emoji.getTitle());
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        } else  if ("ai".equals(shareWhich)){
                            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP &&MoUtils.canReadForegroundApp()){
                                String topPackage = MoUtils.getForegroundPackage();
                                if(topPackage!=null && topPackage.equals("com.tencent.mm")){
                                    ShareManager.getInstance(getActivity()).share("wechat", url2, emoji.getTitle(), 1);
                                }else if(topPackage!=null && topPackage.equals("com.tencent.mobileqq")) {
                                    ShareManager.getInstance(getActivity()).share("qq", url2, emoji.getTitle(), 1);
                                }else {
                                    if(url2!=null) {
                                        Intent intent = new Intent(getActivity(), EmojiDetailShowAllHalfActivity.class);
                                        intent.putStringArrayListExtra("show_url", imageUrls);
                                        intent.putExtra("show_url_position", imageUrls.indexOf(url2));
                                        intent.putExtra("show_url_title", categoryName);
                                        intent.putExtra("show_url_type", emoji.getTitle());
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    }

                                }
                            }else if(url2!=null) {
                                Intent intent = new Intent(getActivity(), EmojiDetailShowAllHalfActivity.class);
                                intent.putStringArrayListExtra("show_url", imageUrls);
                                intent.putExtra("show_url_position", imageUrls.indexOf(url2));
                                intent.putExtra("show_url_title", categoryName);
                                intent.putExtra("show_url_type", emoji.getTitle());
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        }
                    }
                });
                // The long press on the second image is consumed the same way as on the first.
                emoji2.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        String url2 = emoji.getImage2();
                        if(url2!=null){
                        }
                        return true;
                    }
                });

                // Third copy of the same decision, reading getImage3.
                emoji3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        final String url3 = emoji.getImage3();
                        String shareWhich = (String) PreferenceUtils.get(MoApplication.getContext(), "emoji_share_setting","ai");
                        if ("ai".equals(shareWhich) && !MoUtils.canReadForegroundApp()) {
                            // the preview is opened from the share manager's callback
                            ShareManager.getInstance(MoApplication.getContext()).setOnFallbackListener(new ShareManager.OnFallbackListener() {
                                @Override
                                public void onFallback() {
                                    if(url3!=null) {
                                        Intent intent = new Intent(getActivity(), EmojiDetailShowAllHalfActivity.class);
                                        intent.putStringArrayListExtra("show_url", imageUrls);
                                        intent.putExtra("show_url_position", imageUrls.indexOf(url3));
                                        intent.putExtra("show_url_title", categoryName);
                                        intent.putExtra("show_url_type", emoji.getTitle());
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    }
                                }
                            });
                            ShareManager.getInstance(getActivity()).showGuide();
                        } else if ("wechat".equals(shareWhich)) {
                            if (AppUtils.getInstalledApp("com.tencent.mm", MoApplication.getContext()) == null) {
                                if(url3!=null){
                                    Intent intent = new Intent(getActivity(), EmojiDetailShowAllHalfActivity.class);
                                    intent.putStringArrayListExtra("show_url", imageUrls);
                                    intent.putExtra("show_url_position", imageUrls.indexOf(url3));
                                    intent.putExtra("show_url_title", categoryName);
                                    intent.putExtra("show_url_type", emoji.getTitle());
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            } else {
                                ShareManager.getInstance(getActivity()).share("wechat", url3, emoji.getTitle(), 1);
                            }
                        } else if ("qq".equals(shareWhich)) {
                            if (AppUtils.getInstalledApp("com.tencent.mobileqq", MoApplication.getContext()) == null) {
                                if(url3!=null) {
                                    Intent intent = new Intent(getActivity(), EmojiDetailShowAllHalfActivity.class);
                                    intent.putStringArrayListExtra("show_url", imageUrls);
                                    intent.putExtra("show_url_position", imageUrls.indexOf(url3));
                                    intent.putExtra("show_url_title", categoryName);
                                    intent.putExtra("show_url_type", emoji.getTitle());
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            } else {
                                ShareManager.getInstance(getActivity()).share("qq", url3, emoji.getTitle(), 1);
                            }
                        }else if ("all".equals(shareWhich)){
                            if(url3!=null) {
                                Intent intent = new Intent(getActivity(), EmojiDetailShowAllHalfActivity.class);
                                intent.putStringArrayListExtra("show_url", imageUrls);
                                intent.putExtra("show_url_position", imageUrls.indexOf(url3));
                                intent.putExtra("show_url_title", categoryName);
                                intent.putExtra("show_url_type", emoji.getTitle());
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        } else  if ("ai".equals(shareWhich)){
                            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP &&MoUtils.canReadForegroundApp()){
                                String topPackage = MoUtils.getForegroundPackage();
                                if(topPackage!=null && topPackage.equals("com.tencent.mm")){
                                    ShareManager.getInstance(getActivity()).share("wechat", url3, emoji.getTitle(), 1);
                                }else if(topPackage!=null && topPackage.equals("com.tencent.mobileqq")) {
                                    ShareManager.getInstance(getActivity()).share("qq", url3, emoji.getTitle(), 1);
                                }else {
                                    if(url3!=null) {
                                        Intent intent = new Intent(getActivity(), EmojiDetailShowAllHalfActivity.class);
                                        intent.putStringArrayListExtra("show_url", imageUrls);
                                        intent.putExtra("show_url_position", imageUrls.indexOf(url3));
                                        intent.putExtra("show_url_title", categoryName);
                                        intent.putExtra("show_url_type", emoji.getTitle());
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    }

                                }
                            }else if(url3!=null) {
                                Intent intent = new Intent(getActivity(), EmojiDetailShowAllHalfActivity.class);
                                intent.putStringArrayListExtra("show_url", imageUrls);
                                intent.putExtra("show_url_position", imageUrls.indexOf(url3));
                                intent.putExtra("show_url_title", categoryName);
                                intent.putExtra("show_url_type", emoji.getTitle());
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        }
                    }
                });
                // The long press on the third image is consumed, as for the other two images.
                emoji3.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        String url3 = emoji.getImage3();
                        if(url3!=null){
                        }
                        return true;
                    }
                });
                // Glide.with(getActivity()) ties each request to the activity's lifecycle. The
                // source data is disk cached (DiskCacheStrategy.SOURCE), center-cropped into the
                // view, and requested at high priority.
                Glide.with(getActivity()).load(emoji.getImage1()).diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop().priority(Priority.HIGH).into(emoji1);
                Glide.with(getActivity()).load(emoji.getImage2()).diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop().priority(Priority.HIGH).into(emoji2);
                Glide.with(getActivity()).load(emoji.getImage3()).diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop().priority(Priority.HIGH).into(emoji3);
            }
        };

        // The fragment registers itself as the scroll listener, though onScroll and
        // onScrollStateChanged do nothing.
        listView.setAdapter(emojiAdapter);
        listView.setOnScrollListener(this);

        //加载第一页数据
        TaskExecutor.getInstance().remove(loadTask);
        TaskExecutor.getInstance().execute(loadTask);
        //上拉刷新
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            // Pull-down refresh is disabled in initData, so this callback is left empty.
            @Override
            public void onRefresh(TwinklingRefreshLayout layout) {

            }

            // Fetches the next page in an executor task. pageOffset grows by 5 first. The manager
            // is loaded on first use and asked for more otherwise. The rows at the new offset are
            // saved to history before the UI update is posted. Example: the first load-more reads
            // getEmojis(5), the next reads getEmojis(10).
            @Override
            public void onLoadMore(TwinklingRefreshLayout layout) {
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // pageOffset changes inside the executor task, not on the handler thread.
                        // loadTask also reads it, so a rerun of loadTask after a load-more uses
                        // the advanced offset.
                        pageOffset += 5;
                        // When source is still null, load starts from listUrl. Otherwise loadMore
                        // continues from the manager's current state.
                        if (emojiManager.source == null) {
                            emojiManager.load(listUrl);
                        } else {
                            emojiManager.loadMore(listUrl);
                        }
                        // Declared final so the runnable posted to handler can add these rows.
                        final List<SosoEmojiBean> beans = emojiManager.getEmojis(pageOffset);
                        // Same ordering as in loadTask: in the posted runnable below, URLs go into
                        // imageUrls before the beans are added to the adapter's list.
                        for (SosoEmojiBean bean : beans) {
                            historyStore.save(bean.getTitle(), bean.getUrl());
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                for (SosoEmojiBean bean : beans) {
                                    imageUrls.add(bean.getImage1());
                                    imageUrls.add(bean.getImage2());
                                    imageUrls.add(bean.getImage3());
                                }
                                emojiBeans.addAll(beans);
                                // finishLoadmore ends the bottom view's loading state before the
                                // adapter is refreshed.
                                refreshLayout.finishLoadmore();
                                emojiAdapter.notifyDataSetChanged();
                                // Fewer than 5 rows marks the last page: load-more is switched off
                                // and a blank footer is added to the list. Example: a page of 3
                                // rows stops further loading, while a page of exactly 5 leaves it
                                // on.
                                if (beans.size() < 5) {
                                    refreshLayout.setEnableLoadmore(false);
                                    View footView = View.inflate(MoApplication.getContext(), R.layout.footview_blank, null);
                                    listView.addFooterView(footView);
                                }
                            }
                        });
                    }
                });
            }
        });

        // When the fragment becomes visible and still has no rows, loadTask is queued again, using
        // the same remove-then-execute pair. Once rows exist, becoming visible does nothing.
        setVisibilityCallback(new VisibilityCallback() {
            @Override
            public void onVisible() {
                if (emojiManager != null && emojiBeans.size() == 0) {
                    TaskExecutor.getInstance().remove(loadTask);
                    TaskExecutor.getInstance().execute(loadTask);
                }

            }

            @Override
            public void onInvisible() {

            }
        });
    }

    /**
     * Loads the first page. On a failed load it only shows the network error view. On success it
     * hides that view, reads rows at pageOffset and saves each to history, then posts a runnable
     * that replaces imageUrls and emojiBeans and refreshes the adapter. It is queued from
     * initData, the error view and onVisible, each time right after a remove.
     */
    Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            //网络访问
            if (!emojiManager.load(listUrl)) {
                // A false return from load is treated as a network failure. The loading layout is
                // left as it is.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        netErrorView.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        netErrorView.setVisibility(View.GONE);
                    }
                });
                // pageOffset is read at run time, so this is offset 0 unless a load-more has
                // already advanced it.
                final List<SosoEmojiBean> beans = emojiManager.getEmojis(pageOffset);

                // History writes happen inside the task, before the UI update is posted.
                for (SosoEmojiBean bean : beans) {
                    historyStore.save(bean.getTitle(), bean.getUrl());
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Each bean's three URLs are appended before the bean joins emojiBeans, so
                        // any row the adapter can show already has its URLs in imageUrls for the
                        // preview position lookup. Clearing before adding means a rerun from the
                        // error view or from onVisible replaces the rows instead of appending a
                        // second copy.
                        imageUrls.clear();
                        for (SosoEmojiBean bean : beans) {
                            imageUrls.add(bean.getImage1());
                            imageUrls.add(bean.getImage2());
                            imageUrls.add(bean.getImage3());
                        }
                        emojiBeans.clear();
                        emojiBeans.addAll(beans);
                        // Any exception from hiding the loading layout or notifying the adapter is
                        // caught and dropped inside the posted runnable.
                        try {
                            // The loading layout is hidden only when at least one URL arrived, so
                            // an empty first page leaves it visible.
                            if (imageUrls.size() != 0) {
                                loadingLayout.setVisibility(View.GONE);
                            }
                            emojiAdapter.notifyDataSetChanged();
                        } catch (Exception e) {

                        }
                    }
                });
            }

        }
    };

    /**
     * The scroll listener interface is implemented, but no scroll state is used.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Unregisters from EventBus, pairing with the register call in initData, before the base class
     * destroys the fragment.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
