/*
 * Shows video files found on external storage as rows grouped by a date key taken from each file's
 * last-modified time, and lets the user select, share, delete or inspect them. Rows come from a
 * JSON cache file: loadData reads it at once when a preference says a scan has run; otherwise a
 * local broadcast triggers the read. Pull-to-refresh rescans on a pool thread and rewrites the
 * file. Selection is kept in the application object as a map from row index to a map of
 * index-in-row to path, mirrored here by a list of fully selected rows, and event-bus codes
 * recompute counts and buttons after each change. loadData must run first, since it creates the
 * selection list, dialog, Gson and listeners the rest relies on.
 */
package com.zalvadex.magicstick.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.activity.WeChatCacheActivity;
import com.zalvadex.magicstick.base.BaseFragment;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.event.VideoChangeEvent;
import com.zalvadex.magicstick.dto.bean.NineVideoBean;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.utils.DateUtils;
import com.zalvadex.magicstick.utils.DensityUtils;
import com.zalvadex.magicstick.utils.FileUtils;
import com.zalvadex.magicstick.utils.LogUtils;
import com.zalvadex.magicstick.utils.MagicStickUtils;
import com.zalvadex.magicstick.utils.PrefsHelper;
import com.zalvadex.magicstick.utils.ThreadPools;
import com.zalvadex.magicstick.view.ChoiceDialog;
import com.zalvadex.magicstick.view.NineGridTestLayout;
import com.zalvadex.magicstick.view.PermissionDialog2;
import com.zalvadex.magicstick.view.ShareDialog;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Lists cached videos grouped by a last-modified date key, with a selection mode for sharing,
 * deleting and viewing details. Selection state lives in MoApplication.bannerTexts and
 * selectedPositions, and changes are coordinated over the event bus with VideoChangeEvent codes.
 */
public class VideoFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Pull-to-refresh around the list; initListeners enables it only while the list sits at its
     * top, and a pull runs loadVideos.
     */
    private SwipeRefreshLayout swipeRefresh;
    private ListView listView;
    /**
     * Created in loadData and used by loadVideos to write the cache, so a rescan needs loadData's
     * setup branch to have run.
     */
    private Gson gson;
    /**
     * Replaced by loadData's cache branch and by CacheReceiver, and created lazily by loadVideos
     * when still null.
     */
    private VideoAdapter adapter;
    /**
     * Recomputed on every scroll callback; true only when the first row is at the very top.
     */
    private boolean canRefresh;
    private ProgressBar progressBar;
    private RelativeLayout emptyLayout;
    /**
     * Second pull-to-refresh, also wired to loadVideos; loadVideos stops the spinners on both
     * layouts when its update runs.
     */
    private SwipeRefreshLayout swipeRefreshTwo;
    private CacheReceiver receiver;
    private IntentFilter receiverFilter;
    /**
     * Set only by loadData's cache branch; CacheReceiver skips its read when it is true.
     */
    private boolean hasLoadedCache;
    private LinearLayout bottomBar;
    private TextView deleteButton;
    private TextView shareButton;
    private TextView selectAllButton;
    /**
     * Row display state read by getView: 1 opens each grid and shows the check icon, 2 closes the
     * grid and hides the icon, and 0 (set in loadData) sets neither, so rows keep their layout
     * defaults.
     */
    private int mode;
    /**
     * Built once in loadData; shareSelected attaches fresh item listeners before each show.
     */
    private ShareDialog chooser;
    /**
     * Row indices whose every video is selected, kept in step with MoApplication.bannerTexts by
     * the row check click, updateSelection and selectAll. getView reads its size, so loadData must
     * create it before any row is drawn.
     */
    List<Integer> selectedPositions;
    /**
     * File count from the last share click or code-3 event.
     */
    private int selectedCount;
    private TextView emptyText;
    /**
     * Rows shown by the adapter; selection, deletion and detail code index it by row position, so
     * it must stay the same list the adapter holds, which is why loadVideos and CacheReceiver
     * assign both together.
     */
    private List<NineVideoBean> beans;
    /**
     * Created with the fragment; loadVideos posts its view updates through it from the pool
     * thread.
     */
    private Handler handler = new Handler();

    @Override
    public View createView() {
        // Only inflates and binds views here; listeners and data are attached later in loadData.
        View view = View.inflate(context, R.layout.fragment_cache_video, null);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_pic);
        listView = (ListView) view.findViewById(R.id.lv_cache_video);
        progressBar = (ProgressBar) view.findViewById(R.id.pic_loading);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.rl_no_cache);
        swipeRefreshTwo = (SwipeRefreshLayout) view.findViewById(R.id.swipe_pic_two);
        emptyText = (TextView) view.findViewById(R.id.tv_no_cache);
        bottomBar = (LinearLayout) view.findViewById(R.id.ll_cache_pic_buttom_select);
        deleteButton = (TextView) view.findViewById(R.id.tv_cache_pic_delete);
        shareButton = (TextView) view.findViewById(R.id.tv_cache_pic_share);
        selectAllButton = (TextView) view.findViewById(R.id.tv_cache_pic_all);

        return view;
    }

    /**
     * Binds each row to a grid of its video paths, a relative date label and, in selection mode, a
     * check icon that toggles the whole row's selection.
     */
    public class VideoAdapter extends BaseAdapter {
        List<NineVideoBean> videos;
        protected LayoutInflater inflater;

        public VideoAdapter(Context context) {
            // Stores the given context on the fragment itself, so adapter and fragment share one
            // context field.
            VideoFragment.this.context = context;
            inflater = LayoutInflater.from(context);
        }

        /**
         * A null list counts as zero rows, so the list is empty before setData.
         */
        private int countOf(List<NineVideoBean> list) {
            if ((list == null) || (list.size() == 0)) {
                return 0;
            } else {
                return list.size();
            }
        }

        public void setData(List<NineVideoBean> list) {
            // Keeps the reference rather than a copy, so edits to the list show after
            // notifyDataSetChanged.
            videos = list;
        }

        @Override
        public int getCount() {
            return countOf(videos);
        }

        @Override
        public Object getItem(int position) {
            return videos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled view without a holder tag is inflated afresh like a null one, so every
            // returned view carries a ViewHolder.
            if (convertView != null) {
                if (convertView.getTag() != null) {
                    holder = (ViewHolder) convertView.getTag();
                } else {
                    convertView = this.inflater.inflate(R.layout.item_nine_grid, parent, false);
                    holder = new ViewHolder(convertView);
                    convertView.setTag(holder);
                }
            } else {
                convertView = this.inflater.inflate(R.layout.item_nine_grid, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            // The grid is reconfigured on every bind because a recycled view still holds the
            // previous row's settings.
            holder.thumbnailLayout.setIsShowAll(true);
            holder.thumbnailLayout.setFileType("video");
            holder.thumbnailLayout.setPosition(position);
            holder.thumbnailLayout.setUrlList(videos.get(position).urlList);
            holder.timeText.setText(DateUtils.describeRelativeDate(videos.get(position).time));
            // Throws if selectedPositions is still null, which only loadData's setup branch
            // prevents.
            LogUtils.debug("hlb", "测试集合:" + selectedPositions.size());
            // Mode 1 marks the icon by whether the row is fully selected; any mode other than 1 or
            // 2 leaves a recycled view's previous icon state.
            if (mode == 1) {
                holder.thumbnailLayout.setDevelop("open");
                holder.checkIcon.setVisibility(View.VISIBLE);
                if (selectedPositions.contains(position)) {
                    holder.checkIcon.setImageResource(R.drawable.select_check_press);
                } else {
                    holder.checkIcon.setImageResource(R.drawable.select_check_normal);
                }
            } else if (mode == 2) {
                holder.thumbnailLayout.setDevelop("close");
                holder.checkIcon.setVisibility(View.GONE);
            }
            final ViewHolder clickHolder = holder;
            // A new listener is attached on each bind, capturing this row's position, so a
            // recycled view always toggles the row it currently shows.
            holder.checkIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // Deselecting stores an empty map for the row instead of removing the key;
                    // getSelectedFiles skips empty maps and updateSelection treats the size
                    // mismatch as not fully selected.
                    if (selectedPositions.contains(position)) {
                        selectedPositions.remove(Integer.valueOf(position));
                        clickHolder.checkIcon.setImageResource(R.drawable.select_check_normal);
                        Map<Integer, String> temp = new HashMap<Integer, String>();
                        MoApplication.getInstance().bannerTexts.put(position, temp);
                        //在事件总线刷新面板
                        org.greenrobot.eventbus.EventBus.getDefault().post(new VideoChangeEvent(3));
                        adapter.notifyDataSetChanged();
                    } else {
                        // Selecting records every path of the row under its index, e.g. a row with
                        // paths a, b becomes {0: a, 1: b} under that row's position;
                        // deleteSelected and getSelectedFiles read exactly this. Paths come from
                        // beans, the list the adapter was given.
                        selectedPositions.add(position);
                        clickHolder.checkIcon.setImageResource(R.drawable.select_check_press);
                        List<String> urlList = beans.get(position).urlList;
                        Map<Integer, String> temp = new HashMap<Integer, String>();
                        for (int i = 0; i < urlList.size(); i++) {
                            temp.put(i, urlList.get(i));
                        }
                        MoApplication.getInstance().bannerTexts.put(position, temp);
                        //在事件总线刷新面板
                        org.greenrobot.eventbus.EventBus.getDefault().post(new VideoChangeEvent(3));
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            return convertView;
        }

        /**
         * Caches the three child views, looked up once per inflated row.
         */
        private class ViewHolder {
            NineGridTestLayout thumbnailLayout;
            TextView timeText;
            ImageView checkIcon;

            public ViewHolder(View view) {
                thumbnailLayout = (NineGridTestLayout) view.findViewById(R.id.layout_nine_grid);
                timeText = (TextView) view.findViewById(R.id.tv_time);
                checkIcon = (ImageView) view.findViewById(R.id.iv_check_all);
            }
        }

    }

    /**
     * Sets up the fragment only when AndroidUtils finds a launcher activity for the checked
     * package; otherwise it shows the empty message and leaves selection, dialogs, listeners and
     * the event bus unset.
     */
    @Override
    public void loadData() {
        //1.检测微信位置
        if (AndroidUtils.getLauncherActivity("com.tencent.mm", MoApplication.getInstance()) == null) {
            emptyText.setText("尚未安装微信");
            emptyLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            selectedPositions = new ArrayList<Integer>();
            chooser = new ShareDialog(getActivity()).build();
            gson = new Gson();
            //准备刷新
            initRefresh();
            //准备数据
            mode = 0;
            // Registered once here and unregistered in onDestroy; onChangeEvent receives the
            // selection codes.
            org.greenrobot.eventbus.EventBus.getDefault().register(this);
            listView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            hasLoadedCache = false;
            // When the preference says a scan already produced the cache, rows are read from the
            // file now; otherwise the receiver below reads it when the scan broadcast arrives.
            if ((boolean) PrefsHelper.getValue(getActivity(), "scan_cache_video", false)) {
                listView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                //读取缓存文件
                File cacheFile = new File(context.getCacheDir(), "videoCache.txt");
                BufferedInputStream bis = null;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Copies the file byte by byte into memory; a missing or unreadable file lands in
                // the catch, keeping whatever bytes were read so far.
                try {
                    int temp = 0;
                    bis = new BufferedInputStream(new FileInputStream(cacheFile));
                    while ((temp = bis.read()) != -1) {
                        baos.write(temp);
                    }
                    bis.close();
                } catch (Exception e) {
                    if (bis != null) {
                        try {
                            bis.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                } finally {
                    if (bis != null) {
                        try {
                            bis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Decoded with the platform default charset, matching getBytes in loadVideos.
                String videosString = baos.toString();
                //读取缓存
                beans = new Gson().fromJson(videosString, new TypeToken<List<NineVideoBean>>() {
                }.getType());
                // Gson returns null for empty content, which also covers a missing file after the
                // caught exception. In that case an empty list is shown.
                if (beans == null) {
                    beans = new ArrayList<NineVideoBean>();
                }
                if (beans != null) {
                    //对缓存进行剪枝,获取暂时未删除的信息
                    List<Integer> beforeHidden = MoApplication.getInstance().hiddenFloatIds;
                    // Walks backwards so removing an index never shifts ones still to be checked;
                    // with hidden ids [0, 2] over three rows, index 2 and then 0 go and the
                    // original row 1 remains.
                    for (int i = beans.size() - 1; i >= 0; i--) {
                        if (beforeHidden.contains(i)) {
                            beans.remove(i);
                        }
                    }
                    if (beans.size() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                    }
                    // The adapter gets beans itself, so selection code and the adapter agree on
                    // row indices.
                    adapter = new VideoAdapter(context);
                    adapter.setData(beans);
                    listView.setAdapter(adapter);
                    hasLoadedCache = true;
                }
            } else {
                //注册本地广播接收器
                receiver = new CacheReceiver();
                receiverFilter = new IntentFilter();
                receiverFilter.addAction("local_broadcast_video");
                LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, receiverFilter);
            }
            //给底部加上bottomview
            int bottomPadding = DensityUtils.dip2px(context, 200.0f);
            View bottomView = new View(context);
            bottomView.setEnabled(false);
            bottomView.setMinimumWidth(1);
            bottomView.setMinimumHeight(bottomPadding);
            listView.addFooterView(bottomView);

            /**给listview添加滑动监听事件*/
            initListeners();
        }
    }

    /**
     * Wires the three bottom buttons to onClick and starts them disabled with the dimmed color;
     * onChangeEvent and selectAll enable them later.
     */
    private void initListeners() {
        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        shareButton.setEnabled(false);
        deleteButton.setEnabled(false);
        selectAllButton.setEnabled(false);
        selectAllButton.setTextColor(Color.parseColor("#55333333"));
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Refresh stays off unless adapter position 0 is visible and the first child's top
                // is exactly 10dp from the list top; with no child views it stays off.
                canRefresh = false;

                if (listView != null && listView.getChildCount() > 0) {
                    // 最顶端的位置
                    boolean isFirstTop = listView
                            .getFirstVisiblePosition() == 0;
                    boolean isTopOffset = (listView.getChildAt(0).getTop() == DensityUtils
                            .dip2px(getActivity(), 10.0f));
                    canRefresh = isFirstTop && isTopOffset;
                }
                swipeRefresh.setEnabled(canRefresh);
            }
        });
    }

    private void initRefresh() {
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        /**当视频界面为空时的下拉事件*/
        swipeRefreshTwo.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LogUtils.debug("hlb", "empty图片的下拉刷新");
                // Shows the spinner at once; loadVideos clears it when its posted update runs.
                swipeRefreshTwo.setRefreshing(true);
                loadVideos();
            }
        });
        swipeRefreshTwo.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    @Override
    public void onRefresh() {
        //执行刷新动作
        swipeRefresh.setRefreshing(true);
        loadVideos();
    }

    /**
     * Attaches a listener to each of the five dialog items; each shares the first selected file to
     * the activity whose class name contains the given string, then leaves selection mode. Items 1
     * and 2 use the same class name, and item 5 passes "qita" for an untargeted share. onClick
     * reaches this only with exactly one selected file, so get(0) is that file.
     */
    private void shareSelected() {
        chooser.setItemListener(new ShareDialog.ShareItemListener() {
            @Override
            public void onItemClick() {
                List<File> files = getSelectedFiles();
                shareVideo(files.get(0).getAbsolutePath(), "com.tencent.mm.ui.tools.ShareImgUI");
                refreshAfterChange();
            }
        }, 1).setItemListener(new ShareDialog.ShareItemListener() {
            @Override
            public void onItemClick() {
                List<File> files = getSelectedFiles();
                shareVideo(files.get(0).getAbsolutePath(), "com.tencent.mm.ui.tools.ShareImgUI");
                refreshAfterChange();
            }
        }, 2).setItemListener(new ShareDialog.ShareItemListener() {
            @Override
            public void onItemClick() {
                List<File> files = getSelectedFiles();
                shareVideo(files.get(0).getAbsolutePath(), "com.tencent.mobileqq.activity.JumpActivity");
                refreshAfterChange();
            }
        }, 3).setItemListener(new ShareDialog.ShareItemListener() {
            @Override
            public void onItemClick() {
                List<File> files = getSelectedFiles();
                shareVideo(files.get(0).getAbsolutePath(), "com.alibaba.android.rimet.biz.BokuiActivity");
                refreshAfterChange();
            }
        }, 4).setItemListener(new ShareDialog.ShareItemListener() {
            @Override
            public void onItemClick() {
                List<File> files = getSelectedFiles();
                shareVideo(files.get(0).getAbsolutePath(), "qita");
                refreshAfterChange();
            }
        }, 5).show();
        chooser.hideFirstItem();
    }

    /**
     * @param number 哪一种编辑模式（“1”：关闭编辑，“2”：开启编辑）
     */
    public void setMode(int number) {
        // Number 1 clears both selection stores, hides the bottom bar, informs the host activity
        // and dims all three buttons; number 2 starts editing with an empty row list and the
        // detail button dimmed. The mode field is not changed here, so callers set it themselves.
        if (number == 1) {
            //关闭编辑模式后重置选中集合
            MoApplication.getInstance().bannerTexts.clear();
            selectedPositions.clear();
            //隐藏底部栏
            bottomBar.setVisibility(View.GONE);
            WeChatCacheActivity host = (WeChatCacheActivity) getActivity();
            host.setSelectMode(1, 0);
            shareButton.setTextColor(Color.parseColor("#55333333"));
            shareButton.setEnabled(false);
            deleteButton.setTextColor(Color.parseColor("#55333333"));
            deleteButton.setEnabled(false);
            selectAllButton.setTextColor(Color.parseColor("#55333333"));
            selectAllButton.setEnabled(false);
        } else if (number == 2) {
            //开启编辑
            selectAllButton.setTextColor(Color.parseColor("#55333333"));
            selectAllButton.setEnabled(false);
            selectedPositions.clear();
            bottomBar.setVisibility(View.VISIBLE);
            WeChatCacheActivity host = (WeChatCacheActivity) getActivity();
            host.setSelectMode(2, 0);
        }
    }

    /**
     * 通过分享意图发送视频,className为"qita"时不指定目标应用
     */
    public void shareVideo(String filePath, String className) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        if ("qita".equals(className)) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
            context.startActivity(shareIntent);
        } else {
            // If no activity handles the intent, or none matches className, the method returns
            // without starting anything.
            List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
            boolean found = false;
            if (!resInfo.isEmpty()) {
                for (ResolveInfo info : resInfo) {
                    LogUtils.debug("hlb", "测试分享:" + info.activityInfo.name);
                    if (info.activityInfo.name.contains(className)) {
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
                        shareIntent.setPackage(info.activityInfo.packageName);
                        shareIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    return;
                } else {
                    context.startActivity(shareIntent);
                }
            }
        }
    }

    /**
     * 删除选中的元素
     */
    private void deleteSelected() {
        //被删除的图片数组
        List<String> files = new ArrayList<String>();
        // Same list object as beans, so edits through either show in the adapter.
        List<NineVideoBean> adapterBean = beans;
        LogUtils.debug("hlb", "删除数据position:原数据集合:" + beans.size());
        List<Integer> prepareIds = new ArrayList<Integer>();
        // A snapshot of the hidden ids before this deletion, so ids added inside the loop do not
        // change later toCacheIndex calls.
        List<Integer> hiddenBefore = new ArrayList<Integer>(MoApplication.getInstance().hiddenFloatIds);
        // Rows with an empty (deselected) map are skipped. Example: row 2 holds [a, b]; selection
        // {2: {0: a}} deletes a and replaces row 2 with [b], while {2: {0: a, 1: b}} empties it,
        // so it is recorded as hidden and removed below.
        for (Integer dateLine : MoApplication.getInstance().bannerTexts.keySet()) {
            Map<Integer, String> positionFiles = MoApplication.getInstance().bannerTexts.get(dateLine);
            Set<Integer> picPositions = positionFiles.keySet();
            if (picPositions.size() != 0) {
                NineVideoBean nineVideoBean = adapterBean.get(dateLine);
                List<String> urlList = nineVideoBean.urlList;
                String time = nineVideoBean.time;
                for (Integer picPosition : picPositions) {
                    String pathUrl = positionFiles.get(picPosition);
                    files.add(pathUrl);
                    //更新当前的界面
                    urlList.remove(pathUrl);
                }
                if (urlList.size() != 0) {
                    // The replacement keeps the row's date key and the remaining paths.
                    NineVideoBean temp = new NineVideoBean(time, urlList, "微信接收到的视频");
                    beans.set(dateLine, temp);
                } else {
                    // The id from MagicStickUtils.toCacheIndex on the row index and the snapshot
                    // goes into hiddenFloatIds, which the cache readers use to drop rows by index.
                    MoApplication.getInstance().hiddenFloatIds.add(MagicStickUtils.toCacheIndex(dateLine, hiddenBefore));
                    LogUtils.debug("hlb", "删除数据position:保存的删除条目:" + dateLine + "集合大小:" + MoApplication.getInstance().hiddenFloatIds.size());
                    prepareIds.add(dateLine);
                }
            }
        }
        // Files are removed on a separate thread after the in-memory rows are already updated, so
        // the UI does not wait on disk.
        new DeleteThread(files).start();
        Collections.sort(MoApplication.getInstance().hiddenFloatIds);
        // Backwards again so lower indices stay valid: with prepareIds [1, 3] over five rows,
        // index 3 goes, then 1.
        for (int i = beans.size() - 1; i >= 0; i--) {
            if (prepareIds.contains(i)) {
                beans.remove(i);
            }
        }
        if (beans.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_cache_pic_delete:
                showDeleteConfirm();
                break;
            // Sharing is limited to one file: more than one shows a warning with the count,
            // exactly one opens the chooser, none does nothing.
            case R.id.tv_cache_pic_share:
                //分享
                List<File> tempFiles = getSelectedFiles();
                selectedCount = tempFiles.size();
                if (selectedCount > 1) {
                    ChoiceDialog dialog = new ChoiceDialog(context, R.layout.dialog_wechat_cache, new int[]{R.id.btn_imag_detail});
                    dialog.show();
                    TextView warnText = (TextView) dialog.findViewById(R.id.tv_wechat_check_pic);
                    warnText.setText("最多可同时分享1个视频，当前已选了" + selectedCount +
                            "个视频，请重新选择。");
                } else if (selectedCount == 1) {
                    shareSelected();
                }
                break;
            // This button opens the file detail dialog for the single selected file.
            case R.id.tv_cache_pic_all:
                //详情
                showDetail();
                break;
        }
    }

    /**
     * Shows name, path, size, modified time and play length of the first selected file; tapping
     * the dialog button leaves selection mode. With no selection nothing happens.
     */
    private void showDetail() {
        List<File> files = getSelectedFiles();
        //判断选中的是否为空
        if (files.size() != 0) {
            File detailFile = files.get(0);
            String detailPath = detailFile.getAbsolutePath();
            //名字
            String[] titles = detailPath.split("\\/");
            String title = titles[titles.length - 1];
            //大小
            long length = detailFile.length();
            String size = AndroidUtils.formatSizeDecimal(length);
            //时间
            long time = detailFile.lastModified();
            String pictureTime = DateUtils.formatDate(time);
            //弹框
            final ChoiceDialog dialog = new ChoiceDialog(context, R.layout.dialog_detail_file_2, new int[]{R.id.btn_imag_detail});
            dialog.show();
            dialog.setListener(new ChoiceDialog.ChoiceListener() {
                @Override
                public void onChoice(ChoiceDialog dialog, View view) {
                    refreshAfterChange();
                }
            });
            TextView tv_title = (TextView) dialog.findViewById(R.id.tv_img_title);
            TextView tv_location = (TextView) dialog.findViewById(R.id.tv_img_location);
            TextView tv_size = (TextView) dialog.findViewById(R.id.tv_img_size);
            TextView tv_time = (TextView) dialog.findViewById(R.id.tv_img_time);
            TextView tv_ratio = (TextView) dialog.findViewById(R.id.tv_img_ratio);
            TextView tv_change = (TextView) dialog.findViewById(R.id.tv_change_ditail);
            tv_title.setText("" + title);
            tv_location.setText("" + detailPath);
            tv_size.setText("" + size);
            tv_time.setText("" + pictureTime);
            //更改分辨率的标题
            tv_change.setText("播放时长:");
            // Any failure reading the duration, including a missing duration value where
            // Long.valueOf receives null, shows the fixed fallback text; the retriever is released
            // either way.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(detailPath);
                Long duration = Long.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                tv_ratio.setText(DateUtils.formatMillisDuration(duration));
            } catch (Exception e) {
                tv_ratio.setText("00:10");
            } finally {
                try {
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * setMode(1) clears selection and hides the bar, mode 2 then makes getView hide the check
     * icons, and the adapter is pointed at beans again so rows removed by deleteSelected
     * disappear.
     */
    private void refreshAfterChange() {
        setMode(1);
        adapter.setData(beans);
        mode = 2;
        selectedPositions.clear();
        MoApplication.getInstance().bannerTexts.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Deletion runs only on the confirm button; deleteSelected must run before refreshAfterChange,
     * which clears the selection deleteSelected reads.
     */
    public void showDeleteConfirm() {
        final PermissionDialog2 dialog = new PermissionDialog2(context);
        dialog.showFullWidth();
        dialog.btnOk.setTextColor(Color.parseColor("#f6350e"));
        dialog.setTexts("删除提示", "确定要删除?", "删除", "取消");
        dialog.setButtonListeners(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                deleteSelected();
                refreshAfterChange();
                dialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Undoes the receiver and event-bus registrations made in loadData.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Reads the cache when the scan broadcast arrives, unless loadData already loaded it. The
     * adapter and rows set here become the fragment's adapter and beans.
     */
    class CacheReceiver extends BroadcastReceiver {

        private VideoAdapter adapter;

        @Override
        public void onReceive(Context context, Intent intent) {
            // This path never sets hasLoadedCache, so each matching broadcast rereads the file and
            // installs a new adapter.
            if (!hasLoadedCache) {
                listView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                //读取缓存文件
                File cacheFile = new File(VideoFragment.this.context.getCacheDir(), "videoCache.txt");
                BufferedInputStream bis = null;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                try {
                    int temp = 0;
                    bis = new BufferedInputStream(new FileInputStream(cacheFile));
                    while ((temp = bis.read()) != -1) {
                        baos.write(temp);
                    }
                    bis.close();
                } catch (Exception e) {
                    if (bis != null) {
                        try {
                            bis.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                } finally {
                    if (bis != null) {
                        try {
                            bis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                String videosString = baos.toString();
                //读取缓存
                List<NineVideoBean> videos = new Gson().fromJson(videosString, new TypeToken<List<NineVideoBean>>() {
                }.getType());
                if (videos == null) {
                    videos = new ArrayList<NineVideoBean>();
                }
                //对缓存进行剪枝,获取暂时未删除的信息
                List<Integer> beforeHidden = MoApplication.getInstance().hiddenFloatIds;
                // Backwards pruning by hidden id, as in loadData, so indices still to be checked
                // are not shifted.
                for (int i = videos.size() - 1; i >= 0; i--) {
                    if (beforeHidden.contains(i)) {
                        videos.remove(i);
                    }
                }
                if (videos.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }
                // beans and the adapter get the same list so selection code indexes what is shown.
                beans = videos;
                VideoFragment.this.adapter = new VideoAdapter(VideoFragment.this.context);
                VideoFragment.this.adapter.setData(videos);
                listView.setAdapter(VideoFragment.this.adapter);
            }
        }
    }

    /**
     * 开启删除和分享
     * 并且在这里通过标志变量设置顶部的是否位全选还是全不选
     *
     * @param delay 事件
     */
    @org.greenrobot.eventbus.Subscribe
    public void onChangeEvent(VideoChangeEvent event) {
        // Code 1 enters selection with all buttons enabled and then rebuilds selectedPositions
        // from bannerTexts; code 4 hands off to selectAll.
        if (event.code == 1) {
            //开启选择器
            LogUtils.debug("hlb", "测试事件总线");
            mode = 1;
            setMode(2);
            shareButton.setTextColor(Color.parseColor("#333333"));
            shareButton.setEnabled(true);
            deleteButton.setTextColor(Color.parseColor("#333333"));
            deleteButton.setEnabled(true);
            selectAllButton.setTextColor(Color.parseColor("#333333"));
            selectAllButton.setEnabled(true);
            updateSelection();
        } else if (event.code == 2) {
            //关闭编辑按钮,同时删除已选中的图片集合
            mode = 2;
            // Code 2 leaves selection with mode 2 and dimmed buttons; bannerTexts is cleared while
            // selectedPositions is left as it is.
            bottomBar.setVisibility(View.GONE);
            shareButton.setTextColor(Color.parseColor("#55333333"));
            shareButton.setEnabled(false);
            deleteButton.setTextColor(Color.parseColor("#55333333"));
            deleteButton.setEnabled(false);
            selectAllButton.setTextColor(Color.parseColor("#55333333"));
            selectAllButton.setEnabled(false);
            MoApplication.getInstance().bannerTexts.clear();
            adapter.notifyDataSetChanged();
        } else if (event.code == 3) {
            // Code 3 follows each row toggle: the header shows the file count, share and delete
            // turn on for any selection, and the detail button only for exactly one file, so two
            // selected files enable share and delete but not detail.
            List<File> files = getSelectedFiles();
            selectedCount = files.size();
            WeChatCacheActivity activity = (WeChatCacheActivity) getActivity();
            activity.checkNumberText.setText("已选择" + selectedCount + "项");
            if (files.size() > 0) {
                shareButton.setTextColor(Color.parseColor("#333333"));
                shareButton.setEnabled(true);
                deleteButton.setTextColor(Color.parseColor("#333333"));
                deleteButton.setEnabled(true);
            } else {
                shareButton.setTextColor(Color.parseColor("#55333333"));
                shareButton.setEnabled(false);
                deleteButton.setTextColor(Color.parseColor("#55333333"));
                deleteButton.setEnabled(false);
            }
            LogUtils.debug("hlb", "测试选中的图片:" + files.size());
            if (files.size() == 1) {
                selectAllButton.setEnabled(true);
                selectAllButton.setTextColor(Color.parseColor("#333333"));
            } else {
                selectAllButton.setEnabled(false);
                selectAllButton.setTextColor(Color.parseColor("#55333333"));
            }

            updateSelection();
        } else if (event.code == 4) {
            //进行全选
            selectAll();
        } else if (event.code == 6) {
            // Code 6 enters selection like code 1 but with every button dimmed until a row is
            // toggled.
            mode = 1;
            setMode(2);
            shareButton.setTextColor(Color.parseColor("#55333333"));
            shareButton.setEnabled(false);
            deleteButton.setTextColor(Color.parseColor("#55333333"));
            deleteButton.setEnabled(false);
            selectAllButton.setTextColor(Color.parseColor("#55333333"));
            selectAllButton.setEnabled(false);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 全选的事件
     * 没有选中的时候,所有的按钮都被禁用,然后文本全部重置
     */
    private void selectAll() {
        // Acts on the host's isAllChecked flag as it already stands: true selects every row with
        // all its paths, false clears everything and stores an empty map per row.
        WeChatCacheActivity activity = (WeChatCacheActivity) getActivity();
        if (activity.isAllChecked) {
            //全部选中
            selectedPositions.clear();
            MoApplication.getInstance().bannerTexts.clear();
            for (int i = 0; i < beans.size(); i++) {
                selectedPositions.add(i);
                List<String> urlList = beans.get(i).urlList;
                Map<Integer, String> temp = new HashMap<Integer, String>();
                for (int j = 0; j < urlList.size(); j++) {
                    temp.put(j, urlList.get(j));
                }
                MoApplication.getInstance().bannerTexts.put(i, temp);
            }
            // A true flag over rows with no paths yields zero files, so all buttons stay dimmed;
            // otherwise share and delete turn on. The detail button stays dimmed in both cases.
            List<File> files = getSelectedFiles();
            if (files.size() == 0) { //防止图片数目为0
                shareButton.setTextColor(Color.parseColor("#55333333"));
                shareButton.setEnabled(false);
                deleteButton.setTextColor(Color.parseColor("#55333333"));
                deleteButton.setEnabled(false);
                selectAllButton.setTextColor(Color.parseColor("#55333333"));
                selectAllButton.setEnabled(false);
            } else {
                shareButton.setTextColor(Color.parseColor("#333333"));
                shareButton.setEnabled(true);
                deleteButton.setTextColor(Color.parseColor("#333333"));
                deleteButton.setEnabled(true);
                selectAllButton.setTextColor(Color.parseColor("#55333333"));
                selectAllButton.setEnabled(false);
            }
            activity.checkNumberText.setText("已选择" + files.size() + "项");
            adapter.notifyDataSetChanged();
        } else {
            selectedPositions.clear();
            MoApplication.getInstance().bannerTexts.clear();
            activity.checkNumberText.setText("已选择0项");
            MoApplication.getInstance().bannerTexts.clear();
            // Empty maps keep every row key present, which updateSelection reads as not fully
            // selected.
            for (int i = 0; i < beans.size(); i++) {
                HashMap<Integer, String> temp = new HashMap<Integer, String>();
                MoApplication.getInstance().bannerTexts.put(i, temp);
            }
            shareButton.setTextColor(Color.parseColor("#55333333"));
            shareButton.setEnabled(false);
            deleteButton.setTextColor(Color.parseColor("#55333333"));
            deleteButton.setEnabled(false);
            selectAllButton.setTextColor(Color.parseColor("#55333333"));
            selectAllButton.setEnabled(false);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds selectedPositions from bannerTexts, counting a row as selected when its map has as
     * many entries as the row has paths. The host's all-checked flag and icon then follow whether
     * the selected file total equals countVideos: rows of 2 and 3 paths both full give 5 == 5,
     * checked; no rows and no selection give 0 == 0, also checked.
     */
    public void updateSelection() {
        WeChatCacheActivity activity = (WeChatCacheActivity) getActivity();
        for (int i = 0; i < beans.size(); i++) {
            if (MoApplication.getInstance().bannerTexts.containsKey(i)) {
                List<String> urlList = beans.get(i).urlList;
                Map<Integer, String> temp = MoApplication.getInstance().bannerTexts.get(i);
                if (urlList.size() == temp.size()) {
                    //全部选中
                    if (!selectedPositions.contains(i)) {
                        selectedPositions.add(i);
                    }
                } else {
                    if (selectedPositions.contains(i)) {
                        selectedPositions.remove(Integer.valueOf(i));
                    }
                    activity.isAllChecked = false;
                    activity.checkAllImage.setImageResource(R.drawable.select_check_normal);
                }
            }
        }
        List<File> files = getSelectedFiles();
        if (files.size() == countVideos()) {
            activity.isAllChecked = true;
            activity.checkAllImage.setImageResource(R.drawable.select_check_press);
        } else {
            activity.isAllChecked = false;
            activity.checkAllImage.setImageResource(R.drawable.select_check_normal);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Total paths across all rows; 0 for an empty list.
     */
    public int countVideos() {
        int amount = 0;
        for (NineVideoBean bean : beans) {
            amount += bean.urlList.size();
        }
        return amount;
    }

    /**
     * Flattens every stored path of every row into File objects; empty maps add nothing and equal
     * paths are not merged.
     */
    public List<File> getSelectedFiles() {
        List<File> files = new ArrayList<File>();
        for (Integer dateLine : MoApplication.getInstance().bannerTexts.keySet()) {
            Map<Integer, String> positionFiles = MoApplication.getInstance().bannerTexts.get(dateLine);
            Set<Integer> picPositions = positionFiles.keySet();
            if (picPositions.size() != 0) {
                for (Integer picPosition : picPositions) {
                    String pathUrl = positionFiles.get(picPosition);
                    files.add(new File(pathUrl));
                }
            }
        }
        return files;
    }

    /**
     * Deletes each listed path that still exists; a failed delete is ignored.
     */
    private class DeleteThread extends Thread {
        List<String> paths;

        public DeleteThread(List<String> paths) {
            this.paths = paths;
        }

        @Override
        public void run() {
            super.run();
            for (String path :
                    paths) {
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Rescans the video folders on a pool thread, groups files into rows by date key, rewrites the
     * cache file, then swaps the rows in through handler. gson must already be set by loadData.
     */
    public void loadVideos() {
        ThreadPools.getLongPool().execute(new Runnable() {

            @Override
            public void run() {
                // The scan takes the video folder of each WeChat account and the videos in it.
                File folder = new File(Environment.getExternalStorageDirectory() + "/Tencent/MicroMsg");
                final List<NineVideoBean> months = new ArrayList<NineVideoBean>();
                List<File> folderList = FileUtils.listVideoDirs(folder);
                List<File> fileList = new ArrayList<File>();
                //所有的视频
                for (File file : folderList) {
                    fileList.addAll(FileUtils.listVideos(file.getAbsolutePath()));
                }
                // Reversed comparator: keys are ordered by descending String order, so key "B" is
                // listed before "A".
                Map<String, List<String>> monthMap = new TreeMap<String, List<String>>(
                        new Comparator<String>() {
                            @Override
                            public int compare(String o1, String o2) {
                                return compareReverse(o1, o2);
                            }

                            public int compareReverse(String o1, String o2) {
                                return o2.compareTo(o1);
                            }
                        });

                // Each file joins the list for its last-modified date key, so all files with one
                // key share a row.
                for (File file : fileList) {
                    String month = DateUtils.formatDateChinese(file.lastModified());
                    if (monthMap.containsKey(month)) {
                        List<String> temp = monthMap.get(month);
                        temp.add(file.getAbsolutePath());
                        monthMap.put(month, temp);
                    } else {
                        List<String> files = new ArrayList<String>();
                        files.add(file.getAbsolutePath());
                        monthMap.put(month, files);
                    }
                }
                Set<String> monthSet = monthMap.keySet();
                for (String month : monthSet) {
                    NineVideoBean pictureBean = new NineVideoBean(month, monthMap.get(month), "微信接收到的视屏");
                    months.add(pictureBean);
                }
                String videoJson = gson.toJson(months);
                //写入缓存文件
                File saveFile = new File(MoApplication.getInstance().getCacheDir(), "videoCache.txt");
                if (saveFile.exists()) {
                    saveFile.delete();
                }
                try {
                    saveFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Encoded with the platform default charset, which the cache readers also use.
                byte[] videoBytes = videoJson.getBytes();
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(saveFile);
                    try {
                        fos.write(videoBytes, 0, videoBytes.length);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                        swipeRefreshTwo.setRefreshing(false);
                        // The adapter and beans both receive the new rows, and the hidden rows no
                        // longer apply to the freshly written cache.
                        beans = months;
                        MoApplication.getInstance().hiddenFloatIds.clear();
                        // Created here when no cache read has installed an adapter yet.
                        if (adapter == null) {
                            adapter = new VideoAdapter(context);
                            listView.setAdapter(adapter);
                        }
                        adapter.setData(months);
                        if (months.size() == 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }
}
