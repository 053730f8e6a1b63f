/*
 * Scans fixed folders under external storage on three pool tasks and shows a cleanup screen:
 * cacheSizeTask builds the cache list rows, mediaScanTask sizes video and image folders plus
 * download and voice totals, and apkScanTask gathers files of at least 1500 bytes. Each task posts
 * its results to the UI thread through one Handler, which updates the header, the group labels and
 * the clean button. itemSizes, deleteBeans and deleteFiles share row indexes, and checkedPositions
 * holds the rows left out of cleaning. A clean click deletes the included files on background
 * threads and animates the header, and onDismiss then trims the lists.
 */
package com.zalvadex.magicstick.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.BaseActivity;
import com.zalvadex.magicstick.dto.bean.DeleteBean;
import com.zalvadex.magicstick.event.DeleteCacheEvent;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.utils.FileUtils;
import com.zalvadex.magicstick.utils.LogUtils;
import com.zalvadex.magicstick.utils.ThreadPools;
import com.zalvadex.magicstick.utils.listviewdeleteanimation.DismissCallback;
import com.zalvadex.magicstick.utils.listviewdeleteanimation.FlingDismissListener;
import com.zalvadex.magicstick.utils.listviewdeleteanimation.ListViewWrapper;
import com.zalvadex.magicstick.view.CacheFileListView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 功能：微信缓存清理
 */
public class DeleteCacheActivity extends BaseActivity implements DismissCallback {

    private ListView cacheListView;  //待清理文件的ListView
    private Button cleanButton;   //清理按钮
    private List<DeleteBean> deleteBeans;  //非大文件非二次扫描进行清理的待清理list
    private DeleteAdapter adapter;
    /**
     * Header number and unit: every caller splits a formatSize result so the last two characters
     * (MB or GB) go to unitText and the rest to sizeText.
     */
    private TextView sizeText;
    private TextView unitText;
    private LinearLayout deleteFileLayout;
    private ProgressBar deleteLoading;
    private RelativeLayout wechatClearLayout;
    private ProgressBar cacheLoadingBar;
    private RelativeLayout wechatClearRow;
    private LinearLayout clearCheckLayout;
    private TextView clearCheckText;
    private ImageView expandArrow;
    private long totalCacheSize;  //总缓存大小
    private ImageView clearCheckAll;  //全部未选中/已选中
    /**
     * A position in this list is kept out of cleaning: the selected size and the clean button sum
     * only the itemSizes entries whose index is absent, and a clean deletes only those rows.
     */
    private List<Integer> checkedPositions;   //非大文件非二次扫描进行清理的选中的圆圈集合
    private List<Long> itemSizes;  //非大文件非二次扫描进行清理的每一项大小集合
    private ArrayList<List<File>> deleteFiles; //非大文件非二次扫描进行清理的待清理文件,每一项一组
    private long checkedSize; //清理后剩余条目的总大小
    private DecimalFormat sizeFormat; //动态清理文件大小格式化
    private FlingDismissListener dismissListener;
    /**
     * Created while the activity is constructed on the main thread, so the runnables posted by the
     * scan tasks and the delayed row dismissals run on the UI thread.
     */
    private Handler handler = new Handler();
    private boolean listDismissed;   //标志列表是否移除了
    private Drawable listDivider;  //列表原有的分割线
    /**
     * Folders from listImageDirs that apkScanTask walks to find large files.
     */
    private List<File> messageFiles;  //大文件扫描的目录
    /**
     * Absolute paths of the files of at least 1500 bytes found by apkScanTask; copied into
     * sharedLargeFiles the first time the manager row opens.
     */
    private ArrayList<String> largeFilePaths;
    private ProgressBar loadingBar2;
    private LinearLayout clearCheckLayout2;
    private ImageView clearCheckAll2;
    private TextView clearCheckText2;
    private LinearLayout clearCheckLayout3;
    private ProgressBar loadingBar3;
    private ImageView clearCheckAll3;
    private TextView clearCheckText3;
    private LinearLayout clearCheckLayout4;
    private ProgressBar loadingBar4;
    private boolean mediaScanned;
    private boolean imageScanned;
    /**
     * Video folders from the media scan; the clean button deletes each one when the media group is
     * included.
     */
    private List<File> mediaDirs;
    /**
     * Image folders from the media scan, deleted by the clean button when the image group is
     * included.
     */
    private List<File> imageFiles;
    private TextView statusText;
    /**
     * Paths of every video file found under the video folders; copied into sharedAllFiles when the
     * manager row opens.
     */
    private List<String> allFilePaths;
    /**
     * Collects the download folders' file lengths and, from the voice loop, the voice files'
     * lengths as well; the status line and onResume add it to the large-file total.
     */
    private long downloadLength;
    private long voiceLength;
    /**
     * Sum of the lengths of the files of at least 1500 bytes, shown in the status line.
     */
    private long largeFileLength;
    private RelativeLayout managerRow;
    /**
     * Group total set by mediaScanTask; it is added to the header and, while its flag is on, to
     * the button label, and a clean of the group sets it to 0.
     */
    private long mediaSize;
    private long imageLength;
    /**
     * True means the group is included in cleaning: initTitleBar adds its size to the button label
     * and a clean deletes it. Each flag is toggled by its group's check icon.
     */
    private boolean mediaChecked=true;
    private boolean imageChecked=true;

    /**
     * Running totals of the sizes reported by DeleteCacheEvent, subtracted from the status total
     * in onResume.
     */
    private long deletedFileLength=0;
    private long deletedVoiceLength=0;
    /**
     * Both must be true before the manager row opens the next screen; each is set on the UI thread
     * when its scan reports.
     */
    private boolean largeFilesScanned=false;
    private boolean mediaSizeScanned=false;

    @Override
    protected void initData() {
        addContentView(R.layout.activity_delete_cache);
        setTitle2("微信缓存清理");
        cacheListView = (CacheFileListView) findViewById(R.id.lv_delete_cache);
        cleanButton = (Button) findViewById(R.id.btn_clean);
        sizeText = (TextView) findViewById(R.id.tv_length);
        unitText = (TextView) findViewById(R.id.tv_unit);
        deleteFileLayout = (LinearLayout) findViewById(R.id.ll_delete_file);
        deleteLoading = (ProgressBar) findViewById(R.id.delete_loading);
        wechatClearLayout = (RelativeLayout) findViewById(R.id.rl_delete_wechat);
        cacheLoadingBar = (ProgressBar) findViewById(R.id.pb_expand_group_clear_pic);
        wechatClearRow = (RelativeLayout) findViewById(R.id.rl_expand_wechat_clear);
        clearCheckLayout = (LinearLayout) findViewById(R.id.ll_expand_group_clear_check);
        clearCheckText = (TextView) findViewById(R.id.tv_expand_group_clear_check);
        expandArrow = (ImageView) findViewById(R.id.iv_expand_1);
        clearCheckAll = (ImageView) findViewById(R.id.iv_clear_check_all);
        clearCheckLayout2 = (LinearLayout) findViewById(R.id.ll_expand_group_clear_check_2);
        loadingBar2 = (ProgressBar) findViewById(R.id.pb_expand_group_clear_2);
        clearCheckAll2 = (ImageView) findViewById(R.id.iv_clear_check_all_2);
        clearCheckText2 = (TextView) findViewById(R.id.tv_expand_group_clear_check_2);
        clearCheckLayout3 = (LinearLayout) findViewById(R.id.ll_expand_group_clear_check_3);
        clearCheckAll3 = (ImageView) findViewById(R.id.iv_clear_check_all_3);
        loadingBar3 = (ProgressBar) findViewById(R.id.pb_expand_group_clear_3);
        clearCheckText3 = (TextView) findViewById(R.id.tv_expand_group_clear_check_3);

        clearCheckLayout4 = (LinearLayout) findViewById(R.id.ll_expand_group_clear_check_4);
        loadingBar4 = (ProgressBar) findViewById(R.id.pb_expand_group_clear_4);
        statusText = (TextView) findViewById(R.id.tv_expand_group_clear_check_4);
        managerRow = (RelativeLayout) findViewById(R.id.rl_expand_wechat_manager);


        deleteFileLayout.setVisibility(View.VISIBLE);
        // The divider is saved because a clean sets it to null during the removal animation, and
        // onDismiss puts this saved one back.
        listDivider = cacheListView.getDivider();  //清理完一类保存分割线
    }

    @Override
    protected void initViews() {
        // Registering here lets deleteCache receive DeleteCacheEvent; onDestroy unregisters.
        EventBus.getDefault().register(this);
        listDismissed = false;
        // The row lists are created before the tasks start because cacheSizeTask appends to them
        // from its pool thread. The three scans run in parallel and each posts its own UI update,
        // so their reports can arrive in any order.
        deleteBeans = new ArrayList<>();
        deleteFiles = new ArrayList<>();
        checkedPositions = new ArrayList<>();
        itemSizes = new ArrayList<>();
        totalCacheSize = 0;
        //微信缓存列表扫描
        ThreadPools.getShortPool().execute(cacheSizeTask);
        //微信大文件扫描
        ThreadPools.getShortPool().execute(apkScanTask);
        //微信媒体文件扫描
        ThreadPools.getShortPool().execute(mediaScanTask);
    }

    @Override
    protected void initListeners() {
        //注册点击事件
        cleanButton.setOnClickListener(this);
        // The clean button, the group row, the select-all icons and the manager row all go to
        // onClick, which picks its branch by view id.
        wechatClearRow.setOnClickListener(this);
        clearCheckAll.setOnClickListener(this);
        managerRow.setOnClickListener(this);
        clearCheckAll2.setOnClickListener(this);
        clearCheckAll3.setOnClickListener(this);
        //条目点击事件
        cacheListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reports the click to VdsAgent first, then toggles this row.
                VdsAgent.onItemClick(this, parent, view, position, id);
                // The holder was set as the row's tag in DeleteAdapter.getView.
                ViewHolder holder = (ViewHolder) view.getTag();
                // Adding the position leaves the row out of cleaning and shows the plain checkbox;
                // removing it brings the row back in and shows the light icon.
                if (!checkedPositions.contains(position)) {
                    holder.checkImage.setImageResource(R.drawable.icon_wechat_clean_checkbox);
                    checkedPositions.add(position);
                } else {
                    holder.checkImage.setImageResource(R.drawable.icon_wechat_clean_checkbox_light);
                    // Removal goes through indexOf because remove(int) on a List<Integer> removes
                    // by index, not by the stored position value.
                    checkedPositions.remove(checkedPositions.indexOf(position));
                }
                // The select-all icon is light only when no row is left out, that is, when every
                // row is included.
                if (checkedPositions.size() == 0) {
                    clearCheckAll.setImageResource(R.drawable.icon_wechat_clean_checkbox_light);
                } else {
                    clearCheckAll.setImageResource(R.drawable.icon_wechat_clean_checkbox);
                }
                // The label sums only the rows not in checkedPositions. Example: sizes [2 MB, 3
                // MB] with position 1 left out give 2 MB, shown as 已选2.0MB.
                long size = 0;
                for (int i = 0; i < itemSizes.size(); i++) {
                    size += checkedPositions.contains(i) ? 0 : itemSizes.get(i);
                }
                String sizeFormat = formatSize(size);
                clearCheckText.setText("已选" + sizeFormat);
                // Refreshes the clean button so it matches the new selection.
                initTitleBar();
            }
        });
    }

    /**动态显示清理大小*/
    public void initTitleBar(){
        // The button label is the included list rows plus the media and image groups whose flags
        // are on. Example: rows [2 MB, 3 MB] with row 1 left out, media 1 MB on and image 4 MB off
        // give 2 + 1 = 3 MB, so the button reads 清理3.0MB.
        long size=0;
        for (int i=0;i<itemSizes.size();i++){
            size+=checkedPositions.contains(i)?0:itemSizes.get(i);
        }
        if (mediaChecked){
            size+=mediaSize;
        }
        if (imageChecked){
            size+=imageLength;
        }
        String sizeFormat = formatSize(size);
        cleanButton.setText("清理"+sizeFormat);
    }

    @Subscribe
    public void deleteCache(DeleteCacheEvent event){
        // Each event adds its size to one running total chosen by its type string; any other type
        // is ignored. onResume subtracts these totals.
        if("file".equals(event.getType())){
            deletedFileLength+=event.size;
        }
        if ("voise".equals(event.getType())){
            deletedVoiceLength+=event.size;
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to VdsAgent, then branches on the view id.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.btn_clean:  //清理按钮 - 缓存文件及其图片的最终清理逻辑
                // Image folders are deleted only when the flag is on and both the group row and
                // its check icon are showing. The group row appears only after imageFiles has been
                // assigned, and hiding the icon here keeps a second click from deleting again.
                if(imageChecked&&clearCheckLayout3.getVisibility()==View.VISIBLE&&clearCheckAll3.getVisibility()==View.VISIBLE){
                    // Zeroing the size first drops the group from the button label, from the
                    // header at the end of the animation and from the done check below.
                    imageLength=0;
                    clearCheckText3.setText("无需清理");
                    clearCheckAll3.setVisibility(View.GONE);
                    //清理文件
                    ThreadPools.getShortPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            // Deletion runs on a pool thread; the labels are updated without
                            // waiting for it to finish.
                            for (File imageFile : imageFiles) {
                                AndroidUtils.deleteFile(imageFile.getAbsolutePath(), true);
                            }
                        }
                    });
                }
                // Same rule as the image group, applied to mediaDirs.
                if(mediaChecked&&clearCheckLayout2.getVisibility()==View.VISIBLE&&clearCheckAll2.getVisibility()==View.VISIBLE){
                    mediaSize=0;
                    clearCheckText2.setText("无需清理");
                    clearCheckAll2.setVisibility(View.GONE);
                    //清理文件
                    ThreadPools.getShortPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            for (File mediaDir : mediaDirs) {
                                AndroidUtils.deleteFile(mediaDir.getAbsolutePath(), true);
                            }
                        }
                    });
                }

                // checkedSize still holds the kept-rows total from the previous clean, or 0 before
                // the first one, so this label reflects the state before this click's list
                // changes; the end of the animation sets the label again.
                if (checkedSize==0&&mediaSize==0&&imageLength==0){  //如果清理完,显示为清理完毕
                    cleanButton.setText("清理完毕");
                }else {
                    cleanButton.setText("清理");
                }

                // Returns before the list steps when the cache scan has not finished (no adapter
                // yet) or no rows remain; the image and media deletions above have already started
                // by then.
                if (adapter==null||totalCacheSize==0||deleteBeans.size()==0||itemSizes.size()==0){ //如果已全部清理完,不再进行后续操作
                    return;
                }
                // onDismiss restores listDivider once the rows are gone.
                cacheListView.setDivider(null);  //清理前去除分割线
                //移除未被选中的条目
                for (int i = deleteBeans.size() - 1; i >= 0; i--) { 
                    // Walking from the last index down keeps the lower indexes valid while
                    // itemSizes shrinks, so after the loop itemSizes holds only the kept rows.
                    if (!checkedPositions.contains(i)) {
                        try {
                            itemSizes.remove(i);
                        } catch (Exception e) {
                        }
                        // Each removed row gets its own delay of (i + 1) × 100 ms. With removed
                        // rows 0, 1 and 2, row 0 starts at 100 ms and row 2 at 300 ms, top to
                        // bottom.
                        final int index = i;
                        //延时执行移除动画
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // dismiss gets the row index from before any bean is removed,
                                // because deleteBeans and deleteFiles are trimmed only in
                                // onDismiss; exceptions thrown here are dropped.
                                try {
                                    //移除条目(带动画)
                                    dismissListener.dismiss(index, deleteBeans.get(index));
                                } catch (Exception e) {
                                }

                            }
                        }, (i + 1) * 100);
                    }
                }
                //删除文件
                final ArrayList<File> remainingFiles = new ArrayList<>();
                // deleteFiles still has one entry per row here, so its indexes match
                // checkedPositions; an entry holds one folder or, for the apk row, several files.
                for (int i = 0; i < deleteFiles.size(); i++) {  //收集未被选中条目对应的文件
                    if (!checkedPositions.contains(i)) {
                        remainingFiles.addAll(deleteFiles.get(i));
                    }
                }
                // Deletion runs on a new thread, so the UI thread only drives the animation.
                if (remainingFiles.size() != 0) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < remainingFiles.size(); i++) {
                                AndroidUtils.deleteFile(remainingFiles.get(i).getAbsolutePath(), true);
                            }
                        }
                    }).start();
                }
                //动画计算剩余的内存大小
                checkedSize = 0;
                // checkedSize becomes the total of the rows that stay, read from the
                // already-trimmed itemSizes.
                for (int i = 0; i < itemSizes.size(); i++) {
                    checkedSize += itemSizes.get(i);
                }
                String currentSize = formatSize(totalCacheSize);
                // The header animates between the numeric parts of the old and new totals, taken
                // by cutting off the two-letter unit; the units themselves are not compared.
                // Example: 12.5MB down to 3.0MB animates from 12.5 to 3.0.
                float currentAvailable = Float.valueOf(currentSize.substring(0, currentSize.length() - 2));
                String sizeString = formatSize(checkedSize);
                float targetAvailable = Float.valueOf(sizeString.substring(0, sizeString.length() - 2));
                ValueAnimator animator = ValueAnimator.ofFloat(currentAvailable, targetAvailable);
                // The animation lasts 300 ms per file to delete, with 500 ms as the minimum: one
                // file gives 300, raised to 500; three files give 900.
                int duration = 300 * remainingFiles.size();
                animator.setDuration(duration < 500 ? 500 : duration);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Each frame is formatted through sizeFormat (##0.0), which cacheSizeTask
                        // set when it built the list.
                        sizeText.setText(sizeFormat.format(Float.parseFloat(animation.getAnimatedValue().toString())));
                    }
                });
                animator.addListener(new ValueAnimator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if(checkedSize==0){
                        }
                        // The final header is what remains after this clean: the kept rows plus
                        // any image or media group that was left out. Example: 1 MB kept, image 2
                        // MB off, media on and zeroed gives 3.0MB.
                        long targetValue = checkedSize;
                        if(!imageChecked){
                            targetValue+=imageLength;
                        }
                        if(!mediaChecked){
                            targetValue+=mediaSize;
                        }
                        String targetValueFormat = formatSize(targetValue);
                        sizeText.setText(targetValueFormat.substring(0, targetValueFormat.length() - 2));
                        unitText.setText(targetValueFormat.substring(targetValueFormat.length() - 2, targetValueFormat.length()));
                        // The button reads done only when nothing remains in any of the three
                        // parts.
                        if (targetValue==0&&imageLength==0&&mediaSize==0){
                            cleanButton.setText("清理完毕");
                        }else {
                            cleanButton.setText("清理");
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animator.start();
                // Storing the kept total makes it the start value of the next clean's animation.
                totalCacheSize = checkedSize;

                break;
            case R.id.rl_expand_wechat_clear:  //第一点,显示文件清理列表listview
                // Toggles the list and turns the arrow by 180 degrees; setFillAfter holds the
                // arrow in its turned position after the 100 ms animation.
                if (cacheListView.getVisibility() == View.GONE) {
                    cacheListView.setVisibility(View.VISIBLE);
                    RotateAnimation animation = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(100);
                    animation.setFillAfter(true);
                    expandArrow.startAnimation(animation);
                } else {
                    cacheListView.setVisibility(View.GONE);
                    RotateAnimation animation = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(100);
                    animation.setFillAfter(true);
                    expandArrow.startAnimation(animation);
                }
                wechatClearLayout.postInvalidate();

                break;
            case R.id.iv_clear_check_all:  //第一点清理列表listview全选清理按钮
                // An empty checkedPositions means every row is included, so this branch leaves
                // every row out and shows 0.0MB. Otherwise the list is cleared so every row is
                // included, and the label shows the sum of itemSizes.
                if (checkedPositions.size() == 0) {
                    for (int i = 0; i < deleteBeans.size(); i++) {
                        checkedPositions.add(i);
                    }
                    clearCheckText.setText("已选0.0MB");
                    clearCheckAll.setImageResource(R.drawable.icon_wechat_clean_checkbox);
                    adapter.notifyDataSetChanged();
                } else {
                    checkedPositions.clear();
                    long length = 0;
                    for (Long itemSize : itemSizes) {
                        length = length + itemSize;
                    }
                    String sizeFormat = formatSize(length);
                    clearCheckText.setText("已选" + sizeFormat);
                    clearCheckAll.setImageResource(R.drawable.icon_wechat_clean_checkbox_light);
                    adapter.notifyDataSetChanged();
                }
                initTitleBar();
                break;

            case R.id.iv_clear_check_all_2:  //第二点,选中或未选中媒体类
                // The plain checkbox icon marks the group as left out and the light icon as
                // included, matching the list rows.
                if (mediaChecked){
                    mediaChecked=false;
                    clearCheckAll2.setImageResource(R.drawable.icon_wechat_clean_checkbox);
                }else {
                    mediaChecked=true;
                    clearCheckAll2.setImageResource(R.drawable.icon_wechat_clean_checkbox_light);
                }
                initTitleBar();
                break;
            case R.id.iv_clear_check_all_3:  //第三点,选中或未选中清理图片缓存
                if (imageChecked){
                    imageChecked=false;
                    clearCheckAll3.setImageResource(R.drawable.icon_wechat_clean_checkbox);
                }else {
                    imageChecked=true;
                    clearCheckAll3.setImageResource(R.drawable.icon_wechat_clean_checkbox_light);
                }
                initTitleBar();
                break;
            case R.id.rl_expand_wechat_manager:  //第四点,微信空间清理
                // Opens only after both the media scan and the large-file scan have reported. The
                // shared lists are filled once per activity; later openings reuse them until
                // onDestroy nulls them.
                if (mediaSizeScanned&&largeFilesScanned) {
                    if (sharedLargeFiles==null){
                        sharedLargeFiles=new ArrayList<>();
                        sharedLargeFiles.addAll(largeFilePaths);
                    }
                    if(sharedAllFiles==null){
                        sharedAllFiles =new ArrayList<>();
                        sharedAllFiles.addAll(allFilePaths);
                    }
                    Intent intent = new Intent(this, WechatManagerActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from EventBus, asks the pool to drop any scan task that has not started, and
        // releases the shared path lists.
        EventBus.getDefault().unregister(this);
        ThreadPools.getShortPool().removeTask(cacheSizeTask);
        ThreadPools.getShortPool().removeTask(apkScanTask);
        ThreadPools.getShortPool().removeTask(mediaScanTask);
        if(sharedLargeFiles!=null){
            sharedLargeFiles.clear();
            sharedLargeFiles=null;
        }
        if(sharedAllFiles !=null){
            sharedAllFiles.clear();
            sharedAllFiles =null;
        }
    }
    /**
     * Filled before WechatManagerActivity starts and read back in onResume; as statics they keep
     * their values across activity instances until onDestroy clears them.
     */
    public static List<String> sharedLargeFiles;
    public static List<String> sharedAllFiles;

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputes the status total each time the screen returns. File.length() gives 0 for a
        // path that no longer exists, so files removed elsewhere drop out of the sum.
        long length = 0;
        if (sharedLargeFiles!=null){
            for (String path : sharedLargeFiles){
                File largeFile = new File(path);
                length=length+largeFile.length();
            }
        }
        if (sharedAllFiles !=null){
            for (String path : sharedAllFiles){
                File file = new File(path);
                length=length+file.length();
            }
        }
        LogUtils.debug("hlb","length:"+length+"mDownLoadFileLength:"+downloadLength+"mVoiceLength:"+ voiceLength +"deleteFileLength1:"+deletedFileLength+"deleteVoiceLength1:"+deletedVoiceLength);
        // The event totals are subtracted and the result is clamped at 0. Example: shared files 5
        // MB plus downloads 2 MB minus 8 MB deleted gives -1 MB, which is clamped to 0 and shown
        // as 未发现.
        length=downloadLength+length+ voiceLength -deletedFileLength -deletedVoiceLength;
        if (length<0){
            length=0;
        }
        String format = formatSize(length);
        if (length==0){
            statusText.setText("未发现");
        }else{
            statusText.setText(format);
        }
    }

    //*******************************************************进行扫描的扫描任务*******************************************************************
    //第二点,第三点微信媒体缓存
    Runnable mediaScanTask = new Runnable() {
        @Override
        public void run() {
            // Video folders under MicroMsg are listed first; their file paths feed allFilePaths
            // and their folder sizes feed mediaSize.
            File file = new File(Environment.getExternalStorageDirectory() + "/Tencent/MicroMsg");
            //第二点
            mediaDirs = FileUtils.listVideoDirs(file);
            //所有文件路径用于聊天管理
            allFilePaths = new ArrayList<>();
            // Every video file from every folder is gathered first, and then only its path is kept
            // for the manager screen.
            List<File> files = new ArrayList<File>();
            for (File mediaDir : mediaDirs){
                List<File> fileList = FileUtils.listVideos(mediaDir.getAbsolutePath());
                files.addAll(fileList);
            }

            for (File file1 : files){
                allFilePaths.add(file1.getAbsolutePath());
            }


            // The group size is the full recursive size of each video folder from calcFileSize, so
            // it counts every file under those folders.
            mediaSize=0;
            for (File mediaDir : mediaDirs){
                long mediaSizeTemp = calcFileSize(mediaDir);
                mediaSize+=mediaSizeTemp;
            }
            mediaScanned=true;
            final String mediaSizeFormat = formatSize(mediaSize);
            // Final copies let the posted runnable use the values as they stand at this point.
            final long finalMediaSize=mediaSize;

            //刷新UI数据
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The flag is set on the UI thread, where onClick reads it.
                    mediaSizeScanned=true;
                    loadingBar2.setVisibility(View.GONE);
                    clearCheckLayout2.setVisibility(View.VISIBLE);
                    // A zero group hides its check icon, which also keeps the clean button from
                    // deleting that group.
                    if (finalMediaSize ==0){
                        clearCheckText2.setText("未发现");
                        clearCheckAll2.setVisibility(View.GONE);

                    }else {
                        clearCheckText2.setText("已选"+ mediaSizeFormat);
                    }
                    //更新头部
                    long sum = totalCacheSize + mediaSize+ imageLength;
                    String str = formatSize(sum);
                    sizeText.setText(str.substring(0, str.length() - 2));
                    unitText.setText(str.substring(str.length() - 2, str.length()));
                    initTitleBar();
                }
            });


            //第三点
            File file1 = new File(Environment.getExternalStorageDirectory() + "/Tencent/MicroMsg");
            // The image group uses listImageDirs, the same call apkScanTask uses for its
            // large-file folders.
            imageFiles = FileUtils.listImageDirs(file1);
            imageLength=0;
            for(File imageFile:imageFiles){
                long imageSizeTemp = calcFileSize(imageFile);
                imageLength+=imageSizeTemp;
            }
            imageScanned=true;
            final String imageSizeFormat = formatSize(imageLength);
            final long finalImageLength = imageLength;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadingBar3.setVisibility(View.GONE);
                    clearCheckLayout3.setVisibility(View.VISIBLE);
                    if (finalImageLength ==0){
                        clearCheckText3.setText("未发现");
                        clearCheckAll3.setVisibility(View.GONE);
                    }else {
                        clearCheckText3.setText("已选"+ imageSizeFormat);
                    }
                    //更新头部
                    long sum = totalCacheSize + mediaSize+ imageLength;
                    String str = formatSize(sum);
                    sizeText.setText(str.substring(0, str.length() - 2));
                    unitText.setText(str.substring(str.length() - 2, str.length()));
                    initTitleBar();
                }
            });

            //文件缓存进行累加
            File downloadFile = new File(Environment.getExternalStorageDirectory() + "/Tencent/MicroMsg");
            // The file lengths in the download folders are summed into downloadLength; this value
            // goes to the status line only, not to the header.
            List<File> downloadFileList = FileUtils.listDownloadDirs(downloadFile);
            List<File> downloadList = new ArrayList<File>();
            for (File downloadTemp : downloadFileList){
                List<File> fileList = FileUtils.listFiles(downloadTemp.getAbsolutePath());
                downloadList.addAll(fileList);
            }
            downloadLength=0;
            for (File downloadTemp : downloadList){
                downloadLength+=downloadTemp.length();
            }



            //语音缓存累加
            File voiceFile = new File(Environment.getExternalStorageDirectory() + "/Tencent/MicroMsg");
            // The voice files' lengths are summed into downloadLength, while voiceLength is set to
            // 0 here, so the status line counts voice files through downloadLength.
            List<File> filesVoiceList = FileUtils.listVoiceDirs(voiceFile);
            List<File> fileList = new ArrayList<File>();
            for (File fileTemp :filesVoiceList){
                List<File> voiceList = FileUtils.listFiles(fileTemp.getAbsolutePath());
                fileList.addAll(voiceList);
            }
            voiceLength=0;
            for(File fileTemp:fileList){
                downloadLength+=fileTemp.length();
            }

            //更新清理文件大小
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // This post and apkScanTask's post both write the status line, and each uses
                    // largeFileLength + downloadLength + voiceLength as set at that moment.
                    if (largeFileLength + downloadLength+voiceLength ==0){
                        statusText.setText("未发现");
                    }else {
                        statusText.setText(formatSize(largeFileLength + downloadLength + voiceLength));
                    }
                }
            });


        }
    };
    Runnable cacheSizeTask= new Runnable() {  //扫描待清理的缓存列表
        @Override
        public void run() {
            //计算微信临时缓存
            File wechatTemp = new File(Environment.getExternalStorageDirectory() + "/Tencent/MicroMsg/diskcache");
            // Each block below follows one pattern: size a folder, add the size to totalCacheSize,
            // and only when it is nonzero append one entry each to itemSizes, deleteBeans and
            // deleteFiles, which keeps the three lists on the same index. A missing folder sizes
            // to 0 and adds no row.
            long cacheSize = calcFileSize(wechatTemp);
            totalCacheSize += cacheSize;
            String sizeFormat = formatSize(cacheSize);
            DeleteBean deleteBean = new DeleteBean("微信临时缓存文件", "清理后不影响使用", sizeFormat);
            if (cacheSize != 0) {  //只有缓存文件有大小,才显示该条目
                itemSizes.add(cacheSize);  //非check的集合
                deleteBeans.add(deleteBean);
                deleteFiles.add(Arrays.asList(wechatTemp));
            }

            //计算微信监控日志文件
            File wechatXlogFile = new File(Environment.getExternalStorageDirectory() + "/Tencent/MicroMsg/xlog");
            long logSize = calcFileSize(wechatXlogFile);
            String logSizeFormat = formatSize(logSize);
            DeleteBean wechatXlogBean = new DeleteBean("微信监控日志文件", "清理后不影响使用", logSizeFormat);
            totalCacheSize += logSize;
            if (logSize != 0) {  //只有缓存文件有大小,才显示该条目
                itemSizes.add(logSize);
                deleteBeans.add(wechatXlogBean);
                deleteFiles.add(Arrays.asList(wechatXlogFile));
            }

            //计算微信下载缓存
            File wechatDownload = new File(Environment.getExternalStorageDirectory() + "/Tencent/TMAssistantSDK/Download/com.tencent.mm");
            long wechatDownLoadSize = calcFileSize(wechatDownload);
            totalCacheSize += wechatDownLoadSize;
            String wechatDownLoadSizeFormat = formatSize(wechatDownLoadSize);
            DeleteBean downloadBean = new DeleteBean("微信下载缓存", "清理后不影响使用", wechatDownLoadSizeFormat);
            if (wechatDownLoadSize != 0) {  //只有缓存文件有大小,才显示该条目
                itemSizes.add(wechatDownLoadSize);
                deleteBeans.add(downloadBean);
                deleteFiles.add(Arrays.asList(wechatDownload));
            }

            //计算微信检查更新缓存
            File wechatCheckUpdata = new File(Environment.getExternalStorageDirectory() + "/Tencent/MicroMsg/CheckResUpdate");
            long wechatCheckUpdataSize = calcFileSize(wechatCheckUpdata);
            totalCacheSize += wechatCheckUpdataSize;
            String wechatCheckUpdataFormat = formatSize(wechatCheckUpdataSize);
            DeleteBean wechatCheckUpdataBean = new DeleteBean("检查更新缓存", "清理后不影响使用", wechatCheckUpdataFormat);
            if (wechatCheckUpdataSize != 0) {  //只有缓存文件有大小,才显示该条目
                itemSizes.add(wechatCheckUpdataSize);
                deleteBeans.add(wechatCheckUpdataBean);
                deleteFiles.add(Arrays.asList(wechatCheckUpdata));
            }

            //计算微信图片缓存
            File wechatSnsAd = new File(Environment.getExternalStorageDirectory() + "/Tencent/MicroMsg/sns_ad_landingpages");
            long wechatSnsAdSize = calcFileSize(wechatSnsAd);
            totalCacheSize += wechatSnsAdSize;
            String wechatSnsAdFormat = formatSize(wechatSnsAdSize);
            DeleteBean wechatSnsAdBean = new DeleteBean("图片缓存", "清理后不影响使用", wechatSnsAdFormat);
            if (wechatSnsAdSize != 0) {  //只有缓存文件有大小,才显示该条目
                itemSizes.add(wechatSnsAdSize);
                deleteBeans.add(wechatSnsAdBean);
                deleteFiles.add(Arrays.asList(wechatSnsAd));
            }

            //计算微信小程序图标
            File wechatWxAcache = new File(Environment.getExternalStorageDirectory() + "/Tencent/MicroMsg/wxacache");
            long wechatWxAcacheSize = calcFileSize(wechatWxAcache);
            totalCacheSize += wechatWxAcacheSize;
            String wechatWxAcacheFormat = formatSize(wechatWxAcacheSize);
            DeleteBean wechatWxAcacheBean = new DeleteBean("小程序图标缓存", "清理后不影响使用", wechatWxAcacheFormat);
            if (wechatWxAcacheSize != 0) {
                itemSizes.add(wechatWxAcacheSize);
                deleteBeans.add(wechatWxAcacheBean);
                deleteFiles.add(Arrays.asList(wechatWxAcache));
            }

            //计算微信网页缓存
            File wechatWebviewCache = new File(Environment.getExternalStorageDirectory() + "/Tencent/MicroMsg/WebviewCache");
            long webviewCacheSize = calcFileSize(wechatWebviewCache);
            totalCacheSize += webviewCacheSize;
            String wechatWebviewCacheFormat = formatSize(webviewCacheSize);
            DeleteBean wechatWebviewCacheBean = new DeleteBean("网页缓存", "清理后不影响使用", wechatWebviewCacheFormat);
            if (webviewCacheSize != 0) {
                itemSizes.add(webviewCacheSize);
                deleteBeans.add(wechatWebviewCacheBean);
                deleteFiles.add(Arrays.asList(wechatWebviewCache));
            }

            //计算微信临时缓存
            File wchatTempFile = new File(Environment.getExternalStorageDirectory() + "/Tencent/MicroMsg/wvtemp");
            long wxvtempSize = calcFileSize(wchatTempFile);
            totalCacheSize += wxvtempSize;
            String wxvtempSizeForm = formatSize(wxvtempSize);
            DeleteBean wechatWvtempBean = new DeleteBean("微信临时缓存", "清理后不影响使用", wxvtempSizeForm);
            if (wxvtempSize != 0) {
                itemSizes.add(wxvtempSize);
                deleteBeans.add(wechatWvtempBean);
                deleteFiles.add(Arrays.asList(wchatTempFile));
            }

            //计算微信图标缓存
            File wechatCardFile = new File(Environment.getExternalStorageDirectory() + "/Tencent/MicroMsg/card");
            long cardSize = calcFileSize(wechatCardFile);
            totalCacheSize += cardSize;
            String cardSizeFrom = formatSize(cardSize);
            DeleteBean cardBean = new DeleteBean("微信图标缓存", "清理后不影响使用", cardSizeFrom);
            if (cardSize != 0) {
                itemSizes.add(cardSize);
                deleteBeans.add(cardBean);
                deleteFiles.add(Arrays.asList(wechatCardFile));
            }

            //计算微信崩溃日志文件
            File crashFile = new File(Environment.getExternalStorageDirectory() + "/Tencent/MicroMsg/crash");
            long crashSize = calcFileSize(crashFile);
            totalCacheSize += crashSize;
            String crashSizeForm = formatSize(crashSize);
            DeleteBean crashBean = new DeleteBean("微信崩溃日志", "清理后不影响使用", crashSizeForm);
            if (crashSize != 0) {
                itemSizes.add(crashSize);
                deleteBeans.add(crashBean);
                deleteFiles.add(Arrays.asList(crashFile));
            }

            //计算银行卡缓存
            File atmCardFile = new File(Environment.getExternalStorageDirectory() + "/Tencent/MicroMsg/wallet");
            long atmCardSize = calcFileSize(atmCardFile);
            totalCacheSize += atmCardSize;
            String atmCardSizeForm = formatSize(atmCardSize);
            DeleteBean atmCardBean = new DeleteBean("银行卡图标缓存", "清理后不影响使用", atmCardSizeForm);
            if (atmCardSize != 0) {
                itemSizes.add(atmCardSize);
                deleteBeans.add(atmCardBean);
                deleteFiles.add(Arrays.asList(atmCardFile));
            }

            //计算星标用户图标缓存
            File vusericonFile = new File(Environment.getExternalStorageDirectory() + "/Tencent/MicroMsg/vusericon");
            long vusericonSize = calcFileSize(vusericonFile);
            totalCacheSize += vusericonSize;
            String vusricionSizeForm = formatSize(vusericonSize);
            DeleteBean vusericonBean = new DeleteBean("星标用户图标", "清理后不影响使用", vusricionSizeForm);
            if (vusericonSize != 0) {
                itemSizes.add(vusericonSize);
                deleteBeans.add(vusericonBean);
                deleteFiles.add(Arrays.asList(vusericonFile));
            }

            //计算广告缓存
            File adFile = new File(Environment.getExternalStorageDirectory() + "/Tencent/MicroMsg/sns_ad_landingpages");
            // This path is built from the same string as wechatSnsAd, so File.equals matches,
            // adSize is 0 and no second row counts the folder.
            long adSize = adFile.equals(wechatSnsAd) ? 0 : calcFileSize(adFile);
            totalCacheSize += adSize;
            String adSizeForm = formatSize(adSize);
            DeleteBean adBean = new DeleteBean("广告缓存文件", "清理后不影响使用", adSizeForm);
            if (adSize != 0) {
                itemSizes.add(adSize);
                deleteBeans.add(adBean);
                deleteFiles.add(Arrays.asList(adFile));
            }

            //计算资源更新检测文件
            File checkResUpdateFile = new File(Environment.getExternalStorageDirectory() + "/Tencent/MicroMsg/CheckResUpdate");
            // Same as the ad row: the path matches wechatCheckUpdata, so the size is 0 and no
            // duplicate row is added.
            long checkResUpdateSize = checkResUpdateFile.equals(wechatCheckUpdata) ? 0 : calcFileSize(checkResUpdateFile);
            totalCacheSize += checkResUpdateSize;
            String checkResUpdateSizeForm = formatSize(checkResUpdateSize);
            DeleteBean checkResUpdateBean = new DeleteBean("资源更新检测文件", "清理后不影响使用", checkResUpdateSizeForm);
            if (checkResUpdateSize != 0) {
                itemSizes.add(checkResUpdateSize);
                deleteBeans.add(checkResUpdateBean);
                deleteFiles.add(Arrays.asList(checkResUpdateFile));
            }

            //计算清理微信更新apk文件
            File apkFile = new File(Environment.getExternalStorageDirectory() + "/Tencent/MicroMsg");
            // Only the apk files directly inside MicroMsg are counted; listApkFiles applies the
            // name rule.
            List<File> apkFiles = listApkFiles(apkFile);
            long apkLength = 0;
            for (File file : apkFiles) {
                apkLength += file.length();
            }
            totalCacheSize += apkLength;
            String apkFileLengthForm = formatSize(apkLength);
            DeleteBean apkFileBean = new DeleteBean("微信更新apk包", "清理后不影响使用", apkFileLengthForm);
            // This row adds one size to itemSizes, one bean and all the matching apk files as
            // its one deleteFiles entry.
            if (apkLength != 0) {
                itemSizes.add(apkLength);
                deleteBeans.add(apkFileBean);
                deleteFiles.add(apkFiles);
            }

            //计算垃圾文件
            File rubbishFile = new File(Environment.getExternalStorageDirectory() + "/Tencent/tassistant/apk");
            long rubbishLength = calcFileSize(rubbishFile);
            totalCacheSize += rubbishLength;
            String rubbishFileLengthForm = formatSize(rubbishLength);
            DeleteBean rubbishFileBean = new DeleteBean("缓存垃圾", "清理后不影响使用", rubbishFileLengthForm);
            if (rubbishLength != 0) {
                itemSizes.add(rubbishLength);
                deleteBeans.add(rubbishFileBean);
                deleteFiles.add(Arrays.asList(rubbishFile));
            }

            //计算系统相关信息
            File systemFile = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.tencent.mm");
            long systemLength = calcFileSize(systemFile);
            totalCacheSize += systemLength;
            String systemLengthForm = formatSize(systemLength);
            DeleteBean systemBean = new DeleteBean("保存系统相关信息的缓存文件", "清理后不影响使用", systemLengthForm);
            if (systemLength != 0) {
                itemSizes.add(systemLength);
                deleteBeans.add(systemBean);
                deleteFiles.add(Arrays.asList(systemFile));
            }

            //更新UI
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Runs on the UI thread once every folder above has been sized, so
                    // totalCacheSize is final here.
                    cacheLoadingBar.setVisibility(View.GONE);
                    clearCheckLayout.setVisibility(View.VISIBLE);
                    if (totalCacheSize == 0) {  //总的微信缓存为0时,显示全部清理,不可点
                        clearCheckAll.setVisibility(View.GONE);
                        cleanButton.setText("无需清理");
                    }else {
                        cleanButton.setText("清理");
                    }

                    //更新头部
                    long sum1 = totalCacheSize + mediaSize+ imageLength;
                    String str1 = formatSize(sum1);
                    sizeText.setText(str1.substring(0, str1.length() - 2));
                    unitText.setText(str1.substring(str1.length() - 2, str1.length()));

                    String totalCacheSizeForm = formatSize(totalCacheSize);
                    if (totalCacheSize ==0){
                        clearCheckAll.setVisibility(View.GONE);
                        clearCheckText.setText("无需清理");
                    }else {
                        clearCheckText.setText("已选" + totalCacheSizeForm);
                    }
                    initTitleBar();

                    //设置ListView数据
                    adapter = new DeleteAdapter(deleteBeans);
                    cacheListView.setAdapter(adapter);
                    // This activity is passed in as the DismissCallback, so onDismiss is the
                    // callback for the animated removals.
                    dismissListener = new FlingDismissListener(new ListViewWrapper(cacheListView), DeleteCacheActivity.this);
                    // sizeFormat is set last; the clean animation reads it on every frame.
                    DeleteCacheActivity.this.sizeFormat = new DecimalFormat("##0.0");  //格式化清理大小
                }
            });

        }
    };


    Runnable apkScanTask = new Runnable() {  //这是要细化的大文件扫描
        @Override
        public void run() {
            // Lists folders with listImageDirs and walks each one with listFilesRecursive, which
            // skips .temp and .nomedia files.
            File messageFile = new File(Environment.getExternalStorageDirectory() + "/Tencent/MicroMsg");  //获得微信缓存目录下要扫描的文件夹
            messageFiles = FileUtils.listImageDirs(messageFile);
            List<File> messageFilesAll=new ArrayList<File>();
            for (File messageFile1 : messageFiles){
                messageFilesAll.addAll(listFilesRecursive(messageFile1.getAbsolutePath()));
            }

            largeFileLength = 0;
            largeFilePaths=new ArrayList<String>();
            for (File messageFile1 : messageFilesAll) {
                // A file counts as large at 1500 bytes or more. Example: a 1499-byte file is
                // skipped, while a 2000-byte file adds 2000 to largeFileLength and its path to
                // largeFilePaths.
                if(messageFile1.length() >= 1500){
                    largeFileLength = largeFileLength + messageFile1.length();
                    largeFilePaths.add(messageFile1.getAbsolutePath());
                }

            }

            // downloadLength and voiceLength are written by mediaScanTask on another pool thread.
            // The total shown includes them only if that task has set them by now. mediaScanTask's
            // last post shows the total again.
            //刷新UI数据
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The flag is set on the UI thread, where the manager row check reads it.
                    largeFilesScanned=true;
                    loadingBar4.setVisibility(View.GONE);
                    clearCheckLayout4.setVisibility(View.VISIBLE);
                    if (largeFileLength + downloadLength+voiceLength ==0){
                        statusText.setText("未发现");
                    }else {
                        statusText.setText(formatSize(largeFileLength + downloadLength + voiceLength));
                    }
                }
            });

        }
    };

    /**
     * 获取指定文件夹的大小，返回单位:byte
     */
    public static long calcFileSize(File file) {
        // Sums the file lengths, recursing into subfolders. listFiles returns null for a missing
        // folder or a plain file, and the resulting NullPointerException is caught, so both give
        // 0. Example: a folder with a 100-byte file and a subfolder holding 200 bytes returns 300.
        long sum = 0;
        try {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    sum += calcFileSize(files[i]);
                } else {
                    sum += files[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sum;
    }

    /**
     * 获取指定文件夹下的所有文件(不含.temp及.nomedia文件)
     */
    public static List<File> listFilesRecursive(String path){
        // Walks breadth first with a queue of folders: the root's entries come first, then each
        // queued folder in order, with subfolders added to the end of the queue.
        final List<File> files = new ArrayList<>();
        final File rootFolder = new File(path);
        if(rootFolder.exists()){
            final LinkedList<File> queuedFolders = new LinkedList<>();
            final File[] subFiles = rootFolder.listFiles();
            // An unreadable root returns the empty list.
            if(subFiles == null){
                return files;
            }
            for(File file : subFiles){
                if(file.isDirectory()){
                    queuedFolders.add(file);
                }else{
                    final String absolutePath = file.getAbsolutePath();
                    // Paths ending in .temp and any path containing .nomedia are left out.
                    if(!absolutePath.endsWith(".temp")&&!absolutePath.contains(".nomedia")){
                        files.add(file);
                    }
                }
            }
            while(!queuedFolders.isEmpty()){
                final File folder = queuedFolders.removeFirst();
                final File[] subFiles2 = folder.listFiles();
                // A queued folder whose listing is null ends the walk at once, returning the files
                // found so far and leaving the rest of the queue unvisited.
                if(subFiles2 == null){
                    return files;
                }
                for(File file : subFiles2){
                    if(file.isDirectory()){
                        queuedFolders.add(file);
                    }else{
                        final String absolutePath = file.getAbsolutePath();
                        if(!absolutePath.endsWith(".temp")&&!absolutePath.contains(".nomedia")){
                            files.add(file);
                        }
                    }
                }
            }
        }
        return files;

    }

    /**
     * 格式化文件的大小
     * @param size 文件大小字节
     */
    public String formatSize(long size) {
        // Converts bytes to MB below 1 GiB and to GB below 1 TiB, with one decimal. Every result
        // except the overflow text ends in the two letters MB or GB, which callers cut off to
        // split number and unit. Examples: 0 gives 0.0MB, 500 gives 0.1MB, 51200 (0.049 MB) is
        // raised to 0.1MB, 1572864 gives 1.5MB, and 2147483648 gives 2.0GB.
        String result = "";
        DecimalFormat df = new DecimalFormat("#0.0");
        if (size == 0) {
            result = "0.0MB";
        } else if (size < 1024) {
            return "0.1MB";//为了美观
        } else if (size < 1024 * 1024) {
            float s = size / 1024f;
            float m = s / 1024f;
            if (m < 0.1){
                result="0.1MB";
            }else {
                result = df.format(m) + "MB";
            }
        } else if (size < 1024 * 1024 * 1024) {
            float s = size / 1024f;
            float m = s / 1024f;
            result = df.format(m) + "MB";
        } else if (size < 1024L * 1024 * 1024 * 1024) {
            float s = size / 1024f;
            float m = s / 1024f;
            float g = m / 1024f;
            result = df.format(g) + "GB";
        } else {
            result = "size: error";
        }
        return result;
    }



    /**
     * 用于更新微信cleanlist的adapter
     */
    class DeleteAdapter extends BaseAdapter {
        /**
         * Holds the list that was passed in, not a copy, so changes to deleteBeans reach the
         * adapter.
         */
        private final List<DeleteBean> beans;
        public DeleteAdapter(List<DeleteBean> beans){
            this.beans = beans;
        }
        @Override
        public int getCount() {
            return beans.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycles rows through the ViewHolder tag. The check icon is read from
            // checkedPositions on every bind, so notifyDataSetChanged redraws the selection after
            // a select-all or a trim.
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(DeleteCacheActivity.this, R.layout.item_delete_cache, null);
                holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
                holder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
                holder.lengthText = (TextView) convertView.findViewById(R.id.tv_length);
                holder.checkImage = (ImageView) convertView.findViewById(R.id.iv_click);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            DeleteBean bean = beans.get(position);
            holder.titleText.setText(bean.title);
            holder.contentText.setText(bean.content);
            holder.lengthText.setText(bean.length);
            // A left-out row shows the plain checkbox, and an included row shows select_app_sure.
            if (checkedPositions.contains(position)) {
                holder.checkImage.setImageResource(R.drawable.icon_wechat_clean_checkbox);
            } else {
                holder.checkImage.setImageResource(R.drawable.select_app_sure);
            }
            return convertView;
        }
    }

    /**
     * 用于更新微信cleanlist余下的文件的holder
     */
    class ViewHolder {
        /**
         * Views of one row, found once when the row is inflated and read again by the item click
         * handler.
         */
        TextView titleText;
        TextView contentText;
        TextView lengthText;
        ImageView checkImage;
    }

    /**
     * 移除cleanListView的子条目后的回调
     */
    @Override
    public void onDismiss(ViewGroup listView, FlingDismissListener.DismissedItem[] dismissedPositions) {
        // Runs after the animated removals. checkedPositions still holds the kept rows from the
        // clean click, so the beans and file groups not in it are removed from the end backward,
        // matching the itemSizes trimmed in onClick.
        listDismissed = true;
        cacheListView.setDivider(listDivider);
        cacheListView.setDividerHeight(1);
        for (int i = deleteBeans.size() - 1; i >= 0; i--) { //由于剩下的条目的选中框列表需要重置
            if (!checkedPositions.contains(i)) {
                deleteBeans.remove(i);
                deleteFiles.remove(i);
            }
        }
        // Every kept row is then marked as left out by renumbering checkedPositions to 0..n-1.
        // Example: kept rows 1 and 4 of five become rows 0 and 1, and checkedPositions becomes [0,
        // 1].
        checkedPositions.clear();
        for (int i = 0; i < deleteBeans.size(); i++) {
            checkedPositions.add(i);
        }
        adapter.notifyDataSetChanged();
        String sizeFormat = formatSize(checkedSize);

        if (checkedSize==0){
            clearCheckAll.setVisibility(View.GONE);
            clearCheckText.setText("无需清理");
        }else {
            clearCheckText.setText("已选" + sizeFormat);
        }

        // The header shows the kept rows plus the media and image sizes, which are 0 for any group
        // cleaned in this click.
        long sum1 = checkedSize + mediaSize+ imageLength;
        String str1 = formatSize(sum1);
        sizeText.setText(str1.substring(0, str1.length() - 2));
        unitText.setText(str1.substring(str1.length() - 2, str1.length()));
        // With nothing left the button reads done; otherwise initTitleBar recomputes its label.
        if(sum1==0){
            cleanButton.setText("清理完毕");
        }  else {
            initTitleBar();
        }

    }

    //***************************************************扫描apk包*****************************************************
    public List<File> listApkFiles(File fileDir ){

        // Looks only at the direct entries of fileDir and skips subfolders.
        List<File> apkFiles = new ArrayList<>();
        File ff = fileDir;
        File[] files = ff.listFiles();
        // listFiles gives null for a missing folder, a plain file or one that cannot be read, so
        // the null check guards the loop.
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if (file.isDirectory()) {
                } else {
                    String filename = file.getName();
                    // Keeps names ending in .apk that are longer than 15 characters; a name such
                    // as a.apk, at 5 characters, is skipped.
                    if (filename.endsWith(".apk") &&(filename.length()>15)) {
                        apkFiles.add(file);
                    }
                }
            }
        }

        return apkFiles;
    }


}
