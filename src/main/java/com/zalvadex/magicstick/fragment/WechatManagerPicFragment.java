/*
 * Shows one media type's files grouped by last-modified age, lets the user expand groups, select
 * files singly, per group or all at once, and deletes the selection. setData must run first: it
 * sorts paths into four age groups, sums their sizes and builds a collapsed row list. loadData
 * binds that list to a PicAdapter in a four-column grid. The adapter and this fragment share the
 * group, name, selected and flag fields, and both call updateSelectionState to refresh totals.
 * Deletion prunes rows on the main thread, updates lists and deletes files on pool threads, then
 * resets the UI through handler. deletePic applies removals announced over EventBus.
 */
package com.zalvadex.magicstick.fragment;

import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.activity.DeleteCacheActivity;
import com.zalvadex.magicstick.base.BaseFragment;
import com.zalvadex.magicstick.event.DeletePicEvent;
import com.zalvadex.magicstick.dto.bean.ManagerPicBean;
import com.zalvadex.magicstick.utils.ThreadPools;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.utils.LogUtils;
import com.zalvadex.magicstick.view.recycler.BaseItemAdapter;
import com.zalvadex.magicstick.view.recycler.ItemClickListener;
import com.zalvadex.magicstick.view.recycler.ManagerItem;
import com.zalvadex.magicstick.view.recycler.ItemDecoration;
import com.zalvadex.magicstick.view.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WechatManagerPicFragment extends BaseFragment implements View.OnClickListener {
    private TextView totalSizeView;
    private ItemDecoration itemDecoration;
    private RecyclerView recyclerView;
    private Button cleanButton;
    private ImageView checkAllView;
    /**
     * Compared against "pic" and "video" to choose the cell layout, the viewer opened on tap, the
     * total label prefix and which shared cache list loses deleted paths.
     */
    String mediaType;
    private LoadingDialog loadingDialog;
    private Map<String, String> pathByName;
    BaseItemAdapter<ManagerItem<ManagerPicBean>> adapter;
    /**
     * The rows the adapter shows, in group order: week, month, three months, then earlier. Each
     * group is a type 1 header, then its type 2 file cells when expanded, then a type 3 blank row.
     * The list is edited in place and the adapter is notified afterwards.
     */
    List<ManagerItem<ManagerPicBean>> items;
    /**
     * Each group keeps its files and a parallel list of their names in the same order. PicAdapter
     * relies on that order to turn a tapped file's name into the pager index, so both lists must
     * always be changed together.
     */
    List<File> threeMonthFiles;
    ArrayList<String> threeMonthNames;
    List<File> oneMonthFiles;
    ArrayList<String> oneMonthNames;
    List<File> oneWeekFiles;
    ArrayList<String> oneWeekNames;
    List<File> olderFiles;
    ArrayList<String> olderNames;

    /**
     * Byte totals per group. They are computed in setData and again after a deletion, and they
     * feed the header totals, the page total and the select-all button label.
     */
    long threeMonthSize;
    long oneMonthSize;
    long oneWeekSize;
    long olderSize;

    /**
     * Header rows kept so PicAdapter can find a group's header position with indexOf. setData
     * assigns them only for groups that have files.
     */
    ManagerItem<ManagerPicBean> threeMonthHeader;
    ManagerItem<ManagerPicBean> oneMonthHeader;
    ManagerItem<ManagerPicBean> oneWeekHeader;
    ManagerItem<ManagerPicBean> olderHeader;

    /**
     * Set when a group's selected list holds all of its files. This flag drives that group's
     * header check icon and decides whether the next tap on it selects or clears the group.
     */
    boolean threeMonthAllChecked = false, oneMonthAllChecked = false, oneWeekAllChecked = false, olderAllChecked = false;

    /**
     * Decides whether a tap on iv_check_pic_all selects every file or clears every selection.
     * updateSelectionState keeps it in step with the groups.
     */
    private boolean allChecked = false;

    /**
     * Files chosen for deletion, one list per group. They hold File objects from the group lists.
     * contains and remove compare them with File.equals, which compares pathnames.
     */
    List<File> selectedThreeMonth = new ArrayList<>();
    List<File> selectedOneMonth = new ArrayList<>();
    List<File> selectedOneWeek = new ArrayList<>();
    List<File> selectedOlder = new ArrayList<>();

    /**
     * Created together with the fragment, so posted blocks run on that thread's looper. The delete
     * flow uses it to get back there for UI updates.
     */
    private Handler handler = new Handler();

    public void setData(List<String> pics, String type) {
        // pics must be non-null, because its size is read before anything else.
        LogUtils.debug("dev", "数据数量:" + pics.size());
        mediaType = type;
        items = new ArrayList<>();

        threeMonthFiles = new ArrayList<>();
        oneMonthFiles = new ArrayList<>();
        oneWeekFiles = new ArrayList<>();
        olderFiles = new ArrayList<>();
        // All three cutoffs are taken from the same instant: three calendar months back, one
        // calendar month back and seven days back. Calendar.add handles the different month
        // lengths.
        Calendar calendar = Calendar.getInstance();
        Date now = new Date();
        calendar.setTime(now);
        calendar.add(Calendar.MONTH, -3);
        Date threeMonth = calendar.getTime();
        long threeMonthLong = threeMonth.getTime();
        calendar.setTime(now);
        calendar.add(Calendar.MONTH, -1);
        Date oneMonth = calendar.getTime();
        long oneMonthLong = oneMonth.getTime();
        calendar.setTime(now);
        calendar.add(Calendar.DAY_OF_YEAR, -7);
        Date oneWeek = calendar.getTime();
        long oneWeekLong = oneWeek.getTime();

        pathByName = new HashMap<>();
        // A file older than the three-month cutoff goes to older. One between the three-month and
        // one-month cutoffs goes to threeMonth, and one between one month and one week goes to
        // oneMonth. Every other file, including the newest, goes to oneWeek. Example: a file 10
        // days old falls in the month group. A path that no longer exists reports lastModified 0
        // and length 0, so it lands in older and adds nothing to olderSize.
        for (String path : pics) {
            File file = new File(path);
            long modifyTime = file.lastModified();
            pathByName.put(file.getName(), file.getAbsolutePath());
            if (modifyTime < threeMonthLong) {
                olderFiles.add(file);
            } else if (modifyTime > threeMonthLong && modifyTime < oneMonthLong) {
                threeMonthFiles.add(file);
            } else if (modifyTime > oneMonthLong && modifyTime < oneWeekLong) {
                oneMonthFiles.add(file);
            } else {
                oneWeekFiles.add(file);
            }
        }
        // Names are collected only after bucketing, so each names list matches its files list
        // index for index.
        threeMonthNames = new ArrayList<>();
        for (File file : threeMonthFiles) {
            threeMonthNames.add(file.getName());
        }
        oneMonthNames = new ArrayList<>();
        for (File file : oneMonthFiles) {
            oneMonthNames.add(file.getName());
        }
        oneWeekNames = new ArrayList<>();
        for (File file : oneWeekFiles) {
            oneWeekNames.add(file.getName());
        }
        olderNames = new ArrayList<>();
        for (File file : olderFiles) {
            olderNames.add(file.getName());
        }

        // Each group total adds up File.length over that group's files as they are on disk when
        // setData runs.
        olderSize = 0;
        for (File file : olderFiles) {
            olderSize += file.length();
        }
        threeMonthSize = 0;
        for (File file : threeMonthFiles) {
            threeMonthSize += file.length();
        }
        oneMonthSize = 0;
        for (File file : oneMonthFiles) {
            oneMonthSize += file.length();
        }

        oneWeekSize = 0;
        for (File file : oneWeekFiles) {
            oneWeekSize += file.length();
        }
        // Only groups that have files get rows, always in the order week, month, three months,
        // earlier. count numbers the groups created so far and is passed as the bean's first
        // argument. Each header is followed by a type 3 row that shares its bean. No type 2 rows
        // are added, so every group starts collapsed until toggleGroupItems inserts its cells.
        int count = 0;
        if (oneWeekFiles.size() > 0) {
            ManagerPicBean managerPicBean = new ManagerPicBean(0, null);
            managerPicBean.setPathSize(oneWeekSize);
            oneWeekHeader = new ManagerItem<>(managerPicBean, 1, "一周内");
            items.add(oneWeekHeader);
            items.add(new ManagerItem<>(managerPicBean, 3, "一周内"));
            count++;
        }
        if (oneMonthFiles.size() > 0) {
            ManagerPicBean managerPicBean = new ManagerPicBean(count, null);
            managerPicBean.setPathSize(oneMonthSize);
            oneMonthHeader = new ManagerItem<>(managerPicBean, 1, "一个月内");
            items.add(oneMonthHeader);
            items.add(new ManagerItem<>(managerPicBean, 3, "一个月内"));
            count++;
        }
        if (threeMonthFiles.size() > 0) {
            ManagerPicBean managerPicBean = new ManagerPicBean(count, null);
            managerPicBean.setPathSize(threeMonthSize);
            threeMonthHeader = new ManagerItem<>(managerPicBean, 1, "三个月内");
            items.add(threeMonthHeader);
            items.add(new ManagerItem<>(managerPicBean, 3, "三个月内"));
            count++;
        }
        if (olderFiles.size() > 0) {
            ManagerPicBean managerPicBean = new ManagerPicBean(count, null);
            managerPicBean.setPathSize(olderSize);
            olderHeader = new ManagerItem<>(managerPicBean, 1, "更早");
            items.add(olderHeader);
            items.add(new ManagerItem<>(managerPicBean, 3, "更早"));
        }
    }

    @Override
    public View createView() {
        View view = View.inflate(getActivity(), R.layout.fragment_wechat_manager_pic, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.rlv_manager_pic);
        cleanButton = (Button) view.findViewById(R.id.btn_wechat_manager_pic_clean);
        checkAllView = (ImageView) view.findViewById(R.id.iv_check_pic_all);
        return view;
    }

    @Subscribe
    public void deletePic(DeletePicEvent event) {
        if (event.type == 1) {
            List<String> names = event.paths;
            int olderCount = 0, oneWeekCount = 0, oneMonthCount = 0, threeMonthCount = 0;
            // Walks backwards so that removing index i never shifts an index still to be visited.
            for (int i = items.size() - 1; i >= 0; i--) {
                ManagerItem<ManagerPicBean> item = items.get(i);
                // Header and blank rows have a null path and are skipped by this test.
                if (item.getData().path != null && names.contains(item.getData().path.getAbsolutePath())) {
                    items.remove(i);
                    if ("更早".equals(item.getTitle())) {
                        olderCount++;
                        File file = item.getData().getFile();
                        olderSize -= file.length();
                        olderFiles.remove(file);
                        olderNames.remove(file.getName());
                        selectedOlder.remove(item.getData().path);
                    } else if ("一周内".equals(item.getTitle())) {
                        oneWeekCount++;
                        File file = item.getData().getFile();
                        oneWeekSize -= file.length();
                        oneWeekFiles.remove(file);
                        oneWeekNames.remove(file.getName());
                        selectedOneWeek.remove(file);
                    } else if ("一个月内".equals(item.getTitle())) {
                        File file = item.getData().getFile();
                        oneMonthSize -= file.length();
                        oneMonthFiles.remove(file);
                        oneMonthNames.remove(file.getName());
                        selectedOneMonth.remove(file);
                        oneMonthCount++;
                    } else if ("三个月内".equals(item.getTitle())) {
                        File file = item.getData().getFile();
                        threeMonthSize -= file.length();
                        threeMonthFiles.remove(file);
                        threeMonthNames.remove(file.getName());
                        selectedThreeMonth.remove(file);
                        threeMonthCount++;
                    }
                }
            }
            // A second pass removes a header only when this event took at least one of its files
            // and the group is now empty. A group this event did not touch keeps its header. The
            // blank type 3 rows are not touched by this pass.
            for (int i = items.size() - 1; i >= 0; i--) {
                ManagerItem<ManagerPicBean> item = items.get(i);
                if (item.getItemType() == 1) {
                    if ("更早".equals(item.getTitle()) && olderCount > 0 && olderFiles.isEmpty()) {
                        //该组不存在
                        items.remove(i);
                    } else if ("一周内".equals(item.getTitle()) && oneWeekCount > 0 && oneWeekFiles.isEmpty()) {
                        items.remove(i);
                    } else if ("一个月内".equals(item.getTitle()) && oneMonthCount > 0 && oneMonthFiles.isEmpty()) {
                        items.remove(i);
                    } else if ("三个月内".equals(item.getTitle()) && threeMonthCount > 0 && threeMonthFiles.isEmpty()) {
                        items.remove(i);
                    }
                }
            }

            // The page total is rebuilt from the four group sums, which the first pass has already
            // reduced.
            String allSize = AndroidUtils.formatSizeDecimal(olderSize + threeMonthSize + oneMonthSize + oneWeekSize);
            if ("pic".equals(mediaType)) {
                totalSizeView.setText("图片总共" + allSize);
            } else if ("video".equals(mediaType)) {
                totalSizeView.setText("视频总共" + allSize);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void loadData() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        loadingDialog = new LoadingDialog(getActivity());
        cleanButton.setOnClickListener(this);
        checkAllView.setOnClickListener(this);
        // The adapter is given the very list that the toggle, clean and event handlers edit in
        // place before they notify it.
        adapter = new PicAdapter(this, items);
        // A second route to the group actions. The item decoration reports taps on the ids given
        // to setClickableIds, and position is used directly as an index into items.
        ItemClickListener clickListener = new ItemClickListener() {
            @Override
            public void onChildClick(View view, int viewType, int position) {
                ManagerItem<ManagerPicBean> item = items.get(position);
                switch (viewType) {
                    case R.id.rl_manager_pic_header_2:
                        toggleGroupItems(item);
                        break;
                    case R.id.ll_manager_pic_check:
                        toggleGroupSelection(item);
                        break;
                }
            }

            @Override
            public void onItemClick(View view, int viewType, int position) {

            }

            @Override
            public void onItemLongClick(View view, int viewType, int position) {

            }
        };
        // The top view carries the page total. Its text is set only for "pic" or "video" and stays
        // as inflated otherwise.
        View topView = View.inflate(getActivity(), R.layout.view_wechat_manager_header, null);
        totalSizeView = (TextView) topView.findViewById(R.id.tv_wechat_manager_all_size);
        String allSize = AndroidUtils.formatSizeDecimal(olderSize + threeMonthSize + oneMonthSize + oneWeekSize);
        if ("pic".equals(mediaType)) {
            totalSizeView.setText("图片总共" + allSize);
        } else if ("video".equals(mediaType)) {
            totalSizeView.setText("视频总共" + allSize);
        }
        adapter.addHeaderView(topView);
        View bottomView = View.inflate(getActivity(), R.layout.view_wechat_manager_footview, null);
        adapter.addFooterView(bottomView);
        // Dividers are drawn after every row, including the last. Only the header row and check
        // ids listed here are reported to clickListener.
        itemDecoration = new ItemDecoration.Builder(1).setDivider(R.drawable.divider).setDrawLastDivider(true).setClickableIds(R.id.rl_manager_pic_header_2, R.id.ll_manager_pic_check).setOnItemClickListener(clickListener).build();
        recyclerView.addItemDecoration(itemDecoration);
        // A vertical grid with four columns, so file cells sit four to a row.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Expands or collapses one group, chosen by the item's title. A group counts as expanded when
     * any of its type 2 rows is present in items.
     */
    public void toggleGroupItems(ManagerItem<ManagerPicBean> item) {
        String content = item.getTitle();
        boolean havaThreeMonthData = false, havaOneMonthData = false, havaOneWeekData = false, havaOlderData = false;
        //首先确定组内已经有数据
        int threeMonthHeaderIndex = 0, oneMonthHeaderIndex = 0, oneWeekHeaderIndex = 0, olderHeaderIndex = 0;
        // One pass records, for each group, whether any file cell is present and the index just
        // after its header. Example: rows week header, week blank, month header, month blank give
        // oneMonthHeaderIndex 3, so month cells are inserted between the month header and its
        // blank row.
        for (int i = 0; i < items.size(); i++) {
            ManagerItem<ManagerPicBean> currenItem = items.get(i);
            if (currenItem.getItemType() == 2 && "更早".equals(currenItem.getTitle())) {
                havaOlderData = true;
            }
            if (currenItem.getItemType() == 2 && "一周内".equals(currenItem.getTitle())) {
                havaOneWeekData = true;
            }
            if (currenItem.getItemType() == 2 && "一个月内".equals(currenItem.getTitle())) {
                havaOneMonthData = true;
            }
            if (currenItem.getItemType() == 2 && "三个月内".equals(currenItem.getTitle())) {
                havaThreeMonthData = true;
            }
            if (currenItem.getItemType() == 1 && "更早".equals(currenItem.getTitle())) {
                olderHeaderIndex = i + 1;
            }
            if (currenItem.getItemType() == 1 && "一周内".equals(currenItem.getTitle())) {
                oneWeekHeaderIndex = i + 1;
            }
            if (currenItem.getItemType() == 1 && "一个月内".equals(currenItem.getTitle())) {
                oneMonthHeaderIndex = i + 1;
            }
            if (currenItem.getItemType() == 1 && "三个月内".equals(currenItem.getTitle())) {
                threeMonthHeaderIndex = i + 1;
            }
        }
        switch (content) {
            case "一周内":
                if (havaOneWeekData) {
                    // Collapsing removes every cell of the group, scanning from the end so
                    // removals do not skip rows. The header index is used only on the expanding
                    // path.
                    for (int j = items.size() - 1; j >= 0; j--) {
                        ManagerItem<ManagerPicBean> needDeleteItem = items.get(j);
                        if (needDeleteItem.getItemType() == 2 && "一周内".equals(needDeleteItem.getTitle())) {
                            items.remove(needDeleteItem);
                        }
                    }
                } else {
                    // Expanding builds fresh items from the group's current file list, so files
                    // already taken out of that list by a deletion do not come back.
                    List<ManagerItem<ManagerPicBean>> newData = new ArrayList<>();
                    for (File file : oneWeekFiles) {
                        ManagerItem<ManagerPicBean> picBeanManagerItem = new ManagerItem<>(new ManagerPicBean(0, file), 2, "一周内");
                        newData.add(picBeanManagerItem);
                    }
                    items.addAll(oneWeekHeaderIndex, newData);
                }
                // A whole run of rows was added or removed, so the adapter rebinds everything.
                // Headers then redraw their totals and each cell its check icon.
                adapter.notifyDataSetChanged();
                break;
            // The month, three-month and earlier cases repeat the same collapse-or-expand steps
            // with their own title, file list and header index.
            case "一个月内":
                if (havaOneMonthData) {
                    for (int j = items.size() - 1; j >= 0; j--) {
                        ManagerItem<ManagerPicBean> needDeleteItem = items.get(j);
                        if (needDeleteItem.getItemType() == 2 && "一个月内".equals(needDeleteItem.getTitle())) {
                            items.remove(needDeleteItem);
                        }
                    }
                } else {
                    List<ManagerItem<ManagerPicBean>> newData = new ArrayList<>();
                    for (File file : oneMonthFiles) {
                        ManagerItem<ManagerPicBean> picBeanManagerItem = new ManagerItem<>(new ManagerPicBean(0, file), 2, "一个月内");
                        newData.add(picBeanManagerItem);
                    }
                    items.addAll(oneMonthHeaderIndex, newData);
                }
                adapter.notifyDataSetChanged();
                break;
            case "三个月内":
                if (havaThreeMonthData) {
                    for (int j = items.size() - 1; j >= 0; j--) {
                        ManagerItem<ManagerPicBean> needDeleteItem = items.get(j);
                        if (needDeleteItem.getItemType() == 2 && "三个月内".equals(needDeleteItem.getTitle())) {
                            items.remove(needDeleteItem);
                        }
                    }
                } else {
                    List<ManagerItem<ManagerPicBean>> newData = new ArrayList<>();
                    for (File file : threeMonthFiles) {
                        ManagerItem<ManagerPicBean> picBeanManagerItem = new ManagerItem<>(new ManagerPicBean(0, file), 2, "三个月内");
                        newData.add(picBeanManagerItem);
                    }
                    items.addAll(threeMonthHeaderIndex, newData);
                }
                adapter.notifyDataSetChanged();
                break;
            case "更早":
                if (havaOlderData) {
                    for (int j = items.size() - 1; j >= 0; j--) {
                        ManagerItem<ManagerPicBean> needDeleteItem = items.get(j);
                        if (needDeleteItem.getItemType() == 2 && "更早".equals(needDeleteItem.getTitle())) {
                            items.remove(needDeleteItem);
                        }
                    }
                } else {
                    List<ManagerItem<ManagerPicBean>> newData = new ArrayList<>();
                    for (File file : olderFiles) {
                        ManagerItem<ManagerPicBean> picBeanManagerItem = new ManagerItem<>(new ManagerPicBean(0, file), 2, "更早");
                        newData.add(picBeanManagerItem);
                    }
                    items.addAll(olderHeaderIndex, newData);
                }
                adapter.notifyDataSetChanged();
                break;
        }
    }

    public void toggleGroupSelection(ManagerItem<ManagerPicBean> item) {
        // Flips one group between nothing selected and everything selected. The selected list is
        // always cleared first, so selecting all leaves exactly the group's files with no
        // duplicates.
        switch (item.getTitle()) {
            case "一周内":
                List<String> oneWeek = new ArrayList<>();
                for (File file : oneWeekFiles) {
                    oneWeek.add(file.getName());
                }
                if (oneWeekAllChecked) {
                    oneWeekAllChecked = false;
                    selectedOneWeek.clear();
                } else {
                    oneWeekAllChecked = true;
                    selectedOneWeek.clear();
                    selectedOneWeek.addAll(oneWeekFiles);
                }
                // A full rebind is needed because every cell in the group changes its icon, as
                // does the header.
                adapter.notifyDataSetChanged();
                break;
            case "一个月内":
                List<String> oneMonth = new ArrayList<>();
                for (File file : oneMonthFiles) {
                    oneMonth.add(file.getName());
                }
                if (oneMonthAllChecked) {
                    oneMonthAllChecked = false;
                    selectedOneMonth.clear();
                } else {
                    oneMonthAllChecked = true;
                    selectedOneMonth.clear();
                    selectedOneMonth.addAll(oneMonthFiles);
                }
                adapter.notifyDataSetChanged();
                break;
            case "三个月内":
                List<String> threeMonth = new ArrayList<>();
                for (File file : threeMonthFiles) {
                    threeMonth.add(file.getName());
                }
                if (threeMonthAllChecked) {
                    threeMonthAllChecked = false;
                    selectedThreeMonth.clear();
                } else {
                    threeMonthAllChecked = true;
                    selectedThreeMonth.clear();
                    selectedThreeMonth.addAll(threeMonthFiles);
                }
                adapter.notifyDataSetChanged();
                break;
            case "更早":
                List<String> older = new ArrayList<>();
                for (File file : olderFiles) {
                    older.add(file.getName());
                }
                if (olderAllChecked) {
                    olderAllChecked = false;
                    selectedOlder.clear();
                } else {
                    olderAllChecked = true;
                    selectedOlder.clear();
                    selectedOlder.addAll(olderFiles);
                }
                adapter.notifyDataSetChanged();
                break;
        }
        // Always ends by refreshing the delete button and the page check icon, whichever title
        // came in.
        updateSelectionState();
    }

    public void updateSelectionState() {
        // Adds up the lengths of all selected files across the four groups for the delete button
        // label (删除, delete). Example: 2 selected files of 400 and 600 bytes give totalSize 1,000
        // before formatting.
        long totalSize = 0;
        for (File file : selectedOlder) {
            totalSize += file.length();
        }
        for (File file : selectedThreeMonth) {
            totalSize += file.length();
        }
        for (File file : selectedOneMonth) {
            totalSize += file.length();
        }
        for (File file : selectedOneWeek) {
            totalSize += file.length();
        }
        String selectSize = AndroidUtils.formatSizeDecimal(totalSize);
        cleanButton.setText("删除" + selectSize);
        // The page counts as all checked when every group's selected count equals its file count.
        // An empty group passes as 0 == 0, so with no files at all the page shows as checked.
        if (selectedOlder.size() == olderFiles.size() && selectedThreeMonth.size() == threeMonthFiles.size() && selectedOneMonth.size() == oneMonthFiles.size() && selectedOneWeek.size() == oneWeekFiles.size()) {
            allChecked = true;
            checkAllView.setImageResource(R.drawable.icon_wechat_clean_checkbox_light);
        } else {
            allChecked = false;
            checkAllView.setImageResource(R.drawable.icon_wechat_clean_checkbox);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.btn_wechat_manager_pic_clean:
                //清理数据
                loadingDialog.show();
                //首先删除掉被选中的图片
                for (int i = items.size() - 1; i >= 0; i--) {
                    // First, on the main thread, selected cells are removed from items so the list
                    // shrinks at once. Walking backwards keeps the indexes still to be visited
                    // valid.
                    ManagerItem<ManagerPicBean> item = items.get(i);
                    File file = item.getData().path;
                    switch (item.getTitle()) {
                        case "三个月内":
                            if (file != null && selectedThreeMonth.contains(file)) {
                                items.remove(i);
                            }
                            break;
                        case "一个月内":
                            if (file != null && selectedOneMonth.contains(file)) {
                                items.remove(i);
                            }
                            break;
                        case "一周内":
                            if (file != null && selectedOneWeek.contains(file)) {
                                items.remove(i);
                            }
                            break;
                        case "更早":
                            if (file != null && selectedOlder.contains(file)) {
                                items.remove(i);
                            }
                            break;
                    }
                    // A header goes when every file of its group is selected. Its type 3 blank row
                    // has a null path and is not a header, so it stays.
                    if (item.getItemType() == 1) {
                        if ("更早".equals(item.getTitle()) && selectedOlder.size() == olderFiles.size()) {
                            //该组不存在
                            items.remove(i);
                        } else if ("一周内".equals(item.getTitle()) && selectedOneWeek.size() == oneWeekFiles.size()) {
                            items.remove(i);
                        } else if ("一个月内".equals(item.getTitle()) && selectedOneMonth.size() == oneMonthFiles.size()) {
                            items.remove(i);
                        } else if ("三个月内".equals(item.getTitle()) && selectedThreeMonth.size() == threeMonthFiles.size()) {
                            items.remove(i);
                        }
                    }
                }
                // The list changes are shown now; the loading dialog stays up until the background
                // work posts back.
                adapter.notifyDataSetChanged();
                //开启线程准备数据
                ThreadPools.getShortPool().execute(new Runnable() {
                    // Runs on a pool thread. For each group it rebuilds the size from the
                    // unselected files and removes the selected ones from the files and names
                    // lists. The same paths are removed from DeleteCacheActivity's shared lists:
                    // sharedLargeFiles for pic, sharedAllFiles for video.
                    @Override
                    public void run() {

                        //集合中没有的说明是内存中还存在，统计下item中总的大小：
                        threeMonthSize = 0;
                        // Iterates from the end so remove(i) does not shift unvisited files.
                        // Example: three files of 2,000, 1,000 and 500 bytes with the first
                        // selected leave two files and threeMonthSize 1,500.
                        for (int i = threeMonthFiles.size() - 1; i >= 0; i--) {
                            File file = threeMonthFiles.get(i);
                            if (selectedThreeMonth.contains(file)) {
                                threeMonthFiles.remove(i);
                                threeMonthNames.remove(file.getName());
                                if ("pic".equals(mediaType)) {
                                    DeleteCacheActivity.sharedLargeFiles.remove(file.getAbsolutePath());
                                } else if ("video".equals(mediaType)) {
                                    DeleteCacheActivity.sharedAllFiles.remove(file.getAbsolutePath());
                                }
                            } else {
                                threeMonthSize += file.length();
                            }
                        }
                        oneMonthSize = 0;
                        for (int i = oneMonthFiles.size() - 1; i >= 0; i--) {
                            File file = oneMonthFiles.get(i);
                            if (selectedOneMonth.contains(file)) {
                                oneMonthFiles.remove(i);
                                oneMonthNames.remove(file.getName());
                                if ("pic".equals(mediaType)) {
                                    LogUtils.debug("dev", "测试集合大小:"+ DeleteCacheActivity.sharedLargeFiles.size());
                                    DeleteCacheActivity.sharedLargeFiles.remove(file.getAbsolutePath());
                                } else if ("video".equals(mediaType)) {
                                    LogUtils.debug("dev", "测试集合大小:"+ DeleteCacheActivity.sharedLargeFiles.size());
                                    DeleteCacheActivity.sharedAllFiles.remove(file.getAbsolutePath());
                                }
                            } else {
                                oneMonthSize += file.length();
                            }
                        }
                        oneWeekSize = 0;
                        for (int i = oneWeekFiles.size() - 1; i >= 0; i--) {
                            File file = oneWeekFiles.get(i);
                            if (selectedOneWeek.contains(file)) {
                                oneWeekFiles.remove(i);
                                oneWeekNames.remove(file.getName());
                                if ("pic".equals(mediaType)) {
                                    DeleteCacheActivity.sharedLargeFiles.remove(file.getAbsolutePath());
                                } else if ("video".equals(mediaType)) {
                                    DeleteCacheActivity.sharedAllFiles.remove(file.getAbsolutePath());
                                }
                            } else {
                                oneWeekSize += file.length();
                            }
                        }
                        olderSize = 0;
                        for (int i = olderFiles.size() - 1; i >= 0; i--) {
                            File file = olderFiles.get(i);
                            if (selectedOlder.contains(file)) {
                                olderFiles.remove(i);
                                olderNames.remove(file.getName());
                                if ("pic".equals(mediaType)) {
                                    DeleteCacheActivity.sharedLargeFiles.remove(file.getAbsolutePath());
                                } else if ("video".equals(mediaType)) {
                                    DeleteCacheActivity.sharedAllFiles.remove(file.getAbsolutePath());
                                }
                            } else {
                                olderSize += file.length();
                            }
                        }
                        //真正删除不考虑中途cancel
                        List<File> selectOlderCopy = new ArrayList<>();
                        // Each selected list is copied before being handed to a DeleteFilesTask.
                        // The posted UI block clears the originals, and a task may still be
                        // iterating over its list then.
                        selectOlderCopy.addAll(selectedOlder);
                        ThreadPools.getShortPool().execute(new DeleteFilesTask(selectOlderCopy));
                        List<File> selectOneWeekCopy = new ArrayList<>();
                        selectOneWeekCopy.addAll(selectedOneWeek);
                        ThreadPools.getShortPool().execute(new DeleteFilesTask(selectOneWeekCopy));
                        List<File> selectOneMonthCopy = new ArrayList<>();
                        selectOneMonthCopy.addAll(selectedOneMonth);
                        ThreadPools.getShortPool().execute(new DeleteFilesTask(selectOneMonthCopy));
                        List<File> selectThreeMonthCopy = new ArrayList<>();
                        selectThreeMonthCopy.addAll(selectedThreeMonth);
                        ThreadPools.getShortPool().execute(new DeleteFilesTask(selectThreeMonthCopy));

                        //更新ui线程完成
                        handler.post(new Runnable() {
                            // Back on the handler's thread. Clears every selection and flag,
                            // rebinds the rows, shows the new page total from the rebuilt sizes
                            // and closes the loading dialog opened at the start of the click.
                            @Override
                            public void run() {
                                olderAllChecked = false;
                                oneMonthAllChecked = false;
                                oneWeekAllChecked = false;
                                threeMonthAllChecked = false;
                                selectedOlder.clear();
                                selectedOneMonth.clear();
                                selectedOneWeek.clear();
                                selectedThreeMonth.clear();
                                checkAllView.setImageResource(R.drawable.icon_wechat_clean_checkbox);
                                adapter.notifyDataSetChanged();
                                String allSize = AndroidUtils.formatSizeDecimal(threeMonthSize + oneMonthSize + oneWeekSize + olderSize);
                                // Nothing is selected any more, so the button loses its size
                                // suffix.
                                cleanButton.setText("删除");
                                if ("pic".equals(mediaType)) {
                                    totalSizeView.setText("图片总共" + allSize);
                                } else if ("video".equals(mediaType)) {
                                    totalSizeView.setText("视频总共" + allSize);
                                }
                                loadingDialog.dismiss();
                            }
                        });
                    }
                });
                break;
            case R.id.iv_check_pic_all:
                // When everything is already checked, the tap clears every group's selection and
                // flag and resets the button label and icon.
                if (allChecked) {
                    //取消全选
                    allChecked = false;
                    threeMonthAllChecked = false;
                    oneMonthAllChecked = false;
                    oneWeekAllChecked = false;
                    olderAllChecked = false;
                    selectedThreeMonth.clear();
                    selectedOneMonth.clear();
                    selectedOneWeek.clear();
                    selectedOlder.clear();
                    adapter.notifyDataSetChanged();
                    checkAllView.setImageResource(R.drawable.icon_wechat_clean_checkbox);
                    cleanButton.setText("删除");
                } else {
                    //全选
                    allChecked = true;
                    threeMonthAllChecked = true;
                    oneMonthAllChecked = true;
                    oneWeekAllChecked = true;
                    olderAllChecked = true;
                    selectedOlder.clear();
                    selectedOlder.addAll(olderFiles);
                    selectedThreeMonth.clear();
                    selectedThreeMonth.addAll(threeMonthFiles);
                    selectedOneMonth.clear();
                    selectedOneMonth.addAll(oneMonthFiles);
                    selectedOneWeek.clear();
                    selectedOneWeek.addAll(oneWeekFiles);
                    checkAllView.setImageResource(R.drawable.icon_wechat_clean_checkbox_light);
                    adapter.notifyDataSetChanged();
                    String selectSize = AndroidUtils.formatSizeDecimal(olderSize + threeMonthSize + oneMonthSize + oneWeekSize);
                    cleanButton.setText("删除" + selectSize);
                }
                break;
        }
    }

    /**
     * Deletes each listed file that still exists. It owns the list it is given, which is a copy of
     * one group's selection.
     */
    private class DeleteFilesTask implements Runnable {
        List<File> files;

        public DeleteFilesTask(List<File> files) {
            this.files = files;
        }

        @Override
        public void run() {
            for (File file : files) {
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in loadData, so the fragment gets no further DeletePicEvent
        // after it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
