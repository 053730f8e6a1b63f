/*
 * Lists image files from external storage's Tencent/MobileQQ/diskcache directory as rows of
 * pictures grouped by a formatted modification-date string, and lets the user select, delete,
 * inspect or share them. Rows (NinePicBean) come from three places: a JSON cache file named
 * qq_picCache.txt in the app cache directory, a local broadcast, or a fresh disk scan in
 * reloadCacheFromDisk, which also rewrites that file. PicAdapter renders picList. Selection lives
 * in MoApplication.bannerTexts, keyed by row position and then by picture index mapped to its
 * path; selectedPositions marks fully selected rows, and readFloatIds records cache-file rows that
 * were emptied. QQPicChangeEvent codes posted on EventBus switch selection mode and trigger
 * recounts, and loadData's installed-app branch must run first because it creates
 * selectedPositions, gson and sharePopup and registers for events.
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
import com.zalvadex.magicstick.activity.QQCacheActivity;
import com.zalvadex.magicstick.base.BaseFragment;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.cache.AppConfig;
import com.zalvadex.magicstick.dto.bean.NinePicBean;
import com.zalvadex.magicstick.event.GridDeleteEvent;
import com.zalvadex.magicstick.event.QQPicChangeEvent;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.utils.DateUtils;
import com.zalvadex.magicstick.utils.DensityUtils;
import com.zalvadex.magicstick.utils.FileCopyUtils;
import com.zalvadex.magicstick.utils.FileScanner;
import com.zalvadex.magicstick.utils.LogUtils;
import com.zalvadex.magicstick.utils.MagicStickUtils;
import com.zalvadex.magicstick.utils.PrefsHelper;
import com.zalvadex.magicstick.utils.ThreadPools;
import com.zalvadex.magicstick.view.ChoiceDialog;
import com.zalvadex.magicstick.view.NineGridQQLayout;
import com.zalvadex.magicstick.view.PermissionDialog2;
import com.zalvadex.magicstick.view.ShareDialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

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
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class QQPicFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private TextView noCacheText;
    private RelativeLayout noCacheLayout;
    private ProgressBar loadingBar;
    private SwipeRefreshLayout refreshLayout;
    private SwipeRefreshLayout refreshLayoutTwo;
    private ListView picListView;
    /**
     * Rows shown by the list. The adapter holds this same list object, so in-place edits appear
     * after notifyDataSetChanged. When loadData, the cache broadcast or the quick broadcast assign
     * a new list, it must be handed to the adapter again, which showPicList does.
     */
    private List<NinePicBean> picList;
    /**
     * Both handlers use the no-argument constructor, so they post to the looper of the thread that
     * constructs the fragment. handler receives the result of reloadCacheFromDisk, and workHandler
     * receives the result of the broadcast-triggered cache read.
     */
    private Handler handler = new Handler();
    private Handler workHandler = new Handler();
    /**
     * Assigned only in loadData's installed-app branch. reloadCacheFromDisk serializes with it,
     * while both cache readers create their own local Gson instead.
     */
    private Gson gson;
    private IntentFilter receiverFilter;
    private PicBroadcastReceiver receiver;
    /**
     * Set to true only when loadData has parsed the cache file itself. While it is true, the
     * receiver ignores both broadcasts. Only the start of loadData sets it back to false.
     */
    private boolean loaded;



    /**
     * 底部的共享，删除，全选
     */
    private LinearLayout bottomBar;
    /**
     * The three bottom-bar buttons are wired in onClick; the one stored in allButton opens the
     * single-picture detail dialog.
     */
    private TextView deleteButton;
    private TextView shareButton;
    private TextView allButton;

    private PicAdapter adapter;
    /**
     * Written only by event code 3, as the number of selected pictures shown in the activity's
     * counter.
     */
    private int selectedCount;



    /**
     * 用来保存全选时，被选中的条目
     */
    private List<Integer> selectedPositions;
    /*
   0-默认状态,1-选择状态 2-退出选择状态
     */
    private int mode;
    /**
     * Built once in loadData. showShareMenu installs fresh item listeners on it each time before
     * showing it.
     */
    private ShareDialog sharePopup;

    /**
     * All three buttons start disabled and greyed out; the events and toggleSelectAll enable them
     * as the selection changes. The scroll listener lets the main refresh layout take a pull
     * gesture only when the list sits at its top.
     */
    private void initListeners() {
        allButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        deleteButton.setEnabled(false);
        shareButton.setEnabled(false);
        allButton.setEnabled(false);
        allButton.setTextColor(Color.parseColor("#55333333"));
        picListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Recomputed on every scroll callback. A list with no children counts as not at
                // the top, which disables pull-to-refresh.
                isAtTop = false;
                if (picListView != null && picListView.getChildCount() > 0) {
                    boolean firstItemVisible = picListView.getFirstVisiblePosition() == 0;
                    // The first row counts as at the top only when its top edge is exactly 10dp,
                    // converted to pixels, below the list's top. Any other offset, even one pixel,
                    // keeps refresh disabled.
                    boolean s = picListView.getChildAt(0).getTop() == DensityUtils.dip2px(getActivity(), 10);
                    isAtTop = firstItemVisible
                            && s ? true : false;

                }
                refreshLayout.setEnabled(isAtTop);
            }
        });


    }

    /**
     * Written by the scroll listener and read only there.
     */
    private boolean isAtTop;

    /**
     * 初始化2个刷新布局
     */
    private void initRefreshLayouts() {
        // Both layouts end in reloadCacheFromDisk, and its main-thread callback turns off both
        // spinners, so either layout may start a reload.
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // The second layout's listener turns its own spinner on before reloading, just as
        // onRefresh does for the first layout.
        refreshLayoutTwo.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LogUtils.debug("hlb","empty图片的下拉刷新");
                refreshLayoutTwo.setRefreshing(true);
                reloadCacheFromDisk();
            }
        });
        refreshLayoutTwo.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    /**
     * 弹出分享的菜单
     */
    private void showShareMenu() {
        // Listener indices 1 to 5 map to WeChat moments, WeChat chat, shareToQQ, shareToBokuiApp
        // and any app. Each listener shares first and then calls resetSelection, which leaves
        // selection mode.
        sharePopup
                .setItemListener(new ShareDialog.ShareItemListener() {
                    @Override
                    public void onItemClick() {
                        shareToWeChatMoments();
                        resetSelection();
                    }
                }, 1)
                .setItemListener(new ShareDialog.ShareItemListener() {
                    @Override
                    public void onItemClick() {
                        shareToWeChat();
                        resetSelection();
                    }
                }, 2)
                .setItemListener(new ShareDialog.ShareItemListener() {
                    @Override
                    public void onItemClick() {
                        shareToQQ();
                        resetSelection();
                    }
                }, 3)
                .setItemListener(new ShareDialog.ShareItemListener() {
                    @Override
                    public void onItemClick() {
                        shareToBokuiApp();
                        resetSelection();
                    }
                }, 4)
                .setItemListener(new ShareDialog.ShareItemListener() {

                    @Override
                    public void onItemClick() {

                        shareToAnyApp();
                        resetSelection();
                    }
                }, 5)
                .show();
        // The moments entry is disabled when more than 9 pictures are selected. For example, 10
        // selected pictures grey it out and change its label to mention the limit, while 9 keep it
        // enabled. The dialog is reused, so both branches reset the label and state every time.
        List<File> selectedFiles = getSelectedFiles();
        if (selectedFiles.size() > 9) {
            sharePopup.item1Layout.setEnabled(false);
            sharePopup.item1Text.setText("微信朋友圈(最多支持9张图片)");
            sharePopup.item1Text.setTextColor(Color.parseColor("#AAAAAA"));
        } else {
            sharePopup.item1Layout.setEnabled(true);
            sharePopup.item1Text.setText("微信朋友圈");
            sharePopup.item1Text.setTextColor(Color.parseColor("#333333"));
        }
    }

    /**
     * 删除选中的图片
     */
    private void deleteSelected() {
        // Only rows whose selection map is non-empty are changed. Rows with an empty map, as
        // toggleSelectAll and the adapter's deselect leave them, are skipped.
        List<String> deletePaths = new ArrayList<>();
        // tempList is the same list object as picList, not a copy, so set() here writes into
        // picList directly.
        List<NinePicBean> tempList = picList;
        LogUtils.debug("hlb","删除数据position:原数据集合:"+picList.size());
        List<Integer> removePositions = new ArrayList<>();
        // This snapshot of removed cache indices is taken before the loop, so indices added during
        // this pass are not fed to later toCacheIndex calls.
        List<Integer> removedIds = new ArrayList<>(MoApplication.getInstance().readFloatIds);
        Set<Integer> keys = MoApplication.getInstance().bannerTexts.keySet();
        for (Integer position : keys) {
            Map<Integer, String> bannerText = MoApplication.getInstance().bannerTexts.get(position);
            Set<Integer> innerKeys = bannerText.keySet();
            if (innerKeys.size() == 0){
                continue;
            }
            // position is a row index into picList. bannerTexts must hold only positions that
            // exist in the current list, or get() throws.
            NinePicBean appData = tempList.get(position);
            List<String> urlList = appData.urlList;
            String time = appData.time;
            /**
             * 使用差集来算出存在的图片
             */
            for (Integer key : innerKeys) {
                String pos = bannerText.get(key);
                deletePaths.add(pos);
                // Removal is by path value rather than by index, so a selected path is dropped
                // wherever it sits in the row.
                urlList.remove(pos);
            }
            // A row with pictures left is replaced by a new bean with the same time string. An
            // emptied row is only queued for removal, so positions still to be read from
            // bannerTexts keep pointing at the right rows until the loop ends.
            if (urlList.size() != 0){
                NinePicBean package1 = new NinePicBean(time,urlList);
                tempList.set(position,package1);
            }else {
                // The row's index in qq_picCache.txt is recorded so that a later load from that
                // file, which still holds this row, drops it. The cache file is not rewritten here.
                MoApplication.getInstance().readFloatIds.add(MagicStickUtils.toCacheIndex(position, removedIds));
                LogUtils.debug("hlb","删除数据position:保存的删除条目:"+position+"集合大小:"+MoApplication.getInstance().readFloatIds.size());
                removePositions.add(position);
            }

        }
        // Files are deleted on a separate thread. The list is updated immediately, without waiting
        // for the deletions to finish.
        DeleteFilesThread deleteFilesThread = new DeleteFilesThread(deletePaths);
        deleteFilesThread.start();
        // Kept in ascending order after each batch.
        Collections.sort(MoApplication.getInstance().readFloatIds);
        // Walking from the end removes rows without shifting the indices of rows not yet checked.
        // For example, removing positions 1 and 3 from five rows drops row 3 first and then row 1,
        // leaving rows 0, 2 and 4.
        for (int i = picList.size() - 1; i >= 0; i--) {
            if (removePositions.contains(i)) {
                picList.remove(i);
            }
        }
        // The adapter is not notified here; confirmDelete calls resetSelection straight
        // afterwards, and that does notify it.
        if (picList.size() == 0){
            noCacheLayout.setVisibility(View.VISIBLE);
        }else {
            noCacheLayout.setVisibility(View.GONE);
        }

    }

    /**
     * setMode(1) clears both selection stores, hides the bottom bar and greys the buttons. The
     * field mode is then set to 2 so that getView hides the check icons. The adapter is rebound to
     * picList in case that list object was replaced.
     */
    private void resetSelection() {
        setMode(1);
        adapter.setItems(picList);
        mode = 2;
        MoApplication.getInstance().bannerTexts.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * 点击右下角，再详情时显示的对话框
     */
    private void showImageDetail() {
        // Only the first selected file is shown. The button that leads here is enabled by event
        // code 3 only when exactly one picture is selected.
        List<File> selectedFiles = getSelectedFiles();
        if (selectedFiles.size() != 0) {
            String filePath = selectedFiles.get(0).getAbsolutePath();
            // The title is the last segment after "/"; for example, "/sdcard/a/b.jpg" gives
            // "b.jpg".
            String[] titles = filePath.split("\\/");
            String title = titles[titles.length - 1];
            long filesSize;

            File file = new File(filePath);
            filesSize = file.length();
            String fileSizeString = AndroidUtils.formatSize(filesSize);
            String time = DateUtils.formatDate(file.lastModified());

            // 匯入圖檔
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and does
            // not allocate pixels, which is all the dialog needs.
            bounds.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(filePath, bounds);
            int heightInt = bounds.outHeight;
            int widthInt = bounds.outWidth;

            final ChoiceDialog dialog = new ChoiceDialog(context, R.layout.dialog_detail_file, new int[]{R.id.btn_imag_detail});
            dialog.show();
            // The dialog's detail button leaves selection mode through resetSelection.
            dialog.setListener(new ChoiceDialog.ChoiceListener() {

                @Override
                public void onChoice(ChoiceDialog choiceDialog, View view) {
                    resetSelection();
                }
            });


            TextView nameFileTextView = (TextView) dialog.findViewById(R.id.tv_img_title);
            TextView locationFileTextView = (TextView) dialog.findViewById(R.id.tv_img_location);
            TextView sizeFileTextView = (TextView) dialog.findViewById(R.id.tv_img_size);
            TextView timeFileTextView = (TextView) dialog.findViewById(R.id.tv_img_time);
            TextView ratioFileTextView = (TextView) dialog.findViewById(R.id.tv_img_ratio);
            nameFileTextView.setText(title + "");
            locationFileTextView.setText(filePath + "");
            sizeFileTextView.setText(fileSizeString + "");
            timeFileTextView.setText(time + "");
            // Shown as width × height, for example "1080 × 1920".
            ratioFileTextView.setText(widthInt + " × " + heightInt);
        }
    }

    /**
     * 全选或者反选
     */
    private void toggleSelectAll() {
        // The branch is chosen by the activity's allChecked flag as it stands when event code 4
        // arrives.
        QQCacheActivity activity = (QQCacheActivity) getActivity();
        // Deselect-all keeps a key for every row, each with an empty map. refreshSelectionState
        // therefore still visits every row and treats each as partly selected.
        if (!activity.allChecked) {
            activity.checkNumber.setText("已选择0项");
            MoApplication.getInstance().bannerTexts.clear();
            selectedPositions.clear();
            for (int i = 0;i<picList.size();i++){
                HashMap<Integer,String> innerMap = new HashMap<>();
                MoApplication.getInstance().bannerTexts.put(i,innerMap);
            }
            shareButton.setTextColor(Color.parseColor("#55333333"));
            shareButton.setEnabled(false);
            deleteButton.setTextColor(Color.parseColor("#55333333"));
            deleteButton.setEnabled(false);
            allButton.setTextColor(Color.parseColor("#55333333"));
            allButton.setEnabled(false);
            adapter.notifyDataSetChanged();
        } else {
            // Select-all fills each row's map with index-to-path pairs for all of its pictures and
            // adds every row to selectedPositions.
            selectedPositions.clear();
            MoApplication.getInstance().bannerTexts.clear();
            for (int i = 0;i<picList.size();i++){
                selectedPositions.add(i);
                List<String> urlList = picList.get(i).urlList;

                Map<Integer, String> map = new HashMap<>();
                for (int j = 0;j<urlList.size();j++){
                    map.put(j,urlList.get(j));
                }
                MoApplication.getInstance().bannerTexts.put(i,map);
            }
            // After select-all, the detail button stays disabled even when only one picture
            // exists. Share and delete depend only on whether any picture was selected.
            int selectedSize = getSelectedFiles().size();
            if (selectedSize == 0) {
                shareButton.setTextColor(Color.parseColor("#55333333"));
                shareButton.setEnabled(false);
                deleteButton.setTextColor(Color.parseColor("#55333333"));
                deleteButton.setEnabled(false);
                allButton.setTextColor(Color.parseColor("#55333333"));
                allButton.setEnabled(false);
            } else {
                //跟随全选按钮是否更变
                shareButton.setTextColor(Color.parseColor("#333333"));
                shareButton.setEnabled(true);
                deleteButton.setTextColor(Color.parseColor("#333333"));
                deleteButton.setEnabled(true);
                allButton.setTextColor(Color.parseColor("#55333333"));
                allButton.setEnabled(false);
            }
            adapter.notifyDataSetChanged();
            activity.checkNumber.setText("已选择" + selectedSize + "项");
        }

    }

    /**
     * Pull on the list's layout. The spinner is turned off in reloadCacheFromDisk's main-thread
     * callback.
     */
    @Override
    public void onRefresh() {
        refreshLayout.setRefreshing(true);
        reloadCacheFromDisk();
    }

    /**
     * The parameter shadows the field mode, so this method never changes the field; callers set it
     * themselves. Value 1 clears the selection, hides the bottom bar, greys the buttons and tells
     * the activity. Value 2 shows the bar and clears only selectedPositions, leaving bannerTexts
     * as it is. Any other value does nothing.
     */
    public void setMode(int mode) {
        if (mode == 1) {
            MoApplication.getInstance().bannerTexts.clear();
            selectedPositions.clear();
            bottomBar.setVisibility(View.GONE);
            ((QQCacheActivity) getActivity()).updateSelection(1, 0);
            shareButton.setTextColor(Color.parseColor("#55333333"));
            shareButton.setEnabled(false);
            deleteButton.setTextColor(Color.parseColor("#55333333"));
            deleteButton.setEnabled(false);
            allButton.setTextColor(Color.parseColor("#55333333"));
            allButton.setEnabled(false);
        } else if (mode == 2) {
            allButton.setTextColor(Color.parseColor("#55333333"));
            allButton.setEnabled(false);
            selectedPositions.clear();
            bottomBar.setVisibility(View.VISIBLE);
            ((QQCacheActivity) getActivity()).updateSelection(2, 0);
        }
    }

    /**
     * 单张图片的分享
     */
    public void shareImage(File file, String title) {
        // A missing file is skipped without notice. Otherwise the picture is sent as a
        // WXEmojiObject to a chat session through the activity's wxApi, and the boolean result is
        // only logged.
        if (file.exists()) {
            Bitmap bmp = BitmapFactory.decodeFile(file.toString());
            WXEmojiObject emoji = new WXEmojiObject();
            emoji.setEmojiPath(file.getAbsolutePath());
            WXMediaMessage msg = new WXMediaMessage(emoji);
            msg.mediaObject = emoji;
            // createScaledBitmap ignores aspect ratio, so a 200x100 picture becomes a squashed
            // 50x50 thumbnail.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 50, 50,
                    true);
            msg.setThumbImage(thumbBmp);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            // The transaction id is the title followed by the current millisecond count; for
            // example, "img" with 12345 gives "img12345".
            req.transaction = withTimestamp(title);
            boolean result = ((QQCacheActivity) getActivity()).wxApi.sendReq(req);
            LogUtils.debug("ShowImageWebView", "分享结果:" + result);
        }
    }

    /**
     * Only inflates the layout and finds views. Listeners, the adapter and the data are set up
     * later in loadData.
     */
    @Override
    public View createView() {
        View view = View.inflate(context, R.layout.fragment_cache_pic, null);
        picListView = (ListView) view.findViewById(R.id.lv_cache_pic);
        loadingBar = (ProgressBar) view.findViewById(R.id.pic_loading);
        noCacheLayout = (RelativeLayout) view.findViewById(R.id.rl_no_cache);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_pic);
        refreshLayoutTwo = (SwipeRefreshLayout) view.findViewById(R.id.swipe_pic_two);
        noCacheText = (TextView) view.findViewById(R.id.tv_no_cache);

        /**
         * 底部的共享，删除，全选
         */
        bottomBar = (LinearLayout) view.findViewById(R.id.ll_cache_pic_buttom_select);
        deleteButton = (TextView) view.findViewById(R.id.tv_cache_pic_delete);
        shareButton = (TextView) view.findViewById(R.id.tv_cache_pic_share);
        allButton = (TextView) view.findViewById(R.id.tv_cache_pic_all);


        return view;
    }

    /**
     * When the launcher-activity lookup returns null, only the message is set up. In that case
     * selectedPositions, sharePopup, gson and adapter stay null, and the fragment is not
     * registered on EventBus.
     */
    @Override
    public void loadData() {

        if (AndroidUtils.getLauncherActivity("com.tencent.mobileqq", MoApplication.getInstance()) == null) {
            noCacheText.setText("尚未安装QQ");
            noCacheLayout.setVisibility(View.VISIBLE);
            picListView.setVisibility(View.GONE);
        } else {
            /**
             * 用来保存全选时，被选中的条目
             */
            selectedPositions = new ArrayList<>();

            sharePopup = new ShareDialog(getActivity()).build();
            gson = new Gson();
            initRefreshLayouts();
            mode = 0;

            // Registered before any data loads, so selection events reach this fragment from the
            // start. onDestroy unregisters it.
            EventBus.getDefault().register(this);
            loadingBar.setVisibility(View.VISIBLE);
            loaded = false;
            // When this preference is true, the cache file is read synchronously on this thread.
            // Otherwise the fragment waits for one of the two local broadcasts registered below.
            Boolean scanCache = (Boolean) PrefsHelper.getValue(getActivity(), "scan_QQ_cache_pic", false);
            if (scanCache) {
                picListView.setVisibility(View.VISIBLE);
                loadingBar.setVisibility(View.GONE);
                File cacheFile = new File(context.getCacheDir(), "qq_picCache.txt");
                // Read errors are swallowed, so a missing or unreadable file leaves the buffer
                // empty or partly filled.
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                BufferedInputStream in = null;
                try {
                    in = new BufferedInputStream(new FileInputStream(cacheFile));
                    int size = -1;
                    // Reads one byte at a time. toString then decodes with the platform default
                    // charset, the same charset getBytes uses when reloadCacheFromDisk writes the
                    // file.
                    while ((size = in.read()) != -1) {
                        outputStream.write(size);
                    }
                } catch (Exception e) {
                } finally {
                    try {
                        if (in != null) {
                            in.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                String jsonString = outputStream.toString();
                Gson gson = new Gson();
                try {
                    picList = gson.fromJson(jsonString, new TypeToken<List<NinePicBean>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                    // When parsing fails, picList stays null, no adapter is created and loaded
                    // stays false, so the list stays empty until a refresh or broadcast fills it.
                    picList = null;
                }
                if (picList != null) {
                    // readFloatIds holds indices into the cache file's rows. Walking from the end
                    // removes those rows without shifting the lower indices still to be checked.
                    List<Integer> removePositions = MoApplication.getInstance().readFloatIds;
                    for (int i = picList.size() - 1; i >= 0; i--) {
                        if (removePositions.contains(i)) {
                            picList.remove(i);
                        }
                    }


                    if (picList.size() == 0) {
                        noCacheLayout.setVisibility(View.VISIBLE);
                        picListView.setVisibility(View.GONE);
                    } else {
                        noCacheLayout.setVisibility(View.GONE);
                        picListView.setVisibility(View.VISIBLE);
                    }

                    // Marks the data as loaded so later broadcasts do not replace it.
                    loaded = true;
                    adapter = new PicAdapter(context);
                    adapter.setItems(picList);

                    picListView.setAdapter(adapter);
                }

            } else {
                // The receiver is created and registered only when the scan preference is false.
                receiver = new PicBroadcastReceiver();
                receiverFilter = new IntentFilter();
                receiverFilter.addAction("local_broadcast_qq_pic");
                receiverFilter.addAction("local_broadcast_qq_quick_pic");
                LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, receiverFilter);
            }
            /**
             * 底部的View,空白的
             */
            int height = DensityUtils.dip2px(context, 30);
            View fillEmpty = new View(context);
            fillEmpty.setEnabled(false);
            fillEmpty.setMinimumWidth(1);
            fillEmpty.setMinimumHeight(height);
            picListView.addFooterView(fillEmpty);
            // Runs in both preference branches, after the footer has been added.
            initListeners();
        }
    }

    /**
     * Files that no longer exist are left out. The intent carries file Uris, has NEW_TASK set, and
     * goes to whatever app the system resolves.
     */
    public void shareToAnyApp() {
        List<File> selectedFiles = getSelectedFiles();
        ArrayList<Uri> imagesUri = new ArrayList<>();
        for (File file : selectedFiles) {
            if (file.exists()) {
                imagesUri.add(Uri.fromFile(file));
            }
        }
        final Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imagesUri);
        shareIntent.setType("image/*");
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(shareIntent);
    }

    /**
     * Lists every activity that accepts multi-image sends and targets the first one whose class
     * name contains the fixed class string. If nothing resolves or nothing matches, the method
     * returns without sending. Only existing files are included.
     */
    public void shareToBokuiApp() {
        List<File> selectedFiles = getSelectedFiles();
        ArrayList<Uri> imagesUri = new ArrayList<>();
        for (File file : selectedFiles) {
            if (file.exists()) {
                imagesUri.add(Uri.fromFile(file));
            }
        }

        final Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("image/*");
        List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (!resInfo.isEmpty()) {
            boolean canSend = false;
            for (ResolveInfo info : resInfo) {
                LogUtils.debug("hlb", "测试分享:" + info.activityInfo.name);
                if (info.activityInfo.name.contains("com.alibaba.android.rimet.biz.BokuiActivity")) {
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imagesUri);
                    shareIntent.setPackage(info.activityInfo.packageName);
                    shareIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    canSend = true;
                    break;
                }

            }
            if (!canSend) {
                return;
            }
            startActivity(shareIntent);
        }
    }

    /**
     * OK deletes the selection, dismisses the dialog and leaves selection mode. Cancel only
     * dismisses, and the selection is kept.
     */
    public void confirmDelete() {
        final PermissionDialog2 dialog = new PermissionDialog2(context);
        dialog.showFullWidth();
        dialog.btnOk.setTextColor(Color.parseColor("#f6350e"));
        dialog.setTexts("删除提示", "确定要删除?", "删除", "取消");
        dialog.setButtonListeners(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                // VdsAgent.onClick reports the click to the analytics agent before the handler
                // does its own work.
                VdsAgent.onClick(this, v);
                deleteSelected();
                dialog.dismiss();
                resetSelection();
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

    /**
     * Exactly one selected file goes through shareImage as an emoji message. Zero files, or two or
     * more, go as file Uris to an explicit component of the com.tencent.mm package.
     */
    public void shareToWeChat() {
        List<File> selectedFiles = getSelectedFiles();
        if (selectedFiles.size() == 1) {
            shareImage(selectedFiles.get(0), "img");
        } else {
            // An empty description is attached under the "Kdescription" extra.
            String title = "";
            Intent intent = new Intent();
            ComponentName comp = new ComponentName("com.tencent.mm",
                    "com.tencent.mm.ui.tools.ShareImgUI");
            intent.setComponent(comp);
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("image/*");
            intent.putExtra("Kdescription", title);
            ArrayList<Uri> imagesUri = new ArrayList<>();
            for (File file : selectedFiles) {
                String[] titles = file.getAbsolutePath().split("\\/");
                String imageTitle = titles[titles.length - 1];
                // Each file is copied to imageCache2/<file name>.jpg on external storage, and an
                // existing copy is replaced. For example, "a.b.png" becomes "a.b.png.jpg". Copying
                // runs on the calling thread.
                File tempFile = new File(Environment.getExternalStorageDirectory(), "/imageCache2/" + imageTitle + ".jpg");
                FileCopyUtils.copyFile(file.getAbsolutePath(), tempFile.getAbsolutePath(), true);
                imagesUri.add(Uri.fromFile(tempFile));
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imagesUri);
            startActivity(intent);
        }
    }

    /**
     * Always targets the explicit moments component, whatever the count. showShareMenu disables
     * this entry when more than 9 pictures are selected.
     */
    public void shareToWeChatMoments() {
        List<File> selectedFiles = getSelectedFiles();
        String title = "";
        Intent intent = new Intent();
        ComponentName comp = new ComponentName("com.tencent.mm",
                "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        intent.putExtra("Kdescription", title);
        ArrayList<Uri> imagesUri = new ArrayList<>();
        for (File file : selectedFiles) {
            String[] titles = file.getAbsolutePath().split("\\/");
            String imageTitle = titles[titles.length - 1];
            // Uses the same imageCache2 copy as shareToWeChat, so a later share overwrites earlier
            // copies that have the same name.
            File tempFile = new File(Environment.getExternalStorageDirectory(), "/imageCache2/" + imageTitle + ".jpg");
            FileCopyUtils.copyFile(file.getAbsolutePath(), tempFile.getAbsolutePath(), true);
            imagesUri.add(Uri.fromFile(tempFile));
        }
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imagesUri);
        startActivity(intent);
    }

    /**
     * Unlike the other multi-file paths, original files are sent here without a copy or an
     * existence check, with a fixed text under "Kdescription".
     */
    public void shareToQQ() {
        List<File> selectedFiles = getSelectedFiles();
        String description = "一键分享到QQ";
        Intent intent = new Intent();
        ComponentName comp = new ComponentName("com.tencent.mobileqq",
                "com.tencent.mobileqq.activity.JumpActivity");
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        intent.putExtra("Kdescription", description);
        ArrayList<Uri> imagesUri = new ArrayList<>();
        for (File file : selectedFiles) {
            imagesUri.add(Uri.fromFile(file));
        }
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imagesUri);
        startActivity(intent);
    }


    /**
     * 不用分類，直接返回一個List<File>
     */
    public List<File> getSelectedFiles() {
        // Flattens bannerTexts into one File per selected path, in map iteration order. Rows with
        // empty maps add nothing, and the same path held in two rows would appear twice.
        List<File> selectedFiles = new ArrayList<>();
        Set<Integer> keys = MoApplication.getInstance().bannerTexts.keySet();
        for (Integer position : keys) {

            Map<Integer, String> map = MoApplication.getInstance().bannerTexts.get(position);
            Set<Integer> keys2 = map.keySet();
            if (keys2.size() == 0) {
                continue;
            }
            for (Integer keys3 : keys2) {
                String string = map.get(keys3);
                selectedFiles.add(new File(string));
            }
        }
        return selectedFiles;
    }

    /**
     * 根据被操作的图片,和全选动作在点击之后刷新数据
     */
    public void refreshSelectionState() {
        // Rows absent from bannerTexts are skipped and keep their current mark in
        // selectedPositions. A row whose selection size equals its picture count is marked fully
        // selected. Any other row is unmarked and clears the activity's all-checked icon. count
        // sums the picture counts of visited rows and is only logged.
        QQCacheActivity activity = (QQCacheActivity) getActivity();
        int count = 0;
        for (int i = 0;i<picList.size();i++){
            Boolean inBannerTexts = MoApplication.getInstance().bannerTexts.containsKey(i);
            if (!inBannerTexts){
                continue;
            }
            List<String> urlList = picList.get(i).urlList;
            //已选择的 集合
            Map<Integer, String> bannerList = MoApplication.getInstance().bannerTexts.get(i);
            count+=urlList.size();
            if (urlList.size() == bannerList.size()){
                if (!selectedPositions.contains(i)){
                    selectedPositions.add(i);
                }
                LogUtils.debug("hlb","测试条目-选定了整个条目:"+selectedPositions.size());
            }else {
                if (selectedPositions.contains(i)){
                    selectedPositions.remove(Integer.valueOf(i));
                }
                activity.allChecked = false;
                activity.checkImage.setImageResource(R.drawable.select_check_normal);
            }
        }
        // The overall all-checked state compares the total number of selected paths with the total
        // number of pictures, and it overrides whatever the loop set. For example, rows of 4, 2
        // and 5 pictures give 11: 11 selected paths set allChecked, while 10 clear it.
        if (getSelectedFiles().size() == countAllPics()) {
            activity.allChecked = true;
            activity.checkImage.setImageResource(R.drawable.select_check_press);
            LogUtils.debug("hlb","测试条目-选定了全部:"+count);
        } else {
            activity.allChecked = false;
            activity.checkImage.setImageResource(R.drawable.select_check_normal);
        }
        LogUtils.debug("hlb","测试条目-刷新数据:"+count);
        adapter.notifyDataSetChanged();
    }

    /**
     * 获取所有图片的数量
     */
    public int countAllPics() {
        // Sum of urlList sizes across all rows; an empty picList gives 0.
        int count = 0;
        for (NinePicBean qqImageTime : picList) {
            count += qqImageTime.urlList.size();
        }
        return count;
    }

    /**
     * 重新从磁盘加载QQ的缓存数据
     */
    public void reloadCacheFromDisk() {
        // Runs on a pool thread. Only the final list swap and the view updates go through handler
        // back to the fragment's thread. getActivity() and gson are used here, so the fragment
        // must be attached and loadData must have run.
        ThreadPools.getLongPool().execute(new Runnable() {
            @Override
            public void run() {
                // The rewritten cache file holds exactly the fresh scan, so earlier removed
                // indices no longer apply.
                MoApplication.getInstance().readFloatIds.clear();
                List<File> filesList = FileScanner.scanPictures(new File(Environment
                        .getExternalStorageDirectory() + "/Tencent/MobileQQ/diskcache")
                        .getAbsolutePath());
                // Files are ordered by comparing the strings that DateUtils.formatDateTime builds
                // from lastModified, in reverse. Each group's paths keep that order.
                Collections.sort(filesList, new Comparator() {
                    public int compareFiles(File lhs, File rhs) {
                        String lhString = DateUtils.formatDateTime(lhs.lastModified());
                        String rhString = DateUtils.formatDateTime(rhs.lastModified());
                        return rhString.compareTo(lhString);
                    }

                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareFiles((File) o1,(File)o2);
                    }
                });

                // The inner method's parameters are named the other way round, so compare(a, b)
                // returns b.compareTo(a). Keys therefore come out in reverse string order; for
                // example, "2" comes before "1".
                Map<String, List<String>> QQImagesList = new TreeMap<String, List<String>>(new Comparator() {
                    public int compareFiles(String rhs, String lhs) {
                        return lhs.compareTo(rhs);
                    }

                    @Override
                    public int compare(Object lhs, Object rhs) {
                        return compareFiles((String) lhs,(String)rhs);
                    }
                });
                // Files whose formatDateChinese strings are equal share one row, keyed by that
                // string. The put after get stores the same list again.
                for (File file : filesList) {
                    String lastModifiedInMillis = DateUtils.formatDateChinese(file
                            .lastModified());
                    if (QQImagesList.containsKey(lastModifiedInMillis)) {
                        List<String> tempList = QQImagesList
                                .get(lastModifiedInMillis);
                        tempList.add(file.getAbsolutePath());
                        QQImagesList.put(lastModifiedInMillis, tempList);
                    } else {
                        List<String> tempList = new ArrayList<String>();
                        tempList.add(file.getAbsolutePath());
                        QQImagesList.put(lastModifiedInMillis, tempList);
                    }
                }

                final List<NinePicBean> ninePicBeanList = new ArrayList<>();
                Set<String> keySet = QQImagesList.keySet();
                for (String string:keySet){
                    LogUtils.debug("hlb","时间集合:"+string);
                }
                for (String timeStr : keySet) {
                    NinePicBean qqTimeAndPic = new NinePicBean(timeStr, QQImagesList.get(timeStr));
                    ninePicBeanList.add(qqTimeAndPic);
                }

                // 先写到磁盘缓存,再刷新列表
                String gsonString = gson.toJson(ninePicBeanList);
                File cacheFile = new File(getActivity().getCacheDir(), "qq_picCache.txt");
                if (cacheFile.exists()) {
                    cacheFile.delete();
                }
                try {
                    cacheFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // getBytes uses the platform default charset, the same one both readers use in
                // toString.
                byte[] info = gsonString.getBytes();

                FileOutputStream fileOut = null;
                try {
                    fileOut = new FileOutputStream(cacheFile);
                    try {
                        fileOut.write(info, 0, info.length);
                        fileOut.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // picList is cleared and refilled rather than replaced, so the adapter's reference
                // stays valid. A null picList is first replaced with an empty list, which
                // showPicList then hands over.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        refreshLayoutTwo.setRefreshing(false);
                        if (picList == null) {
                            picList = new ArrayList<>();
                        }
                        picList.clear();
                        picList.addAll(ninePicBeanList);
                        if (ninePicBeanList.size() == 0) {
                            noCacheLayout.setVisibility(View.VISIBLE);
                        } else {
                            noCacheLayout.setVisibility(View.GONE);
                        }
                        showPicList();
                    }
                });

            }
        });

    }

    /**
     * 事件通信
     */
    @Subscribe
    public void onChangeEvent(QQPicChangeEvent event) {
        // With the default @Subscribe thread mode, this runs on the poster's thread. Code 1 enters
        // selection mode with all buttons enabled and recounts. Code 2 leaves selection mode and
        // clears bannerTexts. Code 3 recounts after a row toggle. Code 4 toggles select-all. Code
        // 6 enters selection mode with all buttons disabled. Any other code is ignored.
        switch (event.code) {
            case 1:
                LogUtils.debug("hlb", "测试事件总线");
                // The field is set before setMode(2) because setMode never writes it, and getView
                // shows check icons only when it is 1.
                mode = 1;
                setMode(2);
                shareButton.setTextColor(Color.parseColor("#333333"));
                shareButton.setEnabled(true);
                deleteButton.setTextColor(Color.parseColor("#333333"));
                deleteButton.setEnabled(true);
                allButton.setTextColor(Color.parseColor("#333333"));
                allButton.setEnabled(true);
                refreshSelectionState();
                break;
            case 2:
                // Unlike resetSelection, this keeps selectedPositions and does not notify the
                // activity; only bannerTexts is cleared.
                mode = 2;
                bottomBar.setVisibility(View.GONE);
                shareButton.setTextColor(Color.parseColor("#55333333"));
                shareButton.setEnabled(false);
                deleteButton.setTextColor(Color.parseColor("#55333333"));
                deleteButton.setEnabled(false);
                allButton.setTextColor(Color.parseColor("#55333333"));
                allButton.setEnabled(false);
                MoApplication.getInstance().bannerTexts.clear();
                adapter.notifyDataSetChanged();
                break;
            case 3:
                List<File> selectedFiles = getSelectedFiles();
                // The counter shows the number of individual pictures, not rows.
                selectedCount = selectedFiles.size();
                ((QQCacheActivity) getActivity()).checkNumber.setText("已选择" + selectedCount + "项");
                if (selectedFiles.size() > 0) {
                    //跟随全选按钮是否更变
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
                LogUtils.debug("hlb", "测试选中的图片:" + selectedFiles.size());
                // 根据选中的图片数是否大于1，来判断是否可以点击查看图片详情
                if (selectedFiles.size() == 1) {
                    allButton.setEnabled(true);
                    allButton.setTextColor(Color.parseColor("#333333"));
                } else {
                    allButton.setEnabled(false);
                    allButton.setTextColor(Color.parseColor("#55333333"));
                }
                // Runs last so that the row marks and the activity's check icon match the new
                // selection.
                refreshSelectionState();
                break;
            case 4:
                // 全选，或者反选
                toggleSelectAll();
                break;
            case 6:
                // 内部的全选激活
                mode = 1;
                setMode(2);
                shareButton.setTextColor(Color.parseColor("#55333333"));
                shareButton.setEnabled(false);
                deleteButton.setTextColor(Color.parseColor("#55333333"));
                deleteButton.setEnabled(false);
                allButton.setTextColor(Color.parseColor("#55333333"));
                allButton.setEnabled(false);
                adapter.notifyDataSetChanged();
                break;

        }
    }

    /**
     * Dispatches clicks from the three bottom-bar buttons; tv_cache_pic_all opens the detail
     * dialog.
     */
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_cache_pic_delete:
                confirmDelete();
                break;
            case R.id.tv_cache_pic_share:
                showShareMenu();
                break;
            case R.id.tv_cache_pic_all:
                showImageDetail();
                break;
        }
    }

    /**
     * Unregisters the receiver and EventBus before the superclass teardown.
     */
    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Removes pictures by index from the row at the event's grid position. Files on disk are not
     * deleted here.
     */
    @Subscribe
    public void onGridDeleteEvent(GridDeleteEvent event) {
        {
            LogUtils.debug("hlb", "删除图片:" + event.getIds().size());
            List<Integer> ids = event.getIds();
            // An empty id list leaves everything unchanged.
            if (ids.size() == 0) {
                return;
            }
            NinePicBean ninePicPackage = picList.get(event.getGridPosition());
            List<String> urlList = ninePicPackage.urlList;
            String time1 = ninePicPackage.time;
            for (Integer id : ids) {
                // intValue() makes this a removal by index rather than by Integer value. Indices
                // are applied in the order given, and each removal shifts the pictures after it.
                urlList.remove(id.intValue());
            }
            if (urlList.size() != 0){
                NinePicBean package1 = new NinePicBean(time1,urlList);
                picList.set(event.getGridPosition(),package1);
                adapter.setItems(picList);
                adapter.notifyDataSetChanged();
            }else {
                // toCacheIndex is given the live readFloatIds rather than a snapshot, as
                // deleteSelected uses, and the list is not sorted afterwards.
                MoApplication.getInstance().readFloatIds.add(MagicStickUtils.toCacheIndex(event.getGridPosition(), MoApplication.getInstance().readFloatIds));
                picList.remove(event.getGridPosition());
                adapter.setItems(picList);
                adapter.notifyDataSetChanged();
            }

              // This only shows the empty view; it is not hidden again when rows remain.
              if (picList.size() == 0){
                  noCacheLayout.setVisibility(View.VISIBLE);
              }
        }
    }

    /**
     * Binds each NinePicBean to an item_nine_qq_grid row, and lets the row's check icon toggle the
     * selection of the whole row.
     */
    public class PicAdapter extends BaseAdapter {
        private Context context;
        protected LayoutInflater inflater;
        List<NinePicBean> items;

        public PicAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Returns 0 for a null or empty list, so the adapter can be attached before setItems is
         * called.
         */
        private int countItems(List<?> items) {
            int count = 0;
            if (items != null && items.size() != 0) {
                count = items.size();
            }
            return count;
        }


        /**
         * Keeps the reference, not a copy.
         */
        public void setItems(List<NinePicBean> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return countItems(items);
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the item id.
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            // A view without a holder tag is inflated fresh; a tagged view reuses its holder.
            if (convertView == null || convertView.getTag() == null) {
                convertView = inflater.inflate(R.layout.item_nine_qq_grid, viewGroup, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.picView.setIsShowAll(true);
            holder.picView.setFileType("QQpic");
            holder.picView.setPosition(position);
            holder.picView.setUrlList(items.get(position).urlList);
            holder.timeView.setText(DateUtils.describeRelativeDate(items.get(position).time));
            // In mode 0 neither branch runs, so the develop state and the check icon's visibility
            // stay as the view had them.
            if (mode == 1) {
                holder.picView.setDevelop("open");
                holder.checkView.setVisibility(View.VISIBLE);
                if (selectedPositions.contains(position)) {
                    holder.checkView.setImageResource(R.drawable.select_check_press);
                } else {
                    holder.checkView.setImageResource(R.drawable.select_check_normal);
                }
            } else if (mode == 2) {
                holder.picView.setDevelop("close");
                holder.checkView.setVisibility(View.GONE);
            }

            // The listener is set again on every bind with the current position, so a recycled
            // view never acts on its earlier row.
            final ViewHolder finalHolder = holder;
            holder.checkView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
        public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    // Deselecting stores an empty map instead of removing the key, and
                    // refreshSelectionState treats that row as partly selected. Selecting maps
                    // every picture index to its path. Both branches post code 3 so the fragment
                    // recounts.
                    if (selectedPositions.contains(position)) {
                        selectedPositions.remove((Integer) position);
                        finalHolder.checkView.setImageResource(R.drawable.select_check_normal);
                        Map<Integer, String> map = new HashMap<Integer, String>();
                        MoApplication.getInstance().bannerTexts.put(position, map);
                        EventBus.getDefault().post(new QQPicChangeEvent(3));
                        adapter.notifyDataSetChanged();
                    } else {
                        selectedPositions.add(position);
                        finalHolder.checkView.setImageResource(R.drawable.select_check_press);
                        // Reads the row from the fragment's picList, not from the adapter's items.
                        List<String> QQPics = picList.get(position).urlList;
                        Map<Integer, String> map = new HashMap<Integer, String>();
                        for (int i = 0;i<QQPics.size();i++){
                            map.put(i,QQPics.get(i));
                        }
                        MoApplication.getInstance().bannerTexts.put(position, map);
                        EventBus.getDefault().post(new QQPicChangeEvent(3));
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            return convertView;
        }

        private class ViewHolder {
            TextView timeView;
            NineGridQQLayout picView;
            ImageView checkView;

            public ViewHolder(View view) {
                picView = (NineGridQQLayout) view.findViewById(R.id.layout_nine_grid);
                timeView = (TextView) view.findViewById(R.id.tv_time);
                checkView = (ImageView) view.findViewById(R.id.iv_check_all);
            }
        }
    }

    /**
     * Deletes each listed path that exists. The result of delete() is not checked, so a file that
     * cannot be removed stays without notice.
     */
    private class DeleteFilesThread extends Thread {
        List<String> deletePaths;

        public DeleteFilesThread(List<String> deletePaths) {
            this.deletePaths = deletePaths;
        }

        @Override
        public void run() {
            // No Runnable was passed to this thread, so super.run() does nothing.
            super.run();
            for (String string : deletePaths) {
                File file = new File(string);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Hands picList to the adapter, creating the adapter on the first call.
     */
    private void showPicList() {
        // Rebinding on every call matters because picList may be a new list object.
        if (adapter == null) {
            adapter = new PicAdapter(QQPicFragment.this.context);
            adapter.setItems(picList);
            picListView.setAdapter(adapter);
        } else {
            adapter.setItems(picList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles the two actions registered in loadData; each one does nothing once loaded is true.
     */
    class PicBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.debug("hlb", "接收到广播");
            String action = intent.getAction();
            // Reads and parses the cache file on a pool thread, drops rows listed in readFloatIds
            // starting from the end, then swaps picList on workHandler's thread. loaded is not set
            // here, so a later broadcast loads again.
            if ("local_broadcast_qq_pic".equals(action)) {
                if (!loaded) {
                    picListView.setVisibility(View.VISIBLE);
                    loadingBar.setVisibility(View.GONE);
                    ThreadPools.getLongPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            File cacheFile = new File(MoApplication.getInstance().getCacheDir(), "qq_picCache.txt");
                            BufferedInputStream in = null;
                            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                            try {
                                in = new BufferedInputStream(new FileInputStream(cacheFile));
                                int size = -1;
                                while ((size = in.read()) != -1) {
                                    outputStream.write(size);
                                }
                            } catch (Exception e) {
                            } finally {
                                try {
                                    if (in != null) {
                                        in.close();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            String jsonString = outputStream.toString();
                            Gson gson = new Gson();
                            final List<NinePicBean> loadedList = gson.fromJson(jsonString, new TypeToken<List<NinePicBean>>() {
                            }.getType());
                            // Same end-first removal as in loadData, applied to the freshly parsed
                            // list before it is published.
                            List<Integer> removePositions = MoApplication.getInstance().readFloatIds;
                            for (int i = loadedList.size() - 1; i >= 0; i--) {
                                if (removePositions.contains(i)) {
                                    loadedList.remove(i);
                                }
                            }
                            workHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    picList = loadedList;
                                    if (picList.size() == 0) {
                                        noCacheLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        noCacheLayout.setVisibility(View.GONE);
                                    }
                                    showPicList();
                                }
                            });
                        }
                    });
                }
            } else if ("local_broadcast_qq_quick_pic".equals(action)) {
                if (!loaded) {
                    // 先复制一份，再清空共享的列表
                    picList = new ArrayList<>(AppConfig.selectedNinePics);
                    AppConfig.selectedNinePics.clear();
                    showPicList();
                }
            }

        }
    }

    /**
     * A null prefix yields only the millisecond count, for example "1234". Otherwise the prefix is
     * put in front of that count.
     */
    private static String withTimestamp(String prefix) {
        if (prefix == null) {
            return String.valueOf(System.currentTimeMillis());
        } else {
            return prefix + System.currentTimeMillis();
        }
    }


}
