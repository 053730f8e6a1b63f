/*
 * Shows media files found under folders scanned on external storage as a list of day groups, each
 * drawn as a nine-grid, and lets the user select, inspect, delete and share them. The list comes
 * from a JSON cache file that loadData or CacheReceiver reads, or from loadCacheData, which
 * rescans the folders on a pool thread, rewrites that file and a video-to-thumbnail map in
 * preferences, and then hands the result to handler. Selection state is split between the
 * application-wide bannerTexts map (group position to a map of file index to path) and this
 * fragment's selectedPositions list. EventBus events from the grids drive selection mode, button
 * states and per-group deletions, and the host activity's select-all state drives updateSelection.
 * Groups emptied by deletion are recorded in pendingFloatIds so later reads of the cache file skip
 * them; several methods cast getActivity() to WeChatCacheActivity, so that activity must host the
 * fragment.
 */
package com.zalvadex.magicstick.fragment;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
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
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.activity.WeChatCacheActivity;
import com.zalvadex.magicstick.base.BaseFragment;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.event.GridDeleteEvent;
import com.zalvadex.magicstick.event.SfsChangeEvent;
import com.zalvadex.magicstick.dto.bean.NineSfsBean;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.utils.DensityUtils;
import com.zalvadex.magicstick.utils.MagicStickUtils;
import com.zalvadex.magicstick.utils.PrefsHelper;
import com.zalvadex.magicstick.utils.ThreadPools;
import com.zalvadex.magicstick.utils.DateUtils;
import com.zalvadex.magicstick.utils.FileUtils;
import com.zalvadex.magicstick.utils.FileCopyUtils;
import com.zalvadex.magicstick.utils.LogUtils;
import com.zalvadex.magicstick.view.NineGridTestLayout;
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
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class Sfs2Fragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private ListView listView;
    private RelativeLayout noCacheLayout;
    private TextView noCacheText;
    private ProgressBar loadingBar;
    private SwipeRefreshLayout swipeRefresh;
    private SwipeRefreshLayout swipeRefreshTwo;
    private PicAdapter adapter;
    /**
     * Day groups in display order; a group's position here is the key used in bannerTexts,
     * selectedPositions and the grid's own position, so any removal shifts the keys of all later
     * groups.
     */
    private List<NineSfsBean> mediaList;

    /**
     * Set once the cache file has been read in loadData; CacheReceiver checks it so a late
     * broadcast does not read the file a second time.
     */
    private boolean cacheLoaded;
    private Gson gson;
    /**
     * Maps a video's absolute path to its thumbnail file path; onClick treats any selected file
     * found as a key here as a video.
     */
    private Map<String, String> miniPicMap;

    /**
     * Receives the UI update that loadCacheData posts after scanning on a pool thread, so views
     * are not touched from that thread.
     */
    private Handler handler = new Handler();

    /**
     * Registered only when the cached scan is not marked ready; it waits for the
     * "local_broadcast_sfs" action before reading the cache file.
     */
    private Sfs2Fragment.CacheReceiver cacheReceiver;
    private IntentFilter receiverFilter;

    private LinearLayout bottomBar;
    private TextView deleteButton;
    private TextView shareButton;
    private TextView selectAllButton;

    /**
     * 0 before any event, 1 while selection mode shows check icons, 2 after leaving it;
     * PicAdapter.getView reads it on every bind.
     */
    private int selectState;

    /**
     * Positions of groups whose every file is selected; PicAdapter shows the pressed check icon
     * for exactly these positions.
     */
    private List<Integer> selectedPositions;
    /**
     * Count of selected files, refreshed only by the code 3 branch of onChangeEvent.
     */
    private int selectedCount;

    /**
     * One dialog instance reused for both image and video sharing; each show call replaces all
     * five item listeners before it is shown.
     */
    private ShareDialog shareMenu;

    /**
     * Recomputed on every scroll callback and pushed into swipeRefresh, so pull-to-refresh follows
     * the list's current position.
     */
    private boolean refreshEnabled;

    /**
     * Only inflates the layout and looks up views; listeners, the adapter and data are all
     * attached later in loadData, which expects these fields to be set.
     */
    @Override
    public View createView() {
        View view = View.inflate(context, R.layout.fragment_cache_pic, null);
        listView = (ListView) view.findViewById(R.id.lv_cache_pic);
        loadingBar = (ProgressBar) view.findViewById(R.id.pic_loading);
        noCacheLayout = (RelativeLayout) view.findViewById(R.id.rl_no_cache);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_pic);
        swipeRefreshTwo = (SwipeRefreshLayout) view.findViewById(R.id.swipe_pic_two);
        noCacheText = (TextView) view.findViewById(R.id.tv_no_cache);

        bottomBar = (LinearLayout) view.findViewById(R.id.ll_cache_pic_buttom_select);
        deleteButton = (TextView) view.findViewById(R.id.tv_cache_pic_delete);
        shareButton = (TextView) view.findViewById(R.id.tv_cache_pic_share);
        selectAllButton = (TextView) view.findViewById(R.id.tv_cache_pic_all);

        return view;
    }

    /**
     * Sets up the list either straight from the cached scan file or by waiting for a broadcast,
     * then adds the footer and the scroll and button listeners.
     */
    @Override
    public void loadData() {
        // Nothing to show when WeChat is not installed
        if (AndroidUtils.getLauncherActivity("com.tencent.mm", MoApplication.getInstance()) == null) {
            noCacheText.setText("\u5c1a\u672a\u5b89\u88c5\u5fae\u4fe1");
            noCacheLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            return;
        }

        // These are created only past the install check, so every selection and share path below
        // assumes that check passed.
        selectedPositions = new ArrayList<>();
        shareMenu = new ShareDialog(getActivity()).build();

        initSwipeRefresh();
        selectState = 0;

        // Registration lets onGridDeleteEvent and onChangeEvent receive posts; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);

        loadingBar.setVisibility(View.VISIBLE);
        cacheLoaded = false;
        // A true flag means the scan result is already in the cache file and can be read now;
        // otherwise the receiver branch below waits for it.
        Boolean isLoadError = (Boolean) PrefsHelper.getValue(getActivity(), "scan_cache_sfs",
                Boolean.valueOf(false));
        if (isLoadError) {
            listView.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
            File file = new File(MoApplication.getInstance().getCacheDir(), "sfsCache.txt");
            // Read the cached scan result
            String data = "";
            // The file is read one byte at a time into memory; a missing or unreadable file leaves
            // out empty, since the exception is swallowed.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            BufferedInputStream bis = null;
            try {
                bis = new BufferedInputStream(new FileInputStream(file));
                int c = bis.read();
                while (c != -1) {
                    out.write(c);
                    c = bis.read();
                }
            } catch (Exception e) {
            } finally {
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
            // The bytes are decoded with the default charset; empty text makes Gson return null,
            // which skips the whole block below.
            data = out.toString();
            gson = new Gson();
            mediaList = gson.fromJson(data, new TypeToken<List<NineSfsBean>>() {
            }.getType());
            if (mediaList != null) {
                // ids hold indexes into the cache file's list; walking from the end keeps the
                // lower indexes valid. Example: [a,b,c,d] with ids {1,3} removes d at i=3, then b
                // at i=1, giving [a,c].
                List<Integer> ids = MoApplication.getInstance().pendingFloatIds;
                // Drop the groups that were deleted
                for (int i = mediaList.size() - 1; i >= 0; i--) {
                    if (ids.contains(i)) {
                        mediaList.remove(i);
                    }
                }
                if (mediaList.size() == 0) {
                    noCacheLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    noCacheLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
                // Video path -> thumbnail path
                String miniPicContent = (String) PrefsHelper.getValue(getActivity(), "sys_video_path", "");
                miniPicMap = gson.fromJson(miniPicContent, new TypeToken<Map<String, String>>() {
                }.getType());
                // The adapter keeps a reference to mediaList itself, so later edits to that list
                // show up after notifyDataSetChanged.
                adapter = new PicAdapter(context);
                adapter.setItems(mediaList);
                listView.setAdapter(adapter);
                cacheLoaded = true;
            }
        } else {
            // The receiver's onReceive does the same cache read as the branch above once the
            // broadcast arrives.
            cacheReceiver = new Sfs2Fragment.CacheReceiver();
            receiverFilter = new IntentFilter();
            receiverFilter.addAction("local_broadcast_sfs");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(cacheReceiver, receiverFilter);
        }

        // Empty footer that keeps space below the last item
        int paddingBottom = DensityUtils.dip2px(context, 30f);
        View footView = new View(context);
        footView.setEnabled(false);
        footView.setMinimumWidth(1);
        footView.setMinimumHeight(paddingBottom);

        listView.addFooterView(footView);

        // Besides the scroll listener this wires the three bottom-bar buttons to onClick and
        // starts them disabled.
        initScrollListener();

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cache_pic_delete:
                showDeleteConfirm();
                break;
            case R.id.tv_cache_pic_share:
                // Each selected file is checked against miniPicMap: hasCache becomes true if any
                // is a video, allContain becomes false if any is not.
                List<File> selectedFiles = getSelectedFiles();
                Boolean allContain = true;
                Boolean hasCache = false;

                // Files with a thumbnail entry are videos
                for (File file : selectedFiles) {
                    if (miniPicMap.containsKey(file.getAbsolutePath())) {
                        hasCache = true;
                    } else {
                        allContain = false;
                    }
                }
                // Example: two videos give hasCache true and allContain true, so the count dialog
                // below shows 2; one image plus one video gives the mixed-type dialog; only images
                // skip to showShareMenu.
                if (hasCache) {
                    if (!allContain) {
                        ChoiceDialog dialog = new ChoiceDialog(context, R.layout.dialog_wechat_cache, new int[]{R.id.btn_imag_detail});
                        dialog.show();
                        TextView tvContent = (TextView) dialog.findViewById(R.id.tv_wechat_check_pic);
                        tvContent.setText("\u4e0d\u652f\u6301\u540c\u65f6\u5206\u4eab\u56fe\u7247\u548c\u89c6\u9891\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9\u3002");
                        return;
                    }
                    // Only one video can be shared at a time, so more than one stops here with a
                    // dialog that includes the selected count.
                    if (selectedFiles.size() > 1) {
                        ChoiceDialog dialog = new ChoiceDialog(context, R.layout.dialog_wechat_cache, new int[]{R.id.btn_imag_detail});
                        dialog.show();
                        TextView tvContent = (TextView) dialog.findViewById(R.id.tv_wechat_check_pic);
                        tvContent.setText("\u6700\u591a\u53ef\u540c\u65f6\u5206\u4eab1\u4e2a\u89c6\u9891\uff0c\u5f53\u524d\u5df2\u9009\u4e86"
                                + selectedFiles.size() + "\u4e2a\u89c6\u9891\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9\u3002");
                        return;
                    }
                    // Exactly one selected file, and it is a video.
                    showVideoShareMenu(selectedFiles);
                } else {
                    // No selected file is a key in miniPicMap, so all are treated as images; an
                    // empty selection also lands here.
                    showShareMenu(selectedFiles);
                }


                break;
            case R.id.tv_cache_pic_all:
                showFileDetail();
                break;
            default:
                break;
        }
    }

    /**
     * Fills the detail dialog for the first selected file; the button is only enabled when exactly
     * one file is selected, so that file is normally the only one.
     */
    private void showFileDetail() {
        List<File> selectedFiles = getSelectedFiles();
        if (selectedFiles.size() != 0) {
            String path = selectedFiles.get(0).getAbsolutePath();
            // Splitting on "/" and taking the last part gives the file name, e.g. "/a/b/c.jpg"
            // gives "c.jpg".
            String[] name = path.split("\\/");
            String fileName = name[name.length - 1];
            File file = new File(path);
            String length = AndroidUtils.formatSize(file.length());
            long lastModified = file.lastModified();
            String time = DateUtils.formatDate(lastModified);
            // Only decode the bounds to get the image size
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, decodeFile returns no bitmap and only fills outWidth
            // and outHeight; for a file that cannot be decoded they stay -1.
            BitmapFactory.decodeFile(path, options);
            int imgHeight = options.outHeight;
            int imgWidth = options.outWidth;

            ChoiceDialog dialog = new ChoiceDialog(context, R.layout.dialog_detail_file, new int[]{R.id.btn_imag_detail});
            dialog.show();
            // Pressing the dialog's button leaves selection mode through resetSelection.
            dialog.setListener(new ChoiceDialog.ChoiceListener() {
                @Override
                public void onChoice(ChoiceDialog dialog, View v) {
                    resetSelection();
                }
            });
            TextView tvFileName = (TextView) dialog.findViewById(R.id.tv_img_title);
            TextView tvFileLocation = (TextView) dialog.findViewById(R.id.tv_img_location);
            TextView tvFileSize = (TextView) dialog.findViewById(R.id.tv_img_size);
            TextView tvFileTime = (TextView) dialog.findViewById(R.id.tv_img_time);
            TextView tvFileProportion = (TextView) dialog.findViewById(R.id.tv_img_ratio);

            tvFileName.setText(fileName + "");
            tvFileLocation.setText(path + "");
            tvFileSize.setText(length + "");
            tvFileTime.setText(time + "");
            // Shown as width × height in pixels.
            tvFileProportion.setText(imgWidth + " \u00d7 " + imgHeight);
        }
    }

    @Override
    public void onRefresh() {
        swipeRefresh.setRefreshing(true);
        loadCacheData();
    }

    @Override
    public void onDestroy() {
        // Unregisters both the local receiver and the EventBus subscription before the base class
        // tears down.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(cacheReceiver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Sets up both pull-to-refresh layouts.
     */
    private void initSwipeRefresh() {
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(
                android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        // Refresh layout shown with the empty view
        swipeRefreshTwo.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LogUtils.debug("devtag", "empty\u56fe\u7247\u7684\u4e0b\u62c9\u5237\u65b0");
                swipeRefreshTwo.setRefreshing(true);
                loadCacheData();
            }
        });
        swipeRefreshTwo.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    /**
     * Wires the bottom-bar buttons and limits pull-to-refresh to when the list sits at its top.
     */
    private void initScrollListener() {
        selectAllButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        // The buttons stay disabled until a selection event from onChangeEvent or updateSelection
        // enables them; the faded colour marks them as inactive.
        deleteButton.setEnabled(false);
        shareButton.setEnabled(false);
        selectAllButton.setEnabled(false);
        selectAllButton.setTextColor(Color.parseColor("#55333333"));
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Reset on every callback so refresh stays off unless both checks below pass,
                // including when the list has no children.
                refreshEnabled = false;
                if (listView != null && listView.getChildCount() > 0) {
                    boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;
                    // The first child's top is compared with 10dp in pixels, so that value must
                    // match the item's resting top offset or pull-to-refresh never enables.
                    boolean topOfFirstItemVisible = listView.getChildAt(0).getTop() == DensityUtils.dip2px(getActivity(), 10.0F);
                    // Pull-to-refresh only when the list is scrolled to the very top
                    refreshEnabled = firstItemVisible && topOfFirstItemVisible;
                }
                swipeRefresh.setEnabled(refreshEnabled);
            }
        });
    }

    /**
     * Removes images deleted from one group.
     */
    @Subscribe
    public void onGridDeleteEvent(GridDeleteEvent event) {
        LogUtils.debug("devtag", "\u5220\u9664\u56fe\u7247:" + event.getIds().size());
        List<Integer> ids = event.getIds();
        if (ids.size() == 0) {
            return;
        } else {
            // The grid position indexes the current mediaList, not the cache file's list.
            NineSfsBean bean = mediaList.get(event.getGridPosition());
            List<String> urlList = bean.urlList;
            String time = bean.time;
            // Each id removes by index from the list as it stands after earlier removals. Example:
            // ids [2,0] on [a,b,c] remove c, then a, leaving [b].
            for (Integer id : ids) {
                urlList.remove(id.intValue());
            }
            if (urlList.size() != 0) {
                // The same, now shorter, url list is wrapped in a new bean with the group's day
                // label.
                NineSfsBean nineSfsBean = new NineSfsBean(time, urlList);
                mediaList.set(event.getGridPosition(), nineSfsBean);
                adapter.setItems(mediaList);
                adapter.notifyDataSetChanged();
            } else {
                // Group is empty now: remember its position and drop it
                MoApplication.getInstance().pendingFloatIds.add(MagicStickUtils.toCacheIndex(event.getGridPosition(), MoApplication.getInstance().pendingFloatIds));
                mediaList.remove(event.getGridPosition());
                adapter.setItems(mediaList);
                adapter.notifyDataSetChanged();
            }

            if (mediaList.size() == 0) {
                noCacheLayout.setVisibility(View.VISIBLE);
            } else {
                noCacheLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Handles selection mode changes: 1 enter, 2 leave, 3 selection changed, 4 select all toggled, 6 enter without selection.
     */
    @Subscribe
    public void onChangeEvent(final SfsChangeEvent event) {
        // Code 1: enter selection mode with all three buttons active, then recompute which groups
        // are fully selected.
        if (event.code == 1) {
            LogUtils.debug("devtag", "\u6d4b\u8bd5\u4e8b\u4ef6\u603b\u7ebf");
            selectState = 1;
            setBottomBarState(2);
            shareButton.setTextColor(Color.parseColor("#333333"));
            shareButton.setEnabled(true);
            deleteButton.setTextColor(Color.parseColor("#333333"));
            deleteButton.setEnabled(true);
            selectAllButton.setTextColor(Color.parseColor("#333333"));
            selectAllButton.setEnabled(true);
            // This also redraws the list, so check icons appear because selectState is now 1.
            updateCheckState();
        } else if (event.code == 2) {
            // Code 2: leave selection mode; clearing bannerTexts drops every selected file, and
            // the redraw hides the check icons.
            selectState = 2;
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
            // Code 3 is posted after any selection change, including the group check icon in
            // PicAdapter; it recounts selected files across all groups.
            List<File> selectedFiles = getSelectedFiles();
            selectedCount = selectedFiles.size();
            // The selected-count label lives on the host activity.
            WeChatCacheActivity activity = (WeChatCacheActivity) getActivity();
            activity.checkNumberText.setText("\u5df2\u9009\u62e9" + selectedCount + "\u9879");

            if (selectedFiles.size() > 0) {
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
            LogUtils.debug("devtag", "\u6d4b\u8bd5\u9009\u4e2d\u7684\u56fe\u7247:" + selectedFiles.size());

            // The detail button works on one file, so it is active only when exactly one file is
            // selected.
            if (selectedFiles.size() == 1) {
                selectAllButton.setEnabled(true);
                selectAllButton.setTextColor(Color.parseColor("#333333"));
            } else {
                selectAllButton.setEnabled(false);
                selectAllButton.setTextColor(Color.parseColor("#55333333"));
            }

            updateCheckState();

        } else if (event.code == 4) {
            // Code 4 follows a change of the activity's select-all state.
            updateSelection();
        } else if (event.code == 6) {
            // Code 6 enters selection mode like code 1 but leaves all three buttons inactive
            // because nothing is selected yet.
            selectState = 1;
            setBottomBarState(2);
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
     * Marks groups whose images are all selected and updates the activity's select-all icon.
     */
    public void updateCheckState() {
        // Keeps selectedPositions in step with bannerTexts and sets the activity's select-all flag
        // and icon from the total counts.
        WeChatCacheActivity activity = (WeChatCacheActivity) getActivity();
        for (int i = 0; i < mediaList.size(); i++) {
            // Groups with no entry in bannerTexts keep whatever state they already have in
            // selectedPositions.
            if (MoApplication.getInstance().bannerTexts.containsKey(i)) {
                List<String> list = mediaList.get(i).urlList;
                Map<Integer, String> map = MoApplication.getInstance().bannerTexts.get(i);
                // A group counts as fully selected when its selected map holds as many entries as
                // it has files; e.g. 3 of 3 adds the position, 2 of 3 removes it.
                if (list.size() == map.size()) {
                    if (!selectedPositions.contains(i)) {
                        selectedPositions.add(i);
                    }
                } else {
                    if (selectedPositions.contains(i)) {
                        selectedPositions.remove(Integer.valueOf(i));
                    }
                }
            }
        }
        // Compares selected files with the total number of files in all groups. Example: groups of
        // 3 and 2 with all 5 selected set the flag; 4 of 5 clear it; with no files at all, 0
        // equals 0 and the flag is set.
        if (getSelectedFiles().size() == countSelectedItems()) {
            activity.isAllChecked = true;
            activity.checkAllImage.setImageResource(R.drawable.select_check_press);
        } else {
            activity.isAllChecked = false;
            activity.checkAllImage.setImageResource(R.drawable.select_check_normal);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Selects or clears every item, following the activity's select-all state.
     */
    public void updateSelection() {
        // Applies the activity's select-all flag: false clears every selection, true selects every
        // file of every group.
        WeChatCacheActivity activity = (WeChatCacheActivity) getActivity();
        if (!activity.isAllChecked) {
            activity.checkNumberText.setText("\u5df2\u9009\u62e90\u9879");
            MoApplication.getInstance().bannerTexts.clear();
            selectedPositions.clear();

            for (int i = 0; i < mediaList.size(); i++) {
                // Each group gets an empty map rather than no entry, so getSelectedFiles returns
                // nothing while every group still has a key.
                Map<Integer, String> map = new HashMap<Integer, String>();
                MoApplication.getInstance().bannerTexts.put(i, map);
            }
            shareButton.setTextColor(Color.parseColor("#55333333"));
            shareButton.setEnabled(false);
            deleteButton.setTextColor(Color.parseColor("#55333333"));
            deleteButton.setEnabled(false);
            selectAllButton.setTextColor(Color.parseColor("#55333333"));
            selectAllButton.setEnabled(false);
            adapter.notifyDataSetChanged();
        } else {
            MoApplication.getInstance().bannerTexts.clear();
            selectedPositions.clear();
            // Every group position is marked full and its map holds every file index to its path.
            // Example: groups of 3 and 2 give maps {0,1,2} and {0,1}, and the label shows 5.
            for (int i = 0; i < mediaList.size(); i++) {
                selectedPositions.add(i);
                List<String> list = mediaList.get(i).urlList;
                Map<Integer, String> map = new HashMap<>();
                for (int j = 0; j < list.size(); j++) {
                    map.put(j, list.get(j));
                }
                MoApplication.getInstance().bannerTexts.put(i, map);
            }
            // size is 0 only when every group is empty; the buttons are then left inactive.
            int size = getSelectedFiles().size();
            if (size == 0) {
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
                // The detail button stays inactive after select all, since it needs exactly one
                // file.
                selectAllButton.setTextColor(Color.parseColor("#55333333"));
                selectAllButton.setEnabled(false);
            }

            adapter.notifyDataSetChanged();
            activity.checkNumberText.setText("\u5df2\u9009\u62e9" + size + "\u9879");
        }
    }

    /**
     * Shows (2) or hides (1) the bottom action bar.
     */
    public void setBottomBarState(int height) {
        // Mode 1 hides the bar and clears every selection; mode 2 shows it and clears only
        // selectedPositions. Both pass their mode to the activity's setSelectMode.
        if (height == 1) {
            MoApplication.getInstance().bannerTexts.clear();
            selectedPositions.clear();
            bottomBar.setVisibility(View.GONE);
            ((WeChatCacheActivity) getActivity()).setSelectMode(1, 0);
            shareButton.setTextColor(Color.parseColor("#55333333"));
            shareButton.setEnabled(false);
            deleteButton.setTextColor(Color.parseColor("#55333333"));
            deleteButton.setEnabled(false);
            selectAllButton.setTextColor(Color.parseColor("#55333333"));
            selectAllButton.setEnabled(false);

        } else if (height == 2) {
            // Entering with the detail button inactive; a later code 3 event enables it when
            // exactly one file is selected.
            selectAllButton.setTextColor(Color.parseColor("#55333333"));
            selectAllButton.setEnabled(false);
            selectedPositions.clear();
            bottomBar.setVisibility(View.VISIBLE);
            ((WeChatCacheActivity) getActivity()).setSelectMode(2, 0);
        }

    }

    /**
     * Removes the selected files from the list and deletes them in the background.
     */
    private void deleteSelected() {
        // Walks bannerTexts, removes each selected path from its group, records groups left empty,
        // starts deleting the files in the background, then drops the empty groups.
        List<String> deleteFils = new ArrayList<>();
        // newMediaList refers to the same list object as mediaList, so edits through either name
        // change the list the adapter shows.
        List<NineSfsBean> newMediaList = mediaList;
        LogUtils.debug("devtag", "\u5220\u9664\u6570\u636eposition:\u539f\u6570\u636e\u96c6\u5408:" + mediaList.size());
        List<Integer> tempList = new ArrayList<>();
        // A snapshot of the ids stored before this delete, so every conversion in this pass uses
        // the same base, even as new ids are appended during the loop.
        List<Integer> removedIds = new ArrayList<>(MoApplication.getInstance().pendingFloatIds);
        for (Iterator it = MoApplication.getInstance().bannerTexts.keySet().iterator(); it.hasNext(); ) {
            Integer position = (Integer) it.next();
            Map<Integer, String> imagePos = MoApplication.getInstance().bannerTexts.get(position);
            Set set2 = imagePos.keySet();
            // Groups whose map is empty have nothing selected and are skipped.
            if (set2.size() != 0) {
                NineSfsBean bean = newMediaList.get(position);
                List<String> urlList = bean.urlList;
                String time = bean.time;
                for (Iterator ii = set2.iterator(); ii.hasNext(); ) {
                    Integer ip = (Integer) ii.next();
                    String value = imagePos.get(ip);
                    deleteFils.add(value);
                    // Removal is by path rather than index, so the order of the selected indexes
                    // does not matter here.
                    urlList.remove(value);
                }
                if (urlList.size() != 0) {
                    NineSfsBean nineSfsBean = new NineSfsBean(time, urlList);
                    mediaList.set(position, nineSfsBean);
                } else {
                    // The group's position goes through the same conversion as in
                    // onGridDeleteEvent before being stored.
                    MoApplication.getInstance().pendingFloatIds.add(MagicStickUtils.toCacheIndex(position, removedIds));
                    LogUtils.debug("devtag", "\u5220\u9664\u6570\u636eposition:\u4fdd\u5b58\u7684\u5220\u9664\u6761\u76ee:" + position + "\u96c6\u5408\u5927\u5c0f:" + MoApplication.getInstance().pendingFloatIds.size());
                    tempList.add(position);
                }
            }
        }

        // Files are deleted off the UI thread, while the list itself is updated at once below.
        DeleteThread deleteThread = new DeleteThread(deleteFils);
        deleteThread.start();


        // Kept in ascending order once this delete is done.
        Collections.sort(MoApplication.getInstance().pendingFloatIds);

        // Remove emptied groups from the end so indices stay valid
        for (int i = mediaList.size() - 1; i >= 0; i--) {
            if (tempList.contains(i)) {
                mediaList.remove(i);
            }
        }
        if (mediaList.size() == 0) {
            noCacheLayout.setVisibility(View.VISIBLE);
        } else {
            noCacheLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Deletes the given paths one by one; paths that no longer exist are skipped and the result of
     * each delete is ignored.
     */
    private class DeleteThread extends Thread {
        List<String> deleteFils;

        public DeleteThread(List<String> deleteFils) {
            this.deleteFils = deleteFils;
        }

        @Override
        public void run() {
            super.run();
            for (String filePath : deleteFils) {
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Leaves selection mode.
     */
    private void resetSelection() {
        // Mode 1 clears the selection and hides the bar; setting selectState to 2 makes the redraw
        // hide every check icon.
        setBottomBarState(1);
        adapter.setItems(mediaList);
        selectState = 2;
        MoApplication.getInstance().bannerTexts.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Number of files in all groups.
     */
    public int countSelectedItems() {
        // Sums the file counts of all groups, whether selected or not; updateCheckState compares
        // this total with the selected count.
        int count = 0;
        for (Iterator iterator = mediaList.iterator(); iterator.hasNext(); ) {
            NineSfsBean next = (NineSfsBean) iterator.next();
            List<String> list = next.urlList;
            count += list.size();
        }
        return count;
    }

    /**
     * Files currently selected in all groups.
     */
    public List<File> getSelectedFiles() {
        // Flattens every group's selected map into File objects; the order follows HashMap
        // iteration, not list order.
        List<File> selectedPics = new ArrayList<>();
        for (Iterator it = MoApplication.getInstance().bannerTexts.keySet().iterator(); it.hasNext(); ) {
            Integer position = (Integer) it.next();
            Map<Integer, String> imagePos = MoApplication.getInstance().bannerTexts.get(position);
            Set set2 = imagePos.keySet();
            if (set2.size() != 0) {
                for (Iterator ii = set2.iterator(); ii.hasNext(); ) {
                    Integer ip = (Integer) ii.next();
                    String value = imagePos.get(ip);
                    selectedPics.add(new File(value));
                }
            }
        }
        return selectedPics;
    }

    /**
     * Asks for confirmation before deleting the selection.
     */
    public void showDeleteConfirm() {
        // The confirm button's text is drawn in a red shade.
        PermissionDialog2 dialog = new PermissionDialog2(context);
        dialog.showFullWidth();
        dialog.btnOk.setTextColor(Color.parseColor("#f6350e"));
        dialog.setTexts("\u5220\u9664\u63d0\u793a", "\u786e\u5b9a\u8981\u5220\u9664?", "\u5220\u9664", "\u53d6\u6d88");
        dialog.setButtonListeners(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // deleteSelected must run before resetSelection, because reset clears bannerTexts,
                // which holds the selection being deleted.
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
     * Shares the selected images to WeChat Moments.
     */
    public void shareImagesToMoments() {
        // Reads the selection at click time, so it must run before resetSelection clears it.
        List<File> toShareList = getSelectedFiles();
        if (toShareList.size() > 10000) {
            Toast.makeText(context, "\u5206\u4eab\u7684\u56fe\u7247\u6570\u91cf\u4e0d\u80fd\u5927\u4e8e9", Toast.LENGTH_SHORT).show();
        } else if (toShareList.size() == 0) {
            Toast.makeText(context, "\u8bf7\u9009\u62e9\u8981\u5206\u4eab\u7684\u56fe\u7247", Toast.LENGTH_SHORT).show();
        } else {
            Intent share = new Intent();
            ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
            share.setComponent(comp);
            share.setAction(Intent.ACTION_SEND_MULTIPLE);
            share.setType("image/*");
            share.putExtra("Kdescription", "");
            ArrayList<Uri> imageUris = new ArrayList<Uri>();
            for (File f : toShareList) {
                String path = f.getAbsolutePath();
                String[] name = path.split("\\/");
                String fileName = name[name.length - 1];
                // Each file is copied to imageCache2 in external storage with ".jpg" appended to
                // its name, e.g. "abc" becomes "abc.jpg", and the copy's file URI is shared
                // instead of the original.
                File targetFile = new File(Environment.getExternalStorageDirectory(), "/imageCache2/" + fileName + ".jpg");
                FileCopyUtils.copyFile(path, targetFile.getAbsolutePath(), true);
                imageUris.add(Uri.fromFile(targetFile));
            }
            share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            startActivity(share);
        }
    }

    /**
     * Shares the selected images to QQ.
     */
    public void shareImagesToQq() {
        List<File> toShareList = getSelectedFiles();
        if (toShareList.size() > 10000) {
            Toast.makeText(context, "\u5206\u4eab\u7684\u56fe\u7247\u6570\u91cf\u4e0d\u80fd\u5927\u4e8e9", Toast.LENGTH_SHORT).show();
        } else if (toShareList.size() == 0) {
            Toast.makeText(context, "\u8bf7\u9009\u62e9\u8981\u5206\u4eab\u7684\u56fe\u7247", Toast.LENGTH_SHORT).show();
        } else {
            Intent share = new Intent();
            // Unlike the other two image targets, this one shares file URIs of the original files
            // without copying.
            ComponentName comp = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
            share.setComponent(comp);
            share.setAction(Intent.ACTION_SEND_MULTIPLE);
            share.setType("image/*");
            share.putExtra("Kdescription", "\u4e00\u952e\u5206\u4eab\u5230QQ");
            ArrayList<Uri> imageUris = new ArrayList<Uri>();
            for (File file : toShareList) {
                imageUris.add(Uri.fromFile(file));
            }
            share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            startActivity(share);
        }
    }

    /**
     * Shares the selected images to a WeChat friend.
     */
    public void shareImagesToWeChat() {
        List<File> toShareList = getSelectedFiles();
        if (toShareList.size() > 10000) {
            Toast.makeText(context, "\u5206\u4eab\u7684\u56fe\u7247\u6570\u91cf\u4e0d\u80fd\u5927\u4e8e9", Toast.LENGTH_SHORT).show();
        } else if (toShareList.size() == 0) {
            Toast.makeText(context, "\u8bf7\u9009\u62e9\u8981\u5206\u4eab\u7684\u56fe\u7247", Toast.LENGTH_SHORT).show();
        } else {
            Intent share = new Intent();
            // Same copying to imageCache2 as shareImagesToMoments, but sent to a different
            // activity of the same package.
            ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
            share.setComponent(comp);
            share.setAction(Intent.ACTION_SEND_MULTIPLE);
            share.setType("image/*");
            share.putExtra("Kdescription", "");
            ArrayList<Uri> imageUris = new ArrayList<Uri>();
            for (File f : toShareList) {
                String path = f.getAbsolutePath();
                String[] name = path.split("\\/");
                String fileName = name[name.length - 1];
                File targetFile = new File(Environment.getExternalStorageDirectory(), "/imageCache2/" + fileName + ".jpg");
                FileCopyUtils.copyFile(path, targetFile.getAbsolutePath(), true);
                imageUris.add(Uri.fromFile(targetFile));
            }
            share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            startActivity(share);
        }
    }

    /**
     * Shares several images through the system chooser.
     */
    public void shareMultipleImages(List<File> fileList) {
        // Files that no longer exist are skipped; the implicit intent lets the system resolve the
        // target.
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        for (File f : fileList) {
            if (f.exists()) {
                imageUris.add(Uri.fromFile(f));
            }
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        shareIntent.setType("image/*");
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(shareIntent);
    }

    /**
     * Shares images directly to DingTalk if its share activity is installed.
     *
     * @param fileList
     */
    public void shareImagesToApp(List<File> fileList) {
        // Matched with contains against each resolved activity name.
        final String SHARE_FRIEND1_ACTIVITY_NAME = "com.alibaba.android.rimet.biz.BokuiActivity";
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        for (File f : fileList) {
            if (f.exists()) {
                Uri imageUri = Uri.fromFile(f);
                imageUris.add(imageUri);
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        PackageManager pm = getActivity().getPackageManager();
        // Lists the activities that can take several images; nothing happens when none is found or
        // none matches.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (!resInfo.isEmpty()) {
            boolean hasImchat = false;
            for (ResolveInfo info : resInfo) {
                LogUtils.debug("devtag", "\u6d4b\u8bd5\u5206\u4eab:" + info.activityInfo.name);
                if (info.activityInfo.name.contains(SHARE_FRIEND1_ACTIVITY_NAME)) {
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                    intent.setPackage(info.activityInfo.packageName);
                    intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    hasImchat = true;
                    break;
                }
            }

            // The stream extra is only attached once a match is found, so without a match no
            // intent is sent.
            if (hasImchat) {
                startActivity(intent);
                return;
            }
        }
    }

    /**
     * Shares a video through the system chooser.
     */
    public void shareVideo(List<File> fileList) {
        // Only existing files are kept, and only the first is sent, as a single ACTION_SEND
        // stream.
        ArrayList<Uri> videoUris = new ArrayList<Uri>();
        for (File f : fileList) {
            if (f.exists()) {
                Uri videoUri = Uri.fromFile(f);
                videoUris.add(videoUri);
            }
        }
        if (videoUris.isEmpty()) {
            return;
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, videoUris.get(0));
        share.setType("video/*");
        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(share);
    }

    /**
     * Shares a video to WeChat Moments.
     */
    public void shareVideoToTimeline(List<File> fileList) {
        // Only the first URI is sent; it is built with Uri.parse on the absolute path.
        ArrayList<Uri> videoUris = new ArrayList<Uri>();
        for (File f : fileList) {
            if (f.exists()) {
                Uri videoUri = Uri.parse(f.getAbsolutePath());
                videoUris.add(videoUri);
            }
        }
        Intent share = new Intent();
        ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        share.setComponent(comp);
        share.setType("video/*");
        share.putExtra("Kdescription", "");
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, videoUris.get(0));
        startActivity(share);

    }

    /**
     * Shares a video to QQ.
     */
    public void shareVideoToQq(List<File> fileList) {
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        for (File file : fileList) {
            // The name up to its first dot becomes the base of an ".mp4" file in the MicroMsg
            // folder, e.g. "/x/abc.tmp" becomes "abc.mp4".
            String path = file.getAbsolutePath();
            String[] name = path.split("\\/");
            String fileName = name[name.length - 1];
            fileName = fileName.split("\\.")[0];
            File targetFile = new File(Environment.getExternalStorageDirectory(), "/Tencent/MicroMsg/" + fileName + ".mp4");
            // An existing file of that name is reused; otherwise the video is copied there first.
            if (targetFile.exists()) {
                imageUris.add(Uri.fromFile(targetFile));
            } else {
                String targetPath = targetFile.getAbsolutePath();
                FileCopyUtils.copyFile(path, targetPath, false);
                imageUris.add(Uri.fromFile(targetFile));
            }
        }
        Intent share = new Intent();
        ComponentName comp = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
        share.setComponent(comp);
        share.setAction(Intent.ACTION_SEND);
        share.setType("video/*");
        share.putExtra("Kdescription", "\u4e00\u952e\u5206\u4eab\u5230QQ");
        // Only the first video is sent.
        share.putExtra(Intent.EXTRA_STREAM, imageUris.get(0));
        startActivity(share);
    }

    /**
     * Shares a video to a WeChat friend.
     */
    public void shareVideoToWeChat(List<File> fileList) {
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        Intent share = new Intent();
        ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        share.setComponent(comp);
        share.putExtra("Kdescription", "");
        share.setAction(Intent.ACTION_SEND);
        share.setType("video/*");

        // Builds the same ".mp4" copy in the MicroMsg folder as shareVideoToQq and reuses an
        // existing one.
        for (File file : fileList) {
            String path = file.getAbsolutePath();
            String[] name = path.split("\\/");
            String fileName = name[name.length - 1];
            fileName = fileName.split("\\.")[0];
            File targetFile = new File(Environment.getExternalStorageDirectory(), "/Tencent/MicroMsg/" + fileName + ".mp4");
            if (targetFile.exists()) {
                imageUris.add(Uri.fromFile(targetFile));
            } else {
                String targetPath = targetFile.getAbsolutePath();
                FileCopyUtils.copyFile(path, targetPath, false);
                imageUris.add(Uri.fromFile(targetFile));
            }
        }
        share.putExtra(Intent.EXTRA_STREAM, imageUris.get(0));
        startActivity(share);
    }

    /**
     * Shares a video directly to DingTalk if its share activity is installed.
     *
     * @param fileList
     */
    public void shareVideoToApp(List<File> fileList) {
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        for (File file : fileList) {
            if (file.exists()) {
                imageUris.add(Uri.fromFile(file));
            }
        }
        // Lists activities that can take one video and picks the first whose name contains the
        // constant.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("video/*");
        PackageManager pm = getActivity().getPackageManager();
        List<ResolveInfo> resInfo = pm.queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY);
        final String SHARE_FRIEND1_ACTIVITY_NAME = "com.alibaba.android.rimet.biz.BokuiActivity";
        if (!resInfo.isEmpty()) {
            boolean hasImchat = false;
            for (ResolveInfo info : resInfo) {
                LogUtils.debug("devtag", "\u6d4b\u8bd5\u5206\u4eab:" + info.activityInfo.name);
                if (info.activityInfo.name.contains(SHARE_FRIEND1_ACTIVITY_NAME)) {
                    // Only the first existing file is attached.
                    share.putExtra(Intent.EXTRA_STREAM, imageUris.get(0));
                    share.setPackage(info.activityInfo.packageName);
                    share.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    hasImchat = true;
                    break;
                }
            }

            // Without a matching activity nothing is started.
            if (!hasImchat) {
                return;
            }
            startActivity(share);
        }
    }

    /**
     * Binds the five items of the shared dialog to the image share targets; each action is
     * followed by resetSelection.
     */
    private void showShareMenu(final List<File> files) {
        shareMenu.setItemListener(new ShareDialog.ShareItemListener() {
            // Items 1 to 3 read the selection again at click time, which works because the reset
            // comes after the share call.
            @Override
            public void onItemClick() {
                shareImagesToMoments();
                resetSelection();
            }
        }, 1).setItemListener(new ShareDialog.ShareItemListener() {
            @Override
            public void onItemClick() {
                shareImagesToWeChat();
                resetSelection();
            }
        }, 2).setItemListener(new ShareDialog.ShareItemListener() {
            @Override
            public void onItemClick() {
                shareImagesToQq();
                resetSelection();
            }
        }, 3).setItemListener(new ShareDialog.ShareItemListener() {
            @Override
            public void onItemClick() {
                // Items 4 and 5 use the list captured when the menu was opened.
                shareImagesToApp(files);
                resetSelection();
            }
        }, 4).setItemListener(new ShareDialog.ShareItemListener() {
            @Override
            public void onItemClick() {
                shareMultipleImages(files);
                resetSelection();
            }
        }, 5).show();
        // Item 2 is enabled and relabelled on every show because the same dialog is also used by
        // the video menu.
        shareMenu.item2Layout.setEnabled(true);
        shareMenu.item2Text.setText("\u5fae\u4fe1\u597d\u53cb");
        // Example: 10 selected images disable item 1 and grey its text; 9 or fewer enable it.
        if (files.size() > 9) {
            // Moments accepts at most 9 images
            shareMenu.item1Layout.setEnabled(false);
            shareMenu.item1Text.setText("\u5fae\u4fe1\u670b\u53cb\u5708(\u6700\u591a\u652f\u63019\u5f20\u56fe\u7247)");
            shareMenu.item1Text.setTextColor(Color.parseColor("#AAAAAA"));
        } else {
            shareMenu.item1Layout.setEnabled(true);
            shareMenu.item1Text.setText("\u5fae\u4fe1\u670b\u53cb\u5708");
            shareMenu.item1Text.setTextColor(Color.parseColor("#333333"));
        }

    }

    /**
     * Binds the same five items to the video share targets, each followed by resetSelection; every
     * action uses the list captured when the menu opened.
     */
    private void showVideoShareMenu(final List<File> files) {

        shareMenu.setItemListener(new ShareDialog.ShareItemListener() {
            @Override
            public void onItemClick() {
                shareVideoToTimeline(files);
                resetSelection();
            }
        }, 1).setItemListener(new ShareDialog.ShareItemListener() {
            @Override
            public void onItemClick() {
                shareVideoToWeChat(files);
                resetSelection();
            }
        }, 2).setItemListener(new ShareDialog.ShareItemListener() {
            @Override
            public void onItemClick() {
                shareVideoToQq(files);
                resetSelection();
            }
        }, 3).setItemListener(new ShareDialog.ShareItemListener() {
            @Override
            public void onItemClick() {
                shareVideoToApp(files);
                resetSelection();
            }
        }, 4).setItemListener(new ShareDialog.ShareItemListener() {
            @Override
            public void onItemClick() {
                shareVideo(files);
                resetSelection();
            }
        }, 5).show();
        // Called after show, so the first item is hidden on the dialog as displayed.
        shareMenu.hideFirstItem();
    }

    /**
     * Adapter showing one nine-grid group per day.
     */
    public class PicAdapter extends BaseAdapter {
        /**
         * Each row's grid gets the group's urls, the thumbnail map and its position; the check
         * icon selects or clears the whole group through bannerTexts.
         */
        private Context context;
        List<NineSfsBean> items;
        protected LayoutInflater inflater;

        public PicAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * A null or empty list gives a count of 0.
         */
        private int countItems(List<NineSfsBean> list) {
            return list != null && list.size() != 0 ? list.size() : 0;
        }

        public void setItems(List<NineSfsBean> strings) {
            this.items = strings;
        }

        @Override
        public int getCount() {
            return countItems(this.items);
        }

        @Override
        public Object getItem(int i) {
            // Indexes the adapter's list directly; that list is the same object as mediaList after
            // setItems.
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A recycled row without a holder tag is inflated again.
            if (convertView == null || convertView.getTag() == null) {

                convertView = inflater.inflate(R.layout.item_nine_grid, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The grid is reconfigured on every bind because rows are recycled between groups.
            holder.gridLayout.setIsShowAll(true);
            holder.gridLayout.setFileType("sfs");
            holder.gridLayout.setPosition(position);
            holder.gridLayout.setMiniPic(miniPicMap);
            holder.gridLayout.setUrlList(items.get(position).urlList);

            holder.timeText.setText(DateUtils.describeRelativeDate(items.get(position).time));
            LogUtils.debug("devtag", "\u6d4b\u8bd5\u96c6\u5408:" + selectedPositions.size());
            // With selectState 0 neither branch runs, so the icon keeps its inflated visibility.
            if (selectState == 1) {
                holder.gridLayout.setDevelop("open");
                holder.checkIcon.setVisibility(View.VISIBLE);
                if (selectedPositions.contains(position)) {
                    holder.checkIcon.setImageResource(R.drawable.select_check_press);
                } else {
                    holder.checkIcon.setImageResource(R.drawable.select_check_normal);
                }

            } else if (selectState == 2) {
                holder.gridLayout.setDevelop("close");
                holder.checkIcon.setVisibility(View.GONE);
            }

            final ViewHolder finalHolder = holder;
            // Toggles the whole group
            holder.checkIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing a group stores an empty map rather than removing the key, so
                    // updateCheckState still sees the group and drops it from selectedPositions.
                    if (selectedPositions.contains(position)) {
                        selectedPositions.remove(Integer.valueOf(position));
                        finalHolder.checkIcon.setImageResource(R.drawable.select_check_normal);
                        Map<Integer, String> stringMap = new HashMap<>();
                        MoApplication.getInstance().bannerTexts.put(position, stringMap);
                        EventBus.getDefault().post(new SfsChangeEvent(3));
                        adapter.notifyDataSetChanged();
                    } else {
                        // Selecting maps every file index to its path, matching what
                        // updateCheckState treats as a full group.
                        selectedPositions.add(position);
                        finalHolder.checkIcon.setImageResource(R.drawable.select_check_press);
                        List<String> list = mediaList.get(position).urlList;
                        Map<Integer, String> map = new HashMap<>();
                        for (int j = 0; j < list.size(); j++) {
                            map.put(j, list.get(j));
                        }
                        MoApplication.getInstance().bannerTexts.put(position, map);
                        // The code 3 event makes onChangeEvent recount files, update the buttons
                        // and recompute fully selected groups.
                        EventBus.getDefault().post(new SfsChangeEvent(3));
                        adapter.notifyDataSetChanged();
                    }
                }
            });

            return convertView;

        }

        /**
         * Caches the three child views of a row in its tag so recycled rows skip findViewById.
         */
        private class ViewHolder {
            public NineGridTestLayout gridLayout;
            public TextView timeText;
            public ImageView checkIcon;

            public ViewHolder(View view) {
                gridLayout = (NineGridTestLayout) view.findViewById(R.id.layout_nine_grid);
                timeText = (TextView) view.findViewById(R.id.tv_time);
                checkIcon = (ImageView) view.findViewById(R.id.iv_check_all);
            }
        }


    }

    /**
     * Reacts to the scan-finished broadcast by doing the same cache read as loadData, but only
     * while cacheLoaded is false.
     */
    class CacheReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.debug("devtag", "\u63a5\u6536\u5230\u5e7f\u64ad");
            // When loadData already read the cache file, the broadcast is ignored.
            if (!cacheLoaded) {
                listView.setVisibility(View.VISIBLE);
                loadingBar.setVisibility(View.GONE);
                String data = "";
                File file = new File(MoApplication.getInstance().getCacheDir(), "sfsCache.txt");
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                BufferedInputStream bis = null;
                try {
                    bis = new BufferedInputStream(new FileInputStream(file));
                    int c = bis.read();
                    while (c != -1) {
                        out.write(c);
                        c = bis.read();
                    }
                } catch (Exception e) {
                } finally {
                    if (bis != null) {
                        try {
                            bis.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
                data = out.toString();
                Gson gson = new Gson();
                // Replaces mediaList with a new list object, so the adapter must be given it again
                // below.
                mediaList = gson.fromJson(data, new TypeToken<List<NineSfsBean>>() {
                }.getType());
                // Drop the groups that were deleted
                List<Integer> ids = MoApplication.getInstance().pendingFloatIds;
                for (int i = mediaList.size() - 1; i >= 0; i--) {
                    // Removes from the end, by index, every position listed in pendingFloatIds.
                    if (ids.contains(i)) {
                        mediaList.remove(i);
                    }
                }

                if (mediaList.size() == 0) {
                    noCacheLayout.setVisibility(View.VISIBLE);
                } else {
                    noCacheLayout.setVisibility(View.GONE);
                }
                String miniPicContent = (String) PrefsHelper.getValue(getActivity(), "sys_video_path", "");
                // The thumbnail map comes from the same preferences key that loadCacheData writes.
                miniPicMap = gson.fromJson(miniPicContent, new TypeToken<Map<String, String>>() {
                }.getType());

                // A new adapter is created only if loadData has not made one; otherwise the
                // existing one is pointed at the new list.
                if (adapter == null) {
                    adapter = new PicAdapter(Sfs2Fragment.this.context);
                    adapter.setItems(mediaList);
                    listView.setAdapter(adapter);
                } else {
                    adapter.setItems(mediaList);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Rescans the WeChat folders, rewrites the cache file and the video thumbnail map, then refreshes the list.
     */
    public void loadCacheData() {
        // All file access, sorting, grouping and thumbnail work runs on the long-task pool; only
        // the final view update is posted to handler.
        ThreadPools.getLongPool().execute(new Runnable() {
            @Override
            public void run() {
                // A fresh scan rewrites the cache file with every group, so ids recorded against
                // the old file must not be applied to it.
                MoApplication.getInstance().pendingFloatIds.clear();

                String filePath = Environment.getExternalStorageDirectory()
                        + "/Tencent/MicroMsg";
                File fileP = new File(filePath);
                final List<NineSfsBean> mediaList = new ArrayList<>();

                List<File> picFileList = new ArrayList<File>();
                // Images come from the listed folders and from the video folders; videos only from
                // the video folders.
                List<File> fileList = FileUtils.listMomentDirectories(fileP);
                for (File file : fileList) {
                    List<File> temList = FileUtils.listImages(file.getAbsolutePath());
                    picFileList.addAll(temList);
                }

                List<File> fileVideoList = FileUtils.listSfsVideoDirectories(fileP);
                List<File> videoCacheFileList = new ArrayList<File>();
                for (File file : fileVideoList) {
                    List<File> temList = FileUtils.listImages(file.getAbsolutePath());
                    picFileList.addAll(temList);
                }
                for (File file : fileVideoList) {
                    List<File> temList = FileUtils.listVideos(file.getAbsolutePath());
                    videoCacheFileList.addAll(temList);
                }

                // Newest first
                Collections.sort(picFileList, new java.util.Comparator() {
                    @Override
                    public int compare(Object object, Object object2) {
                        File file1 = (File) object;
                        File file2 = (File) object2;
                        // Files are compared by their formatted date-time strings in reverse
                        // order, so newest come first.
                        String time1 = DateUtils.formatDateTime(file1.lastModified());
                        String time2 = DateUtils.formatDateTime(file2.lastModified());
                        return time2.compareTo(time1);
                    }
                });

                // Groups files by day, newest day first
                Map<String, List<String>> imageMap = new TreeMap<>(new Comparator() {
                    // The TreeMap orders day labels in reverse string order, so the first group is
                    // the latest day when the labels sort as text.
                    public int compare(Object obj1, Object obj2) {
                        String s1 = (String) obj1;
                        String s2 = (String) obj2;
                        return s2.compareTo(s1);
                    }
                });

                // Images are appended per day first, so within a day all images precede that day's
                // videos.
                for (File file : picFileList) {
                    String time = DateUtils.formatDateChinese(file.lastModified());
                    if (imageMap.containsKey(time)) {
                        List<String> oldList = imageMap.get(time);
                        oldList.add(file.getAbsolutePath());
                        imageMap.put(time, oldList);
                    } else {
                        List<String> newList = new ArrayList<>();
                        newList.add(file.getAbsolutePath());
                        imageMap.put(time, newList);
                    }
                }

                // Videos join the same day lists as images and share their groups.
                for (File file : videoCacheFileList) {
                    String time = DateUtils.formatDateChinese(file.lastModified());
                    if (imageMap.containsKey(time)) {
                        List<String> oldList = imageMap.get(time);
                        oldList.add(file.getAbsolutePath());
                        imageMap.put(time, oldList);
                    } else {
                        List<String> newList = new ArrayList<>();
                        newList.add(file.getAbsolutePath());
                        imageMap.put(time, newList);
                    }
                }


                // One bean per day in the map's order; each bean keeps the day's list of paths.
                for (Iterator it = imageMap.keySet().iterator(); it.hasNext(); ) {
                    String time = (String) it.next();
                    List<String> imageList = imageMap.get(time);
                    NineSfsBean sfsBean = new NineSfsBean(time, imageList);
                    mediaList.add(sfsBean);
                }


                // Save the scan result as JSON
                Gson gson = new Gson();
                // This JSON is the cache file that loadData and CacheReceiver read back.
                String json = gson.toJson(mediaList);
                // Any old file is removed and a new one written in full.
                File file = new File(getActivity().getCacheDir(), "sfsCache.txt");
                if (file.exists()) {
                    file.delete();
                }
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The JSON is encoded with the default charset, the same one used when it is read
                // back.
                byte[] buffer = json.getBytes();
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        out.write(buffer, 0, buffer.length);
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                // Video path -> thumbnail path, creating missing thumbnails
                Map<String, String> videoMap = new HashMap<>();
                // Each video's thumbnail is stored in the cache directory under the video's name
                // up to its first dot, e.g. "/x/abc.mp4" gives "abc".
                for (File videoFile : videoCacheFileList) {
                    String path = videoFile.getAbsolutePath();
                    String[] name = path.split("\\/");
                    String fileName = name[name.length - 1];
                    fileName = fileName.split("\\.")[0];
                    File miniPic = new File(getActivity().getCacheDir(), fileName);
                    // A thumbnail is only generated when that file is missing; an existing one is
                    // reused.
                    if (!miniPic.exists()) {
                        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoFile.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
                        if (bitmap != null) {
                            try {
                                OutputStream outStream = new FileOutputStream(miniPic);
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                                outStream.flush();
                                outStream.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The entry is added even when no bitmap could be made, so the path may
                        // point to a file that does not exist.
                        videoMap.put(videoFile.getAbsolutePath(), miniPic.getAbsolutePath());
                    } else {
                        videoMap.put(videoFile.getAbsolutePath(), miniPic.getAbsolutePath());
                    }
                }
                LogUtils.debug("devtag", "\u670b\u53cb\u5708\u89c6\u9891:" + videoMap.size());
                String miniPicMap = gson.toJson(videoMap);
                // Saved under the same key read by loadData and CacheReceiver.
                PrefsHelper.putValue(getActivity(), "sys_video_path", miniPicMap);

                // Runs the view update through handler so it happens off the pool thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                        swipeRefreshTwo.setRefreshing(false);
                        // mediaList is null when no cache was loaded before this first scan.
                        if (Sfs2Fragment.this.mediaList == null) {
                            Sfs2Fragment.this.mediaList = new ArrayList<>();
                        }
                        if (adapter == null) {
                            adapter = new PicAdapter(Sfs2Fragment.this.context);
                            listView.setAdapter(adapter);
                        }
                        // The field's list object is kept and refilled, so an adapter already
                        // holding it stays in step.
                        Sfs2Fragment.this.mediaList.clear();
                        Sfs2Fragment.this.mediaList.addAll(mediaList);
                        adapter.setItems(Sfs2Fragment.this.mediaList);

                        // The new thumbnail map replaces the old one, so onClick's video check
                        // uses this scan.
                        Sfs2Fragment.this.miniPicMap = videoMap;
                        if (mediaList.size() == 0) {
                            noCacheLayout.setVisibility(View.VISIBLE);
                        } else {
                            noCacheLayout.setVisibility(View.GONE);
                        }
                        adapter.setItems(Sfs2Fragment.this.mediaList);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }
}
