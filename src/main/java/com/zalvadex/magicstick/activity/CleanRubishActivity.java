/*
 * Scans external storage for junk in five groups (微信 cache folders, QQ cache folders, APK archives
 * found through MediaStore, items from RubbishScanner's file scan, and RubbishScanner's system
 * rubbish list), shows them as a collapsible list, and deletes the groups the user leaves
 * selected. initViews resets all state and submits the five scan Runnables to a shared pool. Each
 * task gathers rows and byte counts off the main thread, then posts back through
 * mMainThreadHandler to merge them into its group list, add its size to totalSize and set its
 * scanned flag, unless cancelled is set. Once all five flags are set, the clean button moves every
 * group whose checkedStates entry is 0 into pendingDelete, marks it in deletedFlags, starts
 * deleteTask and animates the header total down. The list holds one header row per uncleaned
 * group; tapping a header expands that group's rows in place or collapses back to headers through
 * refreshList.
 */
package com.zalvadex.magicstick.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.BaseActivity;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.dto.bean.CleanRubishBean;
import com.zalvadex.magicstick.dto.bean.DeleteBean;
import com.zalvadex.magicstick.stats.RubbishScanner;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.utils.ThreadPools;
import com.zalvadex.magicstick.utils.LogUtils;
import com.zalvadex.magicstick.view.CircularProgress;
import com.zalvadex.magicstick.view.PermissionDialog2;
import com.zalvadex.magicstick.view.ChoiceDialog;
import com.zalvadex.magicstick.view.recycler.DividerConfig;
import com.zalvadex.magicstick.view.recycler.MultiItem;
import com.zalvadex.magicstick.view.recycler.MultiItemAdapter;
import com.zalvadex.magicstick.view.recycler.OnItemActionListener;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Most fields are shared between two sides. The scan Runnables write the scratch lists, qqSize,
 * wechatSize, unusedApkSize and scannedItems on pool threads, while the posted callbacks, click
 * handlers and adapter read and merge them on the main thread. Only cancelled is volatile, and
 * scannedItems is the only object locked, in onRubbishFound and in the stop-scan path.
 */
public class CleanRubishActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private TextView sizeValueText;
    private TextView sizeUnitText;
    private Context context;
    private MultiItemAdapter<MultiItem<CleanRubishBean>> adapter;
    private DividerConfig itemDecoration;
    private List<MultiItem<CleanRubishBean>> items;
    /**
     * Created with the activity on the main thread, so it is bound to the main looper. Every scan
     * task posts its results through it, so the group lists, totalSize and the views are merged
     * there.
     */
    private Handler mMainThreadHandler = new Handler();
    private RelativeLayout cleanButton;
    private TextView cleanText;
    private TextView detailText;
    /**
     * Set to true in initViews. The scan-progress callbacks write to detailText only while it is
     * true.
     */
    private boolean scanning;
    /**
     * Set only by the stop-scan dialog. It is volatile because apkQueryTask and onRubbishFound
     * poll it on worker threads. Every posted result callback also checks it, so no task's results
     * are merged after the user stops the scan.
     */
    private volatile boolean cancelled;
    /**
     * True from the start to the end of the shrink animation in animateSize, not for as long as
     * deleteTask runs. While it is true, clean-button clicks are ignored and Back asks for
     * confirmation.
     */
    private boolean isCleaning = false;
    /**
     * These five per-group completion flags are each set on the main thread when that group's
     * result is merged, or forced by the stop-scan dialog. The clean button and the 一键清理 label
     * need all five. A header shows its size and checkbox only once its own flag is set.
     */
    private boolean sdCardScanned;
    private boolean systemLogScanned;
    private boolean apkScanned;
    private boolean wechatScanned;
    private boolean qqScanned;
    /**
     * The byte count shown in the page header, changed only on the main thread. Each group adds
     * its size when merged, the SD card group also adds each find live while scanning, and
     * cleaning subtracts the groups removed.
     */
    private long totalSize;
    private long unusedApkSize;//无用安装包大小
    /**
     * Each clean appends to this list, and deleteTask walks the whole list each time it runs.
     */
    private List<CleanRubishBean> pendingDelete;//待删除文件信息
    private List<CleanRubishBean> qqCache;//qq缓存
    private List<CleanRubishBean> wechatCache;//微信缓存
    /**
     * Per-group byte totals. qqSize, wechatSize and unusedApkSize grow on the pool threads as
     * folders and files are measured. sdCardSize and systemLogSize are summed on the main thread
     * from the rows kept.
     */
    private long sdCardSize;
    private long systemLogSize;
    private long wechatSize;
    private long qqSize;
    private List<CleanRubishBean> cacheItems;
    /**
     * Rows reported by RubbishScanner during the SD card scan. otherScanTask creates the list
     * fresh, and its monitor guards adds in onRubbishFound against the stop-scan rebuild.
     */
    private List<CleanRubishBean> scannedItems;
    private List<CleanRubishBean> qqCacheScan;//扫描线程暂存，回到主线程后再合并

    private List<CleanRubishBean> systemLogItems;
    private List<CleanRubishBean> wechatScan;//扫描线程暂存，回到主线程后再合并


    private List<CleanRubishBean> unusedApks;
    List<CleanRubishBean> sdCardItems;
    /**
     * Sum of the pathSize values that onRubbishFound already added to totalSize live. The final SD
     * card merge subtracts it before adding sdCardSize, so those bytes are counted once.
     */
    private long duplicateSize;
    private long systemCacheSize;

    /**
     * 格式化文件大小
     */
    public String formatSize(long size){
        // Callers split the result into a number and its last two characters as the unit, so every
        // in-range branch ends in MB or GB. Only an exact 0 prints 0.0MB; every other small size
        // prints at least 0.1MB, so a non-empty group never looks empty.
        String str="";
        DecimalFormat df=new DecimalFormat("#0.0");
        if(size==0){
            str="0.0MB";
        }else if(size<1024){
            str="0.1MB";
        }else if(size<1024*1024){
            // Bytes are converted to MiB as a float. For example, 51200 / 1024 / 1024 ≈ 0.049,
            // which is raised to the 0.1MB floor, while 524288 gives exactly 0.5 and prints 0.5MB.
            float sizeInMb=(float)size/1024/1024;
            if(sizeInMb<0.1){
                str="0.1MB";
            }else {
                // DecimalFormat rounds half to even by default, so 262144 bytes, exactly 0.25 MiB,
                // prints 0.2MB rather than 0.3MB.
                str=df.format(sizeInMb)+"MB";
            }
        }else if(size<1024*1024*1024){
            // From 1 MiB up to just under 1 GiB the unit stays MB with one decimal. For example,
            // 1572864 bytes prints 1.5MB, and 1073741823 bytes rounds as a float to 1024.0MB.
            float sizeInMb=(float)size/1024/1024;
            str=df.format(sizeInMb)+"MB";
        }
        else if(size<1024L*1024*1024*1024){  //1G到1T
            // From 1 GiB the unit switches to GB with two decimals. For example, 1610612736 bytes
            // is exactly 1.5 GiB and prints 1.50GB.
            df=new DecimalFormat("#0.00");
            float sizeInGb=(float)size/1024/1024/1024;
            str=df.format(sizeInGb)+"GB";
        }
        else
            str="size: error";
        return str;
    }

    /**
     * 获取目录下文件名长度大于15的apk文件
     */
    public List<File> listApkFiles(File path) {
        // Only the direct children of path are checked; subfolders are not searched. The .apk test
        // is case-sensitive, and the whole name must be longer than 15 characters, so a.apk is
        // skipped while the 16-character abcdefghijkl.apk is kept.
        List<File> list = new ArrayList<File>();
        // listFiles returns null for a missing path or a plain file. The files != null test then
        // leaves the list empty instead of failing.
        File[] files = path.listFiles();
        if(path.exists() && files != null){
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if (!file.isDirectory()) {
                    if ((file.getName().endsWith(".apk") &&  file.getName().length()>15)) { // 判断扩展名
                        list.add(file);
                    }
                }
            }
        }
        return list;
    }


    //根据扩展名判断是否为压缩包文件
    public static boolean isArchiveFile(String name) {
        // Lower-casing first makes the suffix test case-insensitive, so NAME.ZIP matches. A null
        // name throws a NullPointerException here, and the same holds for the two checks below.
        String fileName = name.toLowerCase();
        if (fileName.endsWith(".zip") || fileName.endsWith(".rar") ||
                fileName.endsWith(".tar") || fileName.endsWith(".gz")) {
            return true;
        } else {
            return false;
        }
    }

    //根据扩展名判断是否为文档文件
    public static boolean isDocumentFile(String name) {
        // This is the same case-insensitive suffix test as isArchiveFile, with a longer list of
        // document extensions. apkQueryTask calls it on every MediaStore path before the APK
        // check.
        String fileName = name.toLowerCase();
        if (fileName.endsWith(".txt") || fileName.endsWith(".doc") ||
                fileName.endsWith(".docx") || fileName.endsWith(".xls") ||
                fileName.endsWith(".xlsx") || fileName.endsWith(".ppt") ||
                fileName.endsWith(".pptx") || fileName.endsWith(".xml") ||
                fileName.endsWith(".html") || fileName.endsWith(".htm")) {
            return true;
        } else {
            return false;
        }
    }

    //根据扩展名判断是否为安装包文件
    public static boolean isApkFile(String name) {
        // Unlike listApkFiles, this check ignores case and name length, so a file named Game.APK
        // passes.
        String fileName = name.toLowerCase();
        if (fileName.endsWith(".apk")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 设置adapter
     */
    private void setupAdapter() {
        // Builds the list adapter over items with two row types, 1 for group headers and 2 for
        // junk rows. It then adds the page header and divider decoration and attaches everything
        // to recyclerView, which initData must already have found.
        adapter = new MultiItemAdapter<MultiItem<CleanRubishBean>>(items) {

            @Override
            protected void convert(BaseViewHolder viewHolder, MultiItem<CleanRubishBean> item) {
                /**
                 * 判断是否是头部还是数据
                 */
                String headerTitle = item.getGroupName();
                // The switch is on the row type registered in initItemTypes. Rows carry their
                // group only as a title string, so both branches dispatch on these exact strings.
                // Renaming a group means changing initItems, refreshList, the inserts below and
                // these comparisons together.
                switch (viewHolder.getItemViewType()) {
                    case R.id.iv_base_lab:
                        ChoiceDialog float_ball_lab = new ChoiceDialog(CleanRubishActivity.this, R.layout.dialog_float_ball_lab,new int[]{R.id.btn_float_ball_lab});
                        float_ball_lab.show();
                        break;
                    // A header keeps its loading look, with the progress ring, until its group's
                    // scanned flag is set. Each scan's main-thread callback sets that flag and
                    // then calls notifyDataSetChanged, which rebinds the header into its finished
                    // look with size and checkbox.
                    case 1: {
                        TextView tv_rublish_title = (TextView) viewHolder.getView(R.id.tv_clean_rubish_title);
                        CircularProgress cpb_rublish = (CircularProgress) viewHolder.getView(R.id.pb_clean_rublish);
                        LinearLayout ll_clean_rubish_check = (LinearLayout) viewHolder.getView(R.id.ll_clean_rubish_check);
                        RelativeLayout rl_clean_rubish_header_2 = (RelativeLayout) viewHolder.getView(R.id.rl_clean_rubish_header_2);
                        TextView tv_clean_rubish_check = (TextView) viewHolder.getView(R.id.tv_clean_rubish_check);
                        ImageView iv_clean_rubish_check = (ImageView) viewHolder.getView(R.id.iv_clean_rubish_check);
                        tv_rublish_title.setText(headerTitle);
                        // Header binding is repeated for each group with its own checkedStates
                        // index: 0 微信, 1 QQ, 2 无用安装包, 3 SD卡, 4 系统垃圾和日志. A 0 draws the light
                        // checkbox and means the group will be cleaned; a 1 draws the other
                        // checkbox and keeps the group out.
                        if ("微信缓存垃圾".equals(headerTitle)) {
                            if (wechatScanned) {
                                cpb_rublish.setVisibility(View.GONE);
                                ll_clean_rubish_check.setVisibility(View.VISIBLE);
                                tv_clean_rubish_check.setText(formatSize(wechatSize));
                                if (checkedStates[0] == 0) {
                                    iv_clean_rubish_check.setImageResource(R.drawable.icon_wechat_clean_checkbox_light);
                                } else {
                                    iv_clean_rubish_check.setImageResource(R.drawable.icon_wechat_clean_checkbox);
                                }
                                //复选框点击监听
                                ll_clean_rubish_check.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    @Instrumented
                                    public void onClick(View v) {
                                        VdsAgent.onClick(this, v);
                                        // Listeners are set again on every bind because header
                                        // views are recycled. A toggle only flips the flag and the
                                        // icon; the group size and totalSize stay as they are, and
                                        // the clean button reads the choice when it is pressed.
                                        if (checkedStates[0] == 0) {
                                            checkedStates[0] = 1;
                                            iv_clean_rubish_check.setImageResource(R.drawable.icon_wechat_clean_checkbox);
                                        } else {
                                            checkedStates[0] = 0;
                                            iv_clean_rubish_check.setImageResource(R.drawable.icon_wechat_clean_checkbox_light);
                                        }
                                    }
                                });
                                //根部局部分点击监听
                                rl_clean_rubish_header_2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    @Instrumented
                                    public void onClick(View v) {
                                        VdsAgent.onClick(this, v);
                                        // A list with more than five rows is read as a group being
                                        // open, and any header tap then collapses the list through
                                        // refreshList. Otherwise this group's rows are built as
                                        // type-2 items carrying the group title, so the data
                                        // branch of convert can bind them.
                                        if (items.size() > 5) {
                                            refreshList();
                                        } else {
                                            List<MultiItem<CleanRubishBean>> newList = new ArrayList<>();
                                            for (CleanRubishBean item : wechatCache) {
                                                newList.add(new MultiItem<CleanRubishBean>(item, 2, "微信缓存垃圾"));
                                            }
                                            // The 微信 header is the first row whenever it is
                                            // present, so its rows go in at index 1, directly
                                            // beneath it.
                                            items.addAll(1, newList);
                                            // A full refresh rebinds every row, headers included,
                                            // which reapplies the checkbox icons and listeners to
                                            // the recycled views.
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }
                        } else if ("QQ缓存垃圾".equals(headerTitle)) {
                            if (qqScanned) {
                                cpb_rublish.setVisibility(View.GONE);
                                ll_clean_rubish_check.setVisibility(View.VISIBLE);
                                tv_clean_rubish_check.setText(formatSize(qqSize));
                                // Binds the same way as the 微信 header, using checkedStates[1] for
                                // the checkbox and qqSize for the displayed size.
                                if (checkedStates[1] == 0) {
                                    iv_clean_rubish_check.setImageResource(R.drawable.icon_wechat_clean_checkbox_light);
                                } else {
                                    iv_clean_rubish_check.setImageResource(R.drawable.icon_wechat_clean_checkbox);
                                }
                                //复选框点击监听
                                ll_clean_rubish_check.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    @Instrumented
                                    public void onClick(View v) {
                                        VdsAgent.onClick(this, v);
                                        if (checkedStates[1] == 0) {
                                            checkedStates[1] = 1;
                                            iv_clean_rubish_check.setImageResource(R.drawable.icon_wechat_clean_checkbox);
                                        } else {
                                            checkedStates[1] = 0;
                                            iv_clean_rubish_check.setImageResource(R.drawable.icon_wechat_clean_checkbox_light);
                                        }
                                    }
                                });
                                //根部局部分点击监听
                                rl_clean_rubish_header_2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    @Instrumented
                                    public void onClick(View v) {
                                        VdsAgent.onClick(this, v);
                                        if (items.size() > 5) {
                                            refreshList();
                                        } else {
                                            List<MultiItem<CleanRubishBean>> newList = new ArrayList<>();
                                            // qqCache is filled only when the QQ scan merges or
                                            // the scan is stopped, and this listener is attached
                                            // only after qqScanned is set.
                                            for (CleanRubishBean item : qqCache) {
                                                newList.add(new MultiItem<CleanRubishBean>(item, 2, "QQ缓存垃圾"));
                                            }
                                            // The rows go right after the QQ header, wherever
                                            // cleaned groups have left it.
                                            items.addAll(items.indexOf(item) + 1, newList);
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                });

                            }
                        } else if ("无用安装包".equals(headerTitle)) {
                            // Binds like the other headers. Its size is unusedApkSize, which
                            // counts the APK archives that apkQueryTask could parse.
                            if (apkScanned) {
                                cpb_rublish.setVisibility(View.GONE);//隐藏转圈的图标
                                ll_clean_rubish_check.setVisibility(View.VISIBLE);//显示打勾的图标
                                tv_clean_rubish_check.setText(formatSize(unusedApkSize));//显示无用安装包垃圾大小
                                if (checkedStates[2] == 0) {//是否进行了选中操作
                                    iv_clean_rubish_check.setImageResource(R.drawable.icon_wechat_clean_checkbox_light);
                                } else {
                                    iv_clean_rubish_check.setImageResource(R.drawable.icon_wechat_clean_checkbox);
                                }
                                //复选框点击监听
                                ll_clean_rubish_check.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    @Instrumented
                                    public void onClick(View v) {
                                        VdsAgent.onClick(this, v);
                                        if (checkedStates[2] == 0) {
                                            checkedStates[2] = 1;
                                            iv_clean_rubish_check.setImageResource(R.drawable.icon_wechat_clean_checkbox);
                                        } else {
                                            checkedStates[2] = 0;
                                            iv_clean_rubish_check.setImageResource(R.drawable.icon_wechat_clean_checkbox_light);
                                        }
                                    }
                                });
                                //根部局部分点击监听
                                rl_clean_rubish_header_2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    @Instrumented
                                    public void onClick(View v) {
                                        VdsAgent.onClick(this, v);
                                        if (items.size() > 5) {
                                            refreshList();
                                        } else {
                                            List<MultiItem<CleanRubishBean>> newList = new ArrayList<>();
                                            // apkQueryTask adds to unusedApks directly from its
                                            // worker thread, so these are exactly the archives it
                                            // parsed.
                                            for (CleanRubishBean item : unusedApks) {
                                                newList.add(new MultiItem<CleanRubishBean>(item, 2, "无用安装包"));
                                            }
                                            // The rows go right after the APK header, wherever
                                            // cleaned groups have left it.
                                            items.addAll(items.indexOf(item) + 1, newList);
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }
                        } else if ("SD卡垃圾".equals(headerTitle)) {
                            // The SD卡 header uses checkedStates[3] and sdCardSize. That size is
                            // set only by otherScanTask's final merge or by the stop-scan rebuild,
                            // not by the live additions.
                            if (sdCardScanned) {
                                cpb_rublish.setVisibility(View.GONE);
                                ll_clean_rubish_check.setVisibility(View.VISIBLE);
                                tv_clean_rubish_check.setText(formatSize(sdCardSize));
                                if (checkedStates[3] == 0) {
                                    iv_clean_rubish_check.setImageResource(R.drawable.icon_wechat_clean_checkbox_light);
                                } else {
                                    iv_clean_rubish_check.setImageResource(R.drawable.icon_wechat_clean_checkbox);
                                }
                                //复选框点击监听
                                ll_clean_rubish_check.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    @Instrumented
                                    public void onClick(View v) {
                                        VdsAgent.onClick(this, v);
                                        if (checkedStates[3] == 0) {
                                            checkedStates[3] = 1;
                                            iv_clean_rubish_check.setImageResource(R.drawable.icon_wechat_clean_checkbox);
                                        } else {
                                            checkedStates[3] = 0;
                                            iv_clean_rubish_check.setImageResource(R.drawable.icon_wechat_clean_checkbox_light);
                                        }
                                    }
                                });
                                //根部局部分点击监听
                                rl_clean_rubish_header_2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    @Instrumented
                                    public void onClick(View v) {
                                        VdsAgent.onClick(this, v);
                                        if (items.size() > 5) {
                                            refreshList();
                                        } else {
                                            List<MultiItem<CleanRubishBean>> newList = new ArrayList<>();
                                            // sdCardItems holds the rows kept by the final merge
                                            // or by the stop-scan rebuild.
                                            for (CleanRubishBean item : sdCardItems) {
                                                newList.add(new MultiItem<CleanRubishBean>(item, 2, "SD卡垃圾"));
                                            }
                                            // The rows go right after the SD card header,
                                            // wherever cleaned groups have left it.
                                            items.addAll(items.indexOf(item) + 1, newList);
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }
                        } else if ("系统垃圾和日志".equals(headerTitle)) {
                            // The 系统垃圾和日志 header uses checkedStates[4]. If the scan is stopped
                            // before this group merges, its size is 0 and it has no rows.
                            if (systemLogScanned) {
                                cpb_rublish.setVisibility(View.GONE);
                                ll_clean_rubish_check.setVisibility(View.VISIBLE);
                                tv_clean_rubish_check.setText(formatSize(systemLogSize));
                                if (checkedStates[4] == 0) {
                                    iv_clean_rubish_check.setImageResource(R.drawable.icon_wechat_clean_checkbox_light);
                                } else {
                                    iv_clean_rubish_check.setImageResource(R.drawable.icon_wechat_clean_checkbox);
                                }
                                //复选框点击监听
                                ll_clean_rubish_check.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    @Instrumented
                                    public void onClick(View v) {
                                        VdsAgent.onClick(this, v);
                                        if (checkedStates[4] == 0) {
                                            checkedStates[4] = 1;
                                            iv_clean_rubish_check.setImageResource(R.drawable.icon_wechat_clean_checkbox);
                                        } else {
                                            checkedStates[4] = 0;
                                            iv_clean_rubish_check.setImageResource(R.drawable.icon_wechat_clean_checkbox_light);
                                        }
                                    }
                                });
                                //根部局部分点击监听
                                rl_clean_rubish_header_2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    @Instrumented
                                    public void onClick(View v) {
                                        VdsAgent.onClick(this, v);
                                        if (items.size() > 5) {
                                            refreshList();
                                        } else {
                                            List<MultiItem<CleanRubishBean>> newList = new ArrayList<>();
                                            // systemLogItems holds only the non-zero entries
                                            // returned by getSystemRubbish.
                                            for (CleanRubishBean item : systemLogItems) {
                                                newList.add(new MultiItem<CleanRubishBean>(item, 2, "系统垃圾和日志"));
                                            }
                                            // The system log header is always the last one, so
                                            // these rows are appended at the end.
                                            items.addAll(items.size(), newList);
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }
                        } else if ("系统缓存的垃圾".equals(headerTitle)) {
                            if (scanning) {
                                cpb_rublish.setVisibility(View.GONE);
                                ll_clean_rubish_check.setVisibility(View.VISIBLE);
                                tv_clean_rubish_check.setText(formatSize(systemCacheSize));
                                iv_clean_rubish_check.setImageResource(R.drawable.icon_wechat_clean_checkbox_light);
                                //根部局部分点击监听
                                rl_clean_rubish_header_2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    @Instrumented
                                    public void onClick(View v) {
                                        VdsAgent.onClick(this, v);
                                        if (items.size() > 5) {
                                            refreshList();
                                        } else {
                                            List<MultiItem<CleanRubishBean>> newList = new ArrayList<>();
                                            for (CleanRubishBean item : cacheItems) {
                                                newList.add(new MultiItem<CleanRubishBean>(item, 2, "系统缓存的垃圾"));
                                            }
                                            items.addAll(1, newList);
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }
                        }
                        break;
                    }

                    // Data rows fill the same icon, name and size views. For the groups bound
                    // below, a detail line is also shown, and its source differs by group:
                    // apkVersion for 无用安装包, rubishDesc for SD卡, 微信 and QQ, and the path for
                    // 系统垃圾和日志.
                    case 2:
                        /***************************** 垃圾item *******************************/
                        if ("系统缓存的垃圾".equals(headerTitle)) {
                            ImageView iv_item_clean_data = (ImageView) viewHolder.getView(R.id.iv_item_clean_data);
                            TextView tv_clean_rubish_title = (TextView) viewHolder.getView(R.id.tv_clean_rubish_title);
                            TextView tv_clean_rubish_check = (TextView) viewHolder.getView(R.id.tv_clean_rubish_check);
                            CleanRubishBean data = item.getData();
                            iv_item_clean_data.setImageDrawable(data.appIcon);
                            tv_clean_rubish_title.setText(data.appName);
                            tv_clean_rubish_check.setText(data.appLength);
                        } else if ("无用安装包".equals(headerTitle)) {
                            ImageView iv_item_clean_data = (ImageView) viewHolder.getView(R.id.iv_item_clean_data);
                            TextView tv_clean_rubish_title = (TextView) viewHolder.getView(R.id.tv_clean_rubish_title);
                            TextView tv_clean_rubish_check = (TextView) viewHolder.getView(R.id.tv_clean_rubish_check);
                            TextView tv_clean_rubish_apk_content = (TextView) viewHolder.getView(R.id.tv_clean_rubish_apk_content);
                            tv_clean_rubish_apk_content.setVisibility(View.VISIBLE);
                            CleanRubishBean data = item.getData();
                            LogUtils.debug("hlb","无用安装包:"+data.apkVersion);
                            iv_item_clean_data.setImageDrawable(data.appIcon);
                            tv_clean_rubish_title.setText(data.appName);
                            tv_clean_rubish_check.setText(data.appLength);
                            tv_clean_rubish_apk_content.setText(data.apkVersion);
                        } else if ("SD卡垃圾".equals(headerTitle)) {
                            ImageView iv_item_clean_data = (ImageView) viewHolder.getView(R.id.iv_item_clean_data);
                            TextView tv_clean_rubish_title = (TextView) viewHolder.getView(R.id.tv_clean_rubish_title);
                            TextView tv_clean_rubish_check = (TextView) viewHolder.getView(R.id.tv_clean_rubish_check);
                            TextView tv_clean_rubish_apk_content = (TextView) viewHolder.getView(R.id.tv_clean_rubish_apk_content);
                            tv_clean_rubish_apk_content.setVisibility(View.VISIBLE);
                            CleanRubishBean data = item.getData();
                            iv_item_clean_data.setImageDrawable(data.appIcon);
                            tv_clean_rubish_title.setText(data.appName);
                            tv_clean_rubish_check.setText(data.appLength);
                            tv_clean_rubish_apk_content.setText(data.rubishDesc);
                        } else if ("系统垃圾和日志".equals(headerTitle)) {
                            ImageView iv_item_clean_data = (ImageView) viewHolder.getView(R.id.iv_item_clean_data);
                            TextView tv_clean_rubish_title = (TextView) viewHolder.getView(R.id.tv_clean_rubish_title);
                            TextView tv_clean_rubish_check = (TextView) viewHolder.getView(R.id.tv_clean_rubish_check);
                            TextView tv_clean_rubish_apk_content = (TextView) viewHolder.getView(R.id.tv_clean_rubish_apk_content);
                            tv_clean_rubish_apk_content.setVisibility(View.VISIBLE);
                            CleanRubishBean data = item.getData();
                            // System rows use a fixed default icon rather than data.appIcon.
                            iv_item_clean_data.setImageResource(R.drawable.filesystem_icon_default);
                            tv_clean_rubish_title.setText(data.appName);
                            tv_clean_rubish_check.setText(data.appLength);
                            tv_clean_rubish_apk_content.setText(data.apkPath);
                        } else if ("微信缓存垃圾".equals(headerTitle)) {
                            ImageView iv_item_clean_data = (ImageView) viewHolder.getView(R.id.iv_item_clean_data);
                            TextView tv_clean_rubish_title = (TextView) viewHolder.getView(R.id.tv_clean_rubish_title);
                            TextView tv_clean_rubish_check = (TextView) viewHolder.getView(R.id.tv_clean_rubish_check);
                            TextView tv_clean_rubish_apk_content = (TextView) viewHolder.getView(R.id.tv_clean_rubish_apk_content);
                            tv_clean_rubish_apk_content.setVisibility(View.VISIBLE);
                            CleanRubishBean data = item.getData();
                            iv_item_clean_data.setImageResource(R.drawable.filesystem_icon_default);
                            tv_clean_rubish_title.setText(data.appName);
                            tv_clean_rubish_check.setText(data.appLength);
                            tv_clean_rubish_apk_content.setText(data.rubishDesc);
                        } else if ("QQ缓存垃圾".equals(headerTitle)) {
                            ImageView iv_item_clean_data = (ImageView) viewHolder.getView(R.id.iv_item_clean_data);
                            TextView tv_clean_rubish_title = (TextView) viewHolder.getView(R.id.tv_clean_rubish_title);
                            TextView tv_clean_rubish_check = (TextView) viewHolder.getView(R.id.tv_clean_rubish_check);
                            TextView tv_clean_rubish_apk_content = (TextView) viewHolder.getView(R.id.tv_clean_rubish_apk_content);
                            tv_clean_rubish_apk_content.setVisibility(View.VISIBLE);
                            CleanRubishBean data = item.getData();
                            iv_item_clean_data.setImageResource(R.drawable.filesystem_icon_default);
                            tv_clean_rubish_title.setText(data.appName);
                            tv_clean_rubish_check.setText(data.appLength);
                            tv_clean_rubish_apk_content.setText(data.rubishDesc);
                        }
                        break;

                }
            }

            // Maps type 1 to the header layout and type 2 to the data layout. These numbers must
            // match those given to each MultiItem in initItems, refreshList and the header-click
            // inserts.
            @Override
            protected void initItemTypes() {
                addItemType(1, R.layout.item_clean_rubish_header);
                addItemType(2, R.layout.item_clean_rubish_data);
            }
        };


        //添加头布局
        View header = View.inflate(CleanRubishActivity.this, R.layout.header_clean_rublish, null);
        sizeValueText = (TextView) header.findViewById(R.id.tv_heard_clean_rubbish_length);
        sizeUnitText = (TextView) header.findViewById(R.id.tv_heard_clean_rubbish_unit);
        detailText = (TextView) header.findViewById(R.id.tv_heard_clean_rubbish_detail);
        // This header holds the live size number, unit and scan detail that the scan callbacks
        // write, so these fields must be set before the tasks start in initViews.
        adapter.addHeaderView(header);

        //itemDecoration
        itemDecoration = new DividerConfig.Builder(LinearLayoutManager.VERTICAL) //设置分割线方向
                .setDivider(R.drawable.divider)//设置分割线资源
                .setSuspensionEnabled(true)//是否使用悬浮头部效果
                .setClickableViewIds(R.id.rl_clean_rubish_header_2, R.id.ll_clean_rubish_check)//设置指定view的点击监听
                .setOnItemActionListener(new OnItemActionListener() {
                    @Override
                    public void onItemClick(View view, int groupPosition, int childPosition) {
                        // Whatever group or child was hit, this handler collapses the list back to
                        // header rows.
                        refreshList();
                    }

                    @Override
                    public void onItemLongClick(View view, int groupPosition, int childPosition) {
                    }

                    @Override
                    public void onItemChildClick(View view, int groupPosition, int childPosition) {
                    }

                })
                .build();
        // The decoration is built with the clickable header and checkbox ids, so it has to be in
        // place before the layout manager and adapter are set.
        recyclerView.addItemDecoration(itemDecoration);

        recyclerView.setLayoutManager(new LinearLayoutManager(CleanRubishActivity.this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

    }

    /**
     * Per-group selection flags, indexed 0 微信, 1 QQ, 2 无用安装包, 3 SD卡, 4 系统垃圾和日志. 0 means the group
     * is picked for cleaning, which is the default; a checkbox tap or a completed clean sets it to
     * 1.
     */
    int []checkedStates = {0,0,0,0,0};
    /**
     * Uses the same indexes. A 1 means the group has been cleaned, and refreshList then leaves out
     * its header from then on.
     */
    int []deletedFlags = {0,0,0,0,0};

    /**
     * 初始化标题列数据
     */
    private void initItems() {
        // Builds the five headers in the fixed order that the insert positions in setupAdapter
        // rely on, with 微信 first and 系统垃圾和日志 last. The header's bean is blank; binding reads only
        // the group title.
        items = new ArrayList<>();
        /***************************** 头部 *******************************/
        CleanRubishBean  cleanRubishBean1 = new CleanRubishBean();
        cleanRubishBean1.postion = 0;
        cleanRubishBean1.pathSize = 0;
        MultiItem<CleanRubishBean> multiItem1 = new MultiItem(cleanRubishBean1, 1, "微信缓存垃圾");
        items.add(multiItem1);
        CleanRubishBean  cleanRubishBean2 = new CleanRubishBean();
        cleanRubishBean2.postion = 0;
        cleanRubishBean2.pathSize = 0;
        MultiItem<CleanRubishBean> multiItem2 = new MultiItem(cleanRubishBean2, 1, "QQ缓存垃圾");
        items.add(multiItem2);
        CleanRubishBean  cleanRubishBean3 = new CleanRubishBean();
        cleanRubishBean3.postion = 0;
        cleanRubishBean3.pathSize = 0;
        MultiItem<CleanRubishBean> multiItem3 = new MultiItem(cleanRubishBean3, 1, "无用安装包");
        items.add(multiItem3);
        CleanRubishBean  cleanRubishBean4 = new CleanRubishBean();
        cleanRubishBean4.postion = 0;
        cleanRubishBean4.pathSize = 0;
        MultiItem<CleanRubishBean> multiItem4 = new MultiItem(cleanRubishBean4, 1, "SD卡垃圾");
        items.add(multiItem4);
        CleanRubishBean  cleanRubishBean5 = new CleanRubishBean();
        cleanRubishBean5.postion = 0;
        cleanRubishBean5.pathSize = 0;
        MultiItem<CleanRubishBean> multiItem5 = new MultiItem(cleanRubishBean5, 1, "系统垃圾和日志");
        items.add(multiItem5);
    }

    @Override
    protected void initData() {
        // Only inflates the page and finds views. initViews depends on recyclerView, cleanButton
        // and cleanText being set here first.
        setTitle2("清理垃圾");
        addContentView(R.layout.activity_clean_rubbish);
        recyclerView = (RecyclerView) findViewById(R.id.rcl_clean_rubish);
        cleanButton = (RelativeLayout) findViewById(R.id.btn_clean_rubbish);
        cleanText = (TextView) findViewById(R.id.tv_clean_rubbish);
        // labIcon comes from BaseActivity; its clicks reach onClick through initListeners.
        labIcon.setVisibility(View.VISIBLE);
    }

    /**
     * 垃圾扫描（初始化垃圾）
     */
    @Override
    protected void initViews() {
        //保存当前上下文
        context = this;
        //存放当前垃圾数据
        cacheItems = new ArrayList<CleanRubishBean>();
        // All group lists are created before any task is submitted, because the posted callbacks
        // add to them. The scratch lists wechatScan and qqCacheScan and the scannedItems list are
        // created by the tasks themselves.
        unusedApks = new ArrayList<CleanRubishBean>();
        sdCardItems = new ArrayList<CleanRubishBean>();
        systemLogItems = new ArrayList<CleanRubishBean>();
        //微信缓存
        wechatCache = new ArrayList<CleanRubishBean>();
        //qq缓存
        qqCache = new ArrayList<CleanRubishBean>();
        //待删除的垃圾数据
        pendingDelete = new ArrayList<CleanRubishBean>();
        //初始化扫描状态为扫描中
        scanning = true;
        //定义apk是否扫描完成
        apkScanned = false;
        //定义sdcard是否扫描完成
        sdCardScanned = false;
        //定义系统日志是否扫描完成
        systemLogScanned = false;
        //微信垃圾是否扫描完成
        wechatScanned = false;
        //qq垃圾是否扫描完成
        qqScanned = false;
        //垃圾总大小
        totalSize = 0;
        //系统缓存大小
        systemCacheSize = 0;
        //无用apk大小
        unusedApkSize = 0;
        //sd卡垃圾大小
        sdCardSize = 0;
        //日志大小
        systemLogSize = 0;
        //微信垃圾大小
        wechatSize = 0;
        //qq垃圾大小
        qqSize = 0;

        // initItems must run before setupAdapter, which builds the adapter over items. Both run
        // before the tasks start, so the header text views exist when results arrive.
        initItems();
        setupAdapter();
        // The five scans are queued together and each merges independently. The order they are
        // submitted in says nothing about the order their results arrive.
        ThreadPools.getShortPool().execute(wechatCacheTask);//微信缓存垃圾
        ThreadPools.getShortPool().execute(qqCacheTask);//QQ缓存垃圾
        ThreadPools.getShortPool().execute(apkQueryTask);//无用安装包
        ThreadPools.getShortPool().execute(otherScanTask);//SD卡垃圾
        ThreadPools.getShortPool().execute(systemLogTask);//系统垃圾和日志
    }

    /**
     * 绑定监听
     */
    @Override
    protected void initListeners() {
        // The activity itself handles both clicks in onClick.
        cleanButton.setOnClickListener(this);
        labIcon.setOnClickListener(this);
    }

    /**
     * The totalSize parameter is the number of bytes being deleted; it hides the field and only
     * sets the duration. The shown value animates from startValue down to endValue.
     */
    public void animateSize(long totalSize, long startValue, long endValue) {
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(startValue, endValue);
        //每200M垃圾动画时长1秒，最少1秒
        long i = totalSize / 1024 / 1024 / 200;
        // For example, 150 MiB deleted gives 150 / 200 = 0, which is raised to 1 for 1000 ms, and
        // 500 MiB gives 2 for 2000 ms.
        i = i > 0 ? i : 1;
        long duration = 1000 * i;
        duration = duration < 1000 ? 1000 : duration;
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame turns the animated float back into whole bytes, formats it, and
                // splits off the last two characters, MB or GB, as the unit.
                String sizeString = formatSize((long) Float.parseFloat(animation.getAnimatedValue().toString()));
                sizeValueText.setText(sizeString.substring(0, sizeString.length() - 2));
                sizeUnitText.setText(sizeString.substring(sizeString.length() - 2, sizeString.length()));
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Locks out the clean button and Back until the animation ends.
                isCleaning = true;
                cleanButton.setEnabled(false);
                cleanText.setText("正在清理");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isCleaning = false;
                // The qualified name reads the field, not the parameter. A zero total means every
                // group has been cleaned, so the button stays disabled and shows 清理完成.
                if (CleanRubishActivity.this.totalSize == 0) {
                    cleanButton.setEnabled(false);
                    cleanButton.setBackgroundResource(R.drawable.button_camouflag_btn_press);
                    cleanText.setText("清理完成");
                } else {
                    cleanButton.setEnabled(true);
                    cleanButton.setBackgroundResource(R.drawable.button_camouflag_btn_press);
                    cleanText.setText("一键清理");
                }
                // Collapses the list to the headers of the groups not yet cleaned.
                refreshList();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        valueAnimator.start();
    }

    public void refreshList() {
        // Throws away every row, including expanded data rows, and creates a fresh header for each
        // group whose deletedFlags entry is 0, in initItems order. Any open group closes, because
        // expansion state is not kept.
        items.clear();
        if (deletedFlags[0] == 0) {
            CleanRubishBean cleanRubishBean1 = new CleanRubishBean();
            cleanRubishBean1.postion = 0;
            cleanRubishBean1.pathSize = 0;
            MultiItem<CleanRubishBean> multiItem1 = new MultiItem<CleanRubishBean>(cleanRubishBean1, 1, "微信缓存垃圾");
            items.add(multiItem1);
        }
        if (deletedFlags[1] == 0) {
            CleanRubishBean cleanRubishBean2 = new CleanRubishBean();
            cleanRubishBean2.postion = 0;
            cleanRubishBean2.pathSize = 0;
            MultiItem<CleanRubishBean> multiItem2 = new MultiItem<CleanRubishBean>(cleanRubishBean2, 1, "QQ缓存垃圾");
            items.add(multiItem2);
        }
        if (deletedFlags[2] == 0) {
            CleanRubishBean cleanRubishBean3 = new CleanRubishBean();
            cleanRubishBean3.postion = 0;
            cleanRubishBean3.pathSize = 0;
            MultiItem<CleanRubishBean> multiItem3 = new MultiItem<CleanRubishBean>(cleanRubishBean3, 1, "无用安装包");
            items.add(multiItem3);
        }
        if (deletedFlags[3] == 0) {
            CleanRubishBean cleanRubishBean4 = new CleanRubishBean();
            cleanRubishBean4.postion = 0;
            cleanRubishBean4.pathSize = 0;
            MultiItem<CleanRubishBean> multiItem4 = new MultiItem<CleanRubishBean>(cleanRubishBean4, 1, "SD卡垃圾");
            items.add(multiItem4);
        }
        if (deletedFlags[4] == 0) {
            CleanRubishBean cleanRubishBean5 = new CleanRubishBean();
            cleanRubishBean5.postion = 0;
            cleanRubishBean5.pathSize = 0;
            MultiItem<CleanRubishBean> multiItem5 = new MultiItem<CleanRubishBean>(cleanRubishBean5, 1, "系统垃圾和日志");
            items.add(multiItem5);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Only the shrink animation counts as cleaning. Confirming finishes the activity, and
        // nothing here stops deleteTask.
        if (isCleaning) {
            final PermissionDialog2 dialog = new PermissionDialog2(context);
            dialog.showFullWidth();
            dialog.btnOk.setBackgroundResource(R.drawable.button_camouflag_btn_white);
            dialog.setTexts("停止清理", "正在删除垃圾,是否确认退出?", "确定", "取消");
            dialog.setButtonListeners(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    dialog.dismiss();
                    finish();
                }
            }, new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    dialog.dismiss();
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            // The lab icon opens a dialog with the float ball layout.
            case R.id.iv_base_lab:
                ChoiceDialog float_ball_lab = new ChoiceDialog(CleanRubishActivity.this, R.layout.dialog_float_ball_lab,new int[]{R.id.btn_float_ball_lab});
                float_ball_lab.show();
                break;

            case R.id.btn_clean_rubbish:
                // Clicks during the shrink animation are ignored. Once every scan has finished the
                // button cleans; before that it offers to stop scanning.
                if (!isCleaning) {
                    if (wechatScanned && qqScanned && apkScanned && sdCardScanned && systemLogScanned) {
                        // When all five groups are unselected or already cleaned, there is nothing
                        // to remove and the click does nothing.
                        if(checkedStates[0] == 1 && checkedStates[1] == 1&& checkedStates[2] == 1
                                && checkedStates[3] == 1 && checkedStates[4] == 1){
                        }
                        else{
                            // Each group still at 0 joins the clean: its size leaves totalSize, it
                            // is flagged deleted and set to 1 so a second press cannot take it
                            // again, and its rows are added to pendingDelete. Groups of 0 bytes
                            // are flagged too. For example, 150 MiB total with 微信 100 MiB picked
                            // and QQ 50 MiB set to 1 gives deletedSize 100 MiB, totalSize 50 MiB,
                            // and a one-second animation from 150 to 50 MiB.
                            long oldSize = totalSize;
                            long deletedSize = 0;
                            if (checkedStates[0] == 0) {
                                deletedSize += wechatSize;
                                totalSize -= wechatSize;
                                deletedFlags[0] = 1;
                                checkedStates[0] = 1;
                                pendingDelete.addAll(wechatCache);
                            }
                            if (checkedStates[1] == 0) {
                                deletedSize += qqSize;
                                totalSize -= qqSize;
                                deletedFlags[1] = 1;
                                checkedStates[1] = 1;
                                pendingDelete.addAll(qqCache);
                            }
                            if (checkedStates[2] == 0) {
                                deletedSize += unusedApkSize;
                                totalSize -= unusedApkSize;
                                deletedFlags[2] = 1;
                                checkedStates[2] = 1;
                                pendingDelete.addAll(unusedApks);
                            }
                            if (checkedStates[3] == 0) {
                                deletedSize += sdCardSize;
                                totalSize -= sdCardSize;
                                deletedFlags[3] = 1;
                                checkedStates[3] = 1;
                                pendingDelete.addAll(sdCardItems);
                            }
                            if (checkedStates[4] == 0) {
                                deletedSize += systemLogSize;
                                totalSize -= systemLogSize;
                                deletedFlags[4] = 1;
                                checkedStates[4] = 1;
                                pendingDelete.addAll(systemLogItems);
                            }
                            // Once every group is cleaned, the total is forced to exactly 0, so
                            // the animation ends on 0 and the button switches to 清理完成.
                            if(deletedFlags[0] == 1 && deletedFlags[1] == 1 && deletedFlags[2] == 1
                                    && deletedFlags[3] == 1 && deletedFlags[4] == 1){
                                totalSize = 0L;
                            }
                            // Deletion on the pool and the animation start together; the UI does
                            // not wait for deleteTask to finish.
                            ThreadPools.getShortPool().execute(deleteTask);
                            animateSize(deletedSize, oldSize, totalSize);
                        }
                    } else {
                        // The scan is still running, so the button opens a dialog offering to stop
                        // it instead of cleaning.
                        final PermissionDialog2 dialog = new PermissionDialog2(context);
                        dialog.showFullWidth();
                        dialog.btnOk.setBackgroundResource(R.drawable.button_camouflag_btn_white);
                        dialog.setTexts("停止扫描", "正在扫描垃圾,是否现在停止扫描?", "停止扫描", "取消");
                        dialog.setButtonListeners(new View.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(View v) {
                                VdsAgent.onClick(this, v);
                                dialog.dismiss();
                                // Set first, so that any result a running task still posts is
                                // dropped instead of merged, and so apkQueryTask and the SD card
                                // listener stop early.
                                cancelled = true;
                                detailText.setText("扫描已停止");
                                // These are the same five removeTask calls that onDestroy makes.
                                ThreadPools.getShortPool().removeTask(wechatCacheTask);
                                ThreadPools.getShortPool().removeTask(qqCacheTask);
                                ThreadPools.getShortPool().removeTask(systemLogTask);
                                ThreadPools.getShortPool().removeTask(apkQueryTask);
                                ThreadPools.getShortPool().removeTask(otherScanTask);
                                // totalSize is rebuilt here from the groups already finished. Each
                                // group not yet finished adds what its scan gathered so far and is
                                // then marked scanned, which lets the clean button run.
                                totalSize = (wechatScanned ? wechatSize : 0) + (qqScanned ? qqSize : 0)
                                        + (apkScanned ? unusedApkSize : 0) + (sdCardScanned ? sdCardSize : 0)
                                        + (systemLogScanned ? systemLogSize : 0);
                                if (!wechatScanned) {
                                    // Takes the rows the 微信 task has collected so far. wechatSize
                                    // holds the bytes it had measured by now, so the list and the
                                    // size reflect the same partial progress.
                                    wechatCache.addAll(wechatScan);
                                    wechatScanned = true;
                                    totalSize += wechatSize;
                                }
                                if (!qqScanned) {
                                    qqCache.addAll(qqCacheScan);
                                    qqScanned = true;
                                    totalSize += qqSize;
                                }
                                // The APK task adds each parsed archive directly to unusedApks and
                                // unusedApkSize, so this group needs no list merge.
                                if (!apkScanned) {
                                    apkScanned = true;
                                    totalSize += unusedApkSize;
                                }
                                if (!sdCardScanned) {
                                    sdCardScanned = true;
                                    // The SD card group is rebuilt from scratch under the same
                                    // lock onRubbishFound uses for its adds. That method checks
                                    // cancelled inside the lock, so no row can be added after this
                                    // loop. Zero-byte rows are left out here.
                                    sdCardItems.clear();
                                    sdCardSize = 0;
                                    synchronized (scannedItems) {
                                        for (CleanRubishBean item : scannedItems) {
                                            long size = item.pathSize;
                                            if (size != 0) {
                                                sdCardItems.add(item);
                                                sdCardSize += size;
                                            }
                                        }
                                    }
                                    totalSize += sdCardSize;
                                }
                                // The system list arrives in one piece from getSystemRubbish, so a
                                // stop before its merge leaves this group empty at 0 bytes.
                                if (!systemLogScanned) {
                                    systemLogScanned = true;
                                    systemLogSize = 0;
                                    systemLogItems.clear();
                                }
                                // The header shows the rebuilt total, and since every flag is now
                                // set the button reads 一键清理.
                                String sizeString = formatSize(totalSize);
                                sizeValueText.setText(sizeString.substring(0, sizeString.length() - 2));
                                sizeUnitText.setText(sizeString.substring(sizeString.length() - 2, sizeString.length()));
                                cleanText.setText("一键清理");
                                cleanButton.setBackgroundResource(R.drawable.button_camouflag_btn_press);
                                refreshList();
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
                }
                break;
            default:
                break;
        }
    }

    /**
     * QQ产生的垃圾
     */
    Runnable qqCacheTask = new Runnable() {
        @Override
        public void run() {
            // Runs on a pool thread. Each folder below is measured with AndroidUtils.getDirSize,
            // and its bytes go straight into qqSize. One row is kept only when the folder is
            // non-empty. Rows go into qqCacheScan, which the posted callback merges into qqCache,
            // and deleteTask later passes each row's folder path to AndroidUtils.deleteFile.
            qqCacheScan = new ArrayList<CleanRubishBean>();
            //qq产生的用户头像垃圾
            File qqFile0 = new File(Environment.getExternalStorageDirectory() + "/Tencent/MobileQQ/head/_hd");
            long qqSize0 = AndroidUtils.getDirSize(qqFile0);
            qqSize += qqSize0;
            final String qqLength0 = formatSize(qqSize0);
            LogUtils.debug("hlb",qqFile0.length()+"");
            if (qqSize0 != 0) {
                CleanRubishBean rubish0 = new CleanRubishBean();
                rubish0.appLength = qqLength0;
                rubish0.appName = "用户头像";
                rubish0.rubishDesc = "清理后不影响使用";
                rubish0.apkPath = qqFile0.getAbsolutePath();
                qqCacheScan.add(rubish0);
            }

            //红包图片缓存
            File qqFile1 = new File(Environment.getExternalStorageDirectory() + "/Tencent/QWallet");
            long qqSize1 = AndroidUtils.getDirSize(qqFile1);
            final String qqLength1 = formatSize(qqSize1);
            qqSize += qqSize1;
            if (qqSize1 != 0) {
                CleanRubishBean rubish1 = new CleanRubishBean();
                rubish1.appLength = qqLength1;
                rubish1.appName = "红包图片缓存";
                rubish1.rubishDesc = "清理后不影响使用";
                rubish1.apkPath = qqFile1.getAbsolutePath();
                qqCacheScan.add(rubish1);
            }

            //qq产生的QQ下载缓存
            File qqFile2 = new File(Environment.getExternalStorageDirectory() + "/Tencent/TMAssistantSDK/Download/com.tencent.mobileqq");
            long qqSize2 = AndroidUtils.getDirSize(qqFile2);
            qqSize += qqSize2;
            final String qqLength2 = formatSize(qqSize2);
            if (qqSize2 != 0) {
                CleanRubishBean rubish2 = new CleanRubishBean();
                rubish2.appLength = qqLength2;
                rubish2.appName = "QQ下载缓存";
                rubish2.rubishDesc = "清理后不影响使用";
                rubish2.apkPath = qqFile2.getAbsolutePath();
                qqCacheScan.add(rubish2);
            }
            //图片缩略图
            File qqFile3 = new File(Environment.getExternalStorageDirectory() + "/Tencent/QQfile_recv/.thumbnails");
            long qqSize3 = AndroidUtils.getDirSize(qqFile3);
            qqSize += qqSize3;
            final String qqLength3 = formatSize(qqSize3);
            if (qqSize3 != 0) {
                CleanRubishBean rubish3 = new CleanRubishBean();
                rubish3.appLength = qqLength3;
                rubish3.appName = "图片缩略图";
                rubish3.rubishDesc = "清理后不影响使用";
                rubish3.apkPath = qqFile3.getAbsolutePath();
                qqCacheScan.add(rubish3);
            }

            //QQ下载的安装包
            File qqFile4 = new File(Environment.getExternalStorageDirectory() + "/Tencent/MobileQQ/ArkApp/Install");
            long qqSize4 = AndroidUtils.getDirSize(qqFile4);
            qqSize += qqSize4;
            final String qqLength4 = formatSize(qqSize4);
            if (qqSize4 != 0) {
                CleanRubishBean rubish4 = new CleanRubishBean();
                rubish4.appLength = qqLength4;
                rubish4.appName = "QQ下载的安装包";
                rubish4.rubishDesc = "清理后不影响使用";
                rubish4.apkPath = qqFile4.getAbsolutePath();
                qqCacheScan.add(rubish4);
            }

            //登录日志
            File qqFile5 = new File(Environment.getExternalStorageDirectory() + "/Tencent/wtlogin");
            long qqSize5 = AndroidUtils.getDirSize(qqFile5);
            qqSize += qqSize5;
            final String qqLength5 = formatSize(qqSize5);

            if (qqSize5 != 0) {
                CleanRubishBean rubish5 = new CleanRubishBean();
                rubish5.appLength = qqLength5;
                rubish5.appName = "登录日志";
                rubish5.rubishDesc = "清理后不影响使用";
                rubish5.apkPath = qqFile5.getAbsolutePath();
                qqCacheScan.add(rubish5);
            }

            //网页缓存
            File qqFile6 = new File(Environment.getExternalStorageDirectory() + "/Tencent/MicroMsg/WebviewCache");
            // WeChat's folder, which the WeChat group already measures and lists, is not counted
            // here again.
            long qqSize6 = 0;
            qqSize += qqSize6;
            final String qqLength6 = formatSize(qqSize6);

            if (qqSize6 != 0) {
                CleanRubishBean rubish6 = new CleanRubishBean();
                rubish6.appLength = qqLength6;
                rubish6.appName = "网页缓存";
                rubish6.rubishDesc = "清理后不影响使用";
                rubish6.apkPath = qqFile6.getAbsolutePath();
                qqCacheScan.add(rubish6);
            }


            //个人签名版
            File qqFile7 = new File(Environment.getExternalStorageDirectory() + "/Tencent/MobileQQ/.signatureTemplate");
            long qqSize7 = AndroidUtils.getDirSize(qqFile7);
            qqSize += qqSize7;
            final String qqLength7 = formatSize(qqSize7);

            if (qqSize7 != 0) {
                CleanRubishBean rubish7 = new CleanRubishBean();
                rubish7.appLength = qqLength7;
                rubish7.appName = "个人签名版";
                rubish7.rubishDesc = "清理后不影响使用";
                rubish7.apkPath = qqFile7.getAbsolutePath();
                qqCacheScan.add(rubish7);
            }

            //日志文件
            File qqFile8 = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.tencent.mobileqq/files/tbslog");
            long qqSize8 = AndroidUtils.getDirSize(qqFile8);
            qqSize += qqSize8;
            final String qqLength8 = formatSize(qqSize8);

            if (qqSize8 != 0) {
                CleanRubishBean rubish8 = new CleanRubishBean();
                rubish8.appLength = qqLength8;
                rubish8.appName = "日志文件";
                rubish8.rubishDesc = "清理后不影响使用";
                rubish8.apkPath = qqFile8.getAbsolutePath();
                qqCacheScan.add(rubish8);
            }

            //配置缓存
            File qqFile9 = new File(Environment.getExternalStorageDirectory() + "/Tencent/MobileQQ/WebViewCheck");
            long qqSize9 = AndroidUtils.getDirSize(qqFile9);
            qqSize += qqSize9;
            final String qqLength9 = formatSize(qqSize9);

            if (qqSize9 != 0) {
                CleanRubishBean rubish9 = new CleanRubishBean();
                rubish9.appLength = qqLength9;
                rubish9.appName = "配置缓存";
                rubish9.rubishDesc = "清理后不影响使用";
                rubish9.apkPath = qqFile9.getAbsolutePath();
                qqCacheScan.add(rubish9);
            }

            //服务器地址和wifi账号缓存
            File qqFile10 = new File(Environment.getExternalStorageDirectory() + "/Tencent/MobileQQ/data");
            long qqSize10 = AndroidUtils.getDirSize(qqFile10);
            qqSize += qqSize10;
            final String qqLength10 = formatSize(qqSize10);

            if (qqSize10 != 0) {
                CleanRubishBean rubish10 = new CleanRubishBean();
                rubish10.appLength = qqLength10;
                rubish10.appName = "服务器地址和wifi账号缓存";
                rubish10.rubishDesc = "清理后不影响使用";
                rubish10.apkPath = qqFile10.getAbsolutePath();
                qqCacheScan.add(rubish10);
            }

            //头像挂件缓存
            File qqFile11 = new File(Environment.getExternalStorageDirectory() + "/Tencent/MobileQQ/.pendant");
            long qqSize11 = AndroidUtils.getDirSize(qqFile11);
            qqSize += qqSize11;
            final String qqLength11 = formatSize(qqSize11);

            if (qqSize11 != 0) {
                CleanRubishBean rubish11 = new CleanRubishBean();
                rubish11.appLength = qqLength11;
                rubish11.appName = "头像挂件缓存";
                rubish11.rubishDesc = "清理后不影响使用";
                rubish11.apkPath = qqFile11.getAbsolutePath();
                qqCacheScan.add(rubish11);
            }

            //应用中心图片缓存
            File qqFile12 = new File(Environment.getExternalStorageDirectory() + "/Tencent/qzone/.appcenterimgcache");
            long qqSize12 = AndroidUtils.getDirSize(qqFile12);
            qqSize += qqSize12;
            final String qqLength12 = formatSize(qqSize12);

            if (qqSize12 != 0) {
                CleanRubishBean rubish12 = new CleanRubishBean();
                rubish12.appLength = qqLength12;
                rubish12.appName = "应用中心图片缓存";
                rubish12.rubishDesc = "清理后不影响使用";
                rubish12.apkPath = qqFile12.getAbsolutePath();
                qqCacheScan.add(rubish12);
            }

            //QQ遗留缓存文件
            File qqFile13 = new File(Environment.getExternalStorageDirectory() + "/Tencent/MobileQQ/early");
            long qqSize13 = AndroidUtils.getDirSize(qqFile13);
            qqSize += qqSize13;
            final String qqLength13 = formatSize(qqSize13);

            if (qqSize13 != 0) {
                CleanRubishBean rubish13 = new CleanRubishBean();
                rubish13.appLength = qqLength13;
                rubish13.appName = "QQ遗留缓存文件";
                rubish13.rubishDesc = "清理后不影响使用";
                rubish13.apkPath = qqFile13.getAbsolutePath();
                qqCacheScan.add(rubish13);
            }

            //QQ热图缓存文件
            File qqFile14 = new File(Environment.getExternalStorageDirectory() + "/Tencent/MobileQQ/hotpic");
            long qqSize14 = AndroidUtils.getDirSize(qqFile14);
            qqSize += qqSize14;
            final String qqLength14 = formatSize(qqSize14);
            DeleteBean deleteBean_qq1 = new DeleteBean("QQ热图缓存文件", "清理后不影响使用", qqLength14);
            if (qqSize14 != 0) {
                CleanRubishBean rubish14 = new CleanRubishBean();
                rubish14.appLength = qqLength14;
                rubish14.appName = "QQ热图缓存文件";
                rubish14.rubishDesc = "清理后不影响使用";
                rubish14.apkPath = qqFile14.getAbsolutePath();
                qqCacheScan.add(rubish14);
            }

            //QQ更新apk包
            long len = 0L;
            File qqFile15 = new File(Environment.getExternalStorageDirectory() + "/Tencent/.qqdownload/newApkDir");
            // APKs in newApkDir get one row per file rather than one row for the folder. Only
            // names ending in .apk and longer than 15 characters count.
            List<File> files = listApkFiles(qqFile15);
            for (File file1 : files) {
                len += file1.length();
            }
            qqSize += len;
            // Each per-file row shows its own size; len only feeds qqSize and the non-empty check.
            final String qqLength15 = formatSize(len);
            DeleteBean deleteBean_qq2 = new DeleteBean("QQ更新apk包", "清理后不影响使用", qqLength15);
            if (len != 0) {
                for (File file1 : files) {
                    CleanRubishBean rubish15 = new CleanRubishBean();
                    rubish15.appLength = formatSize(file1.length());
                    rubish15.appName = "QQ更新apk包";
                    rubish15.rubishDesc = "清理后不影响使用";
                    rubish15.apkPath = file1.getAbsolutePath();
                    qqCacheScan.add(rubish15);
                }
            }

            //腾讯新闻QQ部落缓存网页
            File qqFile16 = new File(Environment.getExternalStorageDirectory() + "/Tencent/MobileQQ/qbiz");
            long qqSize16 = AndroidUtils.getDirSize(qqFile16);
            qqSize += qqSize16;
            final String qqLength16 = formatSize(qqSize16);

            if (qqSize16 != 0) {
                CleanRubishBean rubish16 = new CleanRubishBean();
                rubish16.appLength = qqLength16;
                rubish16.appName = "腾讯新闻QQ部落缓存网页";
                rubish16.rubishDesc = "清理后不影响使用";
                rubish16.apkPath = qqFile16.getAbsolutePath();
                qqCacheScan.add(rubish16);
            }

            //返回主线程
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Dropped after a stop, because the stop-scan dialog has already merged
                    // qqCacheScan itself, and merging it again here would list its rows twice.
                    if (!cancelled) {
                        qqCache.addAll(qqCacheScan);
                        //文件扫描完毕
                        qqScanned = true;
                        //全部文件扫描完毕
                        if (wechatScanned && qqScanned && apkScanned && sdCardScanned && systemLogScanned) {
                            // Whichever scan merges last is the one that switches the button text
                            // to 一键清理.
                            cleanText.setText("一键清理");
                            cleanButton.setBackgroundResource(R.drawable.button_camouflag_btn_press);
                        }
                        // qqSize is complete by now, because this callback is posted only after
                        // the last folder has been measured.
                        totalSize += qqSize;
                        String sizeString = formatSize(totalSize);
                        sizeValueText.setText(sizeString.substring(0, sizeString.length() - 2));
                        sizeUnitText.setText(sizeString.substring(sizeString.length() - 2, sizeString.length()));
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    };

    /**
     * wechat
     */
    Runnable wechatCacheTask = new Runnable() {
        @Override
        public void run() {
            // Follows the same pattern as qqCacheTask. Folders are measured on this pool thread
            // into wechatSize, non-empty ones become rows in wechatScan, and the main thread
            // merges those rows into wechatCache.
            wechatScan = new ArrayList<CleanRubishBean>();
            //微信临时文件
            File wechatFile0 = new File(Environment.getExternalStorageDirectory() + "/Tencent/MicroMsg/diskcache");
            long wechatSize0 = AndroidUtils.getDirSize(wechatFile0);
            // wechatSize grows on this thread and is read by the posted callback, or by the
            // stop-scan dialog if the scan is stopped first.
            wechatSize += wechatSize0;
            final String wechatLength0 = formatSize(wechatSize0);
            if (wechatSize0 != 0) {
                CleanRubishBean rubish0 = new CleanRubishBean();
                rubish0.appLength = wechatLength0;
                rubish0.appName = "微信临时缓存文件";
                rubish0.rubishDesc = "清理后不影响使用";
                rubish0.apkPath = wechatFile0.getAbsolutePath();
                wechatScan.add(rubish0);
            }

            //微信监控日志文件
            File wechatFile1 = new File(Environment.getExternalStorageDirectory() + "/Tencent/MicroMsg/xlog");
            long wechatSize1 = AndroidUtils.getDirSize(wechatFile1);
            final String wechatLength1 = formatSize(wechatSize1);
            DeleteBean deleteBean_wx1 = new DeleteBean("微信监控日志文件", "清理后不影响使用", wechatLength1);
            wechatSize += wechatSize1;
            if (wechatSize1 != 0) {
                CleanRubishBean rubish1 = new CleanRubishBean();
                rubish1.appLength = wechatLength1;
                rubish1.appName = "微信监控日志文件";
                rubish1.rubishDesc = "清理后不影响使用";
                rubish1.apkPath = wechatFile1.getAbsolutePath();
                wechatScan.add(rubish1);
            }

            //微信下载垃圾
            File wechatFile2 = new File(Environment.getExternalStorageDirectory() + "/Tencent/TMAssistantSDK/Download/com.tencent.mm");
            long wechatSize2 = AndroidUtils.getDirSize(wechatFile2);
            wechatSize += wechatSize2;
            final String wechatLength2 = formatSize(wechatSize2);

            if (wechatSize2 != 0) {
                CleanRubishBean rubish2 = new CleanRubishBean();
                rubish2.appLength = wechatLength2;
                rubish2.appName = "微信下载缓存";
                rubish2.rubishDesc = "清理后不影响使用";
                rubish2.apkPath = wechatFile2.getAbsolutePath();
                wechatScan.add(rubish2);
            }

            //检查更新缓存
            File wechatFile3 = new File(Environment.getExternalStorageDirectory() + "/Tencent/MicroMsg/CheckResUpdate");
            long wechatSize3 = AndroidUtils.getDirSize(wechatFile3);
            wechatSize += wechatSize3;
            final String wechatLength3 = formatSize(wechatSize3);

            if (wechatSize3 != 0) {
                CleanRubishBean rubish3 = new CleanRubishBean();
                rubish3.appLength = wechatLength3;
                rubish3.appName = "检查更新缓存";
                rubish3.rubishDesc = "清理后不影响使用";
                rubish3.apkPath = wechatFile3.getAbsolutePath();
                wechatScan.add(rubish3);
            }

            //图片缓存
            File wechatFile4 = new File(Environment.getExternalStorageDirectory() + "/Tencent/MicroMsg/sns_ad_landingpages");
            long wechatSize4 = AndroidUtils.getDirSize(wechatFile4);
            wechatSize += wechatSize4;
            final String wechatLength4 = formatSize(wechatSize4);
            if (wechatSize4 != 0) {
                CleanRubishBean rubish4 = new CleanRubishBean();
                rubish4.appLength = wechatLength4;
                rubish4.appName = "图片缓存";
                rubish4.rubishDesc = "清理后不影响使用";
                rubish4.apkPath = wechatFile4.getAbsolutePath();
                wechatScan.add(rubish4);
            }

            //小程序图标缓存
            File wechatFile5 = new File(Environment.getExternalStorageDirectory() + "/Tencent/MicroMsg/wxacache");
            long wechatSize5 = AndroidUtils.getDirSize(wechatFile5);
            wechatSize += wechatSize5;
            final String wechatLength5 = formatSize(wechatSize5);

            if (wechatSize5 != 0) {
                CleanRubishBean rubish5 = new CleanRubishBean();
                rubish5.appLength = wechatLength5;
                rubish5.appName = "小程序图标缓存";
                rubish5.rubishDesc = "清理后不影响使用";
                rubish5.apkPath = wechatFile5.getAbsolutePath();
                wechatScan.add(rubish5);
            }

            //网页缓存
            File wechatFile6 = new File(Environment.getExternalStorageDirectory() + "/Tencent/MicroMsg/WebviewCache");
            long wechatSize6 = AndroidUtils.getDirSize(wechatFile6);
            wechatSize += wechatSize6;
            final String wechatLength6 = formatSize(wechatSize6);

            if (wechatSize6 != 0) {
                CleanRubishBean rubish6 = new CleanRubishBean();
                rubish6.appLength = wechatLength6;
                rubish6.appName = "网页缓存";
                rubish6.rubishDesc = "清理后不影响使用";
                rubish6.apkPath = wechatFile6.getAbsolutePath();
                wechatScan.add(rubish6);
            }

            //微信临时缓存
            File wechatFile7 = new File(Environment.getExternalStorageDirectory() + "/Tencent/MicroMsg/wvtemp");
            long wechatSize7 = AndroidUtils.getDirSize(wechatFile7);
            wechatSize += wechatSize7;
            final String wechatLength7 = formatSize(wechatSize7);
            if (wechatSize7 != 0) {
                CleanRubishBean rubish7 = new CleanRubishBean();
                rubish7.appLength = wechatLength7;
                rubish7.appName = "微信临时缓存";
                rubish7.rubishDesc = "清理后不影响使用";
                rubish7.apkPath = wechatFile7.getAbsolutePath();
                wechatScan.add(rubish7);
            }

            //卡包缓存
            File wechatFile8 = new File(Environment.getExternalStorageDirectory() + "/Tencent/MicroMsg/card");
            long wechatSize8 = AndroidUtils.getDirSize(wechatFile8);
            wechatSize += wechatSize8;
            final String wechatLength8 = formatSize(wechatSize8);
            if (wechatSize8 != 0) {
                CleanRubishBean rubish8 = new CleanRubishBean();
                rubish8.appLength = wechatLength8;
                rubish8.appName = "微信图标缓存";
                rubish8.rubishDesc = "清理后不影响使用";
                rubish8.apkPath = wechatFile8.getAbsolutePath();
                wechatScan.add(rubish8);
            }

            //微信崩溃日志
            File wechatFile9 = new File(Environment.getExternalStorageDirectory() + "/Tencent/MicroMsg/crash");
            long wechatSize9 = AndroidUtils.getDirSize(wechatFile9);
            wechatSize += wechatSize9;
            final String wechatLength9 = formatSize(wechatSize9);
            if (wechatSize9 != 0) {
                CleanRubishBean rubish9 = new CleanRubishBean();
                rubish9.appLength = wechatLength9;
                rubish9.appName = "微信崩溃日志";
                rubish9.rubishDesc = "清理后不影响使用";
                rubish9.apkPath = wechatFile9.getAbsolutePath();
                wechatScan.add(rubish9);
            }

            //银行卡图标缓存
            File wechatFile10 = new File(Environment.getExternalStorageDirectory() + "/Tencent/MicroMsg/wallet");
            long wechatSize10 = AndroidUtils.getDirSize(wechatFile10);
            wechatSize += wechatSize10;
            final String wechatLength10 = formatSize(wechatSize10);
            if (wechatSize10 != 0) {
                CleanRubishBean rubish10 = new CleanRubishBean();
                rubish10.appLength = wechatLength10;
                rubish10.appName = "银行卡图标缓存";
                rubish10.rubishDesc = "清理后不影响使用";
                rubish10.apkPath = wechatFile10.getAbsolutePath();
                wechatScan.add(rubish10);
            }

            //星标用户图标
            File wechatFile11 = new File(Environment.getExternalStorageDirectory() + "/Tencent/MicroMsg/vusericon");
            long wechatSize11 = AndroidUtils.getDirSize(wechatFile11);
            wechatSize += wechatSize11;
            final String wechatLength11 = formatSize(wechatSize11);
            if (wechatSize11 != 0) {
                CleanRubishBean rubish11 = new CleanRubishBean();
                rubish11.appLength = wechatLength11;
                rubish11.appName = "星标用户图标";
                rubish11.rubishDesc = "清理后不影响使用";
                rubish11.apkPath = wechatFile11.getAbsolutePath();
                wechatScan.add(rubish11);
            }

            //广告缓存文件
            File wechatFile12 = new File(Environment.getExternalStorageDirectory() + "/Tencent/MicroMsg/sns_ad_landingpages");
            // The same folder as 图片缓存 above is measured only once.
            long wechatSize12 = wechatFile12.equals(wechatFile4) ? 0 : AndroidUtils.getDirSize(wechatFile12);
            wechatSize += wechatSize12;
            final String wechatLength12 = formatSize(wechatSize12);
            if (wechatSize12 != 0) {
                CleanRubishBean rubish12 = new CleanRubishBean();
                rubish12.appLength = wechatLength12;
                rubish12.appName = "广告缓存文件";
                rubish12.rubishDesc = "清理后不影响使用";
                rubish12.apkPath = wechatFile12.getAbsolutePath();
                wechatScan.add(rubish12);
            }

            //资源更新检测文件
            File wechatFile13 = new File(Environment.getExternalStorageDirectory() + "/Tencent/MicroMsg/CheckResUpdate");
            // The same folder as 检查更新缓存 above is measured only once.
            long wechatSize13 = wechatFile13.equals(wechatFile3) ? 0 : AndroidUtils.getDirSize(wechatFile13);
            wechatSize += wechatSize13;
            final String wechatLength13 = formatSize(wechatSize13);
            if (wechatSize13 != 0) {
                CleanRubishBean rubish13 = new CleanRubishBean();
                rubish13.appLength = wechatLength13;
                rubish13.appName = "资源更新检测文件";
                rubish13.rubishDesc = "清理后不影响使用";
                rubish13.apkPath = wechatFile13.getAbsolutePath();
                wechatScan.add(rubish13);
            }

            //微信更新apk包
            long lenwx = 0L;
            File wechatFile14 = new File(Environment.getExternalStorageDirectory() + "/Tencent/MicroMsg");
            // Only the direct children of MicroMsg are checked, so APKs inside its subfolders are
            // not found here.
            List<File> wxapks = listApkFiles(wechatFile14);
            for (File temp : wxapks) {
                lenwx += temp.length();
            }
            wechatSize += lenwx;
            final String wechatLength14 = formatSize(lenwx);
            if (lenwx != 0) {
                for (File temp : wxapks) {
                    CleanRubishBean rubish14 = new CleanRubishBean();
                    rubish14.appLength = formatSize(temp.length());
                    rubish14.appName = "微信更新apk包";
                    rubish14.rubishDesc = "清理后不影响使用";
                    rubish14.apkPath = temp.getAbsolutePath();
                    wechatScan.add(rubish14);
                }
            }

            //缓存垃圾
            File wechatFile15 = new File(Environment.getExternalStorageDirectory() + "/Tencent/tassistant/apk");
            long wechatSize15 = AndroidUtils.getDirSize(wechatFile15);
            wechatSize += wechatSize15;
            final String wechatLength15 = formatSize(wechatSize15);
            if (wechatSize15 != 0) {
                CleanRubishBean rubish15 = new CleanRubishBean();
                rubish15.appLength = wechatLength15;
                rubish15.appName = "缓存垃圾";
                rubish15.rubishDesc = "清理后不影响使用";
                rubish15.apkPath = wechatFile15.getAbsolutePath();
                wechatScan.add(rubish15);
            }

            //保存系统相关信息的缓存文件
            File wechatFile16 = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.tencent.mm");
            long wechatSize16 = AndroidUtils.getDirSize(wechatFile16);
            wechatSize += wechatSize16;
            final String wechatLength16 = formatSize(wechatSize16);
            DeleteBean deleteBean_wx2 = new DeleteBean("保存系统相关信息的缓存文件", "清理后不影响使用", wechatLength16);
            if (wechatSize16 != 0) {
                CleanRubishBean rubish16 = new CleanRubishBean();
                rubish16.appLength = wechatLength16;
                rubish16.appName = "保存系统相关信息的缓存文件";
                rubish16.rubishDesc = "清理后不影响使用";
                rubish16.apkPath = wechatFile16.getAbsolutePath();
                wechatScan.add(rubish16);
            }
            //返回主线程
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The same drop-after-stop rule as the QQ callback, since the stop-scan dialog
                    // merges wechatScan itself.
                    if (!cancelled) {
                        wechatCache.addAll(wechatScan);
                        wechatScanned = true;
                        if (wechatScanned && qqScanned && apkScanned && sdCardScanned && systemLogScanned) {
                            cleanText.setText("一键清理");
                            cleanButton.setBackgroundResource(R.drawable.button_camouflag_btn_press);
                        }
                        totalSize += wechatSize;
                        String sizeString = formatSize(totalSize);
                        sizeValueText.setText(sizeString.substring(0, sizeString.length() - 2));
                        sizeUnitText.setText(sizeString.substring(sizeString.length() - 2, sizeString.length()));
                        adapter.notifyDataSetChanged();
                    }
                }
            });

        }
    };

    /**
     * 系统日志
     */
    Runnable systemLogTask = new Runnable() {
        @Override
        public void run() {
            // The scanner is built on the application context, and getSystemRubbish runs on this
            // pool thread. The whole list is then handed over in the post.
            RubbishScanner rubbishScanner = new RubbishScanner(MoApplication.getInstance());
            final List<CleanRubishBean> filters = rubbishScanner.getSystemRubbish();
            //返回主线程
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!cancelled) {
                        // Zero-byte entries are dropped. The rest become rows and are summed into
                        // systemLogSize, so the header size equals the sum of the rows shown.
                        for (CleanRubishBean item : filters) {
                            long size = item.pathSize;
                            if (size != 0) {
                                systemLogItems.add(item);
                                systemLogSize += size;
                            }
                        }
                        totalSize += systemLogSize;
                        String sizeString = formatSize(totalSize);
                        sizeValueText.setText(sizeString.substring(0, sizeString.length() - 2));
                        sizeUnitText.setText(sizeString.substring(sizeString.length() - 2, sizeString.length()));
                        systemLogScanned = true;
                        if (wechatScanned && qqScanned && apkScanned && sdCardScanned && systemLogScanned) {
                            cleanText.setText("一键清理");
                            cleanButton.setBackgroundResource(R.drawable.button_camouflag_btn_press);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    };

    /**
     * 无用安装包扫描
     */
    Runnable apkQueryTask = new Runnable() {
        @Override
        public void run() {
            // Reads every row of the external MediaStore files table on this pool thread and keeps
            // only paths ending in .apk, in any case.
            Cursor cursor = null;
            try {
                // Any exception in this block, including a failed query, ends the APK scan early;
                // the rows found so far are still posted below, so apkScanned gets set.
                cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                        new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE},
                        null, null, null);
                // Column indexes are looked up once before the loop. The sizes used below come
                // from File.length on each path.
                int pathIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                int sizeIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE);
                while (cursor.moveToNext()) {
                    // A row with a null path throws inside the suffix checks, which ends the whole
                    // loop through the outer catch.
                    String path = cursor.getString(pathIndex);
                    //如果文件是一个文档类型的文件则跳过
                    if (isDocumentFile(path)) {
                        continue;
                    }
                    //如果文件是一个压缩包类型的文件则跳过
                    if (isArchiveFile(path)) {
                        continue;
                    }
                    //如果该文件不是apk文件则跳过
                    if (!isApkFile(path)) {
                        continue;
                    }
                    // The stop flag is checked only for APK rows, just before the archive is
                    // parsed.
                    if (cancelled) {
                        break;
                    }
                    PackageManager pm = context.getPackageManager();
                    // Parses the archive file itself. A null result means it could not be read as
                    // a package, and the file is skipped without adding its size.
                    PackageInfo apkInfo = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
                    if (apkInfo != null) {
                        try {
                            ApplicationInfo appInfo = apkInfo.applicationInfo;
                            // Pointing both source dirs at the archive lets PackageManager load
                            // the icon and label from the uninstalled file's resources.
                            appInfo.sourceDir = path;
                            appInfo.publicSourceDir = path;
                            CleanRubishBean item = new CleanRubishBean();
                            item.packgeName = apkInfo.packageName;
                            item.appIcon = pm.getApplicationIcon(appInfo);
                            item.appName = pm.getApplicationLabel(appInfo).toString();
                            File apkFile = new File(path);
                            item.apkPath = apkFile.getAbsolutePath();
                            // The file's bytes are added to unusedApkSize here, on the worker
                            // thread. The row's size text uses the platform Formatter, so its
                            // units and rounding can differ from formatSize in the header.
                            unusedApkSize += apkFile.length();
                            item.appLength = Formatter.formatFileSize(CleanRubishActivity.this, apkFile.length());
                            int cureentVersionCode = apkInfo.versionCode;
                            PackageInfo pi = null;
                            try {
                                // Looks up an installed copy of the same package. If none is
                                // installed, NameNotFoundException is thrown and pi stays null.
                                pi = context.getPackageManager().getPackageInfo(apkInfo.packageName, 0);
                            } catch (PackageManager.NameNotFoundException notFound) {
                                //未安装的应用查不到包信息
                            }
                            if (pi == null) {
                                item.apkVersion = "[未安装]" + apkInfo.versionName;
                            } else {
                                // An archive versionCode above the installed one gives [高版本];
                                // equal or lower gives [低版本]. For example, an archive at 120
                                // against an installed 120 shows [低版本].
                                if (cureentVersionCode > pi.versionCode) {
                                    item.apkVersion = "[高版本]" + apkInfo.versionName;
                                } else {
                                    item.apkVersion = "[低版本]" + apkInfo.versionName;
                                }
                            }
                            unusedApks.add(item);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The cursor is closed whether the loop ends, breaks on cancel, or throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!cancelled) {
                        //文件扫描完毕
                        if (unusedApks.size() == 0) {
                            // With no rows kept, the group size is forced to 0 so the header
                            // matches the empty list.
                            unusedApkSize = 0;
                        }
                        totalSize += unusedApkSize;
                        String sizeString = formatSize(totalSize);
                        sizeValueText.setText(sizeString.substring(0, sizeString.length() - 2));
                        sizeUnitText.setText(sizeString.substring(sizeString.length() - 2, sizeString.length()));
                        apkScanned = true;
                        if (wechatScanned && qqScanned && apkScanned && sdCardScanned && systemLogScanned) {
                            cleanText.setText("一键清理");
                            cleanButton.setBackgroundResource(R.drawable.button_camouflag_btn_press);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    };

    /**
     * SD卡垃圾扫描
     */
    Runnable otherScanTask = new Runnable() {
        @Override
        public void run() {
            // Resets the SD card scratch state on this pool thread. scannedItems must exist before
            // startScan, because the listener locks on it.
            scannedItems = new ArrayList<CleanRubishBean>();
            duplicateSize = 0;
            RubbishScanner rubbishScanner = new RubbishScanner(MoApplication.getInstance());
            // Each callback below does its UI work only through mMainThreadHandler.
            rubbishScanner.setScanListener(new RubbishScanner.ScanListener() {

                @Override
                public void onScanFinished() {
                    // Only the detail line changes here; the group itself is merged by the post
                    // that follows startScan.
                    mMainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!cancelled) {
                                if (scanning) {
                                    detailText.setText("扫描完成");
                                }
                            }
                        }
                    });
                }

                @Override
                public void onRubbishFound(final CleanRubishBean item) {
                    if (cancelled) {
                        return;
                    } else {
                        //过滤掉微信与qq的垃圾
                        if ("微信".equals(item.appName)) {
                            // Items the scanner names 微信 or QQ are left out of this group, which
                            // keeps them apart from the 微信缓存垃圾 and QQ缓存垃圾 groups.
                            return;
                        }
                        if("QQ".equals(item.appName)){
                            return;
                        }
                        // A new bean takes the fields this page uses, so the kept row is a
                        // separate object from the one the scanner passed in.
                        final CleanRubishBean filterItem = new CleanRubishBean();
                        filterItem.appLength = item.appLength;
                        filterItem.appIcon = item.appIcon;
                        filterItem.appName = item.appName;
                        filterItem.apkPath = item.apkPath;
                        filterItem.rubishDesc = item.rubishDesc;
                        filterItem.pathSize = item.pathSize;
                        LogUtils.debug("hlb","数据暂停:"+filterItem.appName+"描述:"+
                                filterItem.rubishDesc+"垃圾大小:"+filterItem.appLength);
                        synchronized (scannedItems) {
                            // cancelled is checked again inside the lock, so once the stop-scan
                            // path holds the lock and rebuilds the group, no later row can slip
                            // in.
                            if (cancelled) {
                                return;
                            }
                            scannedItems.add(filterItem);//添加到扫描结果中
                        }
                        CleanRubishActivity.this.mMainThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!cancelled) {
                                    // Live total: each find raises the header at once, and
                                    // duplicateSize records the amount so the final merge can take
                                    // it back out. item and filterItem carry the same pathSize.
                                    duplicateSize += item.pathSize;//扫描过程中临时累加的大小
                                    totalSize += item.pathSize;//总大小
                                    final String sizeString = formatSize(totalSize);
                                    sizeValueText.setText(sizeString.substring(0, sizeString.length() - 2));
                                    sizeUnitText.setText(sizeString.substring(sizeString.length() - 2, sizeString.length()));
                                }
                            }
                        });
                    }
                }

                @Override
                public void onScanPath(final String dir) {
                    mMainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!cancelled) {
                                if (scanning) {
                                    // Shows the folder currently being scanned through the
                                    // clean_rubbish_ditail format string.
                                    detailText.setText(String.format(context.getResources().getString(R.string.clean_rubbish_ditail), dir));
                                }
                            }
                        }
                    });
                }

            });
            // The merge below is posted once startScan returns.
            rubbishScanner.startScan();
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!cancelled) {
                        //文件扫描完毕
                        for (CleanRubishBean item : scannedItems) {
                            long size = item.pathSize;
                            // Unlike the stop-scan rebuild, this merge keeps zero-byte rows and
                            // does not take the scannedItems lock.
                            sdCardItems.add(item);
                            sdCardSize += size;
                        }
                        LogUtils.debug("hlb", "测试垃圾大小:" + sdCardSize + "beifen:" + duplicateSize);
                        // For example, finds of 10, 20 and 30 MiB first raise totalSize by 60 MiB
                        // live, with duplicateSize at 60. Here sdCardSize becomes 60, and
                        // subtracting 60 then adding 60 leaves the total unchanged, with the bytes
                        // now owned by the group. Posts made earlier from this thread run first on
                        // the main looper.
                        totalSize -= duplicateSize;
                        totalSize += sdCardSize;
                        sdCardScanned = true;
                        if (wechatScanned && qqScanned && apkScanned && sdCardScanned && systemLogScanned) {
                            cleanText.setText("一键清理");
                            cleanButton.setBackgroundResource(R.drawable.button_camouflag_btn_press);
                            // The header text is refreshed here only when all five scans are done.
                            // Otherwise it keeps the value from the last live update, which the
                            // subtract-and-add above leaves unchanged.
                            String sizeString = formatSize(totalSize);
                            sizeValueText.setText(sizeString.substring(0, sizeString.length() - 2));
                            sizeUnitText.setText(sizeString.substring(sizeString.length() - 2, sizeString.length()));
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks the pool to drop the five scan tasks. cancelled is not set here, and deleteTask is
        // not removed, so a clean already queued still runs.
        ThreadPools.getShortPool().removeTask(wechatCacheTask);
        ThreadPools.getShortPool().removeTask(qqCacheTask);
        ThreadPools.getShortPool().removeTask(systemLogTask);
        ThreadPools.getShortPool().removeTask(apkQueryTask);
        ThreadPools.getShortPool().removeTask(otherScanTask);
    }

    Runnable deleteTask = new Runnable() {
        @Override
        public void run() {
            // Runs on a pool thread over every entry queued so far, from last to first. Each row's
            // path, a folder or a single APK, is passed to AndroidUtils.deleteFile with true.
            for (int i = pendingDelete.size() - 1; i >= 0; i--) {
                CleanRubishBean rubbish = pendingDelete.get(i);
                AndroidUtils.deleteFile(rubbish.apkPath, true);
            }
        }
    };
}
