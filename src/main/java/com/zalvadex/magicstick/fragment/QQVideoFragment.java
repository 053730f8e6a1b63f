/*
 * Shows cached videos from two external-storage folders of the messaging app as rows grouped by
 * date, and lets the user select, share, inspect or delete them. The rows come from a JSON cache
 * file in the app cache dir. loadData reads that file at once when a preference says a scan
 * already ran, and otherwise waits for a local broadcast; refreshVideos rescans the disk, rewrites
 * the file and swaps the list. Selection lives in MoApplication.bannerTexts, maps of row position
 * to per-row maps of url index to path, and EventBus QQVideoChangeEvent codes drive the bottom bar
 * and the host QQCacheActivity's counters from it. Deleted rows are remembered in
 * MoApplication.clickedFloatIds and filtered out whenever the cache file is parsed again.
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
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.activity.QQCacheActivity;
import com.zalvadex.magicstick.base.BaseFragment;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.event.QQVideoChangeEvent;
import com.zalvadex.magicstick.dto.bean.NineVideoBean;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.utils.DateUtils;
import com.zalvadex.magicstick.utils.DensityUtils;
import com.zalvadex.magicstick.utils.FileScanner;
import com.zalvadex.magicstick.utils.LogUtils;
import com.zalvadex.magicstick.utils.MagicStickUtils;
import com.zalvadex.magicstick.utils.PrefsHelper;
import com.zalvadex.magicstick.utils.ThreadPools;
import com.zalvadex.magicstick.view.NineGridQQLayout;
import com.zalvadex.magicstick.view.ShareDialog;
import com.zalvadex.magicstick.view.ChoiceDialog;
import com.zalvadex.magicstick.view.PermissionDialog2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class QQVideoFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    /**
     * swipeRefresh wraps the list; swipeRefreshTwo lets the user pull to rescan while the list is
     * empty.
     */
    private SwipeRefreshLayout swipeRefresh, swipeRefreshTwo;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment;
     * refreshVideos posts its UI update through it.
     */
    private Handler mainHandler = new Handler();
    private ListView listView;
    private ProgressBar progressBar;
    private TextView shareText, deleteText, selectAllText, noCacheText;
    private LinearLayout bottomLayout;
    /**
     * Set to true only on the preference path of loadData, so the broadcast receiver ignores later
     * broadcasts once the list has been loaded that way.
     */
    private boolean loaded;
    private CacheReloadReceiver cacheReceiver;
    private IntentFilter intentFilter;
    private VideoGridAdapter adapter;
    /**
     * 1 means check icons are shown on every row and 2 means they are hidden; this is the reverse
     * of the argument values of setSelectMode, where 2 shows the bottom bar.
     */
    private int mode;
    private List<NineVideoBean> videos;
    private RelativeLayout noCacheLayout;
    private ShareDialog shareTask;
    private Gson gson;
    private int selectedCount;
    /**
     * Recomputed on every scroll callback and fed straight into swipeRefresh.setEnabled.
     */
    private boolean canRefresh;
    /**
     * Row positions whose every url is selected, kept in step with bannerTexts by syncSelection
     * and the check-icon clicks; getView reads it to draw each row's check state.
     */
    private List<Integer> selectedPositions;

    /**
     * Starts the three bottom buttons disabled and dimmed (the "#55" prefix adds alpha to
     * #333333), and limits pull-to-refresh to the moment the list sits at its very top.
     */
    private void setupListView() {
        selectAllText.setOnClickListener(this);
        deleteText.setOnClickListener(this);
        shareText.setOnClickListener(this);
        deleteText.setEnabled(false);
        shareText.setEnabled(false);
        selectAllText.setEnabled(false);
        selectAllText.setTextColor(Color.parseColor("#55333333"));

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Defaults to false so that an empty list, or one with no children laid out yet,
                // cannot be pulled to refresh.
                canRefresh = false;
                if (listView != null && listView.getChildCount() > 0) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = listView.getChildAt(0).getTop() == DensityUtils.dip2px(getActivity(), 10.0F);
                    // enabling or disabling the refresh layout
                    canRefresh = firstItemVisible && topOfFirstItemVisible;
                }
                // The top must equal exactly 10dp in pixels (30px at density 3), so scrolling even
                // one pixel down disables the pull gesture.
                swipeRefresh.setEnabled(canRefresh);
            }
        });
    }


    /**
     * 设置下拉刷新
     */
    private void setupRefresh() {
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);

        // The empty-state layout has its own listener because the list's layout is not the one the
        // user pulls when no rows are shown.
        swipeRefreshTwo.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 重新去读取文件
                LogUtils.debug("hlb", "empty图片的下拉刷新");
                swipeRefreshTwo.setRefreshing(true);
                refreshVideos();
            }
        });
        swipeRefreshTwo.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
    }

    /**
     * Registers listeners for share slots 1 to 5 of ShareDialog, then builds and shows it. Every
     * slot shares the first selected file and then clears the selection; slot 5 passes the "qita"
     * marker, which shareToApp treats as no fixed target.
     */
    private void setupShareOptions() {
        shareTask.setItemListener(new ShareDialog.ShareItemListener() {
            @Override
            public void onItemClick() {
                // 分享到微信
                List<File> files = getSelectedFiles();
                // files.get(0) needs at least one selected file; with none it throws. The onClick
                // branch that opens this dialog only screens out counts above one.
                shareToApp(files.get(0).getAbsolutePath(), "com.tencent.mm.ui.tools.ShareImgUI");
                resetSelection();
            }
        }, 1).setItemListener(new ShareDialog.ShareItemListener() {
            @Override
            public void onItemClick() {
                List<File> files = getSelectedFiles();
                // 分享到微信
                shareToApp(files.get(0).getAbsolutePath(), "com.tencent.mm.ui.tools.ShareImgUI");
                resetSelection();
            }
        }, 2).setItemListener(new ShareDialog.ShareItemListener() {
            @Override
            public void onItemClick() {
                // 分享到QQ
                List<File> files = getSelectedFiles();
                shareToApp(files.get(0).getAbsolutePath(), "com.tencent.mobileqq.activity.JumpActivity");
                resetSelection();
            }
        }, 3).setItemListener(new ShareDialog.ShareItemListener() {
            @Override
            public void onItemClick() {
                // 分享到钉钉
                List<File> files = getSelectedFiles();
                shareToApp(files.get(0).getAbsolutePath(), "com.alibaba.android.rimet.biz.BokuiActivity");
                resetSelection();
            }
        }, 4).setItemListener(new ShareDialog.ShareItemListener() {
            @Override
            public void onItemClick() {
                // 其他
                List<File> files = getSelectedFiles();
                shareToApp(files.get(0).getAbsolutePath(), "qita");
                resetSelection();
            }
        }, 5).build();
        shareTask.show();
    }

    /**
     * Fills the detail dialog for the first selected file; the bottom "select all" text view is
     * wired to this method in onClick and is enabled by code 3 only when exactly one file is
     * selected.
     */
    private void showDetailDialog() {
        // 显示详情
        List<File> files = getSelectedFiles();
        if (files.size() != 0) {
            String path = files.get(0).getAbsolutePath();
            // The title is the text after the last slash, so "/a/b/clip.mp4" yields "clip.mp4".
            String[] split = path.split("\\/");
            String title = split[split.length - 1];
            File f = new File(path);
            String size = AndroidUtils.formatSizeDecimal(f.length());
            String time = DateUtils.formatDate(f.lastModified());

            // Tapping the dialog's single button clears the whole selection through
            // resetSelection.
            final ChoiceDialog dialog = new ChoiceDialog(context, R.layout.dialog_detail_file_2, new int[]{R.id.btn_imag_detail});
            dialog.show();
            dialog.setListener(new ChoiceDialog.ChoiceListener() {
                @Override
                public void onChoice(ChoiceDialog dialog, View view) {
                    resetSelection();
                }
            });
            TextView title_view = (TextView) dialog.findViewById(R.id.tv_img_title);
            TextView location = (TextView) dialog.findViewById(R.id.tv_img_location);
            TextView size_view = (TextView) dialog.findViewById(R.id.tv_img_size);
            TextView time_view = (TextView) dialog.findViewById(R.id.tv_img_time);
            TextView wh_view = (TextView) dialog.findViewById(R.id.tv_img_ratio);
            TextView last = (TextView) dialog.findViewById(R.id.tv_change_ditail);

            title_view.setText("" + title);
            location.setText("" + path);
            size_view.setText("" + size);
            time_view.setText("" + time);
            last.setText("播放时长:");

            // Any failure reading the duration, including a missing duration key that makes
            // Long.valueOf throw on null, shows the fixed "00:10" text instead.
            MediaMetadataRetriever retr = null;
            try {
                retr = new MediaMetadataRetriever();
                retr.setDataSource(path);
                String time1 = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                wh_view.setText(DateUtils.formatMillisDuration(Long.valueOf(time1)));
            } catch (Exception e) {
                wh_view.setText("00:10");
            } finally {
                if (retr != null) {
                    try {
                        // release is wrapped in its own try so that an error while freeing the
                        // retriever cannot escape from the finally block.
                        retr.release();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Deletes the selected urls from the disk and from the in-memory rows. Rows with urls left are
     * replaced by a new bean that keeps the date and gets an empty title; rows left empty are
     * removed, and their cache-file index goes into clickedFloatIds so later parses of the
     * unchanged cache file skip them.
     */
    private void deleteSelected() {
        List<String> filesPath = new ArrayList<>();
        List<NineVideoBean> videoDatas = videos;
        LogUtils.debug("hlb", "删除数据position:原数据集合:" + videos.size());
        List<Integer> deletedPosition = new ArrayList<>();
        // Snapshot taken before the loop, so every index converted in this pass is computed
        // against the deletions recorded before it, not those added during it.
        List<Integer> previousIds = new ArrayList<>(MoApplication.getInstance().clickedFloatIds);
        for (Integer pos : MoApplication.getInstance().bannerTexts.keySet()) {
            Map<Integer, String> innerMaps = MoApplication.getInstance().bannerTexts.get(pos);
            Set<Integer> InnerKeys = innerMaps.keySet();
            if (InnerKeys.size() == 0) {
                continue;
            }
            // Keys of bannerTexts are positions in the current videos list, so rows must not be
            // removed until the loop ends; that is why the removal is deferred into
            // deletedPosition.
            NineVideoBean nineVideoBean = videoDatas.get(pos);
            List<String> originals = nineVideoBean.urlList;
            String date = nineVideoBean.time;
            for (Integer key : InnerKeys) {
                String url = innerMaps.get(key);
                filesPath.add(url);
                // Removes the path from the bean's own urlList, which is the same list object the
                // adapter renders.
                originals.remove(url);
            }

            if (originals.size() != 0) {
                String title = "";
                NineVideoBean bean = new NineVideoBean(date, originals, title);
                videos.set(pos, bean);
            } else {
                // 删除整个条目
                // 更新MoApplication存储的删除的条目position
                MoApplication.getInstance().clickedFloatIds.add(MagicStickUtils.toCacheIndex(pos, previousIds)); // 添加删除的元素的坐标
                LogUtils.debug("hlb", "删除数据position:保存的删除条目:" + pos + "集合大小:" + MoApplication.getInstance().clickedFloatIds.size());
                deletedPosition.add(pos);
            }
        }

        // File removal runs on its own thread; the list is updated at once without waiting for the
        // disk.
        DeleteFilesTask deleteFilesTask = new DeleteFilesTask(filesPath);
        deleteFilesTask.start();

        // Kept sorted for whatever later reads the list by order; the filtering code only uses
        // contains.
        Collections.sort(MoApplication.getInstance().clickedFloatIds);

        // Walking from the end keeps the indexes still to be checked valid; with rows 1 and 3
        // marked out of 5, removing 3 first leaves 1 where it was.
        for (int i = videos.size() - 1; i >= 0; i--) {
            if (deletedPosition.contains(i)) {
                videos.remove(i);
            }
        }

        if (videos.size() == 0) {
            noCacheLayout.setVisibility(View.VISIBLE);
        } else {
            noCacheLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves selection mode: setSelectMode(1) empties both selection stores and hides the bar, and
     * mode = 2 makes getView hide the check icons on the next redraw.
     */
    private void resetSelection() {
        setSelectMode(1);
        adapter.setData(videos);
        mode = 2;
        MoApplication.getInstance().bannerTexts.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Applies the host activity's allChecked flag. When it is false, every row gets an empty inner
     * map, so rows stay as keys in bannerTexts with nothing selected. When it is true, every url
     * of every row is selected. The detail button stays disabled in both cases.
     */
    private void updateSelectAll() {
        QQCacheActivity activity = (QQCacheActivity) getActivity();
        if (!activity.allChecked) {
            activity.checkNumber.setText("已选择" + "0" + "项");
            MoApplication.getInstance().bannerTexts.clear();
            selectedPositions.clear();
            // Empty maps are stored instead of removing the keys; getSelectedFiles skips empty
            // entries, so both mean "nothing selected here".
            for (int i = 0; i < videos.size(); i++) {
                HashMap<Integer, String> U = new HashMap<>();
                MoApplication.getInstance().bannerTexts.put(i, U);
            }
            shareText.setTextColor(Color.parseColor("#55333333"));
            shareText.setEnabled(false);
            deleteText.setTextColor(Color.parseColor("#55333333"));
            deleteText.setEnabled(false);

            selectAllText.setTextColor(Color.parseColor("#55333333"));
            selectAllText.setEnabled(false);
            adapter.notifyDataSetChanged();
        } else {
            selectedPositions.clear();
            MoApplication.getInstance().bannerTexts.clear();
            for (int i = 0; i < videos.size(); i++) {
                selectedPositions.add(i);
                // 将pos和list填充进去
                List<String> urlList = videos.get(i).urlList;
                Map<Integer, String> innerSelect = new HashMap<>();
                for (int j = 0; j < urlList.size(); j++) {
                    innerSelect.put(j, urlList.get(j));
                }
                MoApplication.getInstance().bannerTexts.put(i, innerSelect);
            }

            // Counts files, not rows, so two rows of 3 and 2 videos give "已选择5项".
            int selectedCount = getSelectedFiles().size();

            if (selectedCount == 0) {
                shareText.setTextColor(Color.parseColor("#55333333"));
                shareText.setEnabled(false);
                deleteText.setTextColor(Color.parseColor("#55333333"));
                deleteText.setEnabled(false);
                selectAllText.setTextColor(Color.parseColor("#55333333"));
                selectAllText.setEnabled(false);
            } else {
                shareText.setTextColor(Color.parseColor("#333333"));
                shareText.setEnabled(true);
                deleteText.setTextColor(Color.parseColor("#333333"));
                deleteText.setEnabled(true);
                // Even a single file selected this way leaves the detail button disabled; only
                // code 3 enables it.
                selectAllText.setTextColor(Color.parseColor("#55333333"));
                selectAllText.setEnabled(false);
            }

            adapter.notifyDataSetChanged();
            activity.checkNumber.setText("已选择" + selectedCount + "项");

        }
    }

    /**
     * Pull on the list: shows the spinner and starts the background rescan, which turns the
     * spinner off when it is done.
     */
    @Override
    public void onRefresh() {
        swipeRefresh.setRefreshing(true);
        // 重新去读取文件
        refreshVideos();
    }

    /**
     * Argument 1 ends selection (clears both selection stores, hides the bottom bar, dims the
     * buttons); argument 2 shows the bottom bar with the detail button dimmed. Both report the new
     * mode to QQCacheActivity with a count of 0.
     */
    public void setSelectMode(int mode) {
        if (mode == 1) {
            MoApplication.getInstance().bannerTexts.clear();
            selectedPositions.clear();
            bottomLayout.setVisibility(View.GONE);
            ((QQCacheActivity) getActivity()).updateSelection(1, 0);
            shareText.setTextColor(Color.parseColor("#55333333"));
            shareText.setEnabled(false);
            deleteText.setTextColor(Color.parseColor("#55333333"));
            deleteText.setEnabled(false);
            selectAllText.setTextColor(Color.parseColor("#55333333"));
            selectAllText.setEnabled(false);
        } else if (mode == 2) {
            selectAllText.setTextColor(Color.parseColor("#55333333"));
            selectAllText.setEnabled(false);
            selectedPositions.clear();
            bottomLayout.setVisibility(View.VISIBLE);
            ((QQCacheActivity) getActivity()).updateSelection(2, 0);
        }
    }


    public void shareToApp(String singleResult, String shareUI) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        String type = "video/*";
        intent.setType(type);
        // The "qita" marker sends the intent with no package set, so the system picks the
        // receiving app.
        if ("qita".equals(shareUI)) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(singleResult)));
            context.startActivity(intent);
        } else {
            List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (!resInfo.isEmpty()) {
                boolean openSuccess = false;
                for (ResolveInfo resolveInfo : resInfo) {
                    LogUtils.debug("hlb", "测试分享:" + resolveInfo.activityInfo.name);
                    // Matching uses contains, so the passed fragment only has to be a substring of
                    // the full class name.
                    if (resolveInfo.activityInfo.name.contains(shareUI)) {
                        openSuccess = true;
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(singleResult)));
                        intent.setPackage(resolveInfo.activityInfo.packageName);
                        intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                        break;
                    }
                }

                if (openSuccess) {
                    context.startActivity(intent);
                }
            }
        }
    }

    @Override
    public View createView() {
        // The views found here are the ones loadData, the receiver and the event handlers update
        // later.
        View view = View.inflate(context, R.layout.fragment_cache_video, null);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_pic);
        listView = (ListView) view.findViewById(R.id.lv_cache_video);
        progressBar = (ProgressBar) view.findViewById(R.id.pic_loading);
        noCacheLayout = (RelativeLayout) view.findViewById(R.id.rl_no_cache);
        swipeRefreshTwo = (SwipeRefreshLayout) view.findViewById(R.id.swipe_pic_two);
        noCacheText = (TextView) view.findViewById(R.id.tv_no_cache);
        bottomLayout = (LinearLayout) view.findViewById(R.id.ll_cache_pic_buttom_select);
        deleteText = (TextView) view.findViewById(R.id.tv_cache_pic_delete);
        shareText = (TextView) view.findViewById(R.id.tv_cache_pic_share);
        selectAllText = (TextView) view.findViewById(R.id.tv_cache_pic_all);

        return view;
    }

    /**
     * Does all setup only when a launcher activity exists for the messaging app's package;
     * otherwise it only shows a "not installed" message. On the setup path it creates the share
     * dialog and Gson, registers for EventBus, and fills the list either at once from the cache
     * file or when the broadcast arrives, then adds the footer and the scroll rules.
     */
    @Override
    public void loadData() {
        // 检查是否安装了QQ
        if (AndroidUtils.getLauncherActivity("com.tencent.mobileqq", MoApplication.getInstance()) != null) {
            selectedPositions = new ArrayList<>();
            shareTask = new ShareDialog(getActivity()).build();
            gson = new Gson();
            setupRefresh();
            // 注册EventBus
            EventBus.getDefault().register(this);
            progressBar.setVisibility(View.VISIBLE);
            loaded = false;
            // The preference records whether a scan has already written the cache file; if not,
            // loading waits for the "local_broadcast_qq_video" broadcast.
            boolean isScan = (boolean) PrefsHelper.getValue(getActivity(), "scan_QQ_cache_video", false);
            if (isScan) {
                listView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);

                // Read and parse run on the main thread, one byte at a time through a buffer.
                File file = new File(context.getCacheDir(), "qq_videoCache.txt");
                BufferedInputStream bis = null;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                try {
                    FileInputStream fis = new FileInputStream(file);
                    bis = new BufferedInputStream(fis);
                    int i;
                    while ((i = bis.read()) != -1) {
                        baos.write(i);
                    }
                } catch (Exception e) {
                } finally {
                    if (bis != null) {
                        try {
                            bis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // If the file is missing, the empty catch leaves baos empty; Gson returns null for
                // empty input and the check below turns that into an empty list.
                String json = baos.toString();
                Gson gson = new Gson();
                videos = gson.fromJson(json, new TypeToken<List<NineVideoBean>>() {
                }.getType());

                if (videos == null) {
                    videos = new ArrayList<>();
                }
                if (videos != null) {
                    // 移除MoApplication中记录的已删除条目
                    List<Integer> deletedPostion = MoApplication.getInstance().clickedFloatIds;
                    // Drops rows recorded as deleted. Iterating backwards keeps the remaining
                    // indexes equal to cache-file indexes, which is what clickedFloatIds stores.
                    for (int k = videos.size() - 1; k >= 0; k--) {
                        if (deletedPostion.contains(k)) {
                            videos.remove(k);
                        }
                    }

                    if (videos.size() == 0) {
                        noCacheLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        noCacheLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                    adapter = new VideoGridAdapter(context);
                    adapter.setData(videos);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    loaded = true;
                }
            } else {
                // 如果不通过SharedPreference，就注册广播
                cacheReceiver = new CacheReloadReceiver();
                // This path never sets loaded, so the receiver runs its full reload for each
                // broadcast that arrives.
                intentFilter = new IntentFilter();
                intentFilter.addAction("local_broadcast_qq_video");
                LocalBroadcastManager.getInstance(getActivity()).registerReceiver(cacheReceiver, intentFilter);
            }

            // 添加一个空的footer
            int dp_20 = DensityUtils.dip2px(context, 30.0F);
            // A disabled blank footer 30dp high leaves space below the last row.
            View view = new View(context);
            view.setEnabled(false);
            view.setMinimumWidth(1);
            view.setMinimumHeight(dp_20);
            listView.addFooterView(view);

            setupListView();
        } else {
            // Only the message and the empty layout are touched; no listeners or data are set up
            // on this path.
            noCacheText.setText("尚未安装QQ");
            noCacheLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Total urls across all rows, compared by syncSelection with the selected-file count; rows of
     * 3 and 2 give 5.
     */
    public int getTotalCount() {
        int sum = 0;
        for (NineVideoBean bean : videos) {
            sum += bean.urlList.size();
        }
        return sum;
    }

    public void showDeleteConfirm() {
        // 显示删除提示
        final PermissionDialog2 dialog = new PermissionDialog2(context);
        dialog.showFullWidth();
        dialog.btnOk.setTextColor(Color.parseColor("#f6350e"));
        dialog.setTexts("删除提示", "确定要删除?", "删除", "取消");
        dialog.setButtonListeners(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion runs first, then resetSelection clears bannerTexts; the other order
                // would delete nothing.
                deleteSelected();
                resetSelection();
                dialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Flattens bannerTexts into File objects, one per selected path, skipping rows whose inner map
     * is empty; order follows the maps' key iteration.
     */
    public List<File> getSelectedFiles() {
        List<File> files = new ArrayList<>();
        for (Integer pos : MoApplication.getInstance().bannerTexts.keySet()) {
            Map<Integer, String> innerMaps = MoApplication.getInstance().bannerTexts.get(pos);
            Set<Integer> InnerKeys = innerMaps.keySet();
            if (InnerKeys.size() == 0) {
                continue;
            }
            for (Integer key : InnerKeys) {
                String url = innerMaps.get(key);
                File file = new File(url);
                files.add(file);
            }
        }
        return files;
    }

    /**
     * Brings selectedPositions and the activity's select-all state in line with bannerTexts. A row
     * with an entry counts as fully selected when its inner map is as large as its urlList; rows
     * with no entry are left as they are.
     */
    public void syncSelection() {
        QQCacheActivity activity = (QQCacheActivity) getActivity();
        for (int i = 0; i < videos.size(); i++) {
            NineVideoBean bean = videos.get(i);
            List<String> urlList = bean.urlList;
            if (MoApplication.getInstance().bannerTexts.containsKey(i)) {
                Map<Integer, String> innnerMaps = MoApplication.getInstance().bannerTexts.get(i);
                // A row of 4 videos with 4 entries is added to selectedPositions; with 3 it is
                // removed and allChecked is cleared.
                if (urlList.size() == innnerMaps.size()) {
                    // selectedPositions添加或者删除
                    if (!selectedPositions.contains(i)) {
                        selectedPositions.add(i); // 添加这个元素
                    }
                } else {
                    // 需要删除的元素
                    if (selectedPositions.contains(i)) {
                        selectedPositions.remove((Integer) i);
                    }
                    activity.allChecked = false;
                    activity.checkImage.setImageResource(R.drawable.select_check_normal);
                }
            }
        }
        // With no rows and nothing selected, both sides are 0, so allChecked becomes true.
        if (getSelectedFiles().size() == getTotalCount()) {
            activity.allChecked = true;
            activity.checkImage.setImageResource(R.drawable.select_check_press);
            LogUtils.debug("hlb", "设置图片:" + getSelectedFiles().size() + ":::" + getTotalCount());
        } else {
            activity.allChecked = false;
            activity.checkImage.setImageResource(R.drawable.select_check_normal);
            LogUtils.debug("hlb", "设置图片:" + getSelectedFiles().size() + ":::" + getTotalCount());
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Rescans on a long-running pool thread. Files from both folders are grouped by
     * DateUtils.formatDateChinese of their modified time, the groups are written to the cache file
     * as JSON, and the main thread then replaces videos. Needs loadData to have created gson and
     * the adapter first.
     */
    public void refreshVideos() {
        ThreadPools.getLongPool().execute(new Runnable() {
            @Override
            public void run() {
                // 子线程中扫描文件，生成数据
                LogUtils.debug("hlb", "触发下拉刷新");
                // Both folder scans go into files1, so a date group can mix videos from the two
                // folders.
                File diskFilesDir = new File(Environment.getExternalStorageDirectory() + "/Tencent/MobileQQ/shortvideo");
                List<File> files1 = FileScanner.scanVideos(diskFilesDir.getAbsolutePath());

                File diskFilesDirTwo = new File(Environment.getExternalStorageDirectory() + "/Tencent/QQfile_recv");
                List<File> files2 = FileScanner.scanVideos(diskFilesDirTwo.getAbsolutePath());
                files1.addAll(files2);

                // 按日期分类
                Map<String, List<String>> videoMap = new TreeMap<String, List<String>>(new Comparator<String>() {
                    // Reversing compareTo sorts date keys in descending string order; whether that
                    // is newest first depends on the format DateUtils produces.
                    public int compare(String o1, String o2) {
                        // 降序排序
                        return o2.compareTo(o1);
                    }
                });
                // Each file's absolute path is appended to its date's list, so a date keeps the
                // scan order of its files.
                for (File file : files1) {
                    String formatDateChinese = DateUtils.formatDateChinese(file.lastModified());
                    if (videoMap.containsKey(formatDateChinese)) {
                        // 向map里面添加
                        List<String> paths = videoMap.get(formatDateChinese);
                        paths.add(file.getAbsolutePath());
                        videoMap.put(formatDateChinese, paths);
                    } else {
                        // 自己装进去
                        List<String> paths = new ArrayList<>();
                        paths.add(file.getAbsolutePath());
                        videoMap.put(formatDateChinese, paths);
                    }
                }

                // 缓存更新Json
                final List<NineVideoBean> result = new ArrayList<>();
                // The iterator loop only logs each key; the for loop below builds one
                // NineVideoBean per date with a fixed title.
                Set<String> dates = videoMap.keySet();
                Iterator<String> iterator = dates.iterator();
                while (iterator.hasNext()) {
                    LogUtils.debug("hlb", "时间集合:" + iterator.next());
                }
                for (String s : dates) {
                    result.add(new NineVideoBean(s, videoMap.get(s), "微信接收到的视屏"));
                }
                // The old file is deleted and recreated before writing; write failures are only
                // printed, and the UI is updated with the new list either way.
                String json = gson.toJson(result);
                File file = new File(getActivity().getCacheDir(), "qq_videoCache.txt");
                if (file.exists()) {
                    file.delete();
                }
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                byte[] bs = json.getBytes();
                try {
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        fos.write(bs, 0, bs.length);
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // View and adapter changes must run on the main thread, so they are posted through
                // mainHandler.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                        swipeRefreshTwo.setRefreshing(false);
                        if (result.size() == 0) {
                            noCacheLayout.setVisibility(View.VISIBLE);
                        } else {
                            noCacheLayout.setVisibility(View.GONE);
                        }
                        // The deleted-row indexes pointed into the old cache list; the file was
                        // just rewritten from the disk, so they are dropped.
                        MoApplication.getInstance().clickedFloatIds.clear();
                        videos = result;
                        adapter.setData(result);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Runs the same read-and-filter as the preference path of loadData when the scan broadcast
     * arrives, creating the fragment's adapter on first use and otherwise swapping in the new
     * list.
     */
    class CacheReloadReceiver extends BroadcastReceiver {

        private VideoGridAdapter adapter;

        @Override
        public void onReceive(Context context, Intent intent) {
            // loaded stays false on this path, so every broadcast re-reads the file and rebuilds
            // the list.
            if (!loaded) {
                listView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                // 读取文件内容.
                File file = new File(QQVideoFragment.this.context.getCacheDir(), "qq_videoCache.txt");
                BufferedInputStream bis = null;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                try {
                    FileInputStream fis = new FileInputStream(file);
                    bis = new BufferedInputStream(fis);
                    int i;
                    while ((i = bis.read()) != -1) {
                        baos.write(i);
                    }
                } catch (Exception e) {
                } finally {
                    if (bis != null) {
                        try {
                            bis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                String json = baos.toString();
                Gson gson = new Gson();
                videos = gson.fromJson(json, new TypeToken<List<NineVideoBean>>() {
                }.getType());
                if (videos == null) {
                    videos = new ArrayList<>();
                }

                // 减小videos的长度
                List<Integer> deletedPostion = MoApplication.getInstance().clickedFloatIds;
                // Backward removal keeps the other indexes aligned with cache-file positions, as
                // in loadData.
                for (int i = videos.size() - 1; i >= 0; i--) {
                    if (deletedPostion.contains(i)) {
                        videos.remove(i);
                    }
                }

                if (videos.size() == 0) {
                    noCacheLayout.setVisibility(View.VISIBLE);
                } else {
                    noCacheLayout.setVisibility(View.GONE);
                }
                // The fragment's adapter is qualified because the receiver declares its own field
                // with the same name.
                if (QQVideoFragment.this.adapter == null) {
                    QQVideoFragment.this.adapter = new VideoGridAdapter(QQVideoFragment.this.context);
                    QQVideoFragment.this.adapter.setData(videos);
                    listView.setAdapter(QQVideoFragment.this.adapter);
                } else {
                    QQVideoFragment.this.adapter.setData(videos);
                    QQVideoFragment.this.adapter.notifyDataSetChanged();
                }

            }
        }
    }


    /**
     * One row per date bean, each drawn as a NineGridQQLayout of the date's videos with a relative
     * date label and, in selection mode, a check icon that selects or clears the whole row.
     */
    public class VideoGridAdapter extends BaseAdapter {
        List<NineVideoBean> data;
        protected LayoutInflater inflater;

        public VideoGridAdapter(Context context) {
            // This writes the passed context into the fragment's context field.
            QQVideoFragment.this.context = context;
            inflater = LayoutInflater.from(context);
        }

        /**
         * Returns 0 for a null list, so the ListView can ask for the count before setData has been
         * called.
         */
        private int countItems(List<NineVideoBean> data) {
            if (data == null || data.size() == 0) {
                return 0;
            }
            return data.size();
        }

        public void setData(List<NineVideoBean> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return countItems(data);
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the tagged holder when the recycled view has one; the grid's settings and the
         * click listener are reapplied on each bind because the recycled view may have shown a
         * different row.
         */
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final ItemViewHolder holder;
            // A recycled view without a tag, such as the footer, is inflated again instead of
            // cast.
            if (convertView == null || convertView.getTag() == null) {
                convertView = inflater.inflate(R.layout.item_nine_qq_grid, parent, false);
                holder = new ItemViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            holder.gridLayout.setIsShowAll(true);
            holder.gridLayout.setFileType("QQVideo");
            holder.gridLayout.setPosition(position);
            holder.gridLayout.setUrlList(data.get(position).urlList);
            holder.timeText.setText(DateUtils.describeRelativeDate(data.get(position).time));

            // The field mode picks the layout: 1 opens the grid and shows the check state from
            // selectedPositions, 2 closes it and hides the icon.
            if (mode == 1) {
                holder.gridLayout.setDevelop("open");
                holder.checkIcon.setVisibility(View.VISIBLE);
                if (selectedPositions.contains(position)) {
                    holder.checkIcon.setImageResource(R.drawable.select_check_press);
                } else {
                    holder.checkIcon.setImageResource(R.drawable.select_check_normal);
                }
            } else if (mode == 2) {
                holder.gridLayout.setDevelop("close");
                holder.checkIcon.setVisibility(View.GONE);
            }

            // Toggles the whole row. Clearing stores an empty inner map, and selecting stores
            // every url by index; both then post code 3 so the counts, buttons and select-all
            // state are recomputed.
            holder.checkIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedPositions.contains(position)) {
                        // The cast makes remove drop the value position instead of the element at
                        // that index.
                        selectedPositions.remove((Integer) position);
                        holder.checkIcon.setImageResource(R.drawable.select_check_normal);
                        HashMap<Integer, String> u = new HashMap<Integer, String>();
                        MoApplication.getInstance().bannerTexts.put(position, u);
                        EventBus.getDefault().post(new QQVideoChangeEvent(3));
                        adapter.notifyDataSetChanged();
                    } else {
                        // 添加这个元素
                        selectedPositions.add(position);
                        holder.checkIcon.setImageResource(R.drawable.select_check_press);
                        // 将pos和list填充进去
                        List<String> urlList = videos.get(position).urlList;
                        Map<Integer, String> innerSelect = new HashMap<>();
                        for (int j = 0; j < urlList.size(); j++) {
                            innerSelect.put(j, urlList.get(j));
                        }
                        MoApplication.getInstance().bannerTexts.put(position, innerSelect);
                        EventBus.getDefault().post(new QQVideoChangeEvent(3));
                        adapter.notifyDataSetChanged();
                    }
                }
            });

            return convertView;
        }

        /**
         * Caches the three child views of a row so that rebinding does not call findViewById
         * again.
         */
        private class ItemViewHolder {
            NineGridQQLayout gridLayout;
            TextView timeText;
            ImageView checkIcon;

            public ItemViewHolder(View view) {
                gridLayout = (NineGridQQLayout) view.findViewById(R.id.layout_nine_grid);
                timeText = (TextView) view.findViewById(R.id.tv_time);
                checkIcon = (ImageView) view.findViewById(R.id.iv_check_all);
            }
        }
    }

    /**
     * The codes come from QQVideoChangeEvent: 1 enters selection, 2 leaves it, 3 recounts after a
     * change, 4 applies select-all, 6 enters selection with the buttons dimmed. With the default
     * subscribe mode it runs on the posting thread.
     */
    @Subscribe
    public void onChangeEvent(QQVideoChangeEvent event) {
        if (event.code == 1) {
            // 切换到选择模式
            LogUtils.debug("hlb", "测试事件总线");
            // The field mode = 1 shows the check icons, and setSelectMode(2) shows the bottom bar;
            // the two numbers mean different things.
            mode = 1;
            setSelectMode(2);
            shareText.setTextColor(Color.parseColor("#333333"));
            shareText.setEnabled(true);
            deleteText.setTextColor(Color.parseColor("#333333"));
            deleteText.setEnabled(true);
            selectAllText.setTextColor(Color.parseColor("#333333"));
            selectAllText.setEnabled(true);
            syncSelection();
        } else if (event.code == 2) {
            // 退出选择模式
            mode = 2;
            // Clears the selection maps but keeps selectedPositions, so the icons' state is
            // rebuilt from them the next time selection starts.
            bottomLayout.setVisibility(View.GONE);
            shareText.setTextColor(Color.parseColor("#55333333"));
            shareText.setEnabled(false);
            deleteText.setTextColor(Color.parseColor("#55333333"));
            deleteText.setEnabled(false);
            selectAllText.setTextColor(Color.parseColor("#55333333"));
            selectAllText.setEnabled(false);
            MoApplication.getInstance().bannerTexts.clear();
            adapter.notifyDataSetChanged();
        } else if (event.code == 3) {
            // 点击底侧单选
            List<File> selectedFiles = getSelectedFiles();
            // Counts files rather than rows, and writes the count into the host activity's label.
            selectedCount = selectedFiles.size();
            ((QQCacheActivity) getActivity()).checkNumber.setText("已选择" + selectedCount + "项");

            if (selectedFiles.size() > 0) {
                shareText.setTextColor(Color.parseColor("#333333"));
                shareText.setEnabled(true);
                deleteText.setTextColor(Color.parseColor("#333333"));
                deleteText.setEnabled(true);
            } else {
                shareText.setTextColor(Color.parseColor("#55333333"));
                shareText.setEnabled(false);
                deleteText.setTextColor(Color.parseColor("#55333333"));
                deleteText.setEnabled(false);
            }

            LogUtils.debug("hlb", "测试选中的图片:" + selectedFiles.size());

            // The detail button works on one file only, so it is enabled just for a selection of
            // exactly one.
            if (selectedFiles.size() == 1) {
                // 显示详情按钮
                selectAllText.setEnabled(true);
                selectAllText.setTextColor(Color.parseColor("#333333"));
            } else {
                selectAllText.setEnabled(false);
                selectAllText.setTextColor(Color.parseColor("#55333333"));
            }
            syncSelection();
        } else if (event.code == 4) {
            // QQCacheActivity's allChecked flag decides whether this selects everything or clears
            // everything.
            updateSelectAll();

        } else if (event.code == 6) {
            // 点击了单独的Check条目
            mode = 1;
            // Same as code 1 but with every button dimmed, and without syncSelection.
            setSelectMode(2);
            shareText.setTextColor(Color.parseColor("#55333333"));
            shareText.setEnabled(false);
            deleteText.setTextColor(Color.parseColor("#55333333"));
            deleteText.setEnabled(false);
            selectAllText.setTextColor(Color.parseColor("#55333333"));
            selectAllText.setEnabled(false);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The "select all" view opens the detail dialog; share needs at most one selected file, and
     * delete asks for confirmation first.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cache_pic_all:
                // 查看详情事件
                showDetailDialog();
                break;
            case R.id.tv_cache_pic_share:
                // 分享
                selectedCount = getSelectedFiles().size();
                // More than one file only shows a tip dialog with the count; a count of 0 or 1
                // goes on to the share options.
                if (selectedCount > 1) {
                    // 仅仅显示tips
                    final ChoiceDialog dialog = new ChoiceDialog(context, R.layout.dialog_wechat_cache, new int[]{R.id.btn_imag_detail});
                    dialog.show();
                    TextView tips = (TextView) dialog.findViewById(R.id.tv_wechat_check_pic);
                    tips.setText("最多可同时分享1个视频，当前已选了" + selectedCount + "个视频，请重新选择。");
                } else {
                    // 显示分享选项
                    setupShareOptions();
                }
                break;
            case R.id.tv_cache_pic_delete:
                // 删除
                showDeleteConfirm();
                break;
            default:
                break;
        }
    }


    /**
     * Undoes the EventBus and local-broadcast registrations made in loadData before the base class
     * tears down.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(cacheReceiver);
        super.onDestroy();
    }

    /**
     * Deletes the paths collected by deleteSelected off the main thread; the results of delete are
     * ignored.
     */
    private class DeleteFilesTask extends Thread {

        List<String> fileList;


        public DeleteFilesTask(List<String> files) {
            fileList = files;
        }

        @Override
        public void run() {
            super.run();
            // Paths that no longer exist are skipped, so a path listed twice or already gone is
            // not an error.
            for (String file : fileList) {
                File f = new File(file);
                if (f.exists()) {
                    f.delete();
                }
            }
        }
    }
}
