/*
 * Scans the MicroMsg folder under external storage for either files or voice recordings, chosen by
 * scanType. It sorts what it finds into four age sections by last-modified time and shows them as
 * a collapsible RecyclerView list, where single files, whole sections or everything can be
 * selected and deleted. loadData registers on EventBus, builds the adapter over the shared items
 * list and runs loadTask on a pool thread; loadTask calls loadFiles to fill the per-section file,
 * name and size fields, then posts view setup back through mainHandler. Selection is kept in
 * parallel state: per-section selected File lists, per-section checked flags, and selectedNames, a
 * list of file names turned back into paths through namePathMap. Deleting updates these lists,
 * posts a DeleteCacheEvent with the freed byte count and hands the paths to DeleteFilesTask;
 * deletePic applies the same bookkeeping when a DeletePicEvent of type 2 arrives.
 */
package com.zalvadex.magicstick.fragment;

import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.activity.ImagePagerActivity;
import com.zalvadex.magicstick.activity.VideoPlayActivity;
import com.zalvadex.magicstick.base.BaseFragment;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.event.DeletePicEvent;
import com.zalvadex.magicstick.event.DeleteCacheEvent;
import com.zalvadex.magicstick.dto.bean.ManagerPicBean;
import com.zalvadex.magicstick.dto.bean.VideoInfo;
import com.zalvadex.magicstick.utils.DateUtils;
import com.zalvadex.magicstick.utils.FileUtils;
import com.zalvadex.magicstick.utils.IntentUtils;
import com.zalvadex.magicstick.utils.LogUtils;
import com.zalvadex.magicstick.utils.ThreadPools;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.view.LoadingDialog;
import com.zalvadex.magicstick.view.recycler.BaseItemAdapter;
import com.zalvadex.magicstick.view.recycler.ItemClickListener;
import com.zalvadex.magicstick.view.recycler.ItemDecoration;
import com.zalvadex.magicstick.view.recycler.ManagerItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Holds all scan, section and selection state as fields shared by the adapter callbacks, loadTask
 * and the event handler. It is also its own click listener for the clean button and the select-all
 * image, and onClick tells them apart by view id.
 */
public class WechatManagerFileFragment extends BaseFragment implements View.OnClickListener {
    private RecyclerView recyclerView;
    /**
     * Backed by items; view type 1 is a section header, 2 a file row and 3 a blank item that
     * loadFiles adds under each header.
     */
    private BaseItemAdapter<ManagerItem<ManagerPicBean>> adapter;
    private Button cleanButton;
    private ImageView checkAllImage;
    /**
     * scanType chooses which directories loadTask walks and how file rows are drawn. displayType
     * chooses the total-size label, the row click action and the category sent with
     * DeleteCacheEvent; setScanType sets both, and loadFiles sets displayType again from its
     * argument.
     */
    private String scanType;
    private String displayType;
    /**
     * Each flag decides whether its section header shows the lit checkbox. It turns true when the
     * section's selected list is as long as its file list, whether through single clicks,
     * toggleSectionSelection or select-all.
     */
    private boolean earlierChecked = false;
    private boolean threeMonthChecked = false;
    private boolean oneMonthChecked = false;
    private boolean oneWeekChecked = false;
    /**
     * Mirrors the select-all image; refreshDeleteButton recomputes it by comparing selectedNames
     * with the total of the four name lists, and onClick flips it.
     */
    private boolean allChecked = false;
    /**
     * Per-section files by age, replaced with new lists on each loadFiles call, so they stay null
     * until loadTask has run; deletions remove entries from them in place.
     */
    private List<File> earlierFiles;
    private List<File> threeMonthFiles;
    private List<File> oneMonthFiles;
    private List<File> oneWeekFiles;
    /**
     * Selected files of each section; membership tests use File.equals, which compares abstract
     * paths, so a File built from the same path string matches.
     */
    private List<File> selectedEarlierFiles = new ArrayList<>();
    private List<File> selectedThreeMonthFiles = new ArrayList<>();
    private List<File> selectedOneMonthFiles = new ArrayList<>();
    private List<File> selectedOneWeekFiles = new ArrayList<>();
    /**
     * Names of each section's files, in the same order as the file lists. toggleSectionSelection
     * subtracts and adds them as a block, and refreshDeleteButton uses their sizes for the
     * all-selected test.
     */
    private ArrayList<String> earlierNames;
    private ArrayList<String> threeMonthNames;
    private ArrayList<String> oneMonthNames;
    private ArrayList<String> oneWeekNames;
    /**
     * Selection across all sections, keyed by file name rather than path. It is created in
     * loadData and may later be replaced by the LinkedList that subtractList returns.
     */
    private List<String> selectedNames;
    /**
     * Byte totals per section: summed in loadFiles, lowered in deletePic and rebuilt from the
     * remaining files in onClick. The header subtitles and the total-size label read them.
     */
    private long earlierSize;
    private long threeMonthSize;
    private long oneMonthSize;
    private long oneWeekSize;
    private LoadingDialog loadingDialog;
    /**
     * Created at field initialisation, so it is bound to the Looper of the thread that constructs
     * the fragment; loadTask uses it to move list setup back from the pool thread.
     */
    private Handler mainHandler = new Handler();
    /**
     * The adapter's backing list; code edits it directly and then notifies the adapter, so this
     * same instance has to stay in place after loadData hands it over.
     */
    List<ManagerItem<ManagerPicBean>> items;
    /**
     * Maps a file name to its absolute path so refreshDeleteButton and select-all can turn
     * selectedNames into sizes. HashMap.put replaces earlier values, so for two files with the
     * same name the map keeps the path seen last.
     */
    private Map<String, String> namePathMap;
    /**
     * Header items are kept so a row checkbox can find its section header with items.indexOf; a
     * section with no files gets no header, and its field keeps its previous value.
     */
    ManagerItem<ManagerPicBean> oneWeekHeader;
    ManagerItem<ManagerPicBean> oneMonthHeader;
    ManagerItem<ManagerPicBean> threeMonthHeader;
    ManagerItem<ManagerPicBean> earlierHeader;
    /**
     * Created in loadTask's posted runnable, so it is null until the scan finishes and the list is
     * shown.
     */
    private TextView totalSizeText;
    /**
     * Maps an absolute path to the value returned by AndroidUtils.getFileType, filled only by the
     * file scan; rows for names without a dot read it to decide whether to show the play overlay.
     */
    private Map<String, String> pathExtensionMap;
    /**
     * Routes clicks on the header child views rl_manager_pic_header_2 and ll_manager_pic_check to
     * itemClickListener.
     */
    private ItemDecoration itemDecoration;

    /**
     * Only inflates the layout and looks up the list, the clean button and the select-all image;
     * listeners and the adapter are wired later in loadData.
     */
    @Override
    public View createView() {
        View view = View.inflate(getActivity(), R.layout.fragment_wechat_manager_pic, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.rlv_manager_pic);
        cleanButton = (Button) view.findViewById(R.id.btn_wechat_manager_pic_clean);
        checkAllImage = (ImageView) view.findViewById(R.id.iv_check_pic_all);
        return view;
    }

    /**
     * Removes rows for paths reported deleted by a DeletePicEvent of type 2; other types are
     * ignored. The annotation sets no thread mode, so EventBus delivers it on the posting thread,
     * and it updates views and the adapter.
     */
    @Subscribe
    public void deletePic(DeletePicEvent event) {
        //删除图片引起刷新
        if (event.type == 2) {
            // deleteSize totals the bytes of removed rows for DeleteCacheEvent. The per-section
            // counters record whether a section lost any row, so the header pass below only drops
            // headers of sections touched by this event.
            long deleteSize = 0;
            int earlierIs = 0;
            int oneWeekIs = 0;
            int oneMonthIs = 0;
            int threeMonthIs = 0;

            List<String> listNames = event.paths;
            // Walking from the end lets items.remove(i) shift only positions already visited.
            // event.paths are compared with absolute paths, so the sender has to use that same
            // form.
            for (int i = items.size() - 1; i >= 0; i--) {
                ManagerItem<ManagerPicBean> bean = items.get(i);
                // Rows whose data has no path are skipped, so headers and blank items survive this
                // pass.
                if (bean.getData().path != null && listNames.contains(bean.getData().path.getAbsolutePath())) {
                    items.remove(i);
                    if ("更早".equals(bean.getTitle())) {
                        File file = bean.getData().getFile();
                        // File.length() returns 0 for a file that no longer exists; if the file is
                        // already gone from disk when this runs, the section size and deleteSize
                        // do not change for it.
                        earlierSize = earlierSize - file.length();
                        earlierFiles.remove(file);
                        earlierNames.remove(file.getName());
                        earlierIs++;
                        deleteSize = deleteSize + file.length();
                        selectedEarlierFiles.remove(bean.getData().path);
                        selectedNames.remove(file.getName());
                    } else if ("一周内".equals(bean.getTitle())) {
                        File file = bean.getData().getFile();
                        oneWeekSize = oneWeekSize - file.length();
                        oneWeekFiles.remove(file);
                        oneWeekNames.remove(file.getName());
                        selectedOneWeekFiles.remove(file);
                        selectedNames.remove(file.getName());
                        oneWeekIs++;
                        deleteSize = deleteSize + file.length();
                    } else if ("一个月内".equals(bean.getTitle())) {
                        File file = bean.getData().getFile();
                        oneMonthSize = oneMonthSize - file.length();
                        oneMonthFiles.remove(file);
                        oneMonthNames.remove(file.getName());
                        selectedOneMonthFiles.remove(file);
                        selectedNames.remove(file.getName());
                        oneMonthIs++;
                        deleteSize = deleteSize + file.length();
                    } else if ("三个月内".equals(bean.getTitle())) {
                        File file = bean.getData().getFile();
                        threeMonthSize = threeMonthSize - file.length();
                        threeMonthFiles.remove(file);
                        threeMonthNames.remove(file.getName());
                        selectedThreeMonthFiles.remove(file);
                        selectedNames.remove(file.getName());
                        threeMonthIs++;
                        deleteSize = deleteSize + file.length();
                    }
                }
            }

            // Posts the freed byte count with displayType as the category, before the header pass
            // and the redraw.
            EventBus.getDefault().post(new DeleteCacheEvent(displayType, deleteSize));
            // The second pass drops the header (type 1) of any section that lost rows here and now
            // has no files; the section's blank type-3 item is left in the list. For example,
            // removing the only two one-week files sets oneWeekIs to 2 and empties oneWeekFiles,
            // so the one-week header goes.
            for (int i = items.size() - 1; i >= 0; i--) {
                ManagerItem<ManagerPicBean> bean = items.get(i);
                if (bean.getItemType() == 1) {
                    if ("更早".equals(bean.getTitle()) && earlierIs > 0 && earlierFiles.isEmpty()) {
                        items.remove(i);
                    } else if ("一周内".equals(bean.getTitle()) && oneWeekIs > 0 && oneWeekFiles.isEmpty()) {
                        items.remove(i);
                    } else if ("一个月内".equals(bean.getTitle()) && oneMonthIs > 0 && oneMonthFiles.isEmpty()) {
                        items.remove(i);
                    } else if ("三个月内".equals(bean.getTitle()) && threeMonthIs > 0 && threeMonthFiles.isEmpty()) {
                        items.remove(i);
                    }
                }
            }

            // The label only changes for displayType "file" or "voise"; any other value leaves the
            // text as it was.
            long sum = earlierSize + threeMonthSize + oneMonthSize + oneWeekSize;
            String sumText = AndroidUtils.formatSizeDecimal(sum);
            if ("file".equals(displayType)) {
                totalSizeText.setText("文件总共" + sumText);
            } else if ("voise".equals(displayType)) {
                totalSizeText.setText("语音总共" + sumText);
            }
            // A full refresh, since one event can remove rows at many positions.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets up listeners, the adapter and its row binding, then starts the scan. The register guard
     * keeps a second call from registering twice, which EventBus rejects with an exception.
     */
    @Override
    public void loadData() {
        loadingDialog = new LoadingDialog(getActivity());
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // selectedNames and pathExtensionMap have to exist before loadTask starts, because the
        // scan writes pathExtensionMap and the row binder reads selectedNames.
        selectedNames = new ArrayList<>();
        pathExtensionMap = new HashMap<>();
        cleanButton.setOnClickListener(this);
        checkAllImage.setOnClickListener(this);
        // The adapter keeps this list. loadFiles fills it from the pool thread before loadTask's
        // posted runnable attaches the adapter to the RecyclerView.
        items = new ArrayList<>();
        adapter = new BaseItemAdapter<ManagerItem<ManagerPicBean>>(items) {
            // Binds one row by its view type. Listeners are set on every bind, so a recycled view
            // gets handlers for its current item.
            @Override
            protected void convert(final BaseViewHolder helper, final ManagerItem<ManagerPicBean> item) {
                switch (helper.getItemViewType()) {
                    case 1:
                        // Header row: tapping the row expands or collapses the section, and
                        // tapping the checkbox selects or clears the whole section.
                        final ImageView checkAll = (ImageView) helper.getView(R.id.iv_clear_check_all_2);
                        TextView headerTitle = (TextView) helper.getView(R.id.manager_pic_content);
                        headerTitle.setText(item.getTitle());
                        final TextView expandGroupClear = (TextView) helper.getView(R.id.tv_expand_group_clear_check_2);
                        helper.getView(R.id.rl_manager_pic_header).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                toggleSection(item);
                            }
                        });
                        helper.getView(R.id.iv_clear_check_all_2).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                toggleSectionSelection(item);
                            }
                        });
                        // The subtitle shows the section total while nothing is selected, and
                        // otherwise the sum of the selected files' current lengths. For example,
                        // selected files of 1,500 and 2,500 bytes show the formatted value of
                        // 4,000. The checkbox image follows the section flag, not a fresh count.
                        switch (item.getTitle()) {
                            case "更早":
                                if (selectedEarlierFiles.size() == 0) {
                                    expandGroupClear.setText("总共" + AndroidUtils.formatSizeDecimal(earlierSize));
                                } else {
                                    long selectedSize = 0;
                                    for (File file : selectedEarlierFiles) {
                                        selectedSize = selectedSize + file.length();
                                    }
                                    expandGroupClear.setText("选中" + AndroidUtils.formatSizeDecimal(selectedSize));
                                }
                                if (earlierChecked) {
                                    checkAll.setImageResource(R.drawable.icon_wechat_clean_checkbox_light);
                                } else {
                                    checkAll.setImageResource(R.drawable.icon_wechat_clean_checkbox);
                                }
                                break;
                            case "一周内":
                                if (selectedOneWeekFiles.size() == 0) {
                                    expandGroupClear.setText("总共" + AndroidUtils.formatSizeDecimal(oneWeekSize));
                                } else {
                                    long selectedSize = 0;
                                    for (File file : selectedOneWeekFiles) {
                                        selectedSize = selectedSize + file.length();
                                    }
                                    expandGroupClear.setText("选中" + AndroidUtils.formatSizeDecimal(selectedSize));
                                }
                                if (oneWeekChecked) {
                                    checkAll.setImageResource(R.drawable.icon_wechat_clean_checkbox_light);
                                } else {
                                    checkAll.setImageResource(R.drawable.icon_wechat_clean_checkbox);
                                }
                                break;
                            case "一个月内":
                                if (selectedOneMonthFiles.size() == 0) {
                                    expandGroupClear.setText("总共" + AndroidUtils.formatSizeDecimal(oneMonthSize));
                                } else {
                                    long selectedSize = 0;
                                    for (File file : selectedOneMonthFiles) {
                                        selectedSize = selectedSize + file.length();
                                    }
                                    expandGroupClear.setText("选中" + AndroidUtils.formatSizeDecimal(selectedSize));
                                }
                                if (oneMonthChecked) {
                                    checkAll.setImageResource(R.drawable.icon_wechat_clean_checkbox_light);
                                } else {
                                    checkAll.setImageResource(R.drawable.icon_wechat_clean_checkbox);
                                }
                                break;
                            case "三个月内":
                                if (selectedThreeMonthFiles.size() == 0) {
                                    expandGroupClear.setText("总共" + AndroidUtils.formatSizeDecimal(threeMonthSize));
                                } else {
                                    long selectedSize = 0;
                                    for (File file : selectedThreeMonthFiles) {
                                        selectedSize = selectedSize + file.length();
                                    }
                                    expandGroupClear.setText("选中" + AndroidUtils.formatSizeDecimal(selectedSize));
                                }
                                if (threeMonthChecked) {
                                    checkAll.setImageResource(R.drawable.icon_wechat_clean_checkbox_light);
                                } else {
                                    checkAll.setImageResource(R.drawable.icon_wechat_clean_checkbox);
                                }
                                break;
                        }
                        break;
                    case 2:
                        // File row: the checkbox image follows selectedNames, so it matches by
                        // file name, not by path.
                        final File file = item.getData().getFile();
                        final ImageView checkView = (ImageView) helper.getView(R.id.iv_wechat_manager_pic_check);
                        if (selectedNames.contains(file.getName())) {
                            checkView.setImageResource(R.drawable.icon_wechat_clean_checkbox_light);
                        } else {
                            checkView.setImageResource(R.drawable.icon_wechat_clean_checkbox);
                        }
                        ImageView imageView = (ImageView) helper.getView(R.id.iv_file_type);
                        ImageView play = (ImageView) helper.getView(R.id.file_video_play);
                        TextView textView = (TextView) helper.getView(R.id.tv_file_name);
                        TextView sizeText = (TextView) helper.getView(R.id.tv_file_size);
                        String fileName = null;
                        // The shown name is the last segment of the absolute path; for
                        // "/sdcard/x/report.pdf" the split on "/" yields "report.pdf".
                        String[] split = file.getAbsolutePath().split("\\/");
                        fileName = split[split.length - 1];
                        // Stays "0KB" when the file no longer exists or scanType is neither "file"
                        // nor "voise".
                        String sizeString = "0KB";

                        if ("file".equals(scanType) && file.exists()) {
                            sizeString = AndroidUtils.formatSizeDecimal(file.length());
                            String s = file.getName();
                            // Takes the text after the last dot, lower-cased. With no dot,
                            // lastIndexOf gives -1, the substring starts at 0 and the whole name
                            // is used, so "IMG_1.JPG" gives "jpg" and "cache" gives "cache".
                            String string = "" + s.substring(s.lastIndexOf(".") + 1, s.length());
                            string = string.toLowerCase();
                            // The play overlay is hidden first because the view may be recycled
                            // from a video row; only the video branch and the mp4 check below turn
                            // it back on.
                            play.setVisibility(View.INVISIBLE);
                            // The chain is tested top to bottom and the first match wins. Audio,
                            // documents and archives get fixed icons, while video and image files
                            // get a Glide thumbnail loaded with the application context.
                            if (string.equals("m4a") || string.equals("mp3") || string.equals("mid")
                                    || string.equals("xmf") || string.equals("ogg") || string.equals("wav")) {
                                imageView.setImageResource(R.drawable.filesystem_grid_icon_music);
                            } else if (string.equals("3gp") || string.equals("mp4")) {
                                Glide.with(MoApplication.getInstance()).load(file)
                                        .crossFade().centerCrop().into(imageView);
                                play.setVisibility(View.VISIBLE);
                            } else if (string.equals("jpg") || string.equals("gif") || string.equals("png")
                                    || string.equals("jpeg") || string.equals("bmp")) {
                                Glide.with(MoApplication.getInstance()).load(file)
                                        .crossFade().centerCrop().into(imageView);
                            } else if (file.getName().contains("apk")) {
                                // This branch tests the whole name for "apk" rather than the
                                // extension, and it comes before the document and text branches,
                                // so a name such as "apk_notes.txt" also gets the apk icon.
                                imageView.setImageResource(R.drawable.filesystem_grid_icon_apk);
                            } else if (string.equals("ppt") || string.equals("pptx") || string.equals("pps")
                                    || string.equals("pot") || string.equals("dpt") || string.equals("dps")) {
                                imageView.setImageResource(R.drawable.filesystem_icon_ppt);
                            } else if (string.equals("xls") || string.equals("xlsx")) {
                                imageView.setImageResource(R.drawable.filesystem_icon_excel);
                            } else if (string.equals("doc") || string.equals("docx")) {
                                imageView.setImageResource(R.drawable.filesystem_icon_word);
                            } else if (string.equals("pdf")) {
                                imageView.setImageResource(R.drawable.filesystem_icon_pdf);
                            } else if (string.equals("chm")) {
                                imageView.setImageResource(R.drawable.filesystem_icon_chm);
                            } else if (string.equals("txt")) {
                                imageView.setImageResource(R.drawable.filesystem_icon_text);
                            } else if (string.equals("zip") || string.equals("rar")) {
                                imageView.setImageResource(R.drawable.filesystem_grid_icon_zip);
                            } else if (string.equals("html")) {
                                imageView.setImageResource(R.drawable.filesystem_icon_web);
                            } else {
                                // Fallback image for any extension not listed above.
                                imageView.setImageResource(R.drawable.shape_banner);
                            }

                            // Names without a dot give the icon chain no real extension, so a
                            // Glide load is tried on the file itself. The play overlay is shown
                            // when the scan recorded "mp4" for this path in pathExtensionMap.
                            if (!file.getName().contains(".")) {
                                if (!fileName.contains(".")) {
                                    LogUtils.debug("hlb", "文件名字:" + file.getName());
                                    Glide.with(MoApplication.getInstance()).load(file)
                                            .crossFade().centerCrop().into(imageView);
                                }
                                if ("mp4".equals(pathExtensionMap.get(file.getAbsolutePath()))) {
                                    play.setVisibility(View.VISIBLE);
                                }
                            }
                        } else if ("voise".equals(scanType) && file.exists()) {
                            // Voice rows only get the size and a fixed voice icon.
                            sizeString = AndroidUtils.formatSizeDecimal(file.length());
                            imageView.setImageResource(R.drawable.wechat_voice);
                        }
                        sizeText.setText(sizeString);
                        textView.setText(fileName);
                        // A row tap opens the file by type for "file" lists; for "voise" lists it
                        // only shows a toast and plays nothing.
                        helper.getView(R.id.rl_wechat_manager).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if ("file".equals(displayType)) {
                                    openFile(file.getAbsolutePath());
                                } else if ("voise".equals(displayType)) {
                                    AndroidUtils.showToastOnUiThread("微信语音已加密，暂不支持播放");
                                }
                            }
                        });
                        // Toggles one file. Selection is read from selectedNames, then the File is
                        // added to or removed from its section list and the name from
                        // selectedNames. The icon is updated at once rather than through a rebind.
                        final ImageView checkBox = (ImageView) helper.getView(R.id.iv_wechat_manager_pic_check);
                        checkBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String title = item.getTitle();
                                switch (title) {
                                    case "更早":
                                        if (selectedNames.contains(file.getName())) {
                                            selectedEarlierFiles.remove(file);
                                            selectedNames.remove(file.getName());
                                            checkBox.setImageResource(R.drawable.icon_wechat_clean_checkbox);
                                        } else {
                                            selectedEarlierFiles.add(file);
                                            selectedNames.add(file.getName());
                                            checkBox.setImageResource(R.drawable.icon_wechat_clean_checkbox_light);
                                        }
                                        // A section turns checked once every one of its files is
                                        // selected. With three files the third click sets the
                                        // flag, and clearing any one of them drops it again
                                        // because 2 no longer equals 3.
                                        if (selectedEarlierFiles.size() == earlierFiles.size()) {
                                            earlierChecked = true;
                                        } else if (earlierChecked) {
                                            earlierChecked = false;
                                        }
                                        // The header's adapter position is its index in items plus
                                        // one for the header view added in loadTask, so only that
                                        // header row is redrawn with its new subtitle and
                                        // checkbox.
                                        adapter.notifyItemChanged(items.indexOf(earlierHeader) + 1);
                                        break;
                                    case "一周内":
                                        if (selectedNames.contains(file.getName())) {
                                            selectedOneWeekFiles.remove(file);
                                            selectedNames.remove(file.getName());
                                            checkBox.setImageResource(R.drawable.icon_wechat_clean_checkbox);
                                        } else {
                                            selectedOneWeekFiles.add(file);
                                            selectedNames.add(file.getName());
                                            checkBox.setImageResource(R.drawable.icon_wechat_clean_checkbox_light);
                                        }

                                        if (selectedOneWeekFiles.size() == oneWeekFiles.size()) {
                                            oneWeekChecked = true;
                                        } else if (oneWeekChecked) {
                                            oneWeekChecked = false;
                                        }
                                        adapter.notifyItemChanged(items.indexOf(oneWeekHeader) + 1);
                                        break;
                                    case "一个月内":
                                        if (selectedNames.contains(file.getName())) {
                                            selectedOneMonthFiles.remove(file);
                                            selectedNames.remove(file.getName());
                                            checkBox.setImageResource(R.drawable.icon_wechat_clean_checkbox);
                                        } else {
                                            selectedOneMonthFiles.add(file);
                                            selectedNames.add(file.getName());
                                            checkBox.setImageResource(R.drawable.icon_wechat_clean_checkbox_light);
                                        }
                                        if (selectedOneMonthFiles.size() == oneMonthFiles.size()) {
                                            oneMonthChecked = true;
                                        } else if (oneMonthChecked) {
                                            oneMonthChecked = false;
                                        }
                                        adapter.notifyItemChanged(items.indexOf(oneMonthHeader) + 1);
                                        break;
                                    case "三个月内":
                                        if (selectedNames.contains(file.getName())) {
                                            selectedThreeMonthFiles.remove(file);
                                            selectedNames.remove(file.getName());
                                            checkBox.setImageResource(R.drawable.icon_wechat_clean_checkbox);
                                        } else {
                                            selectedThreeMonthFiles.add(file);
                                            selectedNames.add(file.getName());
                                            checkBox.setImageResource(R.drawable.icon_wechat_clean_checkbox_light);
                                        }
                                        if (selectedThreeMonthFiles.size() == threeMonthFiles.size()) {
                                            threeMonthChecked = true;
                                        } else if (threeMonthChecked) {
                                            threeMonthChecked = false;
                                        }
                                        adapter.notifyItemChanged(items.indexOf(threeMonthHeader) + 1);
                                        break;
                                }
                                // Recomputes the delete label and the select-all image after every
                                // single toggle.
                                refreshDeleteButton();
                            }
                        });
                        break;
                }
            }

            // Registers the layout for each view type used in items; type 3 is the blank item that
            // loadFiles adds below each header.
            @Override
            protected void registerItemTypes() {
                addItemType(1, R.layout.item_manager_pic_header);
                addItemType(2, R.layout.item_manager_file_detail);
                addItemType(3, R.layout.item_manager_pic_header_blank);

            }
        };
        // The scan runs on the short pool, so directory walking and length reads stay off the UI
        // thread; all view setup waits for loadTask's posted runnable.
        ThreadPools.getShortPool().execute(loadTask);
    }

    /**
     * Chooses a viewer by file type. Images go to ImagePagerActivity as a one-item list starting
     * at index 0, mp4 files go to VideoPlayActivity as a one-item VideoInfo list, and anything
     * else gets an intent from IntentUtils.
     */
    private void openFile(String path) {
        //按文件类型打开文件
        String extension = AndroidUtils.getFileType(path);
        // Image test comes first and checks the ending of the path, so only paths ending in
        // ".jpg", ".png" and so on open in the image viewer.
        if ("jpg".equals(extension) || path.endsWith(".jpg") || path.endsWith(".gif") || path.endsWith(".png")
                || path.endsWith(".jpeg") || path.endsWith(".bmp")) {
            Intent intent = new Intent(context, ImagePagerActivity.class);
            ArrayList<String> strings = new ArrayList<>();
            strings.add(path);
            intent.putExtra("image_wechat_manager_type", 2);
            intent.putExtra("image_urls", strings);
            intent.putExtra("image_index", 0);
            context.startActivity(intent);
        } else if ("mp4".equals(extension) || path.endsWith(".mp4")) {
            // Matches either the getFileType result or a ".mp4" ending, so a file without that
            // ending whose getFileType result is "mp4" also plays here.
            ArrayList<VideoInfo> videoItems = new ArrayList<>();
            VideoInfo videoItem = new VideoInfo();
            videoItem.filePath = path;
            videoItems.add(videoItem);
            Intent intent = new Intent(context, VideoPlayActivity.class);
            intent.putExtra("videoItems", videoItems);
            intent.putExtra("position", 0);
            context.startActivity(intent);

        } else {
            // A null intent means the type is not supported, and only a toast is shown. If
            // building or starting the intent throws, the generic intent from getDefaultOpenIntent
            // is started instead.
            try {
                Intent intent = IntentUtils.getOpenIntent(path);
                if (intent == null) {
                    AndroidUtils.showToastOnUiThread(" 该文件类型暂不支持打开");
                } else {
                    MoApplication.getInstance().startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Intent intent = IntentUtils.getDefaultOpenIntent(path);
                MoApplication.getInstance().startActivity(intent);
            }
        }
    }

    /**
     * Kept as a field so onDestroy can hand the same instance to removeTask. It walks the storage
     * tree, fills the section fields through loadFiles on the pool thread, then posts the view
     * setup through mainHandler.
     */
    Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            //文件扫描
            if ("file".equals(scanType)) {
                // File scan: FileUtils.listDownloadDirs picks directories under the MicroMsg root,
                // and every file inside them is listed. Each path's type is stored in
                // pathExtensionMap for the row binder.
                String PATH = Environment.getExternalStorageDirectory() + "/Tencent/MicroMsg";
                List<File> files = FileUtils.listDownloadDirs(new File(PATH));
                List<File> realFiles = new ArrayList<File>();
                for (File filesItem : files) {
                    realFiles.addAll(FileUtils.listFiles(filesItem.getAbsolutePath()));
                }
                List<String> filePaths = new ArrayList<String>();
                for (File file : realFiles) {
                    String fileType = AndroidUtils.getFileType(file.getAbsolutePath());
                    pathExtensionMap.put(file.getAbsolutePath(), fileType);
                    filePaths.add(file.getAbsolutePath());
                }
                loadFiles(filePaths, scanType);
            } else {//语音扫描
                // The voice scan uses listVoiceDirs instead and drops any name containing
                // ".nomedia". No types are recorded, so pathExtensionMap stays empty.
                String PATH = Environment.getExternalStorageDirectory() + "/Tencent/MicroMsg";
                List<File> files = FileUtils.listVoiceDirs(new File(PATH));
                List<File> realFiles = new ArrayList<File>();
                for (File filesItem : files) {

                    realFiles.addAll(FileUtils.listFiles(filesItem.getAbsolutePath()));
                }
                List<String> filePaths = new ArrayList<>();
                for (File file : realFiles) {
                    if (!file.getName().contains(".nomedia")) {
                        filePaths.add(file.getAbsolutePath());
                    }
                }
                loadFiles(filePaths, scanType);
            }

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // If the fragment is no longer attached when the scan ends, getActivity() is
                    // null and nothing is inflated or attached.
                    if (getActivity() == null) {
                        return;
                    }
                    // The list header shows the sum of the four section sizes, which loadFiles has
                    // already computed by this point.
                    View view = View.inflate(getActivity(), R.layout.view_wechat_manager_header, null);
                    totalSizeText = (TextView) view.findViewById(R.id.tv_wechat_manager_all_size);
                    long sum = earlierSize + threeMonthSize + oneMonthSize + oneWeekSize;
                    String sumText = AndroidUtils.formatSizeDecimal(sum);
                    if ("file".equals(displayType)) {
                        totalSizeText.setText("文件总共" + sumText);
                    } else if ("voise".equals(displayType)) {
                        totalSizeText.setText("语音总共" + sumText);
                    }
                    adapter.addHeaderView(view);
                    View footView = View.inflate(getActivity(), R.layout.view_wechat_manager_footview, null);
                    adapter.addFooterView(footView);

                    // The decoration draws dividers, including one after the last row, and reports
                    // clicks on the two header child ids to itemClickListener.
                    itemDecoration = new ItemDecoration.Builder(1).setDivider(R.drawable.divider)
                            .setDrawLastDivider(true).setClickableIds(R.id.rl_manager_pic_header_2, R.id.ll_manager_pic_check)
                            .setOnItemClickListener(itemClickListener).build();
                    recyclerView.addItemDecoration(itemDecoration);
                    // The layout manager and adapter are attached only now, so the list shows
                    // nothing until the scan completes.
                    recyclerView.setLayoutManager(new LinearLayoutManager(context));
                    recyclerView.setAdapter(adapter);
                }
            });
        }
    };

    /**
     * Sorts the given paths into four age sections by last-modified time. It then builds the name
     * lists, byte totals and name-to-path map, and appends a header and a blank item for each
     * non-empty section to items. items is appended to, not cleared.
     */
    public void loadFiles(List<String> files, String scanType) {
        this.displayType = scanType;
        //参数为扫描出来的文件路径
        threeMonthFiles = new ArrayList<>();
        // Each call replaces the file lists, while the selected lists and selectedNames are left
        // untouched.
        oneMonthFiles = new ArrayList<>();
        oneWeekFiles = new ArrayList<>();
        earlierFiles = new ArrayList<>();
        // One Calendar is reset to the same Date before each offset, so every cutoff counts back
        // from now rather than from the previous cutoff.
        Calendar oneWeek = Calendar.getInstance();
        Date date = new Date();
        oneWeek.setTime(date);
        oneWeek.add(Calendar.MONTH, -3);
        long threeMonth = oneWeek.getTime().getTime();
        LogUtils.debug("time", "三个月:" + threeMonth);

        oneWeek.setTime(date);
        oneWeek.add(Calendar.MONTH, -1);
        long oneMonth = oneWeek.getTime().getTime();
        LogUtils.debug("time", "一个月:" + oneMonth);

        oneWeek.setTime(date);
        oneWeek.add(Calendar.DAY_OF_YEAR, -7);
        long week = oneWeek.getTime().getTime();
        LogUtils.debug("time", "一个星期:" + week + DateUtils.formatDate(week));
        namePathMap = new HashMap<>();

        for (String filePath : files) {
            File file = new File(filePath);
            long lastModified = file.lastModified();
            namePathMap.put(file.getName(), file.getAbsolutePath());
            // Buckets use strict comparisons against three cutoffs. A file modified 100 days ago
            // goes to earlier, 40 days ago to three months, 10 days ago to one month and 3 days
            // ago to one week. A time exactly on a cutoff fails both strict tests of its band and
            // falls to the one-week list, as does a time after now. A missing file reports
            // lastModified 0 and lands in earlier.
            if (lastModified < threeMonth) {
                earlierFiles.add(file);
            } else if (lastModified > threeMonth && lastModified < oneMonth) {
                threeMonthFiles.add(file);
            } else if (lastModified > oneMonth && lastModified < week) {
                oneMonthFiles.add(file);
            } else {
                oneWeekFiles.add(file);
            }
        }
        // The name lists follow the order of the file lists, and duplicate names are kept, one per
        // file.
        threeMonthNames = new ArrayList<String>();
        for (File file : threeMonthFiles) {
            String name = file.getName();
            threeMonthNames.add(name);
        }

        oneMonthNames = new ArrayList<>();
        for (File file : oneMonthFiles) {
            String name = file.getName();
            oneMonthNames.add(name);
        }
        oneWeekNames = new ArrayList<>();
        for (File file : oneWeekFiles) {
            String name = file.getName();
            oneWeekNames.add(name);
        }
        earlierNames = new ArrayList<>();
        for (File file : earlierFiles) {
            String name = file.getName();
            earlierNames.add(name);
        }

        // Section totals are read here from File.length(); later size changes on disk are not
        // picked up until the next scan.
        earlierSize = 0;
        for (File file : earlierFiles) {
            earlierSize = earlierSize + file.length();
        }

        threeMonthSize = 0;
        for (File file : threeMonthFiles) {
            threeMonthSize = threeMonthSize + file.length();
        }

        oneMonthSize = 0;
        for (File file : oneMonthFiles) {
            oneMonthSize = oneMonthSize + file.length();
        }

        oneWeekSize = 0;
        for (File file : oneWeekFiles) {
            oneWeekSize = oneWeekSize + file.length();
        }
        LogUtils.debug("hlb", "测试文件大小:" + oneMonthSize + "::" + threeMonthSize + "::" + oneWeekSize);

        //构建显示文件详细
        int j = 0;
        // Sections are added in the order one week, one month, three months, earlier, and only
        // when they have files. Each gets a header (type 1) and a blank item (type 3) sharing one
        // bean whose index j counts the sections added before it. File rows are not added, so
        // every section starts collapsed until toggleSection inserts them.
        if (oneWeekFiles.size() > 0) {
            ManagerPicBean bean = new ManagerPicBean(j, null);
            bean.setPathSize(oneWeekSize);
            oneWeekHeader = new ManagerItem(bean, 1, "一周内");
            items.add(oneWeekHeader);
            ManagerItem blankItem = new ManagerItem<ManagerPicBean>(bean, 3, "一周内");
            items.add(blankItem);
            j = j + 1;
        }

        if (oneMonthFiles.size() > 0) {
            ManagerPicBean bean = new ManagerPicBean(j, null);
            bean.setPathSize(oneMonthSize);
            oneMonthHeader = new ManagerItem(bean, 1, "一个月内");
            items.add(oneMonthHeader);
            ManagerItem blankItem = new ManagerItem<ManagerPicBean>(bean, 3, "一个月内");
            items.add(blankItem);
            j = j + 1;
        }

        if (threeMonthFiles.size() > 0) {
            ManagerPicBean bean = new ManagerPicBean(j, null);
            bean.setPathSize(threeMonthSize);
            threeMonthHeader = new ManagerItem(bean, 1, "三个月内");
            items.add(threeMonthHeader);
            ManagerItem blankItem = new ManagerItem<ManagerPicBean>(bean, 3, "三个月内");
            items.add(blankItem);
            j = j + 1;
        }

        if (earlierFiles.size() > 0) {
            ManagerPicBean bean = new ManagerPicBean(j, null);
            bean.setPathSize(earlierSize);
            earlierHeader = new ManagerItem(bean, 1, "更早");
            items.add(earlierHeader);
            ManagerItem blankItem = new ManagerItem<ManagerPicBean>(bean, 3, "更早");
            items.add(blankItem);
        }
    }

    /**
     * Sets both the scan branch and the display type. It has to run before loadTask reads
     * scanType, because a null value takes the voice branch.
     */
    public void setScanType(String scanType) {
        this.scanType = scanType;
        this.displayType = scanType;
    }

    public void toggleSection(ManagerItem<ManagerPicBean> item) {
        //折叠抽屉
        String title = item.getTitle();
        // The first pass finds, for each section, whether any file row is present, which serves as
        // its expanded state, and the position just after its header, where rows are inserted. For
        // items [week header, blank, month header, blank], tapping the month header gives
        // oneMonthIndex 3, and its files are inserted there, ahead of the month's blank item.
        int earlierIndex = 0;
        int oneWeekIndex = 0;
        int oneMonthIndex = 0;
        int threeMonthIndex = 0;
        boolean earlier = false;
        boolean oneWeek = false;
        boolean oneMonth = false;
        boolean threeMonth = false;
        for (int i = 0; i < items.size(); i++) {
            ManagerItem bean = items.get(i);
            if (bean.getItemType() == 2 && "更早".equals(bean.getTitle())) {
                earlier = true;
            }
            if (bean.getItemType() == 2 && "一周内".equals(bean.getTitle())) {
                oneWeek = true;
            }
            if (bean.getItemType() == 2 && "一个月内".equals(bean.getTitle())) {
                oneMonth = true;
            }
            if (bean.getItemType() == 2 && "三个月内".equals(bean.getTitle())) {
                threeMonth = true;
            }

            if (bean.getItemType() == 1 && "更早".equals(bean.getTitle())) {
                earlierIndex = i + 1;
            }
            if (bean.getItemType() == 1 && "一周内".equals(bean.getTitle())) {
                oneWeekIndex = i + 1;
            }
            if (bean.getItemType() == 1 && "一个月内".equals(bean.getTitle())) {
                oneMonthIndex = i + 1;
            }
            if (bean.getItemType() == 1 && "三个月内".equals(bean.getTitle())) {
                threeMonthIndex = i + 1;
            }
        }
        switch (title) {
            case "更早":
                if (earlier) {
                    // Collapsing removes every file row of this section by equality while walking
                    // backwards. Expanding builds new rows from the section's current file list,
                    // so rows for files deleted since then are not recreated.
                    for (int i = items.size() - 1; i >= 0; i--) {
                        ManagerItem bean = items.get(i);
                        if (bean.getItemType() == 2 && "更早".equals(bean.getTitle())) {
                            items.remove(bean);
                        }
                    }
                } else {
                    List<ManagerItem<ManagerPicBean>> beans = new ArrayList<>();
                    for (File file : earlierFiles) {
                        ManagerItem managerItem = new ManagerItem(new ManagerPicBean(0, file), 2, "更早");
                        beans.add(managerItem);
                    }
                    items.addAll(earlierIndex, beans);
                }
                // A whole-list refresh, since a block of rows was added or removed.
                adapter.notifyDataSetChanged();
                break;
            case "一周内":
                if (oneWeek) {
                    for (int i = items.size() - 1; i >= 0; i--) {
                        ManagerItem bean = items.get(i);
                        if (bean.getItemType() == 2 && "一周内".equals(bean.getTitle())) {
                            items.remove(bean);
                        }
                    }
                } else {
                    List<ManagerItem<ManagerPicBean>> beans = new ArrayList<>();
                    for (File file : oneWeekFiles) {
                        ManagerItem managerItem = new ManagerItem(new ManagerPicBean(0, file), 2, "一周内");
                        beans.add(managerItem);
                    }
                    items.addAll(oneWeekIndex, beans);
                }
                adapter.notifyDataSetChanged();
                break;
            case "一个月内":
                if (oneMonth) {
                    for (int i = items.size() - 1; i >= 0; i--) {
                        ManagerItem bean = items.get(i);
                        if (bean.getItemType() == 2 && "一个月内".equals(bean.getTitle())) {
                            items.remove(bean);
                        }
                    }
                } else {
                    List<ManagerItem<ManagerPicBean>> beans = new ArrayList<>();
                    for (File file : oneMonthFiles) {
                        ManagerItem managerItem = new ManagerItem(new ManagerPicBean(0, file), 2, "一个月内");
                        beans.add(managerItem);
                    }
                    items.addAll(oneMonthIndex, beans);
                }
                adapter.notifyDataSetChanged();
                break;
            case "三个月内":
                if (threeMonth) {
                    for (int i = items.size() - 1; i >= 0; i--) {
                        ManagerItem bean = items.get(i);
                        if (bean.getItemType() == 2 && "三个月内".equals(bean.getTitle())) {
                            items.remove(bean);
                        }
                    }
                } else {
                    List<ManagerItem<ManagerPicBean>> beans = new ArrayList<>();
                    for (File file : threeMonthFiles) {
                        ManagerItem managerItem = new ManagerItem(new ManagerPicBean(0, file), 2, "三个月内");
                        beans.add(managerItem);
                    }
                    items.addAll(threeMonthIndex, beans);
                }
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Flips the clicked section between fully selected and fully cleared. Clearing removes the
     * section's names from selectedNames. Selecting first removes them and then adds them all, so
     * names already picked one by one are not listed twice: with selectedNames [a, b] and section
     * names [b, c], selecting gives [a] and then [a, b, c].
     */
    public void toggleSectionSelection(ManagerItem<ManagerPicBean> item) {
        String title = item.getTitle();
        switch (title) {
            case "更早":
                if (earlierChecked) {
                    earlierChecked = false;
                    selectedEarlierFiles.clear();
                    // selectedNames is replaced by the new LinkedList from subtractList, and later
                    // additions and removals work on that list.
                    selectedNames = subtractList(selectedNames, earlierNames);
                } else {
                    earlierChecked = true;
                    selectedEarlierFiles.clear();
                    selectedEarlierFiles.addAll(earlierFiles);
                    selectedNames = subtractList(selectedNames, earlierNames);
                    selectedNames.addAll(earlierNames);
                }
                adapter.notifyDataSetChanged();
                break;
            case "一周内":
                if (oneWeekChecked) {
                    oneWeekChecked = false;
                    selectedOneWeekFiles.clear();
                    selectedNames = subtractList(selectedNames, oneWeekNames);
                } else {
                    oneWeekChecked = true;
                    selectedOneWeekFiles.clear();
                    selectedOneWeekFiles.addAll(oneWeekFiles);
                    selectedNames = subtractList(selectedNames, oneWeekNames);
                    selectedNames.addAll(oneWeekNames);
                }
                adapter.notifyDataSetChanged();
                break;
            case "一个月内":
                if (oneMonthChecked) {
                    oneMonthChecked = false;
                    selectedOneMonthFiles.clear();
                    selectedNames = subtractList(selectedNames, oneMonthNames);
                } else {
                    oneMonthChecked = true;
                    selectedOneMonthFiles.clear();
                    selectedOneMonthFiles.addAll(oneMonthFiles);
                    selectedNames = subtractList(selectedNames, oneMonthNames);
                    selectedNames.addAll(oneMonthNames);
                }
                adapter.notifyDataSetChanged();
                break;
            case "三个月内":
                if (threeMonthChecked) {
                    threeMonthChecked = false;
                    selectedThreeMonthFiles.clear();
                    selectedNames = subtractList(selectedNames, threeMonthNames);
                } else {
                    threeMonthChecked = true;
                    selectedThreeMonthFiles.clear();
                    selectedThreeMonthFiles.addAll(threeMonthFiles);
                    selectedNames = subtractList(selectedNames, threeMonthNames);
                    selectedNames.addAll(threeMonthNames);
                }
                adapter.notifyDataSetChanged();
                break;
        }
        // The delete label and select-all image are refreshed once, after the section change.
        refreshDeleteButton();
    }

    /**
     * Adds up the current lengths of all selected files through namePathMap and shows the total on
     * the clean button. It then lights the select-all image only when the number of selected names
     * equals the four name lists combined; with 2, 1, 3 and 0 names in the sections, six selected
     * names light it.
     */
    public void refreshDeleteButton() {
        long sum = 0;
        for (String name : selectedNames) {
            String path = namePathMap.get(name);
            sum = sum + new File(path).length();
        }
        String sumText = AndroidUtils.formatSizeDecimal(sum);
        cleanButton.setText("删除" + sumText);

        //判断是否选中全部
        if (selectedNames.size() == (threeMonthNames.size() + oneMonthNames.size() + oneWeekNames.size()) + earlierNames.size()) {
            allChecked = true;
            checkAllImage.setImageResource(R.drawable.icon_wechat_clean_checkbox_light);
        } else {
            allChecked = false;
            checkAllImage.setImageResource(R.drawable.icon_wechat_clean_checkbox);
        }
    }

    /**
     * The selected files of the section with this title.
     */
    private List<File> selectedFilesOf(String title) {
        // Any title other than the first three cases, including the three-month title, returns the
        // three-month list.
        switch (title) {
            case "更早":
                return selectedEarlierFiles;
            case "一周内":
                return selectedOneWeekFiles;
            case "一个月内":
                return selectedOneMonthFiles;
            default:
                return selectedThreeMonthFiles;
        }
    }

    /**
     * Returns a new LinkedList holding the elements of a that are not equal to any element of b,
     * leaving a and b unchanged. Every copy of a matching element goes, so [x, y, x] minus [x]
     * gives [y]. Each contains call scans b, so the cost grows with the product of both sizes.
     */
    public List subtractList(List a, List b) {
        //取差集
        LinkedList result = new LinkedList(a);
        for (Iterator iter = result.iterator(); iter.hasNext(); ) {
            if (b.contains(iter.next())) {
                iter.remove();
            }
        }
        return result;
    }


    /**
     * Receives header child clicks reported by itemDecoration. position1 is matched against view
     * ids, and layoutPosition is used directly as the index into items.
     */
    ItemClickListener itemClickListener = new ItemClickListener() {

        @Override
        public void onItemChildClick(View view, int position1, int layoutPosition) {
            ManagerItem<ManagerPicBean> item = items.get(layoutPosition);
            switch (position1) {
                case R.id.rl_manager_pic_header_2:
                    toggleSection(item);
                    break;
                case R.id.ll_manager_pic_check:
                    toggleSectionSelection(item);
                    break;
            }
        }

        // Long clicks and checked-state changes on header children are not handled.
        @Override
        public void onItemChildLongClick(View view, int position, int layoutPosition) {

        }

        @Override
        public void onItemChildCheckedChanged(View view, int position, int layoutPosition) {

        }
    };


    /**
     * Unregisters from EventBus so deletePic stops receiving events, and passes the same loadTask
     * instance to the short pool's removeTask.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        ThreadPools.getShortPool().removeTask(loadTask);
    }

    /**
     * Handles the two views that loadData gave this listener. The clean button removes selected
     * rows and fully selected headers, prunes the section lists, deletes the files on the pool and
     * resets all selection. The select-all image toggles every section at once.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_wechat_manager_pic_clean:
                // Paths of the selected files are collected by the section loops below.
                ArrayList<String> deletePathList = new ArrayList<>();
                // A backward walk, so removals at i leave unvisited positions alone. A file row is
                // dropped when its section's selected list contains its File, and a header is
                // dropped when every file of its section is selected. Blank items stay.
                for (int i = items.size() - 1; i >= 0; i--) {

                    ManagerItem<ManagerPicBean> bean = items.get(i);
                    // selectedFilesOf picks the list by the row's title; rows whose data has no
                    // path do not pass this test.
                    if (bean.getData().path != null && selectedFilesOf(bean.getTitle()).contains(bean.getData().path)) {
                        items.remove(i);
                    }
                    if (bean.getItemType() == 1) {
                        if ("更早".equals(bean.getTitle()) && selectedEarlierFiles.size() == earlierFiles.size()) {
                            items.remove(i);
                        } else if ("一周内".equals(bean.getTitle()) && selectedOneWeekFiles.size() == oneWeekFiles.size()) {
                            items.remove(i);
                        } else if ("一个月内".equals(bean.getTitle()) && selectedOneMonthFiles.size() == oneMonthFiles.size()) {
                            items.remove(i);
                        } else if ("三个月内".equals(bean.getTitle()) && selectedThreeMonthFiles.size() == threeMonthFiles.size()) {
                            items.remove(i);
                        }
                    }
                }

                // f adds up the bytes of the files being removed from all four sections. Each
                // section size is rebuilt from the files that remain, so the header totals are
                // right before the files are actually gone. Name lists are pruned with the file
                // lists, since refreshDeleteButton and the select-all branch read them.
                long f = 0;
                threeMonthSize = 0;
                for (int i = threeMonthFiles.size() - 1; i >= 0; i--) {
                    File file = threeMonthFiles.get(i);
                    if (selectedThreeMonthFiles.contains(file)) {
                        threeMonthFiles.remove(i);
                        threeMonthNames.remove(file.getName());
                        deletePathList.add(file.getAbsolutePath());
                        f = f + file.length();
                    } else {
                        threeMonthSize = threeMonthSize + file.length();
                    }
                }

                oneMonthSize = 0;
                for (int i = oneMonthFiles.size() - 1; i >= 0; i--) {
                    File file = oneMonthFiles.get(i);
                    if (selectedOneMonthFiles.contains(file)) {
                        oneMonthFiles.remove(i);
                        oneMonthNames.remove(file.getName());
                        deletePathList.add(file.getAbsolutePath());
                        f = f + file.length();
                    } else {
                        oneMonthSize = oneMonthSize + file.length();
                    }
                }

                oneWeekSize = 0;
                for (int i = oneWeekFiles.size() - 1; i >= 0; i--) {
                    File file = oneWeekFiles.get(i);
                    if (selectedOneWeekFiles.contains(file)) {
                        oneWeekFiles.remove(i);
                        oneWeekNames.remove(file.getName());
                        deletePathList.add(file.getAbsolutePath());
                        f = f + file.length();
                    } else {
                        oneWeekSize = oneWeekSize + file.length();
                    }
                }

                earlierSize = 0;
                for (int i = earlierFiles.size() - 1; i >= 0; i--) {
                    File file = earlierFiles.get(i);
                    if (selectedEarlierFiles.contains(file)) {
                        earlierFiles.remove(i);
                        earlierNames.remove(file.getName());
                        deletePathList.add(file.getAbsolutePath());
                        f = f + file.length();
                    } else {
                        earlierSize = earlierSize + file.length();
                    }
                }
                // The paths are deleted on the short pool after the lists and sizes are updated. f
                // was summed while the files still existed, so the event carries their lengths
                // before removal.
                ThreadPools.getShortPool().execute(new DeleteFilesTask(deletePathList));
                EventBus.getDefault().post(new DeleteCacheEvent(displayType, f));
                // After a delete, all section flags, selected lists and names are cleared, so
                // nothing stays selected. The clean button loses its size, and the total label
                // shows the remaining sum.
                earlierChecked = false;
                oneMonthChecked = false;
                oneWeekChecked = false;
                threeMonthChecked = false;
                selectedEarlierFiles.clear();
                selectedOneMonthFiles.clear();
                selectedOneWeekFiles.clear();
                selectedThreeMonthFiles.clear();
                selectedNames.clear();
                checkAllImage.setImageResource(R.drawable.icon_wechat_clean_checkbox);
                adapter.notifyDataSetChanged();
                long sum = threeMonthSize + oneMonthSize + oneWeekSize + earlierSize;
                String sumText = AndroidUtils.formatSizeDecimal(sum);
                cleanButton.setText("删除");
                if ("file".equals(displayType)) {
                    totalSizeText.setText("文件总共" + sumText);
                } else if ("voise".equals(displayType)) {
                    totalSizeText.setText("语音总共" + sumText);
                }
                break;
            // Toggles every section at once. sum and sumText are the locals declared in the clean
            // case: a switch body is one scope in Java, and both are assigned here before use.
            case R.id.iv_check_pic_all:
                if (allChecked) {
                    allChecked = false;
                    threeMonthChecked = false;
                    oneMonthChecked = false;
                    oneWeekChecked = false;
                    earlierChecked = false;
                    selectedNames.clear();
                    selectedEarlierFiles.clear();
                    selectedThreeMonthFiles.clear();
                    selectedOneMonthFiles.clear();
                    selectedOneWeekFiles.clear();
                    adapter.notifyDataSetChanged();
                    checkAllImage.setImageResource(R.drawable.icon_wechat_clean_checkbox);
                    // selectedNames was cleared just above, so this loop adds nothing and the
                    // button shows the formatted zero size.
                    sum = 0;
                    for (String name : selectedNames) {
                        sum = sum + new File(name).length();
                    }
                    sumText = AndroidUtils.formatSizeDecimal(sum);
                    cleanButton.setText("删除" + sumText);
                } else {
                    // Copies every section's files and names into the selected state and sets
                    // every flag, so headers and rows all show the lit checkbox after the refresh.
                    // The size is summed through namePathMap, as in refreshDeleteButton.
                    allChecked = true;
                    threeMonthChecked = true;
                    oneMonthChecked = true;
                    oneWeekChecked = true;
                    earlierChecked = true;
                    selectedNames.clear();
                    selectedNames.addAll(threeMonthNames);
                    selectedNames.addAll(oneMonthNames);
                    selectedNames.addAll(oneWeekNames);
                    selectedNames.addAll(earlierNames);
                    selectedEarlierFiles.clear();
                    selectedEarlierFiles.addAll(earlierFiles);
                    selectedThreeMonthFiles.clear();
                    selectedThreeMonthFiles.addAll(threeMonthFiles);
                    selectedOneMonthFiles.clear();
                    selectedOneMonthFiles.addAll(oneMonthFiles);
                    selectedOneWeekFiles.clear();
                    selectedOneWeekFiles.addAll(oneWeekFiles);
                    checkAllImage.setImageResource(R.drawable.icon_wechat_clean_checkbox_light);
                    adapter.notifyDataSetChanged();
                    sum = 0;
                    for (String name : selectedNames) {
                        String path = namePathMap.get(name);
                        sum = sum + new File(path).length();
                    }
                    sumText = AndroidUtils.formatSizeDecimal(sum);
                    cleanButton.setText("删除" + sumText);
                }
                break;
        }
    }

    /**
     * Deletes the given paths one by one on a pool thread. Paths that no longer exist are skipped,
     * and the boolean returned by File.delete is not checked.
     */
    private class DeleteFilesTask implements Runnable {

        /**
         * Holds the list passed in; onClick builds a new list for every clean, so no two tasks
         * share one.
         */
        List<String> paths;

        public DeleteFilesTask(List<String> paths) {
            this.paths = paths;
        }

        @Override
        public void run() {
            for (String path : paths) {
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            }

        }
    }

}
