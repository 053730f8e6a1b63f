/*
 * Shows images found under a messaging app's external storage folders as date-labelled groups in a
 * ListView, and lets the user select, share, delete or inspect them. The groups come from a JSON
 * file, picCache.txt, in the app cache directory. loadData reads that file at once when the
 * scan_cache_pic preference is set; otherwise it waits for local broadcasts, and reloadPicCache
 * rescans storage on a pool thread and rewrites the file. Selection lives in the application-wide
 * bannerTexts map (group position to image index to path), with selectedPositions marking fully
 * selected groups. PicChangeEvent codes posted on EventBus, including by the adapter's check
 * icons, keep the bottom buttons and the activity's counter in step, and shownFloatIds holds the
 * indexes of groups hidden after all their images were removed.
 */
package com.zalvadex.magicstick.fragment;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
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
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.activity.WeChatCacheActivity;
import com.zalvadex.magicstick.base.BaseFragment;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.cache.AppConfig;
import com.zalvadex.magicstick.event.PicChangeEvent;
import com.zalvadex.magicstick.event.GridDeleteEvent;
import com.zalvadex.magicstick.dto.bean.NinePicBean;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.utils.DateUtils;
import com.zalvadex.magicstick.utils.DensityUtils;
import com.zalvadex.magicstick.utils.FileCopyUtils;
import com.zalvadex.magicstick.utils.FileUtils;
import com.zalvadex.magicstick.utils.LogUtils;
import com.zalvadex.magicstick.utils.MagicStickUtils;
import com.zalvadex.magicstick.utils.PrefsHelper;
import com.zalvadex.magicstick.utils.ThreadPools;
import com.zalvadex.magicstick.view.ChoiceDialog;
import com.zalvadex.magicstick.view.NineGridTestLayout;
import com.zalvadex.magicstick.view.PermissionDialog2;
import com.zalvadex.magicstick.view.ShareDialog;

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

/**
 * 图片缓存
 */
public class PicFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    /**
     * Gets its adapter from loadData, the broadcast receiver or reloadPicCache, whichever runs
     * first, plus a 30dp blank footer so the last row can clear the bottom bar.
     */
    private ListView picList;//图片列表
    private PicAdapter adapter;
    /**
     * The adapter holds this same list object through setItems, and its positions are the keys of
     * bannerTexts, so any insert or removal here shifts which group a stored selection refers to.
     */
    private List<NinePicBean> picGroups;//集合
    /**
     * Set to true only on the direct file-read path; both broadcast branches do nothing once it is
     * true.
     */
    private boolean dataLoaded;//数据是否加载
    private ProgressBar loadingBar;
    private RelativeLayout emptyLayout;

    /**
     * 1 means selection display (check icons shown, grids opened) and 2 means normal display;
     * loadData starts it at 0, for which getView runs neither branch.
     */
    private int mode;//当前显示模式
    /**
     * Recomputed on every scroll callback and pushed straight into refreshLayout, so
     * pull-to-refresh only works with the list at its very top.
     */
    private boolean refreshEnabled;//是否开始刷新

    private SwipeRefreshLayout emptyRefreshLayout, refreshLayout;//刷新
    private TextView emptyText;
    private ShareDialog shareMenu;//分享弹窗


    //广播接收器
    private IntentFilter receiverFilter;
    /**
     * Created and registered only when no cached scan exists; on the cached path it stays null.
     */
    private LocalReceiver localReceiver;

    private LinearLayout bottomBar;
    private TextView shareButton, deleteButton, selectAllButton;

    /**
     * Written only by the code 3 branch of onChangeEvent, as the number of selected files.
     */
    private int selectedCount;

    /**
     * Group positions whose every image is selected; getView uses it to choose the pressed or
     * normal check drawable.
     */
    private List<Integer> selectedPositions;

    /**
     * A Handler built without a Looper binds to the constructing thread's looper; the pool tasks
     * post their view updates through these two.
     */
    private Handler handler = new Handler(), uiHandler = new Handler();


    /**
     * Only looks up views; listeners, adapter and refresh behaviour are attached later in
     * loadData.
     */
    @Override
    public View createView() {
        View view = View.inflate(context, R.layout.fragment_cache_pic, null);
        //试图初始化
        picList = (ListView) view.findViewById(R.id.lv_cache_pic);
        loadingBar = (ProgressBar) view.findViewById(R.id.pic_loading);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.rl_no_cache);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_pic);
        emptyRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_pic_two);
        emptyText = (TextView) view.findViewById(R.id.tv_no_cache);
        //底部三个按钮
        bottomBar = (LinearLayout) view.findViewById(R.id.ll_cache_pic_buttom_select);
        deleteButton = (TextView) view.findViewById(R.id.tv_cache_pic_delete);
        shareButton = (TextView) view.findViewById(R.id.tv_cache_pic_share);
        selectAllButton = (TextView) view.findViewById(R.id.tv_cache_pic_all);
        return view;
    }


    /**
     * Sets up the list once views exist: detects whether the target app is installed, then either
     * fills the list from picCache.txt or waits for broadcasts, and wires footer and button
     * listeners.
     */
    @Override
    public void loadData() {
        // When the package has no launcher activity only the empty message is shown; EventBus
        // registration, selectedPositions, the share dialog and all listeners are set up solely in
        // the else branch.
        if (AndroidUtils.getLauncherActivity("com.tencent.mm", MoApplication.getInstance()) == null) {
            //设备尚未安装微信
            emptyText.setText("尚未安装微信");
            emptyLayout.setVisibility(View.VISIBLE);
            picList.setVisibility(View.GONE);

        } else {
            selectedPositions = new ArrayList<>();
            //创建分享弹窗
            shareMenu = new ShareDialog(getActivity()).build();
            initRefreshLayouts();//初始化刷新组件
            mode = 0;//普通显示状态，条目默认不显示CheckBox
            EventBus.getDefault().register(this);//注册EventBus
            loadingBar.setVisibility(View.VISIBLE);//转菊花
            dataLoaded = false;
            // The preference decides the source: true means a previous scan wrote picCache.txt and
            // it is read here on the calling thread, false means the list arrives through
            // LocalReceiver.
            boolean hasCached = (Boolean) PrefsHelper.getValue(getActivity(), "scan_cache_pic", false);
            if (hasCached) {//有缓存，直接读取
                loadingBar.setVisibility(View.GONE);
                File f = new File(MoApplication.getInstance().getCacheDir(), "picCache.txt");
                //读取缓存过程中
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                BufferedInputStream reader = null;
                try {
                    reader = new BufferedInputStream(new FileInputStream(f));
                    int temp;
                    while ((temp = reader.read()) != -1) {
                        baos.write(temp);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                String picJson = baos.toString(); //缓存文件转换为json图片集合
                Gson gson = new Gson();
                dataLoaded = true;
                try {
                    // The anonymous TypeToken subclass keeps the generic List<NinePicBean> type so
                    // Gson builds beans rather than maps; malformed JSON throws and is reduced to
                    // null below.
                    picGroups = gson.fromJson(picJson, new TypeToken<List<NinePicBean>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                    picGroups = null;
                }
                if (picGroups == null) {
                    picGroups = new ArrayList<>();
                }
                // If the file is missing or the JSON does not parse to a list, an empty list is
                // shown.
                if (picGroups != null) {
                    // Walks from the end so a removal never shifts an index still to be checked;
                    // with five groups and hidden indexes 1 and 3, index 3 goes first, then 1,
                    // leaving original groups 0, 2 and 4.
                    List<Integer> removeIds = MoApplication.getInstance().shownFloatIds;
                    for (int i = picGroups.size() - 1; i >= 0; i--) {
                        if (removeIds.contains(i)) {
                            picGroups.remove(i);
                        }
                    }
                    if (picGroups.size() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        picList.setVisibility(View.GONE);
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                        picList.setVisibility(View.VISIBLE);
                    }
                    // A fresh adapter is built on this path; the other paths reuse an existing one
                    // when present.
                    adapter = new PicAdapter(context);
                    adapter.setItems(picGroups);
                    picList.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            } else {//没有缓存，则加载快速缓存数据
                //注册广播，加载快速缓存数据
                localReceiver = new LocalReceiver();
                receiverFilter = new IntentFilter();
                receiverFilter.addAction("local_broadcast_pic");
                receiverFilter.addAction("local_broadcast_quick_pic");
                LocalBroadcastManager.getInstance(getActivity()).registerReceiver(localReceiver, receiverFilter);
            }

            //列表最底部添加空白区域,避免被底部按钮栏遮盖
            int footHight = DensityUtils.dip2px(context, 30);
            View footView = new View(context);
            footView.setEnabled(false);
            footView.setMinimumWidth(1);
            footView.setMinimumHeight(footHight);
            picList.addFooterView(footView);
            //给三个底部按钮设置点击事件
            initListeners();
        }
    }

    //给三个按钮设置监听
    private void initListeners() {
        selectAllButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        deleteButton.setEnabled(false);
        shareButton.setEnabled(false);
        selectAllButton.setEnabled(false);
        // The #55 prefix is the alpha byte, giving a faded #333333 that this class uses for every
        // disabled button, with plain #333333 for enabled ones.
        selectAllButton.setTextColor(Color.parseColor("#55333333"));

        //给图片ListView加载监听，控制下拉刷新是否有效
        picList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 在滑动过程中都会执行，其中 * @param firstVisibleItem :第一个可见项的索引；* @param visibleItemCount: 屏幕上可见的条目的数量 totalItemCount:项目总数
                refreshEnabled = false;
                if (picList != null && picList.getChildCount() > 0) {
                    boolean firstItemVisible = picList.getFirstVisiblePosition() == 0;
                    boolean topOfFirstItemVisible = picList.getChildAt(0).getTop() == DensityUtils.dip2px(getActivity(), 10);
                    refreshEnabled = firstItemVisible && topOfFirstItemVisible;
                }
                refreshLayout.setEnabled(refreshEnabled);
            }
        });
    }

    //初始化刷新组件
    private void initRefreshLayouts() {
        refreshLayout.setOnRefreshListener(this);
        //颜色
        refreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // Starts the spinner itself; reloadPicCache's posted UI task stops it.
        emptyRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LogUtils.debug("hlb", "empty图片的下拉刷新");
                emptyRefreshLayout.setRefreshing(true);
                reloadPicCache();
            }
        });
        emptyRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    //显示图片详情(只支持单个)
    private void showFileDetail() {
        List<File> fs = getSelectedFiles();
        if (fs.size() != 0) {
            String abs_path = fs.get(0).getAbsolutePath();
            // Splitting on slashes keeps the last path segment as the displayed name, e.g.
            // /x/y/abc.jpg gives abc.jpg.
            String[] split = abs_path.split("\\/");
            String id_name = split[split.length - 1];
            File img_file = new File(abs_path);
            String img_size = AndroidUtils.formatSize(img_file.length());
            String img_time = DateUtils.formatDate(img_file.lastModified());
            // inJustDecodeBounds fills only outWidth and outHeight without allocating a bitmap; if
            // the file cannot be decoded both stay at -1 and are shown as such.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(abs_path, options);
            int imgHeight = options.outHeight;
            int imgWidth = options.outWidth;
            //弹窗显示图片详情
            final ChoiceDialog dialog = new ChoiceDialog(context, R.layout.dialog_detail_file, new int[]{R.id.btn_imag_detail});
            dialog.show();
            // The dialog's single button clears the whole selection and returns the list to normal
            // display.
            dialog.setListener(new ChoiceDialog.ChoiceListener() {
                @Override
                public void onChoice(ChoiceDialog choiceDialog, View view) {
                    resetSelection();
                }
            });

            TextView img_title = (TextView) dialog.findViewById(R.id.tv_img_title);
            TextView img_location = (TextView) dialog.findViewById(R.id.tv_img_location);
            TextView img_size_show = (TextView) dialog.findViewById(R.id.tv_img_size);
            TextView img_time_show = (TextView) dialog.findViewById(R.id.tv_img_time);
            TextView img_ratio_show = (TextView) dialog.findViewById(R.id.tv_img_ratio);
            img_title.setText("" + id_name);
            img_location.setText("" + abs_path);
            img_size_show.setText("" + img_size);
            img_time_show.setText("" + img_time);
            img_ratio_show.setText(imgWidth + " × " + imgHeight);
        }
    }

    //更新底部按钮状态(全部选中)
    private void updateSelectionButtons() {
        WeChatCacheActivity activity = (WeChatCacheActivity) getActivity();
        if (!activity.isAllChecked) {//全选取消
            activity.checkNumberText.setText("已选择0项");
            MoApplication.getInstance().bannerTexts.clear();
            selectedPositions.clear();
            //刷新适配器
            for (int i = 0; i < picGroups.size(); i++) {
                HashMap<Integer, String> imgTexts = new HashMap<>();
                MoApplication.getInstance().bannerTexts.put(i, imgTexts);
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
            // Every group is marked fully selected, with each image index mapped to its path; two
            // groups of 3 and 4 images give 7 selected files.
            for (int i = 0; i < picGroups.size(); i++) {
                selectedPositions.add(i);
                List<String> urlList = picGroups.get(i).urlList;
                Map<Integer, String> imgTexts = new HashMap<>();
                for (int j = 0; j < urlList.size(); j++) {
                    imgTexts.put(j, urlList.get(j));
                }
                MoApplication.getInstance().bannerTexts.put(i, imgTexts);
            }
            //根据bannerTexts已选图片集合状态更新按钮点击
            int num = getSelectedFiles().size();
            // Only an empty list yields 0 here; the detail button stays disabled in both branches
            // because it needs exactly one file.
            if (num == 0) {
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
            adapter.notifyDataSetChanged();
            activity.checkNumberText.setText("已选择" + num + "项");
        }
    }


    //分享选中的媒体。
    private void shareSelected() {
        shareMenu.setItemListener(new ShareDialog.ShareItemListener() {
            @Override
            public void onItemClick() {
                shareToWeChatMoments();//朋友圈
                resetSelection();//重置选择状态
            }
        }, 1).setItemListener(new ShareDialog.ShareItemListener() {
            @Override
            public void onItemClick() {
                shareToWeChatFriend();//好友
                resetSelection();
            }
        }, 2).setItemListener(new ShareDialog.ShareItemListener() {
            @Override
            public void onItemClick() {
                shareToQq();//QQ
                resetSelection();
            }
        }, 3).setItemListener(new ShareDialog.ShareItemListener() {
            @Override
            public void onItemClick() {
                shareToDingTalk();//钉钉
                resetSelection();
            }
        }, 4).setItemListener(new ShareDialog.ShareItemListener() {
            @Override
            public void onItemClick() {
                shareToAnyApp();//任意
                resetSelection();
            }
        }, 5).show();
        //微信分享最多支持9张图片，超过禁用
        List<File> selectedFiles = getSelectedFiles();
        // Slot 1 is disabled and relabelled above nine files, e.g. ten selected files grey it out;
        // at nine or fewer it is restored, since the dialog object is reused.
        if (selectedFiles.size() > 9) {
            shareMenu.item1Layout.setEnabled(false);
            shareMenu.item1Text.setText("微信朋友圈(最多支持9张图片)");
            shareMenu.item1Text.setTextColor(Color.parseColor("#AAAAAA"));
        } else {
            shareMenu.item1Layout.setEnabled(true);
            shareMenu.item1Text.setText("微信朋友圈");
            shareMenu.item1Text.setTextColor(Color.parseColor("#333333"));
        }
    }

    //删除选中的媒体，最好给个提示
    private void deleteSelected() {
        List<String> deleteIds = new ArrayList<>();
        List<NinePicBean> originList = this.picGroups;
        LogUtils.debug("hlb", "删除数据position:原数据集合:"+picGroups.size());
        List<Integer> deletePositions = new ArrayList<>();
        List<Integer> hiddenIds = new ArrayList<>();
        //收集要删除文件集合
        for (Integer position : MoApplication.getInstance().bannerTexts.keySet()) {
            Map<Integer, String> idPaths = MoApplication.getInstance().bannerTexts.get(position);//map 集合   key:id  value:path
            Set<Integer> ids = idPaths.keySet();
            if (ids.size() != 0) {//该动态中有选中的图片
                // The bean is taken from the same list as picGroups, so removing from its urlList
                // changes the shown data directly.
                NinePicBean picGroup = originList.get(position);
                List<String> paths = picGroup.urlList;
                String time = picGroup.time;
                //从动态图片集合中剔除选中的图片，再覆盖原有位置
                for (Integer id : ids) {
                    String path = idPaths.get(id);
                    deleteIds.add(path);
                    // Removal is by value, taking out the first entry equal to the selected path.
                    paths.remove(path);
                }
                if (paths.size() != 0) {
                    NinePicBean newPicGroup = new NinePicBean(time, paths);
                    picGroups.set(position, newPicGroup);
                } else {
                    //保存position到保存集合
                    hiddenIds.add(MagicStickUtils.toCacheIndex(position, MoApplication.getInstance().shownFloatIds));
                    LogUtils.debug("hlb", "删除数据position:保存的删除条目:"+position+"集合大小:"+MoApplication.getInstance().shownFloatIds.size());
                    deletePositions.add(position);
                }
            }
        }
        // Files are deleted on a separate thread; the list changes below do not wait for it.
        new DeleteThread(deleteIds).start();
        MoApplication.getInstance().shownFloatIds.addAll(hiddenIds);

        // Kept in ascending order so shownFloatIds stays sorted as indexes are added across
        // deletions.
        Collections.sort(MoApplication.getInstance().shownFloatIds);//对需要删除的position集合进行从小到大排序
        //根据当前集合中保存的需要删除的position值，进行倒序删除操作
        for (int i = picGroups.size() - 1; i >= 0; i--) {
            if (deletePositions.contains(i)) {
                picGroups.remove(i);
            }
        }

        // The adapter is not notified here; confirmDelete calls resetSelection right after, and
        // that refreshes the list.
        if (picGroups.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    //重置选择状态
    private void resetSelection() {
        setSelectMode(1);
        adapter.setItems(picGroups);
        mode = 2;//隐藏条目checkbox
        MoApplication.getInstance().bannerTexts.clear();
        adapter.notifyDataSetChanged();
    }


    /**
     * @param mode 要切换到的选择模式
     */
    public void setSelectMode(int mode) {
        if (mode == 1) {//退出选择模式，恢复普通模式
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
        } else if (mode == 2) {//切换到选择模式
            selectAllButton.setTextColor(Color.parseColor("#55333333"));
            selectAllButton.setEnabled(false);
            selectedPositions.clear();
            bottomBar.setVisibility(View.VISIBLE);
            ((WeChatCacheActivity) getActivity()).setSelectMode(2, 0);
        }
    }

    @Override
    public void onRefresh() {
        refreshLayout.setRefreshing(true);
        reloadPicCache();
    }

    //确定删除
    public void confirmDelete() {
        final PermissionDialog2 tipDialog = new PermissionDialog2(context);
        tipDialog.showFullWidth();
        tipDialog.btnOk.setTextColor(Color.parseColor("#f6350e"));
        tipDialog.setTexts("删除提示", "确定要删除?", "删除", "取消");
        tipDialog.setButtonListeners(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                deleteSelected();//删除选中图片
                resetSelection();//恢复选择模式
                tipDialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                tipDialog.dismiss();
            }
        });
    }


    //刷新全部选中按钮状态
    public void updateSelectionState() {
        WeChatCacheActivity activity = (WeChatCacheActivity) getActivity();
        //遍历position集合
        for (int i = 0; i < picGroups.size(); i++) {
            if (MoApplication.getInstance().bannerTexts.containsKey(i)) {//此position是否被选择过
                List<String> urlList = picGroups.get(i).urlList;
                Map<Integer, String> imgTexts = MoApplication.getInstance().bannerTexts.get(i);//map 集合 key:id ,  value:imgpath
                if (urlList.size() == imgTexts.size()) {//此号 选项全选了
                    if (!selectedPositions.contains(i)) {
                        selectedPositions.add(i);
                    }
                } else {
                    if (selectedPositions.contains(i)) {
                        // The Integer cast picks remove(Object); with a plain int the list would
                        // remove by index.
                        selectedPositions.remove((Integer) i);
                    }
                }
            }
        }
        // With no groups at all both counts are 0, so select-all shows as checked.
        if (getSelectedFiles().size() == countPics()) {
            activity.isAllChecked = true;
            activity.checkAllImage.setImageResource(R.drawable.select_check_press);
        } else {
            activity.isAllChecked = false;
            activity.checkAllImage.setImageResource(R.drawable.select_check_normal);
        }
        adapter.notifyDataSetChanged();
    }


    //图片总数
    public int countPics() {
        int result = 0;
        for (NinePicBean groupNew : picGroups) {
            result += groupNew.urlList.size();
        }
        return result;
    }

    //分享至任意应用
    public void shareToAnyApp() {
        List<File> selectedFiles = getSelectedFiles();
        ArrayList<Uri> files = new ArrayList<>();
        for (File file : selectedFiles) {
            if (file.exists()) {
                files.add(Uri.fromFile(file));
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        intent.setType("image/*");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    //钉钉分享
    public void shareToDingTalk() {
        List<File> selectedFiles = getSelectedFiles();
        ArrayList<Uri> files = new ArrayList<>();
        for (File file : selectedFiles) {
            if (file.exists()) {
                files.add(Uri.fromFile(file));
            }
        }
        Intent it = new Intent(Intent.ACTION_SEND_MULTIPLE);
        it.setType("image/*");
        PackageManager pm = getActivity().getPackageManager();
        // The query runs before the stream extra is attached; extras play no part in intent
        // resolution.
        List<ResolveInfo> list = pm.queryIntentActivities(it, PackageManager.MATCH_DEFAULT_ONLY);
        if (!list.isEmpty()) {
            boolean temp = false;
            for (ResolveInfo ri : list) {
                LogUtils.debug("hlb", "测试分享:" + ri.activityInfo.name);
                if (ri.activityInfo.name.contains("com.alibaba.android.rimet.biz.BokuiActivity")) {//钉钉
                    it.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                    it.setPackage(ri.activityInfo.packageName);
                    it.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
                    temp = true;
                    break;
                }
            }
            if (!temp) {
                return;
            }
            startActivity(it);
            return;
        }
    }

    //分享至微信好友
    public void shareToWeChatFriend() {
        List<File> listFiles = getSelectedFiles();
        if (listFiles.size() > 10000) {
            Toast toast = Toast.makeText(context, "分享的图片数量不能大于9", Toast.LENGTH_SHORT);
            VdsAgent.showToast(toast);
        } else if (listFiles.size() == 0) {
            Toast toast = Toast.makeText(context, "请选择要分享的图片", Toast.LENGTH_SHORT);
            VdsAgent.showToast(toast);
        } else {
            Intent shareIntent = new Intent();
            ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
            shareIntent.setComponent(comp);
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("image/*");
            shareIntent.putExtra("Kdescription", "");
            ArrayList<Uri> listImgs = new ArrayList<>();
            for (File imgFileOne : listFiles) {
                String str[] = imgFileOne.getAbsolutePath().split("\\/");
                String imgItem = str[str.length - 1];
                // The copy is named from the whole file name, with .jpg added. For example,
                // ".../abc.x.dat" becomes imageCache2/abc.x.dat.jpg. An existing copy is replaced.
                File file = new File(Environment.getExternalStorageDirectory(), "/imageCache2/" + imgItem + ".jpg");
                FileCopyUtils.copyFile(imgFileOne.getAbsolutePath(), file.getAbsolutePath(), true);
                listImgs.add(Uri.fromFile(file));
            }
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, listImgs);
            startActivity(shareIntent);
        }
    }

    //分享至微信朋友圈
    public void shareToWeChatMoments() {
        List<File> listFiles = getSelectedFiles();
        if (listFiles.size() > 10000) {
            Toast toast = Toast.makeText(context, "分享的图片数量不能大于9", Toast.LENGTH_SHORT);
            VdsAgent.showToast(toast);
        } else if (listFiles.size() == 0) {
            Toast toast = Toast.makeText(context, "请选择要分享的图片", Toast.LENGTH_SHORT);
            VdsAgent.showToast(toast);
        } else {
            Intent shareIntent = new Intent();
            ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
            shareIntent.setComponent(comp);
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("image/*");
            shareIntent.putExtra("Kdescription", "");
            ArrayList<Uri> listImgs = new ArrayList<>();
            for (File imgFileOne : listFiles) {
                String str[] = imgFileOne.getAbsolutePath().split("\\/");
                String imgItem = str[str.length - 1];
                File file = new File(Environment.getExternalStorageDirectory(), "/imageCache2/" + imgItem + ".jpg");
                FileCopyUtils.copyFile(imgFileOne.getAbsolutePath(), file.getAbsolutePath(), true);
                listImgs.add(Uri.fromFile(file));
            }
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, listImgs);
            startActivity(shareIntent);
        }
    }

    //分享至QQ
    public void shareToQq() {
        List<File> listFiles = getSelectedFiles();
        if (listFiles.size() > 10000) {
            Toast toast = Toast.makeText(context, "分享的图片数量不能大于9", Toast.LENGTH_SHORT);
            VdsAgent.showToast(toast);
        } else if (listFiles.size() == 0) {
            Toast toast = Toast.makeText(context, "请选择要分享的图片", Toast.LENGTH_SHORT);
            VdsAgent.showToast(toast);
        } else {
            Intent shareIntent = new Intent();
            ComponentName comp = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
            shareIntent.setComponent(comp);
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("image/*");
            shareIntent.putExtra("Kdescription", "一键分享到QQ");
            ArrayList<Uri> listImgs = new ArrayList<>();
            for (File imgFileOne : listFiles) {
                listImgs.add(Uri.fromFile(imgFileOne));
            }
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, listImgs);
            startActivity(shareIntent);
        }
    }

    //获取已选中集合
    public List<File> getSelectedFiles() {
        List<File> fs = new ArrayList<>();
        for (Integer position : MoApplication.getInstance().bannerTexts.keySet()) {
            Map<Integer, String> idPaths = MoApplication.getInstance().bannerTexts.get(position);
            Set<Integer> ids = idPaths.keySet();
            if (ids.size() != 0) {//该动态中有选中的图片
                for (Integer id : ids) {
                    String path = idPaths.get(id);
                    File file = new File(path);
                    fs.add(file);
                }
            }
        }
        return fs;
    }


    /**
     * 重新扫描微信缓存目录中的图片，并写入本地缓存文件
     */
    public void reloadPicCache() {
        ThreadPools.getLongPool().execute(new Runnable() {
            @Override
            public void run() {
                // Hidden indexes refer to positions in the previous scan, so they are cleared
                // before a new list is built.
                MoApplication.getInstance().shownFloatIds.clear();
                //耗时操作，遍历文件系统，抓取图片文件
                List<File> qq_files = new ArrayList<>();//所有图片文件
                File cacheRoot = new File(Environment.getExternalStorageDirectory() + "/Tencent/MicroMsg");
                List<File> weChatIds = FileUtils.listImageDirs(cacheRoot);//获取微信缓存文件夹路径
                for (File wechat_id : weChatIds) {
                    String wechat_id_path = wechat_id.getAbsolutePath();
                    List<File> qq_one_list = FileUtils.listImages(wechat_id_path);//该目录下的图片文件
                    qq_files.addAll(qq_one_list);
                }
                //时间降序
                Collections.sort(qq_files, new Comparator() {
                    public int compare(Object arg0, Object arg1) {
                        File file0 = (File) arg0;
                        File file1 = (File) arg1;
                        String time_0 = DateUtils.formatDateTime(file0.lastModified());
                        String time_1 = DateUtils.formatDateTime(file1.lastModified());
                        return time_1.compareTo(time_0);
                    }
                });
                //按时间分组,先放到treemap中，再放到list集合中
                Map<String, List<String>> tree_map_groups = new TreeMap<>(new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        return o2.compareTo(o1);
                    }
                });
                for (File grouped_file : qq_files) {
                    String time = DateUtils.formatDateChinese(grouped_file.lastModified());
                    if (tree_map_groups.containsKey(time)) {
                        List<String> value = tree_map_groups.get(time);
                        value.add(grouped_file.getAbsolutePath());
                        tree_map_groups.put(time, value);
                    } else {
                        List<String> values = new ArrayList<>();
                        values.add(grouped_file.getAbsolutePath());
                        tree_map_groups.put(time, values);
                    }
                }
                final List<NinePicBean> pics = new ArrayList<>();
                Set<String> dates = tree_map_groups.keySet();//日期集合
                for (String date : dates) {
                    LogUtils.debug("hlb", "时间集合:" + date);
                }
                for (String date : dates) {
                    // A day with more than 756 images keeps only its first 756 paths; subList is a
                    // view backed by the group's list.
                    if (tree_map_groups.get(date).size() > 756) {
                        List<String> headList = tree_map_groups.get(date).subList(0, 756);
                        NinePicBean tempPicBean = new NinePicBean(date, headList);
                        pics.add(tempPicBean);
                    } else {
                        NinePicBean tempPicBean = new NinePicBean(date, tree_map_groups.get(date));
                        pics.add(tempPicBean);
                    }
                }
                //将图片分组集合转换为json字符串
                Gson gson = new Gson();
                String picJson = gson.toJson(pics);
                //保存缓存文件
                File f = new File(MoApplication.getInstance().getCacheDir(), "picCache.txt");
                if (f.exists()) {
                    f.delete();//删除缓存文件
                }
                try {
                    f.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                FileOutputStream fos = null;
                // Encoded with the default charset, the same one baos.toString uses when the file
                // is read back.
                byte[] picbytes = picJson.getBytes();
                try {
                    fos = new FileOutputStream(f);
                    try {
                        fos.write(picbytes, 0, picbytes.length);
                        fos.flush();
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                //更新ui
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        emptyRefreshLayout.setRefreshing(false);
                        //保存到ListView本地数据集合
                        if (picGroups == null) {
                            picGroups = new ArrayList<>();
                        }
                        picGroups.clear();
                        picGroups.addAll(pics);
                        if (pics.size() == 0) {
                            //picGroups为空，显示缺省页
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            //picGroups非空，隐藏缺省页
                            emptyLayout.setVisibility(View.GONE);
                            picList.setVisibility(View.VISIBLE);
                        }
                        // The adapter is created here only when neither loadData nor the receiver
                        // made one.
                        if (adapter == null) {
                            adapter = new PicAdapter(context);
                            picList.setAdapter(adapter);
                        }
                        adapter.setItems(picGroups);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    //接收更新按钮的事件
    @Subscribe
    public void onChangeEvent(PicChangeEvent event) {
        if (event.code == 1) {//条目切换选中模式
            LogUtils.debug("hlb", "测试事件总线");
            mode = 1;
            setSelectMode(2);
            shareButton.setTextColor(Color.parseColor("#333333"));
            shareButton.setEnabled(true);
            deleteButton.setTextColor(Color.parseColor("#333333"));
            deleteButton.setEnabled(true);
            selectAllButton.setTextColor(Color.parseColor("#333333"));
            selectAllButton.setEnabled(true);
            // Rechecks which groups are now fully selected against bannerTexts, which may already
            // hold entries.
            updateSelectionState();
        } else if (event.code == 2) {//条目切换普通模式
            // Clears bannerTexts but leaves selectedPositions and the activity's mode as they are.
            mode = 2;
            bottomBar.setVisibility(View.GONE);
            shareButton.setTextColor(Color.parseColor("#55333333"));
            shareButton.setEnabled(false);
            deleteButton.setTextColor(Color.parseColor("#55333333"));
            deleteButton.setEnabled(false);
            selectAllButton.setTextColor(Color.parseColor("#55333333"));
            selectAllButton.setEnabled(false);
            MoApplication.getInstance().bannerTexts.clear();
            adapter.notifyDataSetChanged();
        } else if (event.code == 3) {//条目被选中或取消选中
            // The count drives three things: the activity's label, share and delete when at least
            // one file is selected, and the detail button only when exactly one is.
            List<File> fsSelected = getSelectedFiles();
            selectedCount = fsSelected.size();
            ((WeChatCacheActivity) getActivity()).checkNumberText.setText("已选择" + selectedCount + "项");
            if (fsSelected.size() > 0) {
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
            LogUtils.debug("hlb", "测试选中的图片:" + fsSelected.size());
            if (fsSelected.size() == 1) {
                //查看图片详情按钮可用
                selectAllButton.setEnabled(true);
                selectAllButton.setTextColor(Color.parseColor("#333333"));
            } else {
                //查看图片详情按钮不可用
                selectAllButton.setEnabled(false);
                selectAllButton.setTextColor(Color.parseColor("#55333333"));
            }
            updateSelectionState();//更新全选按钮状态

        } else if (event.code == 4) {//全部选中
            updateSelectionButtons();//更新底部按钮状态

        } else if (event.code == 6) {//条目切换长按时初始选择模式
            mode = 1;
            setSelectMode(2);
            shareButton.setTextColor(Color.parseColor("#55333333"));
            shareButton.setEnabled(false);
            deleteButton.setTextColor(Color.parseColor("#55333333"));
            deleteButton.setEnabled(false);
            selectAllButton.setTextColor(Color.parseColor("#55333333"));
            selectAllButton.setEnabled(false);
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    @Instrumented
    public void onClick(View v) {//三个底部按钮的点击事件
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_cache_pic_delete://删除
                confirmDelete();
                break;
            case R.id.tv_cache_pic_share://分享
                shareSelected();
                break;
            case R.id.tv_cache_pic_all://图片详情
                showFileDetail();
                break;
            default:
                break;
        }
    }


    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(localReceiver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onGridDeleteEvent(GridDeleteEvent event) {
        LogUtils.debug("hlb", "删除图片:" + event.getIds().size());
        List<Integer> deleteInts = event.getIds();
        if (deleteInts.size() != 0) {
            NinePicBean picGroup = picGroups.get(event.getGridPosition());
            List<String> urlList = picGroup.urlList;
            String time = picGroup.time;
            for (Integer interg : deleteInts) {
                urlList.remove((int) interg);
            }
            if (urlList.size() != 0) {
                NinePicBean picGroupNew = new NinePicBean(time, urlList);
                picGroups.set(event.getGridPosition(), picGroupNew);
                adapter.setItems(picGroups);
                adapter.notifyDataSetChanged();
            } else {
                // The group's index is converted with toCacheIndex and stored before removal, so a
                // later reread of picCache.txt filters it out.
                MoApplication.getInstance().shownFloatIds.add(MagicStickUtils.toCacheIndex(event.getGridPosition(), MoApplication.getInstance().shownFloatIds));
                picGroups.remove(event.getGridPosition());
                adapter.setItems(picGroups);
                adapter.notifyDataSetChanged();
            }

            if (picGroups.size() == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                emptyLayout.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Deletes each path that exists on disk; return values are ignored and nothing is reported
     * back to the list.
     */
    private class DeleteThread extends Thread {
        List<String> paths;

        public DeleteThread(List<String> paths) {
            this.paths = paths;
        }

        @Override
        public void run() {
            super.run();
            for (String path : paths) {
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            }

        }
    }


    /**
     * 广播接收器
     */
    class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("local_broadcast_pic".equals(action)) {
                if (!dataLoaded) {
                    picList.setVisibility(View.VISIBLE);//显示图片
                    loadingBar.setVisibility(View.GONE);//菊花转隐藏
                    // The file is read and parsed on a pool thread; picGroups is assigned there,
                    // and only view changes are posted to uiHandler.
                    ThreadPools.getLongPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            File f = new File(MoApplication.getInstance().getCacheDir(), "picCache.txt");
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            BufferedInputStream reader = null;
                            try {
                                reader = new BufferedInputStream(new FileInputStream(f));
                                int temp;
                                while ((temp = reader.read()) != -1) {
                                    baos.write(temp);
                                }
                            } catch (Exception e) {
                            } finally {
                                if (reader != null) {
                                    try {
                                        reader.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            String picJson = baos.toString();
                            Gson gson = new Gson();
                            try {
                                picGroups = gson.fromJson(picJson, new TypeToken<List<NinePicBean>>() {
                                }.getType());
                            } catch (Exception e) {
                                e.printStackTrace();
                                picGroups = null;
                            }
                            if (picGroups == null) {
                                picGroups = new ArrayList<>();
                            }
                            // Same descending filter as in loadData, so groups hidden by earlier
                            // deletions stay hidden.
                            List<Integer> removeIds = MoApplication.getInstance().shownFloatIds;
                            for (int i = picGroups.size() - 1; i >= 0; i--) {
                                if (removeIds.contains(i)) {
                                    picGroups.remove(i);
                                }
                            }

                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (picGroups.size() == 0) {
                                        emptyLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        emptyLayout.setVisibility(View.GONE);
                                    }
                                    if (adapter == null) {
                                        adapter = new PicAdapter(PicFragment.this.context);
                                        adapter.setItems(picGroups);
                                        picList.setAdapter(adapter);
                                    } else {
                                        adapter.setItems(picGroups);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    });

                }
            } else if ("local_broadcast_quick_pic".equals(action)) {//接收快速缓存数据
                if (!dataLoaded) {
                    // Copies the static quick list first, then clears it, so the copy keeps the
                    // data and a later broadcast finds the source empty.
                    picGroups = new ArrayList<>(AppConfig.ninePicList);
                    AppConfig.ninePicList.clear();
                    if (adapter == null) {
                        adapter = new PicAdapter(PicFragment.this.context);
                        adapter.setItems(picGroups);
                        picList.setAdapter(adapter);
                    } else {
                        adapter.setItems(picGroups);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

        }
    }


    /**
     * 图片缓存适配器
     */
    public class PicAdapter extends BaseAdapter {
        private Context context;
        protected LayoutInflater inflater;
        List<NinePicBean> items;

        public PicAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        /**
         * A null list counts as empty, so getCount is safe before setItems is called.
         */
        private int countItems(List<NinePicBean> items) {
            return (items == null || items.size() == 0) ? 0 : items.size();
        }

        public void setItems(List<NinePicBean> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return countItems(items);
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled, so every field and the click listener are set again on each bind; a
         * view without a ViewHolder tag is inflated afresh.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null || convertView.getTag() == null) {
                convertView = inflater.inflate(R.layout.item_nine_grid, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.gridLayout.setIsShowAll(true);
            holder.gridLayout.setFileType("pic");
            holder.gridLayout.setPosition(position);
            holder.gridLayout.setUrlList(items.get(position).urlList);
            holder.timeText.setText(DateUtils.describeRelativeDate(items.get(position).time));
            LogUtils.debug("hlb", "测试集合:" + selectedPositions.size());
            // Mode 1 opens the grid and shows the check icon pressed or normal by
            // selectedPositions; mode 2 closes the grid and hides the icon; mode 0 changes
            // neither.
            if (mode == 1) {//选择模式
                holder.gridLayout.setDevelop("open");
                holder.checkIcon.setVisibility(View.VISIBLE);
                if (selectedPositions.contains(position)) {
                    holder.checkIcon.setImageResource(R.drawable.select_check_press);
                } else {
                    holder.checkIcon.setImageResource(R.drawable.select_check_normal);
                }

            } else if (mode == 2) {//普通模式
                holder.gridLayout.setDevelop("close");
                holder.checkIcon.setVisibility(View.GONE);
            }
            // Toggles the whole group. Deselecting stores an empty map rather than removing the
            // key, so updateSelectionState still visits the position and drops it. Both paths post
            // code 3 to recount the selection and update the buttons.
            holder.checkIcon.setOnClickListener(new View.OnClickListener() {//条目CheckBox的点击事件
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (selectedPositions.contains(position)) {//点击取消选中
                        selectedPositions.remove((Integer) position);
                        holder.checkIcon.setImageResource(R.drawable.select_check_normal);
                        //全局集合中清空该位置的选中图片
                        MoApplication.getInstance().bannerTexts.put(position, new HashMap<Integer, String>());
                        EventBus.getDefault().post(new PicChangeEvent(3));//更新选中状态
                        adapter.notifyDataSetChanged();
                    } else {//点击选中
                        selectedPositions.add(position);
                        holder.checkIcon.setImageResource(R.drawable.select_check_press);
                        List<String> urlList = picGroups.get(position).urlList;
                        Map<Integer, String> imgTexts = new HashMap<>();
                        for (int i = 0; i < urlList.size(); i++) {
                            imgTexts.put(i, urlList.get(i));
                        }
                        MoApplication.getInstance().bannerTexts.put(position, imgTexts);
                        EventBus.getDefault().post(new PicChangeEvent(3));//更新选中状态
                        adapter.notifyDataSetChanged();
                    }

                }
            });
            return convertView;
        }

        /**
         * Caches the three child views of a row so recycled rows skip findViewById.
         */
        private class ViewHolder {
            NineGridTestLayout gridLayout;
            TextView timeText;
            ImageView checkIcon;

            public ViewHolder(View view) {
                gridLayout = (NineGridTestLayout) view.findViewById(R.id.layout_nine_grid);
                timeText = (TextView) view.findViewById(R.id.tv_time);
                checkIcon = (ImageView) view.findViewById(R.id.iv_check_all);
            }
        }
    }

}
