/*
 * Shows the emoji images of one detail page in a grid. On a tap it either shares the tapped image
 * straight into WeChat or QQ, or opens EmojiDetailShowAllHalfActivity with the whole list.
 * initData styles the half-screen title bar and wires up the retry and back buttons. initListeners
 * reads the page URL and title from the starting Intent and hands loadTask to TaskExecutor;
 * loadTask fetches through EmojiDataManager and posts every view change back through handler,
 * where showEmojiList fills the grid. The tap handler, attached in initExtras together with the
 * scroll listener, picks its route from the emoji_share_setting preference.
 */
package com.zalvadex.magicstick.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.BaseHalfActivity;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.utils.AppUtils;
import com.zalvadex.magicstick.utils.EmojiDataManager;
import com.zalvadex.magicstick.utils.MoUtils;
import com.zalvadex.magicstick.utils.PreferenceUtils;
import com.zalvadex.magicstick.utils.ShareManager;
import com.zalvadex.magicstick.utils.TaskExecutor;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.security.AccessController;
import java.util.ArrayList;

public class SosoEmojiCheckDetailHalfActivity extends BaseHalfActivity{
    /**
     * Image URLs of the page, set by loadTask; null until a load succeeds, and handed whole to the
     * show-all screen.
     */
    private ArrayList<String> emojiUrls;
    private GridView gridView;
    private CommonAdapter<String> adapter;
    private View titleBar4;
    private RelativeLayout emptyLayout;
    private LinearLayout moreLayout;
    private LinearLayout hotTitleLayout;
    private ImageView emptyIcon;
    private TextView emptyText;
    private ScrollView scrollView;
    private LinearLayout dotLayout;
    private TextView picCountText;
    /**
     * Page URL and title from the starting Intent; detailTitle is also the title passed with every
     * share and show-all launch.
     */
    private String detailUrl;
    private String detailTitle;
    private View errorView;
    /**
     * Created along with the activity, so runnables posted from loadTask touch views on the thread
     * that built the activity.
     */
    private Handler handler = new Handler();
    @Override
    protected void initData() {
        setHalfContentView(R.layout.activity_soso_detail_emoji_half);
        gridView = (GridView) findViewById(R.id.gv_detail_emoji);
        emptyLayout = (RelativeLayout) findViewById(R.id.tv_dont_moji);
        moreLayout = (LinearLayout) findViewById(R.id.ll_emoji_more);
        hotTitleLayout = (LinearLayout) findViewById(R.id.ll_hot_title);
        emptyIcon = (ImageView) findViewById(R.id.iv_search_empty);
        emptyText = (TextView) findViewById(R.id.tv_search_empty);
        scrollView = (ScrollView) findViewById(R.id.scroll_emoji);
        dotLayout = (LinearLayout) findViewById(R.id.ll_emoji_dot);
        picCountText = (TextView) findViewById(R.id.tv_emoji_pic_conut);
        errorView = findViewById(R.id.rl_net_error);
        // A retry asks TaskExecutor to cancel loadTask and then runs it again, so a tap reruns the
        // whole load, which hides this view once the load succeeds.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                TaskExecutor.getInstance().cancel(loadTask);
                TaskExecutor.getInstance().execute(loadTask);
            }
        });
        // Recolors the base half title bar: yellow background, dark text and this screen's back
        // drawable. backButton and titleView are inherited fields that are reassigned here.
        titleBar4 = findViewById(R.id.base_titlebar_half);
        backButton = (TextView) findViewById(R.id.img_back_half);
        titleView = (TextView) findViewById(R.id.tv_title_half);
        titleBar4.setBackgroundColor(getResources().getColor(R.color.emoji_yellow));
        titleView.setTextColor(Color.parseColor("#333333"));
        backButton.setBackgroundResource(R.drawable.emoji_holder_back);

        // SDK_INT above 20 means API 21 or later, where the window can draw and color its own
        // status bar; older devices skip both calls.
        if (Build.VERSION.SDK_INT > 20) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
        setBottomTransparent();
    }

    @Override
    protected void initListeners() {
        // Without an Intent, detailUrl and detailTitle stay null: a null title just empties the
        // title view, and the null URL is passed to EmojiDataManager.load unchanged.
        Intent moreIntent = this.getIntent();
        if (moreIntent != null) {
            detailUrl = moreIntent.getStringExtra("emoji_detail_url");
            detailTitle = moreIntent.getStringExtra("emoji_detail_title");

        }

        titleView.setText(detailTitle);
        // The first load starts only after the extras are read, because loadTask needs detailUrl.
        TaskExecutor.getInstance().execute(loadTask);
    }

    /**
     * Loads the page, then either shows the error view or hides it and shows the list. emojiUrls
     * is assigned before showEmojiList is posted, so the posted runnable always sees the new list.
     */
    Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            EmojiDataManager dataManager = new EmojiDataManager();
            // A failed load returns early; emojiUrls and the grid keep their previous state, and
            // the error view is shown so the user can retry.
            if (!dataManager.load(detailUrl)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        errorView.setVisibility(View.VISIBLE);
                    }
                });
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    errorView.setVisibility(View.GONE);
                }
            });

            emojiUrls = dataManager.getUrls();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showEmojiList();
                }
            });
        }
    };

    /**
     * With images, it shows the count (12 URLs put 12 into the count text) and hides the empty
     * layout. With none, it hides the scroll view and the dot row and shows the empty message. The
     * adapter is rebuilt in both cases, so each successful retry replaces the grid's contents.
     */
    private void showEmojiList() {
        if (emojiUrls.size() > 0) {
            picCountText.setVisibility(View.VISIBLE);
            picCountText.setText("共" + emojiUrls.size() + "张");
            emptyLayout.setVisibility(View.GONE);
        } else {
            scrollView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyLayout.setBackgroundColor(Color.parseColor("#EFF0F2"));
            emptyIcon.setImageResource(R.drawable.pic_expression_search_empty);
            emptyText.setText("没有找到表情");
            dotLayout.setVisibility(View.GONE);
        }
        adapter = new CommonAdapter<String>(this, R.layout.item_popular_emoji, emojiUrls) {
            @Override
            protected void convert(ViewHolder holder, String data, int position) {
                ImageView emojiView = (ImageView) holder.getView(R.id.iv_item_popular_emoji);
                // Glide loads each URL into its cell, center-cropped, and caches the fetched
                // source data on disk.
                Glide.with(mContext).load(data).diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop().into(emojiView);
            }
        };
        gridView.setAdapter(adapter);
    }

    @Override
    protected void initExtras() {
        // Tap routing by emoji_share_setting (default "ai"): ai without usage-stats permission
        // shows the ShareManager guide; wechat or qq share directly when that app is installed,
        // otherwise open show-all; all always opens show-all; ai with permission shares into
        // WeChat or QQ when one of them is in the foreground, otherwise opens show-all.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                String shareSetting = (String)PreferenceUtils.getValue(MoApplication.getAppContext(),"emoji_share_setting","ai");
                // This guide branch is checked first, so the later ai branch is reached only when
                // hasUsageStatsPermission returned true here.
                if ("ai".equals(shareSetting)&&!MoUtils.hasUsageStatsPermission()) {
                    // If the user cancels the guide, the callback still opens show-all at the
                    // tapped position, so the tap does not end with nothing shown.
                    ShareManager.getInstance(MoApplication.getAppContext()).setCallback(new ShareManager.ShareCallback() {
                        @Override
                        public void onCancel() {
                            // Show-all receives the full URL list plus the tapped index, so it can
                            // open on the same image; every show-all launch in this handler sets
                            // FLAG_ACTIVITY_NEW_TASK.
                            Intent emojiShowIntent = new Intent(SosoEmojiCheckDetailHalfActivity.this, EmojiDetailShowAllHalfActivity.class);
                            emojiShowIntent.putStringArrayListExtra("show_url", emojiUrls);
                            emojiShowIntent.putExtra("show_url_position", position);
                            emojiShowIntent.putExtra("show_url_title", detailTitle);
                            emojiShowIntent.putExtra("show_url_type", detailTitle);
                            emojiShowIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(emojiShowIntent);
                        }
                    });
                    ShareManager.getInstance(SosoEmojiCheckDetailHalfActivity.this).showGuide();
                    return;
                } else if ("wechat".equals(shareSetting)) {
                    // A null result from getAppInfo means WeChat is not installed, so the tap
                    // falls back to show-all instead of sharing.
                    if (AppUtils.getAppInfo("com.tencent.mm", MoApplication.getAppContext()) == null) {
                        Intent emojiShowIntent = new Intent(SosoEmojiCheckDetailHalfActivity.this, EmojiDetailShowAllHalfActivity.class);
                        emojiShowIntent.putStringArrayListExtra("show_url", emojiUrls);
                        emojiShowIntent.putExtra("show_url_position", position);
                        emojiShowIntent.putExtra("show_url_title", detailTitle);
                        emojiShowIntent.putExtra("show_url_type", detailTitle);
                        emojiShowIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(emojiShowIntent);
                    } else {
                        // Only the tapped URL is shared, taken from emojiUrls at the grid
                        // position.
                        ShareManager.getInstance(SosoEmojiCheckDetailHalfActivity.this).share("wechat", emojiUrls.get(position), detailTitle, 1);
                    }
                } else if ("qq".equals(shareSetting)) {
                    // Same check for QQ: if it is not installed, the tap falls back to show-all.
                    if (AppUtils.getAppInfo("com.tencent.mobileqq", MoApplication.getAppContext()) == null) {
                        Intent emojiShowIntent = new Intent(SosoEmojiCheckDetailHalfActivity.this, EmojiDetailShowAllHalfActivity.class);
                        emojiShowIntent.putStringArrayListExtra("show_url", emojiUrls);
                        emojiShowIntent.putExtra("show_url_position", position);
                        emojiShowIntent.putExtra("show_url_title", detailTitle);
                        emojiShowIntent.putExtra("show_url_type", detailTitle);
                        emojiShowIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(emojiShowIntent);
                    } else {
                        ShareManager.getInstance(SosoEmojiCheckDetailHalfActivity.this).share("qq", emojiUrls.get(position), detailTitle, 1);
                    }
                } else if ("all".equals(shareSetting)) {
                    // With the all setting, a tap never shares from here; every tap opens
                    // show-all.
                    Intent emojiShowIntent = new Intent(SosoEmojiCheckDetailHalfActivity.this, EmojiDetailShowAllHalfActivity.class);
                    emojiShowIntent.putStringArrayListExtra("show_url", emojiUrls);
                    emojiShowIntent.putExtra("show_url_position", position);
                    emojiShowIntent.putExtra("show_url_title", detailTitle);
                    emojiShowIntent.putExtra("show_url_type", detailTitle);
                    emojiShowIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(emojiShowIntent);
                } else if ("ai".equals(shareSetting)) {
                    // share straight into the app currently in the foreground, if it is a supported one
                    if (Build.VERSION.SDK_INT >= 21 && MoUtils.hasUsageStatsPermission()) {
                        // getForegroundPackage may return null, and both comparisons guard against
                        // it; a null or any other package falls through to show-all.
                        String packageName = MoUtils.getForegroundPackage();
                        if (packageName != null && packageName.equals("com.tencent.mm")) {
                            ShareManager.getInstance(SosoEmojiCheckDetailHalfActivity.this).share("wechat", emojiUrls.get(position), detailTitle, 1);
                        } else if (packageName != null && packageName.equals("com.tencent.mobileqq")) {
                            ShareManager.getInstance(SosoEmojiCheckDetailHalfActivity.this).share("qq", emojiUrls.get(position), detailTitle, 1);
                        } else {
                            Intent emojiShowIntent = new Intent(SosoEmojiCheckDetailHalfActivity.this, EmojiDetailShowAllHalfActivity.class);
                            emojiShowIntent.putStringArrayListExtra("show_url", emojiUrls);
                            emojiShowIntent.putExtra("show_url_position", position);
                            emojiShowIntent.putExtra("show_url_title", detailTitle);
                            emojiShowIntent.putExtra("show_url_type", detailTitle);
                            emojiShowIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(emojiShowIntent);
                        }
                    } else {
                        // Below API 21, or without permission at this point, the ai setting also
                        // falls back to show-all.
                        Intent emojiShowIntent = new Intent(SosoEmojiCheckDetailHalfActivity.this, EmojiDetailShowAllHalfActivity.class);
                        emojiShowIntent.putStringArrayListExtra("show_url", emojiUrls);
                        emojiShowIntent.putExtra("show_url_position", position);
                        emojiShowIntent.putExtra("show_url_title", detailTitle);
                        emojiShowIntent.putExtra("show_url_type", detailTitle);
                        emojiShowIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(emojiShowIntent);
                    }
                }
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        // hold image requests while flinging
                        try {
                            // The Glide call runs only when AccessController.getContext() is
                            // non-null. Any exception is printed and swallowed, so it never
                            // escapes the scroll callback.
                            if (AccessController.getContext() != null) {
                                Glide.with(SosoEmojiCheckDetailHalfActivity.this).pauseRequests();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // let image requests continue once scrolling stops
                        try {
                            if (AccessController.getContext() != null) {
                                Glide.with(SosoEmojiCheckDetailHalfActivity.this).resumeRequests();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    // Touch scrolling leaves the request state unchanged, so requests paused by a
                    // fling stay paused until the grid goes idle.
                    default:

                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });
    }

    /**
     * Only reports the click to VdsAgent; the buttons on this screen use their own listeners set
     * in initData.
     */
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
    }

}
