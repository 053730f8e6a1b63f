/*
 * Shows the files of a fixed folder on external storage, grouped by a date string built from each
 * file's modification time, and lets the user select, delete, share or inspect them. Each scan
 * runs on a pool thread and builds the groups in a reverse-ordered TreeMap. It posts the result
 * through handler to the UI thread, which fills fileGroups and pathTypes and feeds
 * FileGroupAdapter; every group row nests a list driven by FileDetailAdapter. Selection lives in
 * selectedPaths, which the rows, the bottom-bar buttons and the host FileCacheActivity all share;
 * updateButtons and size checks against pathTypes keep them in step. EventBus events, which can
 * arrive only after loadData registers the fragment, trigger rescans and selection commands.
 */
package com.zalvadex.magicstick.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.activity.FileCacheActivity;
import com.zalvadex.magicstick.activity.ImagePagerActivity;
import com.zalvadex.magicstick.activity.VideoPlayActivity;
import com.zalvadex.magicstick.base.BaseFragment;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.dto.bean.NineFileBean;
import com.zalvadex.magicstick.dto.bean.VideoInfo;
import com.zalvadex.magicstick.event.QQFileChangeEvent;
import com.zalvadex.magicstick.event.ChangeDataEvent;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.utils.DateUtils;
import com.zalvadex.magicstick.utils.DensityUtils;
import com.zalvadex.magicstick.utils.FileScanner;
import com.zalvadex.magicstick.utils.IntentUtils;
import com.zalvadex.magicstick.utils.LogUtils;
import com.zalvadex.magicstick.utils.ThreadPools;
import com.zalvadex.magicstick.view.CacheFileListView;
import com.zalvadex.magicstick.view.ChoiceDialog;
import com.zalvadex.magicstick.view.PermissionDialog2;
import com.zalvadex.magicstick.view.ShareDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Serves as the refresh listener of picRefreshLayout and the click listener of the three
 * bottom-bar buttons; the second refresh layout gets its own anonymous listener in
 * initRefreshLayouts.
 */
public class QQFile2Fragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private ListView cacheListView;
    private ProgressBar loadingBar;
    private RelativeLayout noCacheLayout;
    private SwipeRefreshLayout picRefreshLayout;
    private SwipeRefreshLayout picRefreshLayoutTwo;
    /**
     * Groups currently shown, one NineFileBean per date key. Every setGroups call in this class
     * passes this field, so the adapter's groups and this list are the same object; changeData
     * replaces the reference, while loadFiles refills it in place.
     */
    private List<NineFileBean> fileGroups;
    private FileGroupAdapter fileAdapter;
    private LinearLayout bottomSelectLayout;
    private TextView deleteButton;
    private TextView shareButton;
    private TextView selectAllButton;
    /**
     * Absolute paths of the chosen files, shared by every group row, the share and delete actions
     * and the detail dialog. The contains checks before each add keep it free of duplicates.
     */
    private List<String> selectedPaths;
    /**
     * Created with the fragment, so it posts to the looper of the constructing thread; the scans
     * rely on that being the UI thread when they post their results.
     */
    private Handler handler = new Handler();
    /**
     * Maps each listed file's absolute path to the type getFileType reported. It holds one entry
     * per listed file, so its size serves as the total in the all-selected checks.
     */
    private Map<String, String> pathTypes;
    private TextView noCacheText;
    /**
     * True while checkboxes are shown. Both adapters read it when binding rows, so a change
     * becomes visible only after a notifyDataSetChanged.
     */
    private boolean selectMode;
    /**
     * Built once in loadData and reused; showShareMenu sets its item listeners again on every
     * call.
     */
    private ShareDialog actionMenu;
    /**
     * True only when the list is scrolled exactly to its top; it decides whether picRefreshLayout
     * may start a pull-to-refresh.
     */
    private boolean topReached;

    /**
     * Wires the three bottom-bar buttons, starts them disabled and dimmed, and installs the scroll
     * listener that gates pull-to-refresh. loadData calls it after queueing the first scan, so it
     * runs before fileAdapter exists.
     */
    private void initScrollListener() {
        deleteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);

        selectAllButton.setEnabled(false);
        deleteButton.setEnabled(false);
        shareButton.setEnabled(false);
        selectAllButton.setTextColor(Color.parseColor("#55333333"));

        cacheListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                boolean reachedToFirstItem;
                boolean itemAtTop;
                // Reset on every scroll callback, so the flag stays false while the list has no
                // child views yet.
                topReached = false;
                if (cacheListView != null && cacheListView.getChildCount() > 0) {
                    reachedToFirstItem = cacheListView.getFirstVisiblePosition() == 0;
                    // The first row must sit exactly 10dp from the top after conversion to pixels.
                    // For example, if dip2px gives 30px, a top of 29 or 31 keeps refresh disabled
                    // even while position 0 is visible.
                    itemAtTop = cacheListView.getChildAt(0).getTop() == DensityUtils.dip2px(getActivity(), 10.0F);
                    topReached = (!reachedToFirstItem || !itemAtTop) ? false : true;
                }
                // Enables the pull gesture only at the top, so a downward swipe anywhere else
                // scrolls the list instead of refreshing.
                picRefreshLayout.setEnabled(topReached);
            }
        });
    }


    /**
     * 设置刷新控件
     */
    private void initRefreshLayouts() {
        // The fragment's own onRefresh handles this layout; the colour scheme cycles through the
        // four listed holo colours while spinning.
        picRefreshLayout.setOnRefreshListener(this);
        picRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // Repeats onRefresh's steps for the second layout's spinner. loadFiles stops both spinners
        // when it finishes, whichever layout started the refresh.
        picRefreshLayoutTwo.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LogUtils.debug("hlb", "empty图片的下拉刷新");
                picRefreshLayoutTwo.setRefreshing(true);
                loadFiles();
            }
        });
        picRefreshLayoutTwo.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
    }

    @Override
    public void onRefresh() {
        LogUtils.debug("hlb", "empty图片的下拉刷新");
        picRefreshLayout.setRefreshing(true);
        loadFiles();
    }

    /**
     * Rescans the folder on the long pool and refills the existing fileGroups list and pathTypes
     * map on the UI thread, then notifies fileAdapter. It calls fileAdapter, so it needs
     * loadData's first scan to have posted.
     */
    private void loadFiles() {
        ThreadPools.getLongPool().execute(new Runnable() {
            @Override
            public void run() {
                // Fixed folder under the external storage root. The name test below reads this
                // directory's name, not the name of the file being checked.
                File cacheFilr = new File(Environment.getExternalStorageDirectory() + "/Tencent/QQfile_recv");

                final List<NineFileBean> groups = new ArrayList();
                // FileScanner decides which files are returned and whether subfolders are
                // included; this method only filters and groups them.
                List<File> files = FileScanner.scanFiles(cacheFilr.getAbsolutePath());
                // The reversed comparator makes the TreeMap iterate its date keys in descending
                // string order. For example, keys "b" and "a" come out as b then a, and that
                // becomes the order of groups on screen.
                final Map<String, List<String>> groupMap = new TreeMap<>(new Comparator<String>() {
                    public int compareReverse(final String first, final String second) {
                        return second.compareTo(first);
                    }

                    @Override
                    public int compare(String o1, String o2) {
                        return compareReverse(o1, o2);
                    }
                });
                // Collected afresh and swapped in on the UI thread, so entries for files that have
                // disappeared do not linger and inflate the all-selected total.
                final Map<String, String> types = new HashMap<>();
                for (File file : files) {
                    String tempType = AndroidUtils.getFileType(file.getAbsolutePath());
                    // Because && binds tighter than ||, this reads (not-an-image test || type is
                    // mp4) && the name does not end in _t. The directory name has no dot, so the
                    // first term is true. For example, a file of type pdf named a.pdf is kept,
                    // b.jpg is dropped, and a.mp4_t is dropped by the last test.
                    if ((!cacheFilr.getName().contains(".") && !"jpg".equals(tempType) && !"gif".equals(tempType)
                            && !file.getName().contains("jpg") && !file.getName().contains("gif") || "mp4".equals(tempType))
                            && !file.getName().endsWith("_t")) {
                        // Recorded only for kept files, so the map's size equals the number of
                        // listed files.
                        types.put(file.getAbsolutePath(), tempType);
                        // Files with the same formatted date string fall into one group; the key
                        // later becomes the bean's time and is shown through describeRelativeDate.
                        String key = DateUtils.formatDateChinese(file.lastModified());
                        if (groupMap.containsKey(key)) {
                            List paths = groupMap.get(key);
                            paths.add(file.getAbsolutePath());
                            groupMap.put(key, paths);
                        } else {
                            List paths = new ArrayList();
                            paths.add(file.getAbsolutePath());
                            groupMap.put(key, paths);
                        }

                    }
                }

                // Iterates in the TreeMap's reversed order, so groups runs from the highest key
                // string to the lowest.
                for (String key : groupMap.keySet()) {
                    NineFileBean bean = new NineFileBean(key, groupMap.get(key));
                    groups.add(bean);
                }

                // The UI fields are touched only inside this posted runnable, after the scan has
                // finished on the pool thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        picRefreshLayout.setRefreshing(false);
                        picRefreshLayoutTwo.setRefreshing(false);
                        // Only noCacheLayout is toggled here; the list's own visibility is left as
                        // it was.
                        if (groups.size() == 0) {
                            noCacheLayout.setVisibility(View.VISIBLE);
                        } else {
                            noCacheLayout.setVisibility(View.GONE);
                        }

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                            }
                        }, 1000);
                        // Clearing and refilling keeps the same map and list objects that the
                        // adapters and the all-selected checks already hold.
                        pathTypes.clear();
                        pathTypes.putAll(types);
                        fileGroups.clear();
                        fileGroups.addAll(groups);
                        fileAdapter.setGroups(fileGroups);
                        fileAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Shows the name, full path, size and modification time of the first selected path. It is
     * bound to selectAllButton, which updateButtons enables only for a single selection, so index
     * 0 is that file. An empty selection returns without a dialog.
     */
    private void showFileDetail() {
        if (selectedPaths.size() == 0) {
            return;
        }
        String filePath = selectedPaths.get(0);
        // The last segment after splitting on slashes is the file name; for example,
        // /storage/dir/report.pdf gives report.pdf.
        String[] fileUrls = filePath.split("\\/");
        String fileUrl = fileUrls[fileUrls.length - 1];
        File file = new File(filePath);
        // File.length() returns 0 for a missing file, so a file removed in the meantime shows a
        // zero size.
        String size = AndroidUtils.formatSizeDecimal(file.length());
        String time = DateUtils.formatDate(file.lastModified());

        final ChoiceDialog dialog = new ChoiceDialog(context, R.layout.dialog_detail_file_2, new int[]{R.id.btn_imag_detail});
        dialog.show();
        // Tapping the dialog's one listed button leaves select mode, which also clears
        // selectedPaths.
        dialog.setListener(new ChoiceDialog.ChoiceListener() {
            @Override
            public void onChoice(ChoiceDialog dialog, View v) {
                exitSelectMode();
            }
        });

        TextView title = (TextView) dialog.findViewById(R.id.tv_img_title);
        TextView detailTitle = (TextView) dialog.findViewById(R.id.permission_title);
        TextView imgLocation = (TextView) dialog.findViewById(R.id.tv_img_location);
        TextView imgSize = (TextView) dialog.findViewById(R.id.tv_img_size);
        TextView imgTime = (TextView) dialog.findViewById(R.id.tv_img_time);
        LinearLayout bLayout = (LinearLayout) dialog.findViewById(R.id.ll_dialog_detail_ratio);

        detailTitle.setText("文件详情");
        title.setText(fileUrl + "");
        imgLocation.setText(filePath + "");
        imgSize.setText(size + "");
        imgTime.setText(time + "");

        // The ratio row of the shared detail layout is hidden for plain files.
        bLayout.setVisibility(View.GONE);
    }

    /**
     * Fills the five share slots of actionMenu, shows it, and then adjusts slot 2. Each slot
     * passes the live selectedPaths list and only afterwards calls exitSelectMode, which clears
     * that list, so the share must come first.
     */
    private void showShareMenu() {
        actionMenu.setItemListener(new ShareDialog.ShareItemListener() {
            @Override
            public void onItemClick() {
                shareToWeChatTimeline(selectedPaths);
                exitSelectMode();
            }
        }, 1).setItemListener(new ShareDialog.ShareItemListener() {
            @Override
            public void onItemClick() {
                shareImageToWeChat(selectedPaths);
                exitSelectMode();
            }
        }, 2).setItemListener(new ShareDialog.ShareItemListener() {
            @Override
            public void onItemClick() {
                shareToQQ(selectedPaths);
                exitSelectMode();
            }
        }, 3).setItemListener(new ShareDialog.ShareItemListener() {
            @Override
            public void onItemClick() {
                shareViaDingTalk(selectedPaths);
                exitSelectMode();
            }
        }, 4).setItemListener(new ShareDialog.ShareItemListener() {
            @Override
            public void onItemClick() {
                shareMultiple(selectedPaths);
                exitSelectMode();
            }
        }, 5).show();

        // Slot 2 uses shareImageToWeChat, which attaches only the first path, so it is disabled
        // for more than one file and re-enabled for exactly one. With nothing selected neither
        // branch runs, but the share button is disabled then anyway.
        if (selectedPaths.size() > 1) {
            actionMenu.item2Layout.setEnabled(false);
            actionMenu.item2Text.setText("微信好友 (仅支持单个文件)");
            actionMenu.item2Text.setTextColor(Color.parseColor("#AAAAAA"));
        } else if (selectedPaths.size() == 1) {
            actionMenu.item2Layout.setEnabled(true);
            actionMenu.item2Text.setText("微信好友");
            actionMenu.item2Text.setTextColor(Color.parseColor("#333333"));
        }
        // Called after show() on every call, so the first item stays hidden however the dialog was
        // built.
        actionMenu.hideFirstItem();
    }

    /**
     * Asks for confirmation before deleting. The confirm button deletes, dismisses the dialog and
     * then leaves select mode. deleteSelected must run before exitSelectMode, because the latter
     * clears selectedPaths, which deleteSelected reads.
     */
    public void confirmDelete() {

        final PermissionDialog2 dialog = new PermissionDialog2(context);
        dialog.showFullWidth();
        dialog.btnOk.setTextColor(Color.parseColor("#f6350e"));
        dialog.setTexts("删除提示", "确定要删除?", "删除", "取消");
        dialog.setButtonListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelected();
                dialog.dismiss();
                exitSelectMode();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Queues the file deletions and immediately drops the same paths from the in-memory groups,
     * without waiting for the disk work. It does not notify the adapter; exitSelectMode in
     * confirmDelete does that.
     */
    private void deleteSelected() {
        List<String> mPaths = new ArrayList<>();
        // Copied because DeleteTask runs later on the pool, while exitSelectMode clears
        // selectedPaths right after this method returns.
        mPaths.addAll(selectedPaths);
        List<Integer> tempIndex = new ArrayList<>();
        // Runs on the long pool after the list has already been updated, so the screen does not
        // wait for the files to go.
        ThreadPools.getLongPool().execute(new DeleteTask(mPaths));
        LogUtils.debug("hlb", "删除条目:" + fileGroups.size());
        for (int i = 0; i < fileGroups.size(); i++) {
            NineFileBean tempBean = fileGroups.get(i);
            List<String> tempUrls = tempBean.urlList;
            // Walks backwards and removes by value, so each removal leaves the elements still to
            // be visited in place.
            for (int j = tempUrls.size() - 1; j >= 0; j--) {
                String tempPath = tempUrls.get(j);
                if (mPaths.contains(tempPath)) {
                    tempUrls.remove(tempPath);
                }
            }
            LogUtils.debug("hlb", "删除条目:" + tempUrls.size());
            tempBean.urlList = tempUrls;
            // Removing and reinserting the same bean at i leaves the list's order and size
            // unchanged.
            fileGroups.remove(i);
            fileGroups.add(i, tempBean);
            // Records the groups left empty. For example, with group A holding two files and B
            // holding one, deleting B's file and one of A's leaves A with one file and records
            // index 1.
            if (tempUrls.size() == 0) {
                tempIndex.add(i);
            }
        }

        // Rebuilt below from the remaining paths, so its size again equals the number of listed
        // files, which the all-selected checks compare against.
        pathTypes.clear();

        // Removes from the end, so the indexes recorded earlier still point at the right groups.
        for (int i = fileGroups.size() - 1; i >= 0; i--) {
            if (tempIndex.contains(i)) {
                fileGroups.remove(i);
            }
        }

        for (NineFileBean tempGroups : fileGroups) {
            for (String tempPath : tempGroups.urlList) {
                // Types come from getFileType on the path, as in the scans.
                String tempType = AndroidUtils.getFileType(tempPath);
                pathTypes.put(tempPath, tempType);
            }
        }


    }

    private void exitSelectMode() {
        // setSelectMode(1) hides the bottom bar, dims the buttons and reports to
        // FileCacheActivity. The flag and the selection are then reset, and the rows are rebound
        // so their checkboxes disappear.
        setSelectMode(1);
        selectMode = false;
        selectedPaths.clear();

        fileAdapter.notifyDataSetChanged();
    }

    /**
     * Handles selection commands carried in event.code; codes other than 2, 4 and 6 are ignored.
     */
    @Subscribe
    public void onChangeEvent(QQFileChangeEvent event) {
        // Code 2 drops the selection and hides the bar without calling setSelectMode, so
        // FileCacheActivity's updateSelectionState is not called on this path.
        if (event.code == 2) {
            selectedPaths.clear();
            bottomSelectLayout.setVisibility(View.GONE);
            selectMode = false;
            fileAdapter.notifyDataSetChanged();
        } else if (event.code == 4) {

            // Code 4 toggles select-all by count. With 3 listed files and 1 selected, the sizes
            // differ, so all 3 are selected; a second event finds 3 == 3 and clears them.
            List<String> tempPaths = new ArrayList<>();
            for (int i = 0; i < fileGroups.size(); i++) {
                NineFileBean tempBean = fileGroups.get(i);
                tempPaths.addAll(tempBean.urlList);
            }
            if (selectedPaths.size() == tempPaths.size()) {
                selectedPaths.clear();
            } else {
                selectedPaths.clear();
                selectedPaths.addAll(tempPaths);
            }
            LogUtils.debug("hlb", "测试全选:" + selectedPaths.size());
            fileAdapter.notifyDataSetChanged();
        } else if (event.code == 6) {
            // Code 6 enters select mode with nothing chosen. setSelectMode(2) clears selectedPaths
            // and shows the bar, and the buttons stay dimmed until updateButtons runs on the next
            // row bind.
            selectMode = true;
            setSelectMode(2);
            shareButton.setTextColor(Color.parseColor("#55333333"));
            shareButton.setEnabled(false);
            deleteButton.setTextColor(Color.parseColor("#55333333"));
            deleteButton.setEnabled(false);
            selectAllButton.setTextColor(Color.parseColor("#55333333"));
            selectAllButton.setEnabled(false);
            fileAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears selectedPaths first, for any type. Type 1 hides the bottom bar and dims all three
     * buttons; type 2 shows the bar and dims only selectAllButton. Both report the mode to
     * FileCacheActivity with a count of 0, and any other value only clears the selection. The
     * casts assume the host is FileCacheActivity.
     */
    public void setSelectMode(int type) {
        selectedPaths.clear();

        if (type == 1) {
            bottomSelectLayout.setVisibility(View.GONE);
            ((FileCacheActivity) getActivity()).updateSelectionState(1, 0);

            shareButton.setTextColor(Color.parseColor("#55333333"));
            shareButton.setEnabled(false);
            deleteButton.setTextColor(Color.parseColor("#55333333"));
            deleteButton.setEnabled(false);
            selectAllButton.setTextColor(Color.parseColor("#55333333"));
            selectAllButton.setEnabled(false);
        } else if (type == 2) {
            selectAllButton.setTextColor(Color.parseColor("#55333333"));
            selectAllButton.setEnabled(false);
            bottomSelectLayout.setVisibility(View.VISIBLE);
            ((FileCacheActivity) getActivity()).updateSelectionState(2, 0);

        }
    }

    /**
     * Maps the selection size to button states. With none selected all three are off; with exactly
     * one all are on; with more than one share and delete are on but selectAllButton, which opens
     * the detail dialog, stays off. It also writes the count into the activity's checkNumberText.
     * Every group row bind calls it, so the count follows each notifyDataSetChanged.
     */
    public void updateButtons() {
        if (selectedPaths.size() > 1) {
            shareButton.setEnabled(true);
            deleteButton.setEnabled(true);
            selectAllButton.setEnabled(false);
            deleteButton.setTextColor(Color.parseColor("#333333"));
            shareButton.setTextColor(Color.parseColor("#333333"));
            selectAllButton.setTextColor(Color.parseColor("#55333333"));
        } else if (selectedPaths.size() == 1) {
            shareButton.setEnabled(true);
            deleteButton.setEnabled(true);
            selectAllButton.setEnabled(true);
            deleteButton.setTextColor(Color.parseColor("#333333"));
            shareButton.setTextColor(Color.parseColor("#333333"));
            selectAllButton.setTextColor(Color.parseColor("#333333"));
        } else if (selectedPaths.size() == 0) {
            selectAllButton.setEnabled(false);
            deleteButton.setEnabled(false);
            shareButton.setEnabled(false);
            selectAllButton.setTextColor(Color.parseColor("#55333333"));
            deleteButton.setTextColor(Color.parseColor("#55333333"));
            shareButton.setTextColor(Color.parseColor("#55333333"));
        }
        ((FileCacheActivity) getActivity()).checkNumberText.setText("已选择" + selectedPaths.size() + "项");
    }

    /**
     * Only inflates the layout and finds the views. Listeners and data are attached in loadData,
     * which needs these fields set.
     */
    @Override
    public View createView() {
        View view = View.inflate(context, R.layout.fragment_cache_file, null);
        cacheListView = (ListView) view.findViewById(R.id.lv_cache_file);
        loadingBar = (ProgressBar) view.findViewById(R.id.pic_loading);
        noCacheLayout = (RelativeLayout) view.findViewById(R.id.rl_no_cache);
        picRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_pic);
        picRefreshLayoutTwo = (SwipeRefreshLayout) view.findViewById(R.id.swipe_pic_two);
        noCacheText = (TextView) view.findViewById(R.id.tv_no_cache_file);
        bottomSelectLayout = (LinearLayout) view.findViewById(R.id.ll_cache_pic_buttom_select);
        deleteButton = (TextView) view.findViewById(R.id.tv_cache_pic_delete);
        shareButton = (TextView) view.findViewById(R.id.tv_cache_pic_share);
        selectAllButton = (TextView) view.findViewById(R.id.tv_cache_pic_all);

        return view;
    }

    @Override
    public void loadData() {
        // If the package has no launcher activity, only the message is shown. selectedPaths,
        // pathTypes, actionMenu and fileAdapter then stay null and the fragment is not registered
        // with EventBus, so no scan or selection code can run.
        if (AndroidUtils.getLauncherActivity("com.tencent.mobileqq", MoApplication.getInstance()) == null) {
            noCacheText.setText("尚未安装QQ");
            noCacheLayout.setVisibility(View.VISIBLE);
            cacheListView.setVisibility(View.GONE);
        } else {
            // Created before registering and scanning, since the event handlers and the scan
            // thread write to them.
            selectedPaths = new ArrayList<>();
            pathTypes = new HashMap<>();


            actionMenu = new ShareDialog(getActivity()).build();

            initRefreshLayouts();
            // Registered here and unregistered in onDestroy; from this point events reach
            // onChangeEvent and changeData.
            EventBus.getDefault().register(this);
            loadingBar.setVisibility(View.VISIBLE);
            // A disabled 30dp empty view is added as a list footer to leave blank space below the
            // last group. It is added before setAdapter runs in the posted runnable.
            int padding = DensityUtils.dip2px(context, 30.0F);

            View header = new View(context);
            header.setEnabled(false);
            header.setMinimumWidth(1);
            header.setMinimumHeight(padding);

            cacheListView.addFooterView(header);
            ThreadPools.getLongPool().execute(new Runnable() {
                @Override
                public void run() {
                    File cacheFilr = new File(Environment.getExternalStorageDirectory() + "/Tencent/QQfile_recv");
                    // Assigned and filled on the pool thread before the post; the UI thread first
                    // reads it in the posted runnable.
                    fileGroups = new ArrayList();
                    List<File> files = FileScanner.scanFiles(cacheFilr.getAbsolutePath());
                    final Map<String, List<String>> groupMap = new TreeMap<>(new Comparator<String>() {
                        public int compareReverse(final String first, final String second) {
                            return second.compareTo(first);
                        }

                        @Override
                        public int compare(String o1, String o2) {
                            return compareReverse(o1, o2);
                        }
                    });
                    for (File file : files) {
                        String tempType = AndroidUtils.getFileType(file.getAbsolutePath());
                        // Same filter as in loadFiles: not an image by type or name, or of type
                        // mp4, and never a name ending in _t.
                        if ((!cacheFilr.getName().contains(".") && !"jpg".equals(tempType) && !"gif".equals(tempType)
                                && !file.getName().contains("jpg") && !file.getName().contains("gif") || "mp4".equals(tempType))
                                && !file.getName().endsWith("_t")) {
                            // Unlike loadFiles and changeData, which collect types in a local map
                            // and swap it in on the UI thread, this first scan writes straight
                            // into pathTypes.
                            pathTypes.put(file.getAbsolutePath(), tempType);
                            String key = DateUtils.formatDateChinese(file.lastModified());
                            if (groupMap.containsKey(key)) {
                                List paths = groupMap.get(key);
                                paths.add(file.getAbsolutePath());
                                groupMap.put(key, paths);
                            } else {
                                List paths = new ArrayList();
                                paths.add(file.getAbsolutePath());
                                groupMap.put(key, paths);
                            }

                        }
                    }

                    for (String key : groupMap.keySet()) {
                        NineFileBean bean = new NineFileBean(key, groupMap.get(key));
                        fileGroups.add(bean);
                    }

                    // fileAdapter is created only in this runnable, so loadFiles, changeData and
                    // exitSelectMode depend on it having run.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only noCacheLayout differs between the branches; the list is made
                            // visible again just after the if either way.
                            if (fileGroups.size() == 0) {
                                noCacheLayout.setVisibility(View.VISIBLE);
                                cacheListView.setVisibility(View.GONE);
                            } else {
                                noCacheLayout.setVisibility(View.GONE);
                                cacheListView.setVisibility(View.VISIBLE);
                            }
                            cacheListView.setVisibility(View.VISIBLE);
                            loadingBar.setVisibility(View.GONE);
                            fileAdapter = new FileGroupAdapter(context);
                            fileAdapter.setGroups(fileGroups);
                            cacheListView.setAdapter(fileAdapter);
                        }
                    });
                }
            });

            // Runs on the UI thread right after the scan is queued, so the buttons are wired and
            // dimmed before the first results appear.
            initScrollListener();
        }

    }

    @Override
    public void onClick(View v) {
        // selectAllButton opens the detail dialog rather than selecting anything, which matches
        // updateButtons enabling it only for a single selection.
        switch (v.getId()) {
            case R.id.tv_cache_pic_delete:
                confirmDelete();
                break;
            case R.id.tv_cache_pic_share:
                showShareMenu();
                break;
            case R.id.tv_cache_pic_all:
                showFileDetail();
                break;
        }
    }

    /**
     * Rescans on any ChangeDataEvent. Unlike loadFiles it does not stop the refresh spinners, and it
     * calls fileAdapter, so it expects the first load to have finished.
     */
    @Subscribe
    public void changeData(ChangeDataEvent event) {
        ThreadPools.getLongPool().execute(new Runnable() {
            @Override
            public void run() {
                File cacheFilr = new File(Environment.getExternalStorageDirectory() + "/Tencent/QQfile_recv");
                // A new list is built locally on the pool thread; fileGroups and the adapter
                // receive it only in the posted runnable.
                final List<NineFileBean> groups = new ArrayList();

                List<File> files = FileScanner.scanFiles(cacheFilr.getAbsolutePath());
                final Map<String, List<String>> groupMap = new TreeMap<>(new Comparator<String>() {
                    public int compareReverse(final String first, final String second) {
                        return second.compareTo(first);
                    }

                    @Override
                    public int compare(String o1, String o2) {
                        return compareReverse(o1, o2);
                    }
                });
                // Collected locally like the groups, then swapped into pathTypes on the UI thread
                // together with them.
                final Map<String, String> types = new HashMap<>();
                for (File file : files) {
                    String tempType = AndroidUtils.getFileType(file.getAbsolutePath());
                    if ((!cacheFilr.getName().contains(".") && !"jpg".equals(tempType) && !"gif".equals(tempType)
                            && !file.getName().contains("jpg") && !file.getName().contains("gif") || "mp4".equals(tempType))
                            && !file.getName().endsWith("_t")) {
                        types.put(file.getAbsolutePath(), tempType);
                        String key = DateUtils.formatDateChinese(file.lastModified());
                        if (groupMap.containsKey(key)) {
                            List paths = groupMap.get(key);
                            paths.add(file.getAbsolutePath());
                            groupMap.put(key, paths);
                        } else {
                            List paths = new ArrayList();
                            paths.add(file.getAbsolutePath());
                            groupMap.put(key, paths);
                        }

                    }
                }

                for (String key : groupMap.keySet()) {
                    NineFileBean bean = new NineFileBean(key, groupMap.get(key));
                    groups.add(bean);
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        pathTypes.clear();
                        pathTypes.putAll(types);
                        // The reference is replaced rather than refilled, so setGroups below must
                        // run to point the adapter at the new list. GroupViewHolder reads
                        // fileGroups, and after setGroups both refer to this list.
                        fileGroups = groups;
                        if (fileGroups.size() == 0) {
                            noCacheLayout.setVisibility(View.VISIBLE);
                        } else {
                            noCacheLayout.setVisibility(View.GONE);
                        }
                        // Unlike loadFiles, this also forces the list visible and hides
                        // loadingBar.
                        cacheListView.setVisibility(View.VISIBLE);
                        loadingBar.setVisibility(View.GONE);
                        fileAdapter.setGroups(fileGroups);
                        fileAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        // Unregisters before the superclass teardown, so no handler runs against the views of a
        // destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * View holder kept as the tag of each file row, so FileDetailAdapter finds the row's views
     * without repeated lookups.
     */
    class FileItemHolder {
        public ImageView typeIcon;
        public ImageView checkIcon;
        public TextView nameText;
        public TextView sizeText;
        public ImageView playIcon;
    }

    /**
     * Adapter for one group's nested file list. It keeps the list given to setPaths by reference,
     * which in this class is the group's urlList. In-place removals made by deleteSelected
     * therefore show on the next notify. Binding reads selectMode, selectedPaths and pathTypes
     * from the fragment.
     */
    class FileDetailAdapter extends BaseAdapter {
        private List<String> paths;

        public String getPath(int index) {
            return paths.get(index);
        }

        public void setPaths(List<String> mPaths) {
            this.paths = mPaths;
        }

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return getPath(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FileItemHolder holder;
            // Inflates a row only when no recycled view is offered; otherwise the holder is taken
            // from the view's tag.
            if (convertView == null) {
                holder = new FileItemHolder();
                convertView = View.inflate(context, R.layout.item_file_detail, null);
                holder.typeIcon = (ImageView) convertView.findViewById(R.id.iv_file_type);
                holder.playIcon = (ImageView) convertView.findViewById(R.id.file_video_play);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_file_name);
                holder.sizeText = (TextView) convertView.findViewById(R.id.tv_file_size);
                holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_file_check);
                convertView.setTag(holder);
            } else {
                holder = (FileItemHolder) convertView.getTag();
            }

            String filePath = paths.get(position);
            String[] fileUrls = filePath.split("\\/");
            String fileUrl = fileUrls[fileUrls.length - 1];
            LogUtils.debug("hlb", "detail名字:" + fileUrl);
            // Stays 0KB when the file no longer exists; in that case the icon views are left as
            // the recycled row had them.
            String size = "0KB";
            File file = new File(filePath);
            if (file.exists()) {
                size = AndroidUtils.formatSizeDecimal(file.length());
                // The lower-cased text after the last dot. With no dot, lastIndexOf gives -1, so
                // the whole name is used; for example, Report.PDF gives pdf and readme gives
                // readme.
                String tempType = "" + file.getName().substring(file.getName().lastIndexOf(".") + 1, file.getName().length()).toLowerCase();
                // Reset first because rows are recycled; only the video branches and the mp4 check
                // below turn it back on.
                holder.playIcon.setVisibility(View.INVISIBLE);
                // Branches are tried in order. The apk test matches apk anywhere in the name, so
                // it applies only to names not already matched as audio, video or image.
                if (tempType.equals("m4a") || tempType.equals("mp3") || tempType.equals("mid") || tempType.equals("xmf") || tempType.equals("ogg") || tempType.equals("wav")) {
                    holder.typeIcon.setImageResource(R.drawable.filesystem_grid_icon_music);
                } else if (tempType.equals("3gp") || tempType.equals("mp4")) {
                    Glide.with(MoApplication.getInstance()).load(file).crossFade().centerCrop().into(holder.typeIcon);
                    holder.playIcon.setVisibility(View.VISIBLE);
                } else if (tempType.equals("jpg") || tempType.equals("gif") || tempType.equals("png") || tempType.equals("jpeg") || tempType.equals("bmp")) {
                    Glide.with(MoApplication.getInstance()).load(file).crossFade().centerCrop().into(holder.typeIcon);
                } else if (file.getName().contains("apk")) {
                    holder.typeIcon.setImageResource(R.drawable.filesystem_grid_icon_apk);
                } else if (tempType.equals("ppt") || tempType.equals("pptx") || tempType.equals("pps") || tempType.equals("pot") || tempType.equals("dpt") || tempType.equals("dps")) {
                    holder.typeIcon.setImageResource(R.drawable.filesystem_icon_ppt);
                } else if (tempType.equals("xls") || tempType.equals("xlsx")) {
                    holder.typeIcon.setImageResource(R.drawable.filesystem_icon_excel);
                } else if (tempType.equals("doc") || tempType.equals("docx")) {
                    holder.typeIcon.setImageResource(R.drawable.filesystem_icon_word);
                } else if (tempType.equals("pdf")) {
                    holder.typeIcon.setImageResource(R.drawable.filesystem_icon_pdf);
                } else if (tempType.equals("chm")) {
                    holder.typeIcon.setImageResource(R.drawable.filesystem_icon_chm);
                } else if (tempType.equals("txt")) {
                    holder.typeIcon.setImageResource(R.drawable.filesystem_icon_text);
                } else if (tempType.equals("zip") || tempType.equals("rar")) {
                    holder.typeIcon.setImageResource(R.drawable.filesystem_grid_icon_zip);
                } else if (tempType.equals("html")) {
                    holder.typeIcon.setImageResource(R.drawable.filesystem_icon_web);
                } else {
                    // Fallback drawable for any extension not listed above.
                    holder.typeIcon.setImageResource(R.drawable.shape_banner);
                }

                // files without an extension get a thumbnail from their content
                if (!file.getName().contains(".")) {
                    LogUtils.debug("hlb", "文件名字:" + file.getName());
                    // SOURCE keeps the loaded source data in Glide's disk cache. This load
                    // replaces whatever icon the chain above set, for example the fallback chosen
                    // for a name like readme.
                    Glide.with(MoApplication.getInstance()).load(file).crossFade().centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.typeIcon);
                    // For a file without an extension, the play marker depends on the type
                    // recorded in pathTypes when the folder was scanned.
                    String type = pathTypes.get(filePath);
                    if ("mp4".equals(type)) {
                        holder.playIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
            holder.sizeText.setText(size);
            holder.nameText.setText(fileUrl);
            LogUtils.debug("hlb", "测试长按" + selectMode);
            // The checkbox is shown only in select mode; its pressed or normal image still follows
            // selectedPaths below.
            if (selectMode) {
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                holder.checkIcon.setVisibility(View.INVISIBLE);
            }

            if (selectedPaths.contains(filePath)) {
                holder.checkIcon.setImageResource(R.drawable.select_check_press);
            } else {
                holder.checkIcon.setImageResource(R.drawable.select_check_normal);
            }
            return convertView;
        }
    }

    /**
     * Outer list adapter with one row per date group; each row wraps a CacheFileListView fed by a
     * FileDetailAdapter. Rows bind through GroupViewHolder, which also holds the click and
     * selection logic for the files inside.
     */
    public class FileGroupAdapter extends BaseAdapter {


        protected LayoutInflater inflater;
        List<NineFileBean> groups;
        private Context context;

        public FileGroupAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        /**
         * Treats a null list as empty, so the adapter reports no rows before setGroups is called.
         */
        private int countOf(List<NineFileBean> list) {
            return (list == null || list.size() == 0) ? 0 : list.size();
        }

        public void setGroups(List<NineFileBean> groups) {
            this.groups = groups;
        }

        @Override
        public int getCount() {
            return countOf(groups);
        }

        @Override
        public Object getItem(int position) {
            return groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            GroupViewHolder holder;
            // The tag only signals that a view was already inflated. A new GroupViewHolder, with a
            // fresh FileDetailAdapter and fresh listeners, is built on every bind, so the position
            // its listeners capture is always the current one.
            if (view == null || view.getTag() == null) {
                view = inflater.inflate(R.layout.item_file_list, parent, false);
                holder = new GroupViewHolder(view, position);
                view.setTag(holder);
            } else {
                holder = new GroupViewHolder(view, position);
            }
            // timeText reads groups, while the holder and the bean below read fileGroups; in this
            // class both name the same list through setGroups(fileGroups).
            holder.timeText.setText(DateUtils.describeRelativeDate(groups.get(position).time));
            if (!selectMode) {
                holder.selectAllIcon.setVisibility(View.INVISIBLE);
            } else {
                holder.selectAllIcon.setVisibility(View.VISIBLE);
            }

            NineFileBean bean = fileGroups.get(position);
            holder.updatePaths(bean.urlList);
            // Called on every row bind, so button states and the count text follow each
            // notifyDataSetChanged.
            updateButtons();
            return view;
        }

        /**
         * Binds one group row: it installs the nested adapter, sets the group check icon, and
         * handles the group toggle, the long press that starts select mode, and item taps that
         * select or open a file. The listeners read the paths field, which updatePaths can
         * replace.
         */
        private class GroupViewHolder {
            private FileDetailAdapter pathAdapter;
            CacheFileListView fileListView;
            TextView timeText;
            ImageView selectAllIcon;
            private List<String> paths;
            int groupIndex;

            public GroupViewHolder(View header, final int position) {
                fileListView = (CacheFileListView) header.findViewById(R.id.layout_file_list);
                timeText = (TextView) header.findViewById(R.id.tv_time);
                selectAllIcon = (ImageView) header.findViewById(R.id.iv_file_check_all);
                groupIndex = position;
                paths = fileGroups.get(position).urlList;
                pathAdapter = new FileDetailAdapter();
                pathAdapter.setPaths(paths);
                fileListView.setAdapter(pathAdapter);
                // True only when every path of the group is selected; an empty group counts as
                // selected.
                boolean groupSelect = true;
                for (String mPath : paths) {
                    if (!selectedPaths.contains(mPath)) {
                        groupSelect = false;
                    }
                }

                if (groupSelect) {
                    selectAllIcon.setImageResource(R.drawable.select_check_press);
                } else {
                    selectAllIcon.setImageResource(R.drawable.select_check_normal);
                }

                // Toggles the whole group. If all its paths were selected they are removed;
                // otherwise the missing ones are added without duplicates.
                selectAllIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        boolean groupSelect = true;
                        for (String mPath : paths) {
                            if (!selectedPaths.contains(mPath)) {
                                groupSelect = false;
                            }
                        }

                        if (groupSelect) {
                            selectAllIcon.setImageResource(R.drawable.select_check_normal);
                            selectedPaths.removeAll(paths);
                        } else {
                            for (String mPath : paths) {
                                if (!selectedPaths.contains(mPath)) {
                                    selectedPaths.add(mPath);
                                }
                            }
                            selectAllIcon.setImageResource(R.drawable.select_check_press);
                        }

                        updateButtons();

                        pathAdapter.setPaths(paths);
                        pathAdapter.notifyDataSetChanged();

                        FileCacheActivity activity = (FileCacheActivity) getActivity();

                        // pathTypes has one entry per listed file and selectedPaths holds no
                        // duplicates, so equal sizes mean everything is selected. For example,
                        // with 5 files listed and 3 selected elsewhere, turning on a group of 2
                        // gives 5 == 5 and the activity's check shows pressed.
                        if (selectedPaths.size() == pathTypes.size()) {
                            activity.allChecked = true;
                            activity.checkImage.setImageResource(R.drawable.select_check_press);
                        } else {
                            activity.allChecked = false;
                            activity.checkImage.setImageResource(R.drawable.select_check_normal);
                        }
                    }
                });

                fileListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, final int itemPosition, long id) {

                        // Only the first long press acts; once in select mode the press is
                        // consumed without any change.
                        if (!selectMode) {
                            selectMode = true;
                            // position is this bind's group index in the enclosing adapter, so
                            // this is the pressed file of this group.
                            String longPath = groups.get(position).urlList.get(itemPosition);
                            if (groups.get(position).urlList.size() == 1) {
                                selectAllIcon.setImageResource(R.drawable.select_check_press);
                            }
                            // setSelectMode clears selectedPaths, so the pressed path must be
                            // added after this call or it would be lost.
                            setSelectMode(2);
                            selectedPaths.add(longPath);
                            fileAdapter.notifyDataSetChanged();

                            FileCacheActivity activity = (FileCacheActivity) getActivity();

                            if (selectedPaths.size() == pathTypes.size()) {
                                activity.allChecked = true;
                                activity.checkImage.setImageResource(R.drawable.select_check_press);
                            } else {
                                activity.allChecked = false;
                                activity.checkImage.setImageResource(R.drawable.select_check_normal);
                            }
                        }
                        // Returning true consumes the long press, so the item click does not fire
                        // as well.
                        return true;
                    }
                });

                fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
                        LogUtils.debug("hlb", "测试qqqq");
                        String filePath = paths.get(itemPosition);
                        String[] fileUrls = filePath.split("\\/");
                        String fileUrl = fileUrls[fileUrls.length - 1];
                        if (selectMode) {

                            // In select mode a tap toggles the file's membership, then the group
                            // icon and the activity's all-selected state are recomputed.
                            if (selectedPaths.contains(filePath)) {
                                selectedPaths.remove(filePath);
                            } else {
                                selectedPaths.add(filePath);
                            }
                            // Sets the same list again before notifying, so the rows redraw their
                            // check icons.
                            pathAdapter.setPaths(paths);

                            boolean allSelected = true;
                            for (String mPath : paths) {
                                if (!selectedPaths.contains(mPath)) {
                                    allSelected = false;
                                }
                            }
                            if (allSelected) {
                                selectAllIcon.setImageResource(R.drawable.select_check_press);
                            } else {
                                selectAllIcon.setImageResource(R.drawable.select_check_normal);
                            }

                            pathAdapter.notifyDataSetChanged();
                            FileCacheActivity activity = (FileCacheActivity) getActivity();
                            if (selectedPaths.size() == pathTypes.size()) {
                                activity.allChecked = true;
                                activity.checkImage.setImageResource(R.drawable.select_check_press);
                            } else {
                                activity.allChecked = false;
                                activity.checkImage.setImageResource(R.drawable.select_check_normal);
                            }

                            updateButtons();
                        } else {
                            // Outside select mode a tap opens the file; images and videos go to
                            // this app's viewers, anything else to an external app.
                            String type = AndroidUtils.getFileType(filePath);
                            if ("jpg".equals(type) || "gif".equals(type) || filePath.contains("jpg") || filePath.contains("gif") || filePath.contains("png") || filePath.contains("jpeg") || filePath.contains("bmp")) {
                                Intent i = new Intent(context, ImagePagerActivity.class);
                                ArrayList<String> images = new ArrayList<String>();
                                images.add(filePath);

                                // The viewer receives a single-item list starting at index 0;
                                // gride_postion carries this group's index.
                                i.putExtra("image_type", 3);
                                i.putExtra("gride_postion", groupIndex);
                                i.putExtra("image_urls", images);
                                i.putExtra("image_index", 0);
                                context.startActivity(i);
                            } else if ("mp4".equals(type) || filePath.endsWith(".mp4")) {
                                // Wraps the path in a single VideoInfo, so VideoPlayActivity plays
                                // only this file, starting at position 0.
                                ArrayList<VideoInfo> vides = new ArrayList<VideoInfo>();
                                VideoInfo tempItem = new VideoInfo();
                                tempItem.filePath = filePath;

                                vides.add(tempItem);

                                Intent i = new Intent(context, VideoPlayActivity.class);
                                i.putExtra("videoItems", vides);
                                i.putExtra("position", 0);
                                context.startActivity(i);
                            } else {
                                // A null intent means the type cannot be opened; an exception
                                // while starting falls back to the intent from
                                // IntentUtils.getDefaultOpenIntent.
                                try {
                                    Intent i = IntentUtils.getOpenIntent(filePath);
                                    if (i == null) {
                                        AndroidUtils.showToastOnUiThread(" 该文件类型暂不支持打开");
                                    } else {
                                        MoApplication.getInstance().startActivity(i);
                                    }
                                } catch (Exception e) {

                                    e.printStackTrace();
                                    Intent i = IntentUtils.getDefaultOpenIntent(filePath);
                                    MoApplication.getInstance().startActivity(i);
                                }
                            }
                        }
                    }
                });
            }

            /**
             * Points the holder and its nested adapter at a group's current list. The group icon
             * is set pressed when every listed file is selected and normal when none is; in
             * between it keeps what the constructor set.
             */
            public void updatePaths(List<String> paths) {
                this.paths = paths;
                pathAdapter.setPaths(paths);
                pathAdapter.notifyDataSetChanged();

                if (selectedPaths.size() == pathTypes.size()) {
                    selectAllIcon.setImageResource(R.drawable.select_check_press);
                } else if (selectedPaths.size() == 0) {
                    selectAllIcon.setImageResource(R.drawable.select_check_normal);
                }
            }


        }
    }

    /**
     * Sends every selected file that still exists, as file Uris, to the component named below
     * using SEND_MULTIPLE with a wildcard type. Missing files are skipped without notice.
     */
    public void shareToWeChatTimeline(List<String> paths) {
        ArrayList<Uri> mUris = new ArrayList<>();
        for (String path : paths) {
            if (new File(path).exists()) {
                Uri imageUri = Uri.fromFile(new File(path));
                mUris.add(imageUri);
            }
        }
        Intent intent = new Intent();
        ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("*/*");
        intent.putExtra("Kdescription", "");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mUris);
        startActivity(intent);
    }

    /**
     * Attaches only the first path as a single EXTRA_STREAM for ACTION_SEND to the named
     * component; showShareMenu disables this entry when more than one file is selected.
     */
    public void shareImageToWeChat(List<String> paths) {
        ArrayList<Uri> mUris = new ArrayList<>();
        for (String path : paths) {
            if (new File(path).exists()) {
                Uri imageUri = Uri.fromFile(new File(path));
                mUris.add(imageUri);
            }
        }
        Intent intent = new Intent();
        ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("*/*");
        intent.putExtra("Kdescription", "");
        // Needs at least one path; the share button that leads here is disabled while the
        // selection is empty.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(paths.get(0))));
        startActivity(intent);
    }

    /**
     * No component is set, so the system chooses among all SEND_MULTIPLE handlers for any type.
     * FLAG_ACTIVITY_NEW_TASK is added only in this share method.
     */
    public void shareMultiple(List<String> paths) {
        ArrayList<Uri> mUris = new ArrayList<>();
        for (String path : paths) {
            if (new File(path).exists()) {
                Uri imageUri = Uri.fromFile(new File(path));
                mUris.add(imageUri);
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mUris);
        intent.setType("*/*");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Same Uri collection as the other shares, sent to a component in the package that loadData
     * checks for, with a fixed description extra.
     */
    public void shareToQQ(List<String> paths) {
        ArrayList<Uri> mUris = new ArrayList<>();
        for (String path : paths) {
            if (new File(path).exists()) {
                Uri imageUri = Uri.fromFile(new File(path));
                mUris.add(imageUri);
            }
        }
        Intent intent = new Intent();
        ComponentName comp = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("*/*");
        intent.putExtra("Kdescription", "一键分享到QQ");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mUris);
        startActivity(intent);
    }

    /**
     * Lists every activity that accepts SEND_MULTIPLE of any type and targets the first whose
     * class name contains the given name. If no activity handles the intent, or none matches, it
     * returns without feedback.
     */
    public void shareViaDingTalk(List<String> paths) {
        ArrayList<Uri> mUris = new ArrayList<>();
        for (String path : paths) {
            if (new File(path).exists()) {
                Uri imageUri = Uri.fromFile(new File(path));
                mUris.add(imageUri);
            }
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("*/*");
        PackageManager pM = getActivity().getPackageManager();
        List<ResolveInfo> activityList = pM.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (activityList.isEmpty()) {
            return;
        }
        Intent dingtalkIntent = null;
        for (final ResolveInfo app : activityList) {
            LogUtils.debug("hlb", "测试分享:" + app.activityInfo.name);
            if ((app.activityInfo.name).contains("com.alibaba.android.rimet.biz.BokuiActivity")) {
                // Streams are attached only once a match is found, and both package and class are
                // set, so the intent goes straight to that activity without a chooser.
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mUris);
                shareIntent.setPackage(app.activityInfo.packageName);
                shareIntent.setClassName(app.activityInfo.packageName, app.activityInfo.name);
                dingtalkIntent = shareIntent;
                break;
            }
        }
        // Once a match is found, dingtalkIntent is the same object as shareIntent; null means
        // nothing matched.
        if (dingtalkIntent == null) {
            return;
        } else {
            startActivity(shareIntent);
        }

    }

    /**
     * Deletes the files of one confirmed delete on a pool thread. It works on its own copy of the
     * paths, so clearing the selection afterwards does not change what is deleted.
     */
    private class DeleteTask implements Runnable {
        List<String> paths;

        public DeleteTask(List<String> paths) {
            this.paths = paths;
        }

        @Override
        public void run() {
            for (String path : paths) {
                File file = new File(path);
                // Paths that no longer exist are skipped, so deleting the same selection twice
                // does no harm.
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

}
