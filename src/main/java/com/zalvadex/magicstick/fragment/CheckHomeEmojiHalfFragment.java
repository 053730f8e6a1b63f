/*
 * Shows a three-column grid of emoji groups: default groups fetched by EmojiDataManager come
 * first, followed by hot groups requested in pages of 24 through Volley. reloadTask runs on
 * TaskExecutor, builds the default entries (id 0) and the titleToUrl and titles lookups, then
 * posts to handler, which appends the defaults and requests the first hot page. Later pages come
 * from the load-more callback, which advances pageOffset by 24 and rolls it back on error. Up to
 * offset 48, hot entries whose name matches a default title are skipped and the list is trimmed to
 * full rows of three. Tapping a tile opens SosoEmojiCheckDetailHalfActivity with a URL that is
 * either looked up by title or built from the id.
 */
package com.zalvadex.magicstick.fragment;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.activity.SosoEmojiCheckDetailHalfActivity;
import com.zalvadex.magicstick.base.BaseFragment;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.dto.bean.RecentEmojiBean;
import com.zalvadex.magicstick.dto.bean.SosoEmojiBean;
import com.zalvadex.magicstick.net.EmojiSearchRequest;
import com.zalvadex.magicstick.net.RequestManager;
import com.zalvadex.magicstick.stats.EmojiHistoryStore;
import com.zalvadex.magicstick.utils.DensityUtils;
import com.zalvadex.magicstick.utils.EmojiDataManager;
import com.zalvadex.magicstick.utils.LogUtils;
import com.zalvadex.magicstick.utils.TaskExecutor;
import com.zalvadex.magicstick.view.EmojiButtomLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 特色界面
 */
public class CheckHomeEmojiHalfFragment extends BaseFragment {

    private View rootView;
    private RecyclerView recyclerView;
    private TwinklingRefreshLayout refreshLayout;
    private List<RecentEmojiBean.ItemsBean> items;
    private BaseQuickAdapter<RecentEmojiBean.ItemsBean, BaseViewHolder> adapter;
    private Gson gson;
    /**
     * Offset of the last hot page requested: 0 is the page loaded by reloadTask, and each
     * load-more adds 24.
     */
    private int pageOffset;
    /**
     * Filled by reloadTask with each default group's title and detail URL; the click handler reads
     * it back for entries with id 0.
     */
    private Map<String, String> titleToUrl;
    /**
     * Titles of the default groups, used to drop hot entries whose name duplicates one of them.
     */
    private List<String> titles;
    private View errorView;
    /**
     * Bound to the looper of the thread that constructs the fragment; reloadTask posts through it
     * so view changes and items updates run there rather than on the executor thread.
     */
    private Handler handler = new Handler();

    //数据库
    private EmojiHistoryStore store;

    @Override
    public View createView() {
        rootView = View.inflate(getActivity(), R.layout.fragment_check_home_emoji, null);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.sgv_holder_home_recent);
        refreshLayout = (TwinklingRefreshLayout) rootView.findViewById(R.id.holder_emoji_home_swipe);
        errorView = rootView.findViewById(R.id.rl_net_error);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                //重新刷新才做
                TaskExecutor.getInstance().remove(reloadTask);
                // Retrying reruns the same reloadTask that initData starts.
                TaskExecutor.getInstance().execute(reloadTask);
            }
        });

        return rootView;
    }

    @Override
    public void initData() {
        items = new ArrayList<>();
        titleToUrl = new HashMap<>();
        titles = new ArrayList<>();
        // These run after the three collections exist because the adapter wraps items directly and
        // the callbacks read all three.
        setupList();
        setupRefresh();
        gson = new Gson();
        store = new EmojiHistoryStore(MoApplication.getInstance());

        // Pull-down refresh is off (its listener does nothing); only the bottom load-more gesture
        // is active.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScroll(false);
        EmojiButtomLayout bottomLayout = new EmojiButtomLayout(MoApplication.getInstance());
        refreshLayout.setBottomView(bottomLayout);
        //设置悬停高度
        int height = DensityUtils.dp2px(MoApplication.getInstance(), 15);
        // The same 15 dp value is used for the overscroll distance and for the bottom view height.
        refreshLayout.setOverScrollHeight(height);
        refreshLayout.setBottomHeight(height);
        pageOffset = 0;
        // Loads the defaults and the first hot page off the main thread; pageOffset 0 above marks
        // that page as the start for load-more.
        TaskExecutor.getInstance().execute(reloadTask);
    }

    private void setupRefresh() {

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout layout) {
                //先不做刷新操作
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout layout) {
                // The offset advances before the request, so the callbacks see the new value: the
                // first load-more asks for offset 24, the second for 48, and the error path
                // subtracts 24 again.
                pageOffset = pageOffset + 24;

                StringRequest request = EmojiSearchRequest.createHotEmojiRequest(pageOffset, 24, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        refreshLayout.finishLoadmore();
                        RecentEmojiBean bean = gson.fromJson(response, RecentEmojiBean.class);
                        // Offsets 24 and 48 are handled like the first page: duplicates of default
                        // titles are dropped, the grid is trimmed, and load-more stays on whatever
                        // the page size. From offset 72 on, every entry is appended and a short or
                        // empty page ends load-more.
                        if (pageOffset <= 48) {
                            //特别处理
                            if (bean != null && bean.items != null) {
                                for (int i = 0; i < bean.items.size(); i++) {
                                    RecentEmojiBean.ItemsBean itemsBean = bean.items.get(i);
                                    if (titles.contains(itemsBean.name)) {
                                        continue;
                                    }
                                    items.add(itemsBean);
                                }
                            }

                            // Trims to a multiple of three so the last row is full: 10 items leave
                            // remainder 1 and drop to 9, and 11 leave remainder 2 and also drop to
                            // 9. Trimmed entries are discarded, not carried into the next page.
                            int remain = items.size() % 3;
                            if (remain == 1) {
                                //多余一个
                                items.remove(items.size() - 1);
                            } else if (remain == 2) {
                                items.remove(items.size() - 1);
                                items.remove(items.size() - 1);
                            }

                        } else {
                            if (bean != null && bean.items != null) {
                                items.addAll(bean.items);
                                // A page with fewer than the 24 requested entries is taken as the
                                // last one, so load-more is switched off.
                                if (bean.items.size() < 24) {
                                    refreshLayout.setEnableLoadmore(false);
                                }
                            } else {
                                refreshLayout.setEnableLoadmore(false);
                            }

                        }

                        adapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        refreshLayout.finishLoadmore();
                        // Undoes the advance so the next load-more asks for the same offset again.
                        pageOffset = pageOffset - 24;
                    }
                });

                RequestManager.getInstance(MoApplication.getInstance()).addRequest(request);
            }
        });
    }

    private void setupList() {
        // The adapter holds the items list itself, so any change to items shows up after
        // notifyDataSetChanged.
        adapter = new BaseQuickAdapter<RecentEmojiBean.ItemsBean, BaseViewHolder>(R.layout.item_holder_recent_hot, items) {
            @Override
            protected void convert(BaseViewHolder helper, final RecentEmojiBean.ItemsBean item) {
                final ImageView imageView = (ImageView) helper.getView(R.id.iv_holder_recent_hot);
                TextView textView = (TextView) helper.getView(R.id.tv_holder_recent_hot);
                // Images bypass the memory cache and keep their original data in the disk cache.
                Glide.with(mContext).load(item.iconUrl).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.SOURCE).skipMemoryCache(true).centerCrop().into(imageView);
                textView.setText(item.name);

                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        String url;
                        int id = item.id;
                        // id 0 marks an entry built by reloadTask, whose URL comes from titleToUrl
                        // by name (null if no title matches); any other entry builds its URL from
                        // the id.
                        if (id == 0) {
                            //说明是默认项转为url
                            url = titleToUrl.get(item.name);
                        } else {
                            url = "http://pic.sogou.com/pic/emo/groupDetail.jsp?id=" + id + "&from=emo_home_group";
                        }

                        //跳转到详情
                        Intent intent = new Intent(MoApplication.getInstance(), SosoEmojiCheckDetailHalfActivity.class);
                        intent.putExtra("emoji_detail_url", url);
                        intent.putExtra("emoji_detail_title", item.name);
                        // The activity is started from the application context rather than from an
                        // activity, which requires FLAG_ACTIVITY_NEW_TASK.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MoApplication.getInstance().startActivity(intent);


                    }
                });
            }
        };
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                LogUtils.log("hlb", "测试条目数量:" + position);
                // Positions inside items take one of the three columns; any later position, such
                // as a view the adapter appends, spans the whole row.
                if (position <= items.size() - 1) {
                    return 1;
                } else {
                    return 3;
                }
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    //下载解析放到异步线程中进行，结果回到主线程处理
    Runnable reloadTask = new Runnable() {
        // Runs on a TaskExecutor thread: the blocking fetch happens here, and every UI change is
        // posted to handler.
        @Override
        public void run() {

            EmojiDataManager download = new EmojiDataManager();

            boolean is = download.fetch("http://pic.sogou.com/pic/emo/classify.jsp?id=154&from=emohome_tab");
            // A failed fetch only shows the error view; no hot page is requested, so the grid
            // stays as it is until the error view is tapped.
            if (!is) {
                //此时网络错误
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //更改UI
                        errorView.setVisibility(View.VISIBLE);
                    }
                });
            } else {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //更改UI
                        errorView.setVisibility(View.GONE);
                    }
                });
                List<SosoEmojiBean> lst = download.getEmojis();

                final List<RecentEmojiBean.ItemsBean> defaults = new ArrayList<>();
                for (SosoEmojiBean one : lst) {
                    RecentEmojiBean.ItemsBean item = new RecentEmojiBean.ItemsBean();
                    // id 0 is the marker the click handler uses to look the URL up in titleToUrl.
                    item.id = 0;
                    item.iconUrl = one.getImage1();
                    item.name = one.title;
                    defaults.add(item);
                    // Both lookups are filled here on the executor thread; titles later filters
                    // hot entries by exact name.
                    titleToUrl.put(one.title, one.url);
                    titles.add(one.title);
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Defaults are added before the hot request is sent, so they always come
                        // first in the grid.
                        items.addAll(defaults);
                        // First hot page: offset 0, 24 entries, filtered and trimmed in the same
                        // way as load-more pages up to offset 48.
                        StringRequest request = EmojiSearchRequest.createHotEmojiRequest(0, 24, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {

                                RecentEmojiBean bean = gson.fromJson(response, RecentEmojiBean.class);
                                //剔除默认的
                                if (bean != null && bean.items != null) {
                                    for (int i = 0; i < bean.items.size(); i++) {
                                        RecentEmojiBean.ItemsBean itemsBean = bean.items.get(i);
                                        if (titles.contains(itemsBean.name)) {
                                            continue;
                                        }
                                        items.add(itemsBean);
                                    }
                                }

                                int remain = items.size() % 3;
                                if (remain == 1) {
                                    //多余一个
                                    items.remove(items.size() - 1);
                                } else if (remain == 2) {
                                    items.remove(items.size() - 1);
                                    items.remove(items.size() - 1);
                                }


                                adapter.notifyDataSetChanged();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // On failure only the defaults are shown, and they are not
                                // trimmed.
                                adapter.notifyDataSetChanged();
                            }
                        });

                        RequestManager.getInstance(MoApplication.getInstance()).addRequest(request);
                    }
                });
            }
        }
    };
}
