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
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.activity.FileCacheActivity;
import com.zalvadex.magicstick.activity.ImagePagerActivity;
import com.zalvadex.magicstick.activity.VideoPlayActivity;
import com.zalvadex.magicstick.base.BaseFragment;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.event.FileChangeEvent;
import com.zalvadex.magicstick.event.ChangeDataEvent;
import com.zalvadex.magicstick.dto.bean.NineFileBean;
import com.zalvadex.magicstick.dto.bean.VideoInfo;
import com.zalvadex.magicstick.utils.DensityUtils;
import com.zalvadex.magicstick.utils.ThreadPools;
import com.zalvadex.magicstick.utils.DateUtils;
import com.zalvadex.magicstick.utils.FileUtils;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.utils.LogUtils;
import com.zalvadex.magicstick.utils.IntentUtils;
import com.zalvadex.magicstick.view.CacheFileListView;
import com.zalvadex.magicstick.view.ShareDialog;
import com.zalvadex.magicstick.view.ChoiceDialog;
import com.zalvadex.magicstick.view.PermissionDialog2;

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
 * Serves as the pull-to-refresh listener for picRefresh and as the click listener for the three
 * bottom-bar buttons; onClick tells them apart by view id.
 */
public class FileFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private ProgressBar loadingProgress;
    private RelativeLayout noCacheLayout;
    /**
     * Date groups in display order, newest key first. GroupViewHolder reads this field by index
     * through FileFragment.this, so every setData call passes this same list; loadFiles refills it
     * in place, while changeData replaces it with a new list.
     */
    private List<NineFileBean> groups;
    /**
     * Stays null until the first scan's posted runnable creates it, so loadFiles, the event
     * handlers and resetSelection only work after that first scan has finished.
     */
    private GroupAdapter adapter;
    private ListView listView;
    /**
     * The no-argument constructor binds this Handler to the looper of the thread that creates the
     * fragment, and the worker runnables post their UI updates through it.
     */
    private Handler handler = new Handler();
    private SwipeRefreshLayout picRefresh;
    /**
     * Second refresh layout, whose own listener in setupRefresh starts a rescan the same way
     * onRefresh does for picRefresh.
     */
    private SwipeRefreshLayout picRefreshTwo;
    /**
     * Text inside noCacheLayout; loadData overwrites it when no launcher activity is found for the
     * com.tencent.mm package.
     */
    private TextView emptyText;
    /**
     * Recomputed on every scroll callback and used only to switch picRefresh on or off.
     */
    private boolean atTop;
    private LinearLayout bottomBar;//底部选择

    private TextView deleteButton;
    private TextView shareButton;
    /**
     * Opens the detail dialog for the first selected path; updateButtons enables it only when
     * exactly one path is selected.
     */
    private TextView allButton;//详情
    /**
     * While true, every cell shows its check icon and a tap on a cell toggles its selection
     * instead of opening the file.
     */
    private boolean editMode;

    /**
     * Absolute paths of the selected files. It is created in loadData and stays null if that
     * method takes its early branch, so any selection code run in that state would throw.
     */
    private List<String> selectedPaths;
    /**
     * Maps each listed absolute path to the type AndroidUtils.getFileType reports for it. Its size
     * is the number of listed files, which the selection code compares with selectedPaths.size()
     * to decide whether everything is selected.
     */
    private Map<String, String> fileTypes;
    /**
     * Built once in loadData and reused; showShareDialog registers new item listeners on each
     * call.
     */
    private ShareDialog shareMenu;


    /**
     * Inflates the layout and caches its views without attaching any listener; setupRefresh and
     * setupScrollListener, both reached from loadData, wire them up later.
     */
    @Override
    public View createView() {
        View view = View.inflate(context, R.layout.fragment_cache_file, null);
        listView = (ListView) view.findViewById(R.id.lv_cache_file);
        loadingProgress = (ProgressBar) view.findViewById(R.id.pic_loading);
        noCacheLayout = (RelativeLayout) view.findViewById(R.id.rl_no_cache);
        picRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_pic);
        picRefreshTwo = (SwipeRefreshLayout) view.findViewById(R.id.swipe_pic_two);
        emptyText = (TextView) view.findViewById(R.id.tv_no_cache_file);
        bottomBar = (LinearLayout) view.findViewById(R.id.ll_cache_pic_buttom_select);
        deleteButton = (TextView) view.findViewById(R.id.tv_cache_pic_delete);
        shareButton = (TextView) view.findViewById(R.id.tv_cache_pic_share);
        allButton = (TextView) view.findViewById(R.id.tv_cache_pic_all);

        return view;
    }

    /**
     * Adapter for the outer list: one row per date group, each row holding a CacheFileListView
     * backed by its own FileDetailAdapter.
     */
    public class GroupAdapter extends BaseAdapter {

        /**
         * Set through setData. The row binding reads both this list and the fragment's groups
         * field, which works because each setData call passes that field.
         */
        List<NineFileBean> groups;
        protected LayoutInflater inflater;
        private Context context;

        public GroupAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * A null list and an empty list both give zero rows.
         */
        private int countItems(List<NineFileBean> groups) {
            return groups == null ? 0 : (groups.size() == 0 ? 0 : groups.size());
        }

        public void setData(List<NineFileBean> groups) {
            this.groups = groups;
        }

        @Override
        public int getCount() {
            return countItems(this.groups);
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
            if (view == null || view.getTag() == null) {
                view = inflater.inflate(R.layout.item_file_list, parent, false);
                holder = new GroupViewHolder(view, position);
                view.setTag(holder);
            } else {
                holder = new GroupViewHolder(view, position);
            }
            // The group's time field holds the key string produced by DateUtils.formatDateChinese
            // during the scan, which describeRelativeDate turns into the label shown.
            holder.timeText.setText(DateUtils.describeRelativeDate(groups.get(position).time));
            if (editMode == false) {
                holder.checkAllIcon.setVisibility(View.INVISIBLE);
            } else {
                holder.checkAllIcon.setVisibility(View.VISIBLE);
            }
            // Rebinds the cells from the fragment's groups field, so the cells follow whatever
            // list the fragment currently holds.
            holder.refreshPaths(FileFragment.this.groups.get(position).urlList);
            // Called on every row bind, so the bottom-bar buttons and the host's selected count
            // are refreshed each time the list redraws, for example after notifyDataSetChanged.
            updateButtons();
            return view;
        }

        /**
         * Binds one date group: its inner adapter, its check-all icon and the click handlers for
         * its cells. Each field refers to the group at the index given to the constructor.
         */
        private class GroupViewHolder {
            CacheFileListView list;
            TextView timeText;
            ImageView checkAllIcon;
            /**
             * Group index, passed to ImagePagerActivity under the key gride_postion when an image
             * is opened.
             */
            int position;
            /**
             * The group's own urlList, not a copy, so paths that deleteSelected removes from that
             * list vanish from this holder too.
             */
            private List<String> paths;
            private FileDetailAdapter innerAdapter;

            public GroupViewHolder(View view, final int index) {
                this.list = (CacheFileListView) view.findViewById(R.id.layout_file_list);
                this.timeText = (TextView) view.findViewById(R.id.tv_time);
                checkAllIcon = (ImageView) view.findViewById(R.id.iv_file_check_all);
                this.position = index;
                paths = FileFragment.this.groups.get(index).urlList;
                innerAdapter = new FileDetailAdapter();
                innerAdapter.setPaths(paths);
                list.setAdapter(innerAdapter);
                // The group counts as all-checked only if every one of its paths is in
                // selectedPaths. With paths [a, b] and selection [a] the loop stops at b and the
                // normal icon is shown; an empty group leaves the flag true.
                boolean isAllCheck = true;
                for (String path : paths) {
                    if (!selectedPaths.contains(path)) {
                        isAllCheck = false;
                        break;
                    }
                }
                if (isAllCheck) {
                    checkAllIcon.setImageResource(R.drawable.select_check_press);
                } else {
                    checkAllIcon.setImageResource(R.drawable.select_check_normal);
                }
                // Toggles the whole group. If every path is already selected, all of the group's
                // paths are removed; otherwise only the missing ones are added, so no path is
                // added twice.
                checkAllIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View view) {

                        // Reports the click to the VdsAgent instrumentation before handling it, as
                        // every instrumented click handler here does.
                        VdsAgent.onClick(this, view);
                        boolean isAllCheck = true;
                        for (String path : paths) {
                            if (!selectedPaths.contains(path)) {
                                isAllCheck = false;
                                break;
                            }
                        }
                        if (isAllCheck) {
                            checkAllIcon.setImageResource(R.drawable.select_check_normal);
                            selectedPaths.removeAll(paths);
                        } else {
                            for (String path : paths) {
                                if (!selectedPaths.contains(path)) {
                                    selectedPaths.add(path);
                                }
                            }
                            checkAllIcon.setImageResource(R.drawable.select_check_press);
                        }
                        updateButtons();
                        innerAdapter.setPaths(paths);
                        innerAdapter.notifyDataSetChanged();
                        FileCacheActivity mainActivity = (FileCacheActivity) getActivity();
                        // Compares the total selected count with the number of listed files. With
                        // 5 files listed and 5 selected, the host's all-check icon is pressed and
                        // allChecked is true; with 4 selected both are reset.
                        if (selectedPaths.size() == fileTypes.size()) {
                            mainActivity.allChecked = true;
                            mainActivity.checkImage.setImageResource(R.drawable.select_check_press);
                        } else {
                            mainActivity.allChecked = false;
                            mainActivity.checkImage.setImageResource(R.drawable.select_check_normal);
                        }
                    }
                });

                // A long press enters edit mode only while edit mode is off, and returning true
                // consumes the press so the item click handler does not also run for it.
                list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                        if (editMode == false) {
                            editMode = true;
                            // Reads the path through the adapter's list, using the index this
                            // holder was built for and the position of the pressed cell.
                            String path = GroupAdapter.this.groups.get(index).urlList.get(position);
                            if (GroupAdapter.this.groups.get(index).urlList.size() == 1) {
                                GroupViewHolder.this.checkAllIcon.setImageResource(R.drawable.select_check_press);
                            }
                            // setMode(2) clears selectedPaths before anything else, so after the
                            // next line the selection holds only the long-pressed path, which is
                            // why a one-file group gets its check-all icon pressed just above.
                            setMode(2);
                            selectedPaths.add(path);
                            // Rebinding every row makes the check icons appear in all groups, not
                            // only in this one.
                            adapter.notifyDataSetChanged();

                            FileCacheActivity mainActivity = (FileCacheActivity) getActivity();
                            if (selectedPaths.size() == fileTypes.size()) {
                                mainActivity.allChecked = true;
                                mainActivity.checkImage.setImageResource(R.drawable.select_check_press);
                            } else {
                                mainActivity.allChecked = false;
                                mainActivity.checkImage.setImageResource(R.drawable.select_check_normal);
                            }
                        }
                        return true;
                    }
                });
                // In edit mode a tap toggles the cell's selection and syncs the group and host
                // check icons; otherwise the file is opened, with the viewer picked from its type
                // and path.
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    @Instrumented
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                        VdsAgent.onItemClick(this, adapterView, view, position, id);
                        LogUtils.debug("jdx", "测试qqqq");
                        String path = paths.get(position);
                        String[] split = path.split("\\/");
                        String size = split[split.length - 1];
                        // Toggle: a selected path is removed and an unselected one added, so a
                        // path is never in the list twice.
                        if (editMode == true) {
                            if (selectedPaths.contains(path)) {
                                selectedPaths.remove(path);
                            } else {
                                selectedPaths.add(path);
                            }
                            innerAdapter.setPaths(paths);
                            boolean isAllCheck = true;
                            for (String singlePath : paths) {
                                if (!selectedPaths.contains(singlePath)) {
                                    isAllCheck = false;
                                    break;
                                }
                            }
                            // Recomputed here because the tap may have completed or broken the
                            // group's full selection.
                            if (isAllCheck) {
                                checkAllIcon.setImageResource(R.drawable.select_check_press);
                            } else {
                                checkAllIcon.setImageResource(R.drawable.select_check_normal);
                            }
                            innerAdapter.notifyDataSetChanged();
                            FileCacheActivity mainActivity = (FileCacheActivity) getActivity();
                            // Same host sync as the check-all handler: pressed only when every
                            // listed file is selected.
                            if (selectedPaths.size() == fileTypes.size()) {
                                mainActivity.allChecked = true;
                                mainActivity.checkImage.setImageResource(R.drawable.select_check_press);
                            } else {
                                mainActivity.allChecked = false;
                                mainActivity.checkImage.setImageResource(R.drawable.select_check_normal);
                            }
                            updateButtons();
                        } else {
                            // A path counts as an image when getFileType reports jpg or when the
                            // full path contains jpg, gif, png, jpeg or bmp anywhere, folder names
                            // included, so the substring test can match before the extension is
                            // ever looked at.
                            final String type = AndroidUtils.getFileType(path);
                            if ("jpg".equals(type) || path.contains("jpg") || path.contains("gif") ||
                                    path.contains("png") || path.contains("jpeg") || path.contains("bmp")) {
                                Intent intent = new Intent(context, ImagePagerActivity.class);
                                ArrayList<String> imgUrlList = new ArrayList<>();
                                imgUrlList.add(path);
                                // The pager gets a single-item image list opened at index 0, with
                                // image_type 3 and the group position.
                                intent.putExtra("image_type", 3);
                                intent.putExtra("gride_postion", GroupViewHolder.this.position);//所在分组的位置
                                intent.putExtra("image_urls", imgUrlList);
                                intent.putExtra("image_index", 0);
                                context.startActivity(intent);
                            } else if (("mp4".equals(type) || path.endsWith(".mp4"))) {
                                ArrayList<VideoInfo> list = new ArrayList<>();
                                VideoInfo videoItem = new VideoInfo();
                                videoItem.filePath = path;
                                list.add(videoItem);
                                Intent intent = new Intent(context, VideoPlayActivity.class);
                                intent.putExtra("videoItems", list);
                                intent.putExtra("position", 0);
                                context.startActivity(intent);
                            } else {
                                // Other files go through IntentUtils.getOpenIntent: a null intent
                                // gives a toast, and the intent is started from the application
                                // instance.
                                try {
                                    Intent intent = IntentUtils.getOpenIntent(path);
                                    if (intent == null) {
                                        AndroidUtils.showToastOnUiThread(" 该文件类型暂不支持打开");
                                    } else {
                                        MoApplication.getInstance().startActivity(intent);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Any exception from building or starting that intent,
                                    // including one thrown by startActivity, falls back to
                                    // IntentUtils.getDefaultOpenIntent for the same path.
                                    Intent intent = IntentUtils.getDefaultOpenIntent(path);
                                    MoApplication.getInstance().startActivity(intent);
                                }
                            }
                        }
                    }
                });
            }

            /**
             * Points the inner adapter at the given list and redraws it. The check-all icon is
             * pressed when every listed file is selected and reset when nothing is; for a partial
             * selection the icon keeps whatever the constructor set, which reflects this group
             * only.
             */
            public void refreshPaths(List<String> paths) {
                this.paths = paths;
                innerAdapter.setPaths(paths);
                innerAdapter.notifyDataSetChanged();
                if (selectedPaths.size() == fileTypes.size()) {
                    checkAllIcon.setImageResource(R.drawable.select_check_press);
                } else if (selectedPaths.size() == 0) {
                    checkAllIcon.setImageResource(R.drawable.select_check_normal);
                }
            }
        }

    }

    /**
     * Adapter for the cells of one group. Each cell shows a type icon or a thumbnail, the file
     * name, its formatted size and a check icon driven by editMode and selectedPaths.
     */
    class FileDetailAdapter extends BaseAdapter {

        private List<String> paths;

        public String getPath(int position) {
            return paths.get(position);
        }

        public void setPaths(List<String> paths) {
            this.paths = paths;
        }

        @Override
        public int getCount() {
            // Needs setPaths to have been called first; GroupViewHolder does that before attaching
            // the adapter.
            return paths.size();
        }

        @Override
        public Object getItem(int i) {
            return getPath(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            FileViewHolder holder;
            // New cells cache their child views in a FileViewHolder tag; recycled cells reuse it.
            if (convertView == null) {
                holder = new FileViewHolder();
                convertView = View.inflate(context, R.layout.item_file_detail, null);
                holder.typeIcon = (ImageView) convertView.findViewById(R.id.iv_file_type);
                holder.playIcon = (ImageView) convertView.findViewById(R.id.file_video_play);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_file_name);
                holder.sizeText = (TextView) convertView.findViewById(R.id.tv_file_size);
                holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_file_check);
                convertView.setTag(holder);
            } else {
                holder = (FileViewHolder) convertView.getTag();
            }
            final String path = paths.get(position);
            // The last path segment is shown as the file name.
            String[] split = path.split("\\/");
            String size = split[split.length - 1];
            LogUtils.debug("jdx", "detail名字:" + size);
            // Shown when the file no longer exists; in that case the icon logic below is skipped
            // as well.
            String fileSize = "0KB";
            File file = new File(path);
            if (file.exists()) {
                fileSize = AndroidUtils.formatSizeDecimal(file.length());
                // Takes the text after the last dot, lowercased, as the extension: IMG_1.JPG gives
                // jpg. With no dot, lastIndexOf gives -1, so the whole name is taken and abc stays
                // abc.
                String t = file.getName().substring(file.getName()
                        .lastIndexOf(".") + 1, file.getName().length()).toLowerCase();
                // Hidden first because cells are recycled; only the video branch, or an mp4 entry
                // in fileTypes below, shows it again.
                holder.playIcon.setVisibility(View.INVISIBLE);
                if (t.equals("m4a") || t.equals("mp3") || t.equals("mid")
                        || t.equals("xmf") || t.equals("ogg") || t.equals("wav")) {
                    holder.typeIcon.setImageResource(R.drawable.filesystem_grid_icon_music);
                } else if (t.equals("3gp") || t.equals("mp4")) {
                    // Video files get a frame thumbnail through Glide, loaded with the application
                    // context so the load is not tied to this fragment's lifecycle.
                    Glide
                            .with(MoApplication.getInstance())
                            .load(file)
                            .crossFade()
                            .centerCrop()
                            .into(holder.typeIcon);
                    holder.playIcon.setVisibility(View.VISIBLE);
                } else if (t.equals("jpg") || t.equals("gif") || t.equals("png")
                        || t.equals("jpeg") || t.equals("bmp")) {
                    Glide
                            .with(MoApplication.getInstance())
                            .load(file)
                            .crossFade()
                            .centerCrop()
                            .into(holder.typeIcon);
                } else if (file.getName().contains("apk")) {
                    holder.typeIcon.setImageResource(R.drawable.filesystem_grid_icon_apk);
                } else if (t.equals("ppt") || t.equals("pptx") || t.equals("pps") ||
                        t.equals("pot") || t.equals("dpt") || t.equals("dps")) {
                    holder.typeIcon.setImageResource(R.drawable.filesystem_icon_ppt);
                } else if (t.equals("xls") || t.equals("xlsx")) {
                    holder.typeIcon.setImageResource(R.drawable.filesystem_icon_excel);
                } else if (t.equals("doc") || t.equals("docx")) {
                    holder.typeIcon.setImageResource(R.drawable.filesystem_icon_word);
                } else if (t.equals("pdf")) {
                    holder.typeIcon.setImageResource(R.drawable.filesystem_icon_pdf);
                } else if (t.equals("chm")) {
                    holder.typeIcon.setImageResource(R.drawable.filesystem_icon_chm);
                } else if (t.equals("txt")) {
                    holder.typeIcon.setImageResource(R.drawable.filesystem_icon_text);
                } else if (t.equals("zip") || t.equals("rar")) {
                    holder.typeIcon.setImageResource(R.drawable.filesystem_grid_icon_zip);
                }else if (t.equals("html")) {
                    holder.typeIcon.setImageResource(R.drawable.filesystem_icon_web);
                }  else {
                    // Any extension not listed above gets this fallback drawable.
                    holder.typeIcon.setImageResource(R.drawable.shape_banner);
                }
                // Names with no dot reach this block after the chain above has already set an icon
                // from the whole name. Glide then tries to load the file itself as the icon, and
                // the play icon appears when fileTypes recorded the path as mp4.
                if (!file.getName().contains(".")) {
                    if (!size.contains(".")) {
                        LogUtils.debug("jdx", "文件名字:" + file.getName());
                        Glide
                                .with(MoApplication.getInstance())
                                .load(file)
                                .crossFade()
                                .centerCrop()
                                .into(holder.typeIcon);
                    }
                    if ("mp4".equals(fileTypes.get(path))) {
                        holder.playIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
            holder.sizeText.setText(fileSize);
            holder.nameText.setText(size);
            LogUtils.debug("jdx", "测试长按" + editMode);
            // The check icon is visible only in edit mode, and its image always reflects whether
            // this exact path is in selectedPaths.
            if (editMode) {
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                holder.checkIcon.setVisibility(View.INVISIBLE);
            }
            if (selectedPaths.contains(path)) {
                holder.checkIcon.setImageResource(R.drawable.select_check_press);
            } else {
                holder.checkIcon.setImageResource(R.drawable.select_check_normal);
            }
            return convertView;
        }

    }

    /**
     * Cached child views of one file cell, stored as the cell view's tag.
     */
    class FileViewHolder {
        public ImageView typeIcon;
        public ImageView playIcon;
        public ImageView checkIcon;
        public TextView nameText;
        public TextView sizeText;
    }

    /**
     * Shows a message and stops when no launcher activity is found for the com.tencent.mm package;
     * otherwise it sets up the selection state, the share menu, the refresh and scroll handling,
     * and starts the first scan.
     */
    @Override
    public void loadData() {
        // On this branch selectedPaths, fileTypes, shareMenu and the EventBus registration are
        // never created.
        if (AndroidUtils.getLauncherActivity("com.tencent.mm", MoApplication.getInstance()) == null) {
            emptyText.setText("尚未安装微信");
            noCacheLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            // These must exist before the first bind, because every adapter and holder reads them.
            selectedPaths = new ArrayList<>();
            fileTypes = new HashMap<>();
            shareMenu = new ShareDialog(getActivity()).build();
            setupRefresh();
            // Registration here is matched by the unregister call in onDestroy.
            EventBus.getDefault().register(this);
            loadingProgress.setVisibility(View.VISIBLE);
            // A blank, disabled footer 30dp tall leaves space below the last group; dip2px
            // converts it for the screen density, giving 90px at density 3.
            int dp30 = DensityUtils.dip2px(context, 30f);
            View mFooterView = new View(context);
            mFooterView.setEnabled(false);
            mFooterView.setMinimumWidth(1);
            mFooterView.setMinimumHeight(dp30);
            listView.addFooterView(mFooterView);
            ThreadPools.getLongPool().execute(new Runnable() {
                @Override
                public void run() {
                    // All three scans read the same root folder under external storage.
                    File rootFile = new File(Environment.getExternalStorageDirectory() + "/Tencent/MicroMsg");
                    groups = new ArrayList<>();
                    // Collects the directories listDownloadDirs returns under the root, then
                    // flattens the files listed in each into one list.
                    List<File> fileList1 = FileUtils.listDownloadDirs(rootFile);
                    List<File> fileList = new ArrayList<>();
                    for (File file1 : fileList1) {
                        fileList.addAll(FileUtils.listFiles(file1.getAbsolutePath()));
                    }
                    // The TreeMap orders keys by reversed String.compareTo, so the greater key
                    // comes first: with keys a and b, b is iterated first. Groups therefore follow
                    // the descending order of the formatted date strings.
                    Map<String, List<String>> itemMap = new TreeMap<>(new Comparator<String>() {
                        @Override
                        public int compare(String o1, String o2) {
                            return compareReverse(o1, o2);
                        }

                        public int compareReverse(String a, String b) {
                            return b.compareTo(a);
                        }
                    });
                    for (File file : fileList) {

                        String fileType = AndroidUtils.getFileType(file.getAbsolutePath());
                        // 跳过 jpg/gif 图片（mp4 除外）和以 _t 结尾的文件
                        if ((rootFile.getName().contains(".") || "jpg".equals(fileType) || "gif".equals(fileType) || file.getName().contains("jpg") || file.getName().contains("gif")) && !"mp4".equals(fileType)) {
                            continue;
                        }
                        // Names ending in _t are always skipped, whatever their type.
                        if (file.getName().endsWith("_t")) continue;
                        // Only files that pass both filters are recorded, so fileTypes holds
                        // exactly the listed files.
                        fileTypes.put(file.getAbsolutePath(), fileType);
                        // Files whose modification times format to the same string land in the
                        // same group, each group's list keeping the scan's order.
                        String time = DateUtils.formatDateChinese(file.lastModified());
                        if (itemMap.containsKey(time)) {
                            List<String> list = itemMap.get(time);
                            list.add(file.getAbsolutePath());
                            itemMap.put(time, list);
                        } else {
                            List<String> list = new ArrayList<>();
                            list.add(file.getAbsolutePath());
                            itemMap.put(time, list);
                        }
                    }
                    // Walks the keys in the TreeMap's descending order, so groups come out newest
                    // key first.
                    for (String key : itemMap.keySet()) {
                        NineFileBean nineBean = new NineFileBean(key, itemMap.get(key));
                        groups.add(nineBean);
                    }
                    // Everything that touches views runs in this runnable on the handler's thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (groups.size() == 0) {
                                noCacheLayout.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                            } else {
                                noCacheLayout.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                            }
                            loadingProgress.setVisibility(View.GONE);
                            // The adapter is created only here, once the first scan is done.
                            adapter = new GroupAdapter(context);
                            adapter.setData(groups);
                            listView.setAdapter(adapter);
                        }
                    });
                }
            });
            // Runs right after the scan is submitted, so the bottom-bar buttons are wired and
            // disabled before any results arrive.
            setupScrollListener();
        }
    }

    /**
     * Wires the three bottom-bar buttons to onClick and disables them, then lets the list's scroll
     * position decide whether picRefresh may start a pull-to-refresh.
     */
    private void setupScrollListener() {
        allButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        deleteButton.setEnabled(false);
        allButton.setEnabled(false);
        shareButton.setEnabled(false);
        deleteButton.setTextColor(Color.parseColor("#55333333"));
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                atTop = false;
                if (listView != null && listView.getChildCount() > 0) {
                    boolean firstItemVisible = (listView.getFirstVisiblePosition() == 0);
                    // The list counts as at the top only when the first row is visible and its top
                    // edge sits exactly 10dp in pixels from the list's top, for example 30px at
                    // density 3; any other offset disables the refresh.
                    boolean topOfFirstItemVisible = listView.getChildAt(0).getTop() == DensityUtils.dip2px(getActivity(), 10.0F);
                    atTop = (firstItemVisible && topOfFirstItemVisible);
                }
                picRefresh.setEnabled(atTop);
            }
        });
    }

    /**
     * Both refresh layouts get the same four color resources; picRefresh calls onRefresh and
     * picRefreshTwo uses its own listener, and both lead to loadFiles.
     */
    private void setupRefresh() {
        picRefresh.setOnRefreshListener(FileFragment.this);
        picRefresh.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        picRefreshTwo.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LogUtils.debug("jdx", "empty图片的下拉刷新");
                // Set explicitly before the scan; the runnable posted by loadFiles turns off the
                // spinner of both layouts.
                picRefreshTwo.setRefreshing(true);
                loadFiles("two");
            }
        });
        picRefreshTwo.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
    }

    /**
     * Rescans with the same filter and grouping as loadData, builds into local collections on the
     * worker, then swaps the results in on the handler's thread. It needs the adapter and groups
     * made by the first scan.
     */
    private void loadFiles(String where) {
        ThreadPools.getLongPool().execute(new Runnable() {
            @Override
            public void run() {
                File rootFile = new File(Environment.getExternalStorageDirectory() + "/Tencent/MicroMsg");
                // The lists shown on screen stay untouched until the posted runnable runs.
                final List<NineFileBean> nineFileBeans = new ArrayList<>();
                final Map<String, String> types = new HashMap<>();
                List<File> fileList1 = FileUtils.listDownloadDirs(rootFile);
                List<File> fileList = new ArrayList<>();
                for (File file1 : fileList1) {
                    fileList.addAll(FileUtils.listFiles(file1.getAbsolutePath()));
                }
                Map<String, List<String>> itemMap = new TreeMap<>(new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        return compareReverse(o1, o2);
                    }

                    public int compareReverse(String a, String b) {
                        return b.compareTo(a);
                    }
                });
                for (File file : fileList) {
                    String fileType = AndroidUtils.getFileType(file.getAbsolutePath());
                    // 跳过 jpg/gif 图片（mp4 除外）和以 _t 结尾的文件
                    if ((rootFile.getName().contains(".") || "jpg".equals(fileType) || "gif".equals(fileType) || file.getName().contains("jpg") || file.getName().contains("gif")) && !"mp4".equals(fileType)) {
                        continue;
                    }
                    if (file.getName().endsWith("_t")) continue;
                    types.put(file.getAbsolutePath(), fileType);
                    String time = DateUtils.formatDateChinese(file.lastModified());
                    if (itemMap.containsKey(time)) {
                        List<String> list = itemMap.get(time);
                        list.add(file.getAbsolutePath());
                        itemMap.put(time, list);
                    } else {
                        List<String> list = new ArrayList<>();
                        list.add(file.getAbsolutePath());
                        itemMap.put(time, list);
                    }
                }
                for (String key : itemMap.keySet()) {
                    NineFileBean nineBean = new NineFileBean(key, itemMap.get(key));
                    nineFileBeans.add(nineBean);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        picRefresh.setRefreshing(false);
                        picRefreshTwo.setRefreshing(false);
                        // With no groups the empty layout is shown, while the list keeps whatever
                        // visibility it had.
                        if (nineFileBeans.size() == 0) {
                            noCacheLayout.setVisibility(View.VISIBLE);
                        } else {
                            noCacheLayout.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        }
                        // Clearing and refilling keeps the same map object that the adapters and
                        // holders read.
                        fileTypes.clear();
                        fileTypes.putAll(types);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                            }
                        }, 1000);
                        // Refilled in place, so the adapter, which already holds this list, sees
                        // the new groups.
                        groups.clear();
                        groups.addAll(nineFileBeans);
                        adapter.setData(groups);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Runs when a ChangeDataEvent is posted. It rescans, assigns a new groups list, and then shows
     * the list and rebinds the adapter on the handler's thread.
     */
    @Subscribe
    public void changeData(ChangeDataEvent event) {
        ThreadPools.getLongPool().execute(new Runnable() {
            @Override
            public void run() {
                File rootFile = new File(Environment.getExternalStorageDirectory() + "/Tencent/MicroMsg");
                final List<NineFileBean> newGroups = new ArrayList<>();
                final Map<String, String> types = new HashMap<>();
                List<File> fileList1 = FileUtils.listDownloadDirs(rootFile);
                List<File> fileList = new ArrayList<>();
                for (File file1 : fileList1) {
                    fileList.addAll(FileUtils.listFiles(file1.getAbsolutePath()));
                }
                Map<String, List<String>> itemMap = new TreeMap<>(new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        return compareReverse(o1, o2);
                    }

                    public int compareReverse(String a, String b) {
                        return b.compareTo(a);
                    }
                });
                for (File file : fileList) {
                    String fileType = AndroidUtils.getFileType(file.getAbsolutePath());
                    // 跳过 jpg/gif 图片（mp4 除外）和以 _t 结尾的文件
                    if ((rootFile.getName().contains(".") || "jpg".equals(fileType) || "gif".equals(fileType) || file.getName().contains("jpg") || file.getName().contains("gif")) && !"mp4".equals(fileType)) {
                        continue;
                    }
                    if (file.getName().endsWith("_t")) continue;
                    types.put(file.getAbsolutePath(), fileType);
                    String time = DateUtils.formatDateChinese(file.lastModified());
                    if (itemMap.containsKey(time)) {
                        List<String> list = itemMap.get(time);
                        list.add(file.getAbsolutePath());
                        itemMap.put(time, list);
                    } else {
                        List<String> list = new ArrayList<>();
                        list.add(file.getAbsolutePath());
                        itemMap.put(time, list);
                    }
                }
                for (String key : itemMap.keySet()) {
                    NineFileBean nineBean = new NineFileBean(key, itemMap.get(key));
                    newGroups.add(nineBean);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike loadFiles, this swaps in a new list object, and setData below
                        // points the adapter at that same object so both references stay in step.
                        groups = newGroups;
                        fileTypes.clear();
                        fileTypes.putAll(types);
                        if (groups.size() == 0) {
                            noCacheLayout.setVisibility(View.VISIBLE);
                        } else {
                            noCacheLayout.setVisibility(View.GONE);
                        }
                        // The list is made visible even when no group was found, with the empty
                        // layout shown on top of it.
                        listView.setVisibility(View.VISIBLE);
                        loadingProgress.setVisibility(View.GONE);
                        adapter.setData(groups);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    @Subscribe
    public void onChangeEvent(FileChangeEvent event) {
        // Any other code is ignored.
        if (event.code == 2) {//重置选择状态
            selectedPaths.clear();
            bottomBar.setVisibility(View.GONE);
            editMode = false;
            adapter.notifyDataSetChanged();
        } else if (event.code == 4) {//全选
            // Code 4 is a toggle: it collects every path in every group and clears the selection
            // if its size already matches, otherwise selects them all. With 3 files, 3 selected
            // become 0, and 2 selected become all 3.
            List<String> allPaths = new ArrayList<>();
            for (int i = 0; i < groups.size(); i++) {
                allPaths.addAll(groups.get(i).urlList);
            }
            if (selectedPaths.size() == allPaths.size()) {
                selectedPaths.clear();
            } else {
                selectedPaths.clear();
                selectedPaths.addAll(allPaths);
            }
            LogUtils.debug("jdx", "测试全选:" + selectedPaths.size());
            // The rebind runs updateButtons through getView, which refreshes the buttons and the
            // count.
            adapter.notifyDataSetChanged();
        } else if (event.code == 6) {//显示选择栏
            // Code 6 enters edit mode with an empty selection, since setMode(2) clears it, and
            // greys out all three buttons until something is selected.
            editMode = true;
            setMode(2);
            shareButton.setTextColor(Color.parseColor("#55333333"));
            shareButton.setEnabled(false);
            deleteButton.setTextColor(Color.parseColor("#55333333"));
            deleteButton.setEnabled(false);
            allButton.setTextColor(Color.parseColor("#55333333"));
            allButton.setEnabled(false);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears the selection for any mode. Mode 1 hides the bottom bar, greys out all three buttons
     * and reports (1, 0) to the host; mode 2 shows the bar, greys out only the detail button and
     * reports (2, 0). Any other value only clears the selection.
     */
    public void setMode(int mode) {
        selectedPaths.clear();
        if (mode == 1) {
            bottomBar.setVisibility(View.GONE);
            FileCacheActivity mainActivity = (FileCacheActivity) getActivity();
            mainActivity.updateSelectionState(1, 0);
            shareButton.setTextColor(Color.parseColor("#55333333"));
            shareButton.setEnabled(false);
            deleteButton.setTextColor(Color.parseColor("#55333333"));
            deleteButton.setEnabled(false);
            allButton.setTextColor(Color.parseColor("#55333333"));
            allButton.setEnabled(false);
        } else if (mode == 2) {
            allButton.setTextColor(Color.parseColor("#55333333"));
            allButton.setEnabled(false);
            bottomBar.setVisibility(View.VISIBLE);
            ((FileCacheActivity) getActivity()).updateSelectionState(2, 0);
        }
    }


    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        LogUtils.debug("jdx", "empty图片的下拉刷新");
        // Shows the spinner right away; the runnable posted by loadFiles hides it when the rescan
        // is done.
        picRefresh.setRefreshing(true);
        loadFiles("one");
    }

    /**
     * setMode(1) already clears the selection and resets the host; edit mode is switched off and
     * the list rebound so every check icon hides. The share and detail dialogs and deleteSelected
     * all end here.
     */
    public void resetSelection() {
        setMode(1);
        editMode = false;
        selectedPaths.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Asks for confirmation first: the confirm button deletes the selection before closing the
     * dialog, and the other button only closes it.
     */
    public void confirmDelete() {
        final PermissionDialog2 dialog = new PermissionDialog2(context);
        dialog.showFullWidth();
        dialog.setTexts("删除提示", "确定要删除?", "删除", "取消");
        // Colors the confirm button, reached through the dialog's public btnOk field, after the
        // texts are set.
        dialog.btnOk.setTextColor(Color.parseColor("#f6350e"));
        dialog.setButtonListeners(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                deleteSelected();
                dialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                dialog.dismiss();
            }
        });

    }

    /**
     * Enables the buttons by selection size. With more than one path, share and delete are on and
     * detail is off; with exactly one, all three are on; with none, all three are off. The host's
     * counter text is updated in every case.
     */
    public void updateButtons() {
        if (selectedPaths.size() > 1) {
            shareButton.setEnabled(true);
            deleteButton.setEnabled(true);
            allButton.setEnabled(false);
            deleteButton.setTextColor(Color.parseColor("#333333"));
            shareButton.setTextColor(Color.parseColor("#333333"));
            allButton.setTextColor(Color.parseColor("#55333333"));

        } else if (selectedPaths.size() == 1) {
            shareButton.setEnabled(true);
            deleteButton.setEnabled(true);
            allButton.setEnabled(true);
            deleteButton.setTextColor(Color.parseColor("#333333"));
            shareButton.setTextColor(Color.parseColor("#333333"));
            allButton.setTextColor(Color.parseColor("#333333"));
        } else if (selectedPaths.size() == 0) {
            allButton.setEnabled(false);
            deleteButton.setEnabled(false);
            shareButton.setEnabled(false);
            allButton.setTextColor(Color.parseColor("#55333333"));
            deleteButton.setTextColor(Color.parseColor("#55333333"));
            shareButton.setTextColor(Color.parseColor("#55333333"));
        }
        //更新选择显示
        ((FileCacheActivity) getActivity()).checkNumberText.setText("已选择" + selectedPaths.size() + "项");
    }

    /**
     * Files that no longer exist are skipped. Uri.fromFile adds the file scheme, as
     * shareImagesToWeChat does.
     */
    public void shareToAny(List<String> paths) {
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        for (String item : paths) {
            File file = new File(item);
            if (file.exists()) {
                imageUris.add(Uri.fromFile(file));
            }
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        shareIntent.setType("*/*");
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(shareIntent);
    }

    /**
     * Targets the explicit ShareToTimeLineUI component in the com.tencent.mm package with all
     * existing files; if that component does not exist, startActivity throws
     * ActivityNotFoundException.
     */
    public void shareToWeChatTimeline(List<String> paths) {
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        for (String item : paths) {
            File file = new File(item);
            if (file.exists()) {
                imageUris.add(Uri.fromFile(file));
            }
        }
        android.content.Intent intent = new android.content.Intent();
        ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("*/*");
        intent.putExtra("Kdescription", "");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        startActivity(intent);
    }

    public void shareImagesToWeChat(List<String> paths) {
        String type = AndroidUtils.getFileType(paths.get(0));
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        for (String item : paths) {
            File file = new File(item);
            if (file.exists()) {
                imageUris.add(Uri.fromFile(new File(item)));
            }
        }
        android.content.Intent intent = new android.content.Intent();
        ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND);
        if ("jpg".equals(type)) {
            intent.setType("image/*");
        } else if ("mp4".equals(type)) {
            intent.setType("video/*");
        } else {
            intent.setType("*/*");
        }
        intent.putExtra("Kdescription", "");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(paths.get(0))));
        startActivity(intent);
    }

    /**
     * Targets the explicit JumpActivity component in the com.tencent.mobileqq package with all
     * existing files, in the same way as shareToWeChatTimeline.
     */
    public void shareToQQ(List<String> paths) {
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        for (String item : paths) {
            File file = new File(item);
            if (file.exists()) {
                imageUris.add(Uri.fromFile(file));
            }
        }
        android.content.Intent intent = new android.content.Intent();
        ComponentName comp = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("*/*");
        intent.putExtra("Kdescription", "一键分享到QQ");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        startActivity(intent);
    }

    public void shareToDingTalk(List<String> paths) {
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        for (String item : paths) {
            File file = new File(item);
            if (file.exists()) {
                imageUris.add(Uri.fromFile(file));
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("*/*");
        PackageManager packageManager = getActivity().getPackageManager();
        List<ResolveInfo> resInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (!resInfo.isEmpty()) {
            int isOk = 0;
            for (ResolveInfo info : resInfo) {
                LogUtils.debug("jdx", "测试分享:" + info.activityInfo.name);
                if (info.activityInfo.name.contains("com.alibaba.android.rimet.biz.BokuiActivity")) {
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                    intent.setPackage(info.activityInfo.packageName);
                    intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    isOk = 1;
                    break;
                }
            }
            if (isOk != 1) {
                return;
            }
            startActivity(intent);
        }
    }

    /**
     * Builds the list to share from the selection, skipping files that no longer exist. Names with
     * a dot are shared as they are; a name without one is copied once into the copyfile folder as
     * its lowercased name plus its detected type, so ABC detected as mp4 is shared as
     * copyfile/abc.mp4.
     */
    private void shareFiles() {
        List<String> paths = new ArrayList<>();
        File rootFile = new File(Environment.getExternalStorageDirectory() + "/Tencent/MicroMsg");
        File copyFile = new File(rootFile, "/copyfile");
        // mkdirs runs on every share and does nothing when the folder already exists.
        copyFile.mkdirs();
        for (int i = 0; i < selectedPaths.size(); i++) {
            File file = new File(selectedPaths.get(i));
            if (file.exists()) {
                String name = file.getName();
                // With no dot, lastIndexOf gives -1, so the substring starts at 0 and prefix is
                // the whole lowercased name.
                String prefix = name.substring(file.getName()
                        .lastIndexOf(".") + 1, file.getName().length()).toLowerCase() + "";
                if (file.getName().contains(".")) {
                    paths.add(selectedPaths.get(i));
                } else {
                    // 无扩展名的文件复制一份带扩展名的再分享
                    String type = AndroidUtils.getFileType(selectedPaths.get(i));
                    String newFileName = copyFile.getAbsolutePath() + "/" + prefix + "." + type;
                    File file1 = new File(newFileName);
                    // An existing copy with the same name is reused instead of being copied again.
                    if (!file1.exists()) {
                        AndroidUtils.copyFile(file.getAbsolutePath(), newFileName);
                    }
                    paths.add(newFileName);
                }
            }
        }
        showShareDialog(paths);
    }

    /**
     * Shows the name, full path, formatted size and modification date of the first selected file;
     * the guard returns at once when nothing is selected.
     */
    private void showFileDetail() {
        if (selectedPaths.size() != 0) {
            String path = selectedPaths.get(0);
            String[] split = path.split("\\/");
            String size = split[split.length - 1];
            File file = new File(path);
            // File.length gives 0 for a file that no longer exists, so a missing file shows a zero
            // size.
            String fileSize = AndroidUtils.formatSizeDecimal(file.length());
            String modifyDate = DateUtils.formatDate(file.lastModified());
            final ChoiceDialog dialog = new ChoiceDialog(
                    context, R.layout.dialog_detail_file_2, new int[]{R.id.btn_imag_detail});
            dialog.show();
            dialog.setListener(new ChoiceDialog.ChoiceListener() {
                @Override
                public void onChoice(ChoiceDialog choiceDialog, View view) {
                    // The dialog's single button resets the selection and leaves edit mode.
                    resetSelection();
                }
            });
            TextView tv_img_title = (TextView) dialog.findViewById(R.id.tv_img_title);
            TextView title_text = (TextView) dialog.findViewById(R.id.permission_title);
            TextView tv_img_location = (TextView) dialog.findViewById(R.id.tv_img_location);
            TextView tv_img_size = (TextView) dialog.findViewById(R.id.tv_img_size);
            TextView tv_img_time = (TextView) dialog.findViewById(R.id.tv_img_time);
            LinearLayout line = (LinearLayout) dialog.findViewById(R.id.ll_dialog_detail_ratio);
            title_text.setText("文件详情");
            tv_img_title.setText(size + "");
            tv_img_location.setText(path + "");
            tv_img_size.setText(fileSize + "");
            tv_img_time.setText(modifyDate + "");
            // The ratio row of the shared detail layout is hidden because it does not apply to
            // files.
            line.setVisibility(View.GONE);
        }
    }

    /**
     * Registers handlers for share items 1 to 5 on the reused menu, each of which shares the given
     * paths and then resets the selection, and shows the menu. Item 2 sends a single file, so it
     * is disabled when more than one path is selected.
     */
    private void showShareDialog(List<String> paths) {
        shareMenu.setItemListener(new ShareDialog.ShareItemListener() {
            @Override
            public void onItemClick() {
                shareToWeChatTimeline(paths);
                resetSelection();
            }
        }, 1).setItemListener(new ShareDialog.ShareItemListener() {
            @Override
            public void onItemClick() {
                shareImagesToWeChat(paths);
                resetSelection();
            }
        }, 2).setItemListener(new ShareDialog.ShareItemListener() {
            @Override
            public void onItemClick() {
                shareToQQ(paths);
                resetSelection();
            }
        }, 3).setItemListener(new ShareDialog.ShareItemListener() {
            @Override
            public void onItemClick() {
                shareToDingTalk(paths);
                resetSelection();
            }
        }, 4).setItemListener(new ShareDialog.ShareItemListener() {
            @Override
            public void onItemClick() {
                shareToAny(paths);
                resetSelection();
            }
        }, 5).show();
        // Decided by the selection size, not by paths, which can be shorter when selected files
        // have gone missing.
        if (selectedPaths.size() > 1) {
            shareMenu.item2Layout.setEnabled(false);
            shareMenu.item2Text.setText("微信好友 (仅支持单个文件)");
            shareMenu.item2Text.setTextColor(Color.parseColor("#AAAAAA"));
        } else if (selectedPaths.size() == 1) {
            shareMenu.item2Layout.setEnabled(true);
            shareMenu.item2Text.setText("微信好友");
            shareMenu.item2Text.setTextColor(Color.parseColor("#333333"));
        }
        // Runs after show, so the first item is hidden each time the menu opens.
        shareMenu.hideFirstItem();
    }

    /**
     * Deletes the selected files on a worker while removing them from the in-memory groups right
     * away, so the list updates without a rescan. Groups left empty are removed, fileTypes is
     * rebuilt from what remains, and the selection is reset.
     */
    private void deleteSelected() {
        // A copy, because resetSelection below clears selectedPaths while DeleteTask may still be
        // walking its list.
        List<String> selected = new ArrayList<>();
        selected.addAll(selectedPaths);
        List<Integer> deleteIndex = new ArrayList<>();
        ThreadPools.getLongPool().execute(new DeleteTask(selected));
        LogUtils.debug("jdx", "删除条目:" + groups.size());
        for (int i = 0; i < groups.size(); i++) {
            NineFileBean bean = groups.get(i);
            List<String> list = bean.urlList;
            // Walks backwards; remove(Object) drops the first equal entry, so earlier indexes stay
            // valid.
            for (int j = list.size() - 1; j >= 0; j--) {
                String path = list.get(j);
                if (selected.contains(path)) {
                    // This list is the same urlList the group's holder refers to, so the holder
                    // sees the removal on the next redraw.
                    list.remove(path);
                }
            }
            LogUtils.debug("jdx", "删除条目:" + list.size());
            bean.urlList = list;
            groups.remove(i);
            groups.add(i, bean);
            if (list.size() == 0) {
                deleteIndex.add(i);
            }
        }
        fileTypes.clear();
        // Removes empty groups from the highest index down, so each removal leaves the lower
        // indexes still waiting in deleteIndex valid: with 3 groups and deleteIndex [0, 2], index
        // 2 goes first, then 0.
        for (int i = groups.size() - 1; i >= 0; i--) {
            if (deleteIndex.contains(i)) {
                groups.remove(i);
            }
        }
        // The map ends up holding exactly the remaining paths, so the all-selected comparisons
        // keep matching the number of files listed.
        for (NineFileBean bean : groups) {
            for (String item : bean.urlList) {
                String fileType = AndroidUtils.getFileType(item);
                fileTypes.put(item, fileType);
            }
        }
        resetSelection();
    }

    @Override
    @Instrumented
    public void onClick(View view) {

        VdsAgent.onClick(this, view);
        // Delete asks for confirmation first, share builds the share list, and the detail button
        // opens the detail dialog.
        switch (view.getId()) {
            case R.id.tv_cache_pic_delete:
                confirmDelete();
                break;
            case R.id.tv_cache_pic_share:
                shareFiles();
                break;
            case R.id.tv_cache_pic_all:
                showFileDetail();
                break;
        }
    }

    /**
     * Removes the given files from disk on the long pool, so a file may still exist for a moment
     * after the list has already dropped it. Paths that no longer exist are skipped.
     */
    private class DeleteTask implements Runnable {
        List<String> paths;

        public DeleteTask(List<String> paths) {
            this.paths = paths;
        }

        @Override
        public void run() {
            for (String item : paths) {
                File file = new File(item);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before the superclass runs, so no further event reaches this fragment once
        // it is being destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
