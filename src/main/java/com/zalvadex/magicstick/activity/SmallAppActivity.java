/*
 * Shows a paged launcher grid of web shortcuts, recommended apps and user-added entries, with a
 * search box and a scan button above it. initViews starts the chain: an optional recommendation
 * request, then a background pass that drops recommended apps already installed, then a
 * main-thread message that loads the shortcut list from cache or the network. buildPages then
 * merges the three kinds of items into 16-slot GridView pages inside a ViewPager, with indicator
 * dots below. Fields such as pageViews, editMode and the backing lists are shared across the page
 * adapter, every grid adapter and the click handlers, so long-press editing and deletes change all
 * pages together.
 */
package com.zalvadex.magicstick.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.BaseActivity;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.dao.ActionDao;
import com.zalvadex.magicstick.dto.ActivateSerialDTO;
import com.zalvadex.magicstick.dto.RecommendDTO;
import com.zalvadex.magicstick.dto.bean.AddAppBean;
import com.zalvadex.magicstick.dto.bean.SmallAppBean;
import com.zalvadex.magicstick.dto.result.RecommendResult;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.utils.LogUtils;
import com.zalvadex.magicstick.utils.MagicStickUtils;
import com.zalvadex.magicstick.view.WarningDialog;
import com.zalvadex.magicstick.volley.ApiRequestFactory;
import com.zalvadex.magicstick.volley.RequestManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * The activity class; the base class drives setup through initData, initViews and initListeners,
 * and this class wires the search and scan buttons as its click listener.
 */
public class SmallAppActivity extends BaseActivity {
    private EditText searchInput;
    private ImageView scanButton;
    private ImageView searchButton;
    private LinearLayout pointContainer;
    private ViewPager viewPager;
    private GridAdapter gridAdapter;
    /**
     * Web shortcuts from the cached or downloaded shortcut bean; stays null until loadSmallApps
     * has run, so buildPages must not run earlier.
     */
    private List<SmallAppBean.DataBean.DefaultBean> defaultApps;
    /**
     * Recommended apps from the server, pruned on a worker thread to those without a launcher
     * activity on the device; deletes in edit mode also remove from it.
     */
    private List<RecommendDTO> recommendApps = new ArrayList<>();
    /**
     * Holds at most four user-installed launcher entries, filled by scanHandler.
     */
    private List<ResolveInfo> recommendInstalled = new ArrayList<>();
    /**
     * Flat list of every grid cell; each map holds one entry whose key tells its kind: "小应用",
     * "推荐应用" or "新增应用".
     */
    private List<Map<String, Object>> smallAppItems;
    /**
     * Start index into smallAppItems of the next page while buildPages is slicing.
     */
    private int currentPageIndex = 0;
    /**
     * One GridView per page, in display order; PageAdapter reads this list directly, so a change
     * to it needs a new adapter or a refresh.
     */
    private List<View> pageViews = new ArrayList<>();
    private PageAdapter pageAdapter;
    private RelativeLayout contentLayout;
    /**
     * Index of the page last reported selected by PageChangeListener.
     */
    private AtomicInteger selectedPage = new AtomicInteger(0);
    /**
     * Source list for scanHandler's user-app pass; it is skipped while this is null.
     */
    private List<ResolveInfo> installedApps;
    private ImageView[] pointIcons;
    private ImageView pointIcon;
    /**
     * True while the grids show delete buttons; a long press sets it, the back key clears it, and
     * while it is set item taps do nothing.
     */
    private boolean editMode = false;
    /**
     * Taken from the "isShow" extra, default true; passed on to WebActivity and chooses between
     * finish and moving the task back on the back key.
     */
    private boolean showTitleBar;
    public WarningDialog downloadDialog;
    private WindowManager windowManager;

    /**
     * Success callback for the recommendation request; parses the reply, keeps an empty list when
     * none came, then moves on to the pruning step.
     */
    Response.Listener<JSONObject> recommendListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            RecommendResult result = new RecommendResult();
            result.parseJsonObject(response);
            if (result != null) {
                // A null list from the parser is replaced below, because later steps call size()
                // on recommendApps.
                recommendApps = result.getRecommendDTOs();
                if (recommendApps == null) {
                    recommendApps = new ArrayList<>();
                }
            }
            // Called on both success and error so the shortcut grid is built even when the
            // recommendation request fails.
            loadRecommendations();
        }
    };
    /**
     * On a failed or timed-out request, recommendApps keeps its current contents and the flow goes
     * on as if no recommendations came.
     */
    Response.ErrorListener recommendErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            loadRecommendations();
        }
    };
    private ActivateSerialDTO activationInfo;

    /**
     * Widens the window to the full display width and pins it to the top of the screen.
     */
    private void initTitleBar() {
        if (windowManager == null) {
            windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        }
        Display display = windowManager.getDefaultDisplay();
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Uses the display's width in pixels so the window spans the screen edge to edge.
        lp.width = display.getWidth();
        window.setGravity(Gravity.TOP);
        window.setAttributes(lp);
    }

    /**
     * Loads the shortcut list from the saved bean if one exists, otherwise from the network, and
     * then builds the pages.
     */
    private void loadSmallApps() {
        // Only the first launch without a saved bean goes to the network; later launches read the
        // cached copy.
        if (MagicStickUtils.getSmallAppBean(SmallAppActivity.this) == null) {
            final JsonObjectRequest request = ApiRequestFactory.getConstantUrlRequest(new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Gson gson = new Gson();
                    // The whole reply is mapped to the bean with Gson, so it must match the bean's
                    // field layout.
                    SmallAppBean jsonValue = gson.fromJson(response.toString(), SmallAppBean.class);
                    defaultApps = jsonValue.getData().getDefaultX();
                    try {
                        // Caching is best effort: a write failure is printed and the pages are
                        // still built from the reply in memory.
                        MagicStickUtils.saveSmallAppBean(SmallAppActivity.this, jsonValue);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    // Runs in the response callback, which Volley delivers on the main thread, so
                    // building views here is allowed.
                    buildPages();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            // On a request error nothing is built, so the grid stays empty for this launch.
            RequestManager.getInstance(this).addToRequestQueue(request);
        } else {
            defaultApps = MagicStickUtils.getSmallAppBean(SmallAppActivity.this).getData().getDefaultX();
            buildPages();
        }
    }

    /**
     * Drops every recommended app that already has a launcher activity, on a worker thread, then
     * hands control back to the main thread.
     */
    private void loadRecommendations() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Walks the list from the end so that removing index i does not shift entries not
                // yet visited; with three entries and the one at index 1 installed, index 2 is
                // checked, 1 removed, then 0 checked.
                if (recommendApps != null && recommendApps.size() > 0) {
                    for (int i = recommendApps.size() - 1; i >= 0; i--) {
                        RecommendDTO dto = recommendApps.get(i);
                        String packname = dto.packname;
                        // For one specific display name the check uses a fixed package name
                        // instead of the one in the DTO.
                        if (dto.name.equals("乐视视频")) {
                            packname = "com.letv.android.client";
                        }
                        ResolveInfo info = AndroidUtils.getLauncherActivity(packname, SmallAppActivity.this);
                        if (info != null) {
                            recommendApps.remove(i);
                        }
                    }
                }
                // Message 1 is the only code scanHandler acts on; the grid is built there, on the
                // thread that owns the handler.
                scanHandler.sendEmptyMessage(1);
            }
        }.start();
    }

    /**
     * Created with the activity's looper, so handleMessage runs on the main thread where views may
     * be changed.
     */
    private Handler scanHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // For message 1, first collects up to four user-installed apps, then starts loading
            // the shortcut list.
            if (msg.what == 1) {
                if (installedApps != null) {
                    for (int i = 0; i < installedApps.size(); i++) {
                        ResolveInfo info = installedApps.get(i);
                        String pkgName = info.activityInfo.packageName;
                        PackageInfo packageInfo = null;
                        try {
                            packageInfo = getPackageManager().getPackageInfo(pkgName, 0);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        // A package that cannot be resolved is logged and skipped; only apps that
                        // isUserApp accepts are kept.
                        if (packageInfo != null && AndroidUtils.isUserApp(packageInfo.applicationInfo)) {
                            // The cap keeps at most the first four user apps found in
                            // installedApps order.
                            if (recommendInstalled.size() < 4) {
                                recommendInstalled.add(info);
                            }
                        }
                    }
                }
                // Loading the shortcuts after recommendations are pruned ensures buildPages sees
                // the final recommendApps list.
                loadSmallApps();
            }
        }
    };

    /**
     * Merges shortcuts, recommendations and added apps into smallAppItems, slices them into pages
     * of 16 with an add entry at the very end, and wires click and long-click handling on each
     * page.
     */
    private void buildPages() {
        // Resets the slicing cursor because this method also runs again after AddAppActivity
        // returns.
        currentPageIndex = 0;
        smallAppItems = new ArrayList<>();
        // Order of the three loops sets the grid order: shortcuts first, then recommendations,
        // then user-added apps.
        for (int i = 0; i < defaultApps.size(); i++) {
            Map<String, Object> tmp = new HashMap<>();
            tmp.put("小应用", defaultApps.get(i));
            smallAppItems.add(tmp);
        }
        if (recommendApps != null) {
            for (int i = 0; i < recommendApps.size(); i++) {
                Map<String, Object> tmp = new HashMap<>();
                tmp.put("推荐应用", recommendApps.get(i));
                smallAppItems.add(tmp);
            }
        }
        // User-added apps come from the local store on each build, so entries added in
        // AddAppActivity show up on rebuild.
        List<AddAppBean> imaptLists = ActionDao.getAddApps();
        if (imaptLists != null && imaptLists.size() != 0) {
            for (int i = 0; i < imaptLists.size(); i++) {
                Map<String, Object> tmp = new HashMap<>();
                tmp.put("新增应用", imaptLists.get(i));
                smallAppItems.add(tmp);
            }
        }
        // Split the items into pages of 16; the last page also gets the "add" entry.
        boolean hasOtherPages = true;
        // A full page is cut only while 16 more items fit; e.g. with 20 items the first pass takes
        // items 0-15 and the second gives a last page of items 16-19 plus the add entry, while
        // with exactly 16 items the last page holds only the add entry.
        while (hasOtherPages) {
            // Exclusive end of the page being tried.
            int nexPageCount = currentPageIndex + 16;
            // The "+ 1" makes the test nexPageCount <= total, so the copy loop below never reads
            // past the list; with no items at all the else branch makes a single page holding just
            // the add entry.
            if (defaultApps.size() + recommendApps.size() + imaptLists.size() != 0 && nexPageCount < defaultApps.size() + recommendApps.size() + imaptLists.size() + 1) {
                GridView shortcutGridView = new GridView(this);
                shortcutGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
                shortcutGridView.setNumColumns(4);
                List<Map<String, Object>> tmp = new ArrayList<>();
                // Copies exactly 16 items, indexes currentPageIndex to nexPageCount - 1.
                for (int i = currentPageIndex; i < nexPageCount; i++) {
                    tmp.add(smallAppItems.get(i));
                }
                gridAdapter = new GridAdapter(tmp);
                shortcutGridView.setAdapter(gridAdapter);
                // Advances the cursor to the first item of the next page.
                currentPageIndex = nexPageCount;
                pageViews.add(shortcutGridView);
            } else {
                hasOtherPages = false;
                // The cursor never exceeds the item count, so this difference is at most 16 and
                // the last page is always added.
                if (nexPageCount - smallAppItems.size() <= 16) {
                    List<Map<String, Object>> tmp = new ArrayList<>();
                    for (int i = currentPageIndex; i < smallAppItems.size(); i++) {
                        tmp.add(smallAppItems.get(i));
                    }
                    Map<String, Object> tmpAdd = new HashMap<>();
                    // A map whose only key maps to null; getView and the item click treat a cell
                    // with none of the three kinds as the add entry.
                    tmpAdd.put("添加应用", null);
                    tmp.add(tmpAdd);
                    GridView shortcutGridView = new GridView(this);
                    shortcutGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
                    shortcutGridView.setNumColumns(4);
                    GridAdapter adapter = new GridAdapter(tmp);
                    shortcutGridView.setAdapter(adapter);
                    // Set after slicing is done; later code in this method does not read the
                    // cursor.
                    currentPageIndex = smallAppItems.size() - 1;
                    pageViews.add(shortcutGridView);
                }
            }
        }
        // A fresh adapter makes the ViewPager read the new pageViews list.
        pageAdapter = new PageAdapter();
        viewPager.removeAllViews();
        viewPager.setAdapter(pageAdapter);
        viewPager.setOnPageChangeListener(new PageChangeListener());
        // Dots are rebuilt here to match the new page count.
        updatePageIndicators();

        // Every page gets the same two listeners; they find the tapped item through the grid's own
        // adapter, so pages need no index of their own.
        for (int i = 0; i < pageViews.size(); i++) {
            final GridView gridView = (GridView) pageViews.get(i);
            // Tap routing by item kind: web pages for shortcuts and added apps, launch or download
            // offer for recommendations, and AddAppActivity for the add entry.
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                @Instrumented
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    VdsAgent.onItemClick(this, parent, view, position, id);
                    // Taps are ignored in edit mode so that only the delete buttons react.
                    if (!editMode) {
                        // The adapter returns the map for that cell, so the key present tells
                        // which branch applies.
                        Map<String, Object> tmp = (Map<String, Object>) parent.getAdapter().getItem(position);
                        if (tmp.get("小应用") != null) {
                            SmallAppBean.DataBean.DefaultBean bean = (SmallAppBean.DataBean.DefaultBean) tmp.get("小应用");
                            Intent intent = new Intent(SmallAppActivity.this, WebActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            intent.putExtra("url", bean.getUrl());
                            intent.putExtra("isShow", showTitleBar);
                            startActivity(intent);
                        } else if (tmp.get("推荐应用") != null) {
                            RecommendDTO dto = (RecommendDTO) tmp.get("推荐应用");
                            String downurl = dto.url;
                            String packname = dto.packname;
                            // A null result means no launcher activity for the package, so the
                            // download dialog is offered instead.
                            ResolveInfo info = AndroidUtils.getLauncherActivity(packname, SmallAppActivity.this);
                            if (info == null) {
                                showDownloadDialog(downurl, dto.name, dto.name_en);
                            } else {
                                AndroidUtils.launchApp(SmallAppActivity.this, info);
                            }
                        } else if (tmp.get("新增应用") != null){
                            AddAppBean bean = (AddAppBean) tmp.get("新增应用");
                            String url;
                            // An empty or null stored URL falls back to a fixed search host so the
                            // web view always gets an address.
                            if(!TextUtils.isEmpty(bean.url)){
                                url = bean.url;
                            }else{
                                url = "www.baidu.com";
                            }
                            Intent intent = new Intent(SmallAppActivity.this, WebActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            intent.putExtra("url", url);
                            intent.putExtra("isShow", showTitleBar);
                            startActivity(intent);
                        } else {
                            // The add entry: opened for a result so that onActivityResult can
                            // rebuild the pages with the new app.
                            Intent intent = new Intent(SmallAppActivity.this, AddAppActivity.class);
                            // Request code 200 is sent here; onActivityResult tests result code
                            // 200.
                            startActivityForResult(intent, 200);
                        }
                    }
                }
            });
            // A long press on any cell turns on edit mode for all pages at once.
            gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Set before refreshing so each getView call sees edit mode and shows its
                    // delete button.
                    editMode = true;

                    for (int i = 0; i < pageViews.size(); i++) {
                        GridAdapter adapter = (GridAdapter) ((GridView) pageViews.get(i))
                                .getAdapter();
                        adapter.notifyDataSetChanged();
                    }
                    // Returning true consumes the long press so no tap is delivered after it.
                    return true;
                }
            });
        }
    }

    /**
     * Rebuilds the grid after AddAppActivity reports a change.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts on the result code, not the request code; only code 200 triggers a rebuild.
        if (resultCode == 200) {
            if (pageViews != null) {
                pageViews.clear();
            }
            // pageViews was emptied above because buildPages appends to it and would otherwise
            // keep the old pages as well.
            buildPages();
            // New user-added apps sit at the end of the merged list, so the last page is shown.
            if (pageViews != null && viewPager !=null) {
                viewPager.setCurrentItem(pageViews.size() - 1);
            }
        }
    }

    /**
     * Rebuilds the indicator dots, one per page, with the first dot focused.
     */
    private void updatePageIndicators() {
        pointContainer.removeAllViews();
        // With one page or none no dots are drawn and pointIcons keeps its earlier array.
        if (pageViews.size() > 1) {
            pointIcons = new ImageView[pageViews.size()];
            for (int i = 0; i < pageViews.size(); i++) {
                pointIcon = new ImageView(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.setMargins(10, 0, 10, 0);
                pointIcon.setLayoutParams(params);
                pointIcons[i] = pointIcon;
                // The first dot starts focused because a new adapter shows page 0.
                if (i == 0) {
                    pointIcons[i].setBackgroundResource(R.drawable.point_focused);
                } else {
                    pointIcons[i].setBackgroundResource(R.drawable.point_unfocused);
                }
                pointContainer.addView(pointIcons[i]);
            }
        }
    }

    /**
     * Serves the views in pageViews as ViewPager pages, so the pager shows whatever that list
     * holds.
     */
    private final class PageAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page object is the view itself, as instantiateItem returns it.
            return view == o;
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        /**
         * Adds the stored page view to the pager and returns that same view as the page key.
         */
        @Override
        public Object instantiateItem(View view, int index) {
            ((ViewPager) view).addView(pageViews.get(index), 0);
            return pageViews.get(index);
        }

        @Override
        public void destroyItem(View collection, int index, Object view) {
            // The bounds check skips indexes no longer in pageViews, which happens after a delete
            // has removed a page.
            if (index < pageViews.size()) {
                ((ViewPager) collection).removeView(pageViews.get(index));
            }
        }

    }

    /**
     * Keeps the indicator dots in step with the visible page.
     */
    private final class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            // Records the new page; other code reading the current page uses
            // viewPager.getCurrentItem.
            selectedPage.getAndSet(position);
            // Each pass marks the selected dot focused and dot i unfocused unless it is the
            // selected one, so afterwards exactly one dot is focused.
            for (int i = 0; i < pointIcons.length; i++) {
                pointIcons[position].setBackgroundResource(R.drawable.point_focused);
                if (position != i) {
                    pointIcons[i].setBackgroundResource(R.drawable.point_unfocused);
                }
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }

    /**
     * Adapter for one page's grid; its items list is one page slice, and deletes move entries
     * between adapters of neighbouring pages.
     */
    class GridAdapter extends BaseAdapter {
        /**
         * Left package-visible so the delete handler can move items between pages directly.
         */
        List<Map<String, Object>> items;

        /**
         * Keeps the given list itself, so changes to it show on the next refresh.
         */
        private GridAdapter(List<Map<String, Object>> items) {
            this.items = items;
        }

        /**
         * Logs the size on every call, which the grid makes often while laying out.
         */
        @Override
        public int getCount() {
            LogUtils.debug("wxy", "size = " + items.size());
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        /**
         * Every cell reports id 0; item handling goes through positions and getItem instead.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Fills one cell from its item map and binds a delete handler for that position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            GridViewHolder holder;
            // Views are reused through a holder stored as the view tag to skip repeated
            // findViewById calls.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_smallapp_grid, null);
                holder = new GridViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.shortcut_icon);
                holder.suggestBadge = (ImageView) convertView.findViewById(R.id.iv_suggest);
                holder.deleteButton = (ImageView) convertView.findViewById(R.id.iv_delete);
                holder.title = (TextView) convertView.findViewById(R.id.shortcut_tx);
                convertView.setTag(holder);
            } else {
                holder = (GridViewHolder) convertView.getTag();
            }
            // Delete buttons follow edit mode here; the add entry hides it again below.
            if (editMode) {
                holder.deleteButton.setVisibility(View.VISIBLE);
            } else {
                holder.deleteButton.setVisibility(View.GONE);
            }
            // Picks icon and label by item kind; remote icons are loaded by Glide.
            if (items.get(position).get("小应用") != null) {
                SmallAppBean.DataBean.DefaultBean bean = (SmallAppBean.DataBean.DefaultBean) items.get(position).get("小应用");
                Glide.with(SmallAppActivity.this).load(bean.getIcon()).into(holder.icon);
                holder.title.setText(bean.getName());
            } else if (items.get(position).get("推荐应用") != null) {
                RecommendDTO dto = (RecommendDTO) items.get(position).get("推荐应用");
                Glide.with(SmallAppActivity.this).load(dto.icon).into(holder.icon);
                // The badge is shown first and hidden just below when the app has since been
                // installed.
                holder.suggestBadge.setVisibility(View.VISIBLE);
                holder.title.setText(dto.name);
                // Checked on every bind, so installing the app hides its badge at the next
                // refresh.
                ResolveInfo info = AndroidUtils.getLauncherActivity(dto.packname, SmallAppActivity.this);
                if (info != null) {
                    holder.suggestBadge.setVisibility(View.GONE);
                }
            } else if (items.get(position).get("新增应用") != null){
                AddAppBean bean = (AddAppBean) items.get(position).get("新增应用");
                holder.title.setText(bean.name);
                Glide.with(SmallAppActivity.this).load(bean.icon).into(holder.icon);
            } else {
                Glide.with(SmallAppActivity.this).load(R.drawable.choice_app).into(holder.icon);
                holder.suggestBadge.setVisibility(View.GONE);
                // The add entry can never be deleted, even in edit mode.
                holder.deleteButton.setVisibility(View.GONE);
                holder.title.setText("添加应用");
            }

            // A new click listener is bound on every bind so it captures this cell's position.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // The page shown is taken as the page of the tapped delete button, since only
                    // visible cells can be tapped.
                    int currentPage = viewPager.getCurrentItem();
                    // The item is removed from its source so a later rebuild leaves it out: the
                    // shortcut and recommendation lists in memory, added apps from the local
                    // store.
                    if (items.get(position).get("小应用") != null) {
                        SmallAppBean.DataBean.DefaultBean bean = (SmallAppBean.DataBean.DefaultBean) items.get(position).get("小应用");
                        defaultApps.remove(bean);
                    } else if (items.get(position).get("推荐应用") != null) {
                        RecommendDTO dto = (RecommendDTO) items.get(position).get("推荐应用");
                        recommendApps.remove(dto);
                    } else if (items.get(position).get("新增应用") != null) {
                        ActionDao.deleteAddApp((AddAppBean) items.get(position).get("新增应用"));
                    }
                    // Removes the cell from this page's slice, leaving a gap that the loop below
                    // fills.
                    items.remove(position);
                    // Shift the first item of each following page back one page.
                    for (int page = currentPage; page < pageViews.size(); page++) {
                        // Each pass moves the first item of the next page to the end of this one,
                        // so pages after the deletion each shift by one and keep 16 slots filled.
                        GridView currentGrid = (GridView) pageViews.get(page);
                        GridAdapter currentAdapter = (GridAdapter) currentGrid.getAdapter();
                        // The last page has no next page, so it only checks whether it became
                        // empty.
                        if ((page + 1) < pageViews.size()) {
                            GridView nextGrid = (GridView) pageViews.get(page + 1);
                            GridAdapter nextAdapter = (GridAdapter) nextGrid.getAdapter();
                            // E.g. after deleting one item from a full page 0, page 0 has 15
                            // items, takes the first of page 1 and is back to 16.
                            currentAdapter.items.add(nextAdapter.items.get(0));
                            nextAdapter.items.remove(0);
                            nextAdapter.notifyDataSetChanged();
                            // A next page emptied by the move is dropped, and a new adapter makes
                            // the pager show the shorter list.
                            if (nextAdapter.items.size() == 0) {
                                pageViews.remove(page + 1);
                                pageAdapter = new PageAdapter();
                                viewPager.setAdapter(pageAdapter);
                            }
                        }
                        // A page left empty is removed and the view moves back one page when there
                        // is one.
                        if (currentAdapter.items.size() == 0) {
                            pageViews.remove(page);
                            pageAdapter = new PageAdapter();
                            viewPager.setAdapter(pageAdapter);
                            if (currentPage - 1 >= 0) {
                                viewPager.setCurrentItem(currentPage - 1);
                            }
                        }
                        // Dots and this page's cells are refreshed after each pass, since the page
                        // count may have changed.
                        updatePageIndicators();
                        currentAdapter.notifyDataSetChanged();
                    }
                }
            });
            return convertView;
        }

        class GridViewHolder {
            ImageView icon;
            ImageView deleteButton;
            ImageView suggestBadge;
            TextView title;
        }
    }

    /**
     * Asks whether to download a recommended app that is not installed; a single dialog instance
     * is reused across calls.
     */
    public void showDownloadDialog(final String downloadUrl, String name, String nameEn) {
        if (downloadDialog == null) {
            downloadDialog = new WarningDialog(SmallAppActivity.this);
        }
        String appName;
        // The Chinese name is shown only when the app locale is simplified Chinese; any other
        // locale gets the English name.
        if (MagicStickUtils.getLocale(SmallAppActivity.this) == Locale.SIMPLIFIED_CHINESE) {
            appName = name;
        } else {
            appName = nameEn;
        }
        // The dialog is shown before its text and buttons are set.
        downloadDialog.show();
        downloadDialog.setContent(
                getResources().getString(R.string.dialog_downinfo) + appName +
                        ",\n" + getResources().getString(R.string.dialog_downinfo1),
                getResources().getString(R.string.dialog_cancel_nodown),
                getResources().getString(R.string.dialog_down),
                new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // An empty or null URL cannot be opened, so a toast is shown and the
                        // dialog closed.
                        if (TextUtils.isEmpty(downloadUrl)) {
                            AndroidUtils.showToast(SmallAppActivity.this, "暂无下载地址");
                            downloadDialog.dismiss();
                        } else {
                            // The dialog is closed before leaving the app so it is not left open
                            // on return.
                            downloadDialog.dismiss();
                            // Any failure to start the view intent, such as no app that can open
                            // the URL, ends in an error toast instead of a crash.
                            try {
                                try {
                                    Intent intent = new Intent();
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setAction(android.content.Intent.ACTION_VIEW);
                                    // Hands the URL to whatever app handles ACTION_VIEW for it,
                                    // usually a browser that performs the download.
                                    Uri uri = Uri.parse(downloadUrl);
                                    intent.setData(uri);
                                    startActivity(intent);
                                } catch (Exception ex) {
                                    AndroidUtils.showToast(SmallAppActivity.this, "下载地址错误");
                                }
                            } finally {
                            }
                        }
                    }
                }
        );
    }

    /**
     * Inflates the layout, sizes the window and binds every view that later steps use, so it must
     * run before initViews starts loading.
     */
    @Override
    protected void initData() {
        addContentView(R.layout.activity_small_app);
        initTitleBar();
        // Keeps the soft keyboard hidden when the screen opens, even though the search box is on
        // it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setTitle2("小应用");
        searchInput = (EditText) findViewById(R.id.et_search);
        scanButton = (ImageView) findViewById(R.id.iv_scan);
        searchButton = (ImageView) findViewById(R.id.iv_search);
        contentLayout = (RelativeLayout) findViewById(R.id.rl_content);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pointContainer = (LinearLayout) findViewById(R.id.ll_viewgroup);
    }

    /**
     * Starts the loading chain; recommendations are fetched only when the saved activation info
     * turns them on.
     */
    @Override
    protected void initViews() {
        // A missing "isShow" extra counts as true.
        showTitleBar = getIntent().getBooleanExtra("isShow", true);
        activationInfo = MagicStickUtils.getActivateDto(this);
        // With no activation info or rec_app other than 1, the request is skipped and pruning runs
        // on the current list, which starts empty.
        if (activationInfo != null && activationInfo.rec_app == 1) {
            JsonObjectRequest request = ApiRequestFactory.getRecAppGroupRequest(recommendListener, recommendErrorListener);
            // A two-second timeout with zero retries keeps a slow server from holding back the
            // grid long.
            request.setRetryPolicy(new DefaultRetryPolicy(2 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            RequestManager.getInstance(this).addToRequestQueue(request);
        } else {
            // Skipping the request still runs the rest of the chain so the shortcuts load.
            loadRecommendations();
        }
    }

    /**
     * The activity itself handles clicks for the scan and search buttons.
     */
    @Override
    protected void initListeners() {
        scanButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
    }

    /**
     * Handles the scan and search buttons by starting the matching screen.
     */
    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to the analytics agent before handling it.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            // Opens the scanner with type 1.
            case R.id.iv_scan:
                Intent intent = new Intent();
                intent.setClass(this, CaptureActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The scanner's title-bar flag comes from the application's resumed state, not
                // from showTitleBar.
                intent.putExtra("isShow", MoApplication.getInstance().isResumed());
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            // Searches the trimmed input in the built-in web view.
            case R.id.iv_search:
                // Trimming means input made only of spaces counts as empty and gets the toast.
                String searchString = searchInput.getText().toString().trim();
                if (!TextUtils.isEmpty(searchString)) {
                    intent = new Intent();
                    // Uri.encode escapes the query, so spaces and non-ASCII text are safe inside
                    // the URL.
                    String searchUrl = "https://m.baidu.com/s?from=YOUR_FROM_ID&word=" + Uri.encode(searchString);
                    intent.setClass(this, WebActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("url", searchUrl);
                    intent.putExtra("isShow", showTitleBar);
                    startActivity(intent);
                } else {
                    AndroidUtils.showToast(SmallAppActivity.this, "请输入搜索内容");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        // Set on every path below and returned to tell the system whether the key was handled.
        boolean state;
        // Back leaves edit mode first; only a second press leaves the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Each grid is refreshed so its delete buttons hide.
            if (editMode) {
                editMode = false;
                for (int i = 0; i < pageViews.size(); i++) {
                    GridAdapter adapter = (GridAdapter) ((GridView) pageViews.get(i))
                            .getAdapter();
                    adapter.notifyDataSetChanged();
                }
                state = true;
            } else {
                // Without the title bar the task is moved back instead of finished, so the
                // activity stays alive.
                if (!showTitleBar) {
                    // Passing true moves the whole task back even when this is not its root
                    // activity.
                    moveTaskToBack(true);
                    state = true;
                } else {
                    finish();
                    state = true;
                }
            }

        } else {
            state = super.onKeyDown(keyCode, e);
        }
        return state;
    }
}
