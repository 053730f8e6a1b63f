/*
 * Binds the rows of a grouped media list for WechatManagerPicFragment and turns taps on those rows
 * into changes of the fragment's state. There are three view types: 1 is a group header, 2 is one
 * file cell, and 3 is a blank row that follows each header. The adapter keeps no selection state
 * of its own. Its bind code and listeners read and edit the fragment's per-group file lists,
 * selected lists, sizes and all-checked flags, then ask the fragment to refresh page totals. A
 * group is recognised only by comparing the item's title with the four group titles.
 */
package com.zalvadex.magicstick.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.activity.ImagePagerActivity;
import com.zalvadex.magicstick.activity.VideoPlayActivity;
import com.zalvadex.magicstick.activity.WechatManagerActivity;
import com.zalvadex.magicstick.dto.bean.ManagerPicBean;
import com.zalvadex.magicstick.dto.bean.VideoInfo;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.utils.LogUtils;
import com.zalvadex.magicstick.view.recycler.BaseItemAdapter;
import com.zalvadex.magicstick.view.recycler.ManagerItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class PicAdapter extends BaseItemAdapter<ManagerItem<ManagerPicBean>> {
    /**
     * This is the owner of all group and selection data. Its package-private fields are read and
     * written directly by the bind code and the click listeners below, so any change to them here
     * is seen at once by the fragment's own handlers.
     */
    final WechatManagerPicFragment fragment;

    /**
     * The fragment passes in its items list. It later edits that list in place and then notifies
     * this adapter, so the list type stays loose here.
     */
    PicAdapter(WechatManagerPicFragment fragment, List datas) {
        super(datas);
        this.fragment = fragment;
    }

    @Override
    protected void registerItemTypes() {
        addItemType(1, R.layout.item_manager_pic_header);
        if ("pic".equals(fragment.mediaType)) {
            addItemType(2, R.layout.item_manager_pic_data);
        } else if ("video".equals(fragment.mediaType)) {
            addItemType(2, R.layout.item_manager_video_data);
        } else {
            addItemType(2, R.layout.item_manager_pic_data);
        }
        addItemType(3, R.layout.item_manager_pic_header_blank);
    }

    @Override
    protected void convert(BaseViewHolder holder, ManagerItem<ManagerPicBean> item) {
        switch (holder.getItemViewType()) {
            case 1:
                // The header's check-all image is set further down, once the title has been mapped
                // to its group.
                ImageView checkAll = (ImageView) holder.getView(R.id.iv_clear_check_all_2);
                TextView groupTotal = (TextView) holder.getView(R.id.manager_pic_content);
                groupTotal.setText(item.getTitle());
                TextView size = (TextView) holder.getView(R.id.tv_expand_group_clear_check_2);
                // Tapping the header row expands or collapses the group's file cells. Tapping the
                // check image selects or clears the whole group. Both listeners are set again on
                // every bind, so each one captures the item currently bound to the recycled view.
                holder.getView(R.id.rl_manager_pic_header).setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        fragment.toggleGroupItems(item);
                    }
                });
                holder.getView(R.id.iv_clear_check_all_2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        fragment.toggleGroupSelection(item);
                    }
                });
                // Maps the header title to a group number: 0 for 三个月内 (within three months), 1 for
                // 一个月内 (within a month), 2 for 一周内 (within a week) and 3 for 更早 (earlier). Any
                // other title leaves -1, and then no size text or check image is set.
                int type = -1;
                switch (item.getTitle()) {
                    case "三个月内":
                        type = 0;
                        break;
                    case "一个月内":
                        type = 1;
                        break;
                    case "一周内":
                        type = 2;
                        break;
                    case "更早":
                        type = 3;
                        break;
                }
                switch (type) {
                    case 0:
                        // With nothing selected, the header shows the group total that setData
                        // computed (总共, total). Otherwise it adds up the current lengths of the
                        // selected files (选中, selected). Example: two selected files of 1,200,000
                        // and 300,000 bytes give selectedLong 1,500,000 before formatSizeDecimal.
                        if (fragment.selectedThreeMonth.size() == 0) {
                            size.setText("总共" + AndroidUtils.formatSizeDecimal(fragment.threeMonthSize));
                        } else {
                            long selectedLong = 0;
                            for (File file : fragment.selectedThreeMonth) {
                                selectedLong += file.length();
                            }
                            size.setText("选中" + AndroidUtils.formatSizeDecimal(selectedLong));
                        }
                        // The light checkbox icon marks the group as fully selected. This flag is
                        // kept up to date by toggleGroupSelection and by the single-file listener
                        // further down.
                        if (fragment.threeMonthAllChecked) {
                            checkAll.setImageResource(R.drawable.icon_wechat_clean_checkbox_light);
                        } else {
                            checkAll.setImageResource(R.drawable.icon_wechat_clean_checkbox);
                        }
                        break;
                    // Cases 1 to 3 repeat case 0 for the month, week and earlier groups. Each uses
                    // its own selected list, precomputed size and all-checked flag.
                    case 1:
                        if (fragment.selectedOneMonth.size() == 0) {
                            size.setText("总共" + AndroidUtils.formatSizeDecimal(fragment.oneMonthSize));
                        } else {
                            long selectedLong = 0;
                            for (File file : fragment.selectedOneMonth) {
                                selectedLong += file.length();
                            }
                            size.setText("选中" + AndroidUtils.formatSizeDecimal(selectedLong));
                        }
                        if (fragment.oneMonthAllChecked) {
                            checkAll.setImageResource(R.drawable.icon_wechat_clean_checkbox_light);
                        } else {
                            checkAll.setImageResource(R.drawable.icon_wechat_clean_checkbox);
                        }
                        break;
                    case 2:
                        if (fragment.selectedOneWeek.size() == 0) {
                            size.setText("总共" + AndroidUtils.formatSizeDecimal(fragment.oneWeekSize));
                        } else {
                            long selectedLong = 0;
                            for (File file : fragment.selectedOneWeek) {
                                selectedLong += file.length();
                            }
                            size.setText("选中" + AndroidUtils.formatSizeDecimal(selectedLong));
                        }
                        if (fragment.oneWeekAllChecked) {
                            checkAll.setImageResource(R.drawable.icon_wechat_clean_checkbox_light);
                        } else {
                            checkAll.setImageResource(R.drawable.icon_wechat_clean_checkbox);
                        }
                        break;
                    case 3:
                        if (fragment.selectedOlder.size() == 0) {
                            size.setText("总共" + AndroidUtils.formatSizeDecimal(fragment.olderSize));
                        } else {
                            long selectedLong = 0;
                            for (File file : fragment.selectedOlder) {
                                selectedLong += file.length();
                            }
                            size.setText("选中" + AndroidUtils.formatSizeDecimal(selectedLong));
                        }
                        if (fragment.olderAllChecked) {
                            checkAll.setImageResource(R.drawable.icon_wechat_clean_checkbox_light);
                        } else {
                            checkAll.setImageResource(R.drawable.icon_wechat_clean_checkbox);
                        }
                        break;
                }
                break;
            case 2:
                // Only type 2 items carry a file. The beans of header and blank rows are built
                // with null in setData, which is why only this branch reads getFile.
                final File file = item.getData().getFile();
                ImageView checkChild = (ImageView) holder.getView(R.id.iv_wechat_manager_pic_check);
                // The cell's check icon is worked out again on every bind from whether the file is
                // in its group's selected list. A recycled view is therefore redrawn from the
                // fragment's state, not from the file it showed before.
                switch (item.getTitle()) {
                    case "三个月内":
                        if (fragment.selectedThreeMonth.contains(file)) {
                            checkChild.setImageResource(R.drawable.icon_wechat_clean_checkbox_light);
                        } else {
                            checkChild.setImageResource(R.drawable.icon_wechat_clean_checkbox);
                        }
                        break;
                    case "一个月内":
                        if (fragment.selectedOneMonth.contains(file)) {
                            checkChild.setImageResource(R.drawable.icon_wechat_clean_checkbox_light);
                        } else {
                            checkChild.setImageResource(R.drawable.icon_wechat_clean_checkbox);
                        }
                        break;
                    case "一周内":
                        if (fragment.selectedOneWeek.contains(file)) {
                            checkChild.setImageResource(R.drawable.icon_wechat_clean_checkbox_light);
                        } else {
                            checkChild.setImageResource(R.drawable.icon_wechat_clean_checkbox);
                        }
                        break;
                    case "更早":
                        if (fragment.selectedOlder.contains(file)) {
                            checkChild.setImageResource(R.drawable.icon_wechat_clean_checkbox_light);
                        } else {
                            checkChild.setImageResource(R.drawable.icon_wechat_clean_checkbox);
                        }
                        break;
                }

                // Glide loads the file itself with disk caching turned off. It shows the banner
                // shape until the thumbnail is ready, then crops the image to fill the cell and
                // fades it in.
                Glide.with(mContext).load(file)
                        .diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.shape_banner).centerCrop().crossFade()
                        .into((ImageView) holder.getView(R.id.iv_manager_pic));
                // Tapping the cell opens a viewer. Pictures go to ImagePagerActivity together with
                // the whole group; videos go to VideoPlayActivity with just this file.
                holder.getView(R.id.rl_wechat_manager).setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        //启动大图查看模式
                        //启动查看详情
                        LogUtils.debug("dev", "测试地址:" + file.getAbsolutePath() + ":::" + file.length() + AndroidUtils.formatSizeDecimal(file.length()));
                        Intent intent = new Intent(mContext, ImagePagerActivity.class);
                        // The pager gets its list through the static
                        // WechatManagerActivity.cacheFiles, not through the intent. That list is
                        // cleared and refilled, or created if it is null, with the group's
                        // absolute paths in the group's list order.
                        if ("pic".equals(fragment.mediaType)) {
                            intent.putExtra("image_wechat_manager_type", 1);
                            if ("三个月内".equals(item.getTitle())) {
                                ArrayList<String> pathList = new ArrayList<>();
                                for (File pic : fragment.threeMonthFiles) {
                                    pathList.add(pic.getAbsolutePath());
                                }
                                if (WechatManagerActivity.cacheFiles != null) {
                                    WechatManagerActivity.cacheFiles.clear();
                                    WechatManagerActivity.cacheFiles.addAll(pathList);
                                } else {
                                    WechatManagerActivity.cacheFiles = new ArrayList<>();
                                    WechatManagerActivity.cacheFiles.addAll(pathList);
                                }
                                // threeMonthNames is built from threeMonthFiles in the same order,
                                // so a name's index is also the matching path's index in pathList.
                                // Example: group files a.jpg, b.jpg and c.jpg with a tap on b.jpg
                                // give image_index 1, the second path. A name missing from the
                                // list gives -1.
                                intent.putExtra("image_index", fragment.threeMonthNames.indexOf(file.getName()));
                            } else if ("一个月内".equals(item.getTitle())) {
                                ArrayList<String> pathList = new ArrayList<>();
                                for (File pic : fragment.oneMonthFiles) {
                                    pathList.add(pic.getAbsolutePath());
                                }
                                if (WechatManagerActivity.cacheFiles != null) {
                                    WechatManagerActivity.cacheFiles.clear();
                                    WechatManagerActivity.cacheFiles.addAll(pathList);
                                } else {
                                    WechatManagerActivity.cacheFiles = new ArrayList<>();
                                    WechatManagerActivity.cacheFiles.addAll(pathList);
                                }
                                intent.putExtra("image_index", fragment.oneMonthNames.indexOf(file.getName()));
                            } else if ("一周内".equals(item.getTitle())) {
                                ArrayList<String> pathList = new ArrayList<>();
                                for (File pic : fragment.oneWeekFiles) {
                                    pathList.add(pic.getAbsolutePath());
                                }
                                if (WechatManagerActivity.cacheFiles != null) {
                                    WechatManagerActivity.cacheFiles.clear();
                                    WechatManagerActivity.cacheFiles.addAll(pathList);
                                } else {
                                    WechatManagerActivity.cacheFiles = new ArrayList<>();
                                    WechatManagerActivity.cacheFiles.addAll(pathList);
                                }
                                intent.putExtra("image_index", fragment.oneWeekNames.indexOf(file.getName()));
                            } else if ("更早".equals(item.getTitle())) {
                                ArrayList<String> pathList = new ArrayList<>();
                                for (File pic : fragment.olderFiles) {
                                    pathList.add(pic.getAbsolutePath());
                                }
                                if (WechatManagerActivity.cacheFiles != null) {
                                    WechatManagerActivity.cacheFiles.clear();
                                    WechatManagerActivity.cacheFiles.addAll(pathList);
                                } else {
                                    WechatManagerActivity.cacheFiles = new ArrayList<>();
                                    WechatManagerActivity.cacheFiles.addAll(pathList);
                                }
                                intent.putExtra("image_index", fragment.olderNames.indexOf(file.getName()));
                            }
                            // The pager starts only for "pic". For a mediaType that is neither
                            // "pic" nor "video", a tap only logs the file and opens nothing.
                            mContext.startActivity(intent);
                        } else if ("video".equals(fragment.mediaType)) {
                            // The player gets a list with one VideoInfo, so position 0 is always
                            // the tapped file.
                            ArrayList<VideoInfo> videoItems = new ArrayList<>();
                            VideoInfo videoItem = new VideoInfo();
                            videoItem.filePath = file.getAbsolutePath();
                            videoItems.add(videoItem);
                            Intent videoIntent = new Intent(mContext, VideoPlayActivity.class);
                            videoIntent.putExtra("videoItems", videoItems);
                            videoIntent.putExtra("position", 0);
                            mContext.startActivity(videoIntent);
                        }
                    }
                });
                //处理选中
                final ImageView checkBox = (ImageView) holder.getView(R.id.iv_wechat_manager_pic_check);
                // Toggles this one file in its group's selected list and swaps its icon directly,
                // without rebinding the cell. The header and the page totals are refreshed
                // afterwards.
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        switch (item.getTitle()) {
                            case "三个月内":
                                if (fragment.selectedThreeMonth.contains(file)) {
                                    fragment.selectedThreeMonth.remove(file);
                                    checkBox.setImageResource(R.drawable.icon_wechat_clean_checkbox);
                                } else {
                                    fragment.selectedThreeMonth.add(file);
                                    checkBox.setImageResource(R.drawable.icon_wechat_clean_checkbox_light);
                                }
                                // The group counts as fully checked only when its selected list is
                                // as long as its file list. Deselecting any file clears the flag.
                                // Example: 5 files with 4 already selected, plus this tap, give 5
                                // == 5 and set the flag.
                                if (fragment.selectedThreeMonth.size() == fragment.threeMonthFiles.size()) {
                                    fragment.threeMonthAllChecked = true;
                                } else {
                                    if (fragment.threeMonthAllChecked) {
                                        fragment.threeMonthAllChecked = false;
                                    }
                                }
                                // Rebinds only this group's header, so its size text and check-all
                                // icon follow the change. The list index of threeMonthHeader is
                                // shifted by one for the top view that loadData adds with
                                // addHeaderView.
                                fragment.adapter.notifyItemChanged(fragment.items.indexOf(fragment.threeMonthHeader) + 1);
                                break;
                            // The month, week and earlier groups go through the same steps using
                            // their own selected list, file list, flag and header.
                            case "一个月内":
                                if (fragment.selectedOneMonth.contains(file)) {
                                    fragment.selectedOneMonth.remove(file);
                                    checkBox.setImageResource(R.drawable.icon_wechat_clean_checkbox);
                                } else {
                                    fragment.selectedOneMonth.add(file);
                                    checkBox.setImageResource(R.drawable.icon_wechat_clean_checkbox_light);
                                }
                                if (fragment.selectedOneMonth.size() == fragment.oneMonthFiles.size()) {
                                    fragment.oneMonthAllChecked = true;
                                } else {
                                    if (fragment.oneMonthAllChecked) {
                                        fragment.oneMonthAllChecked = false;
                                    }
                                }
                                fragment.adapter.notifyItemChanged(fragment.items.indexOf(fragment.oneMonthHeader) + 1);
                                break;
                            case "一周内":
                                if (fragment.selectedOneWeek.contains(file)) {
                                    fragment.selectedOneWeek.remove(file);
                                    checkBox.setImageResource(R.drawable.icon_wechat_clean_checkbox);
                                } else {
                                    fragment.selectedOneWeek.add(file);
                                    checkBox.setImageResource(R.drawable.icon_wechat_clean_checkbox_light);
                                }
                                if (fragment.selectedOneWeek.size() == fragment.oneWeekFiles.size()) {
                                    fragment.oneWeekAllChecked = true;
                                } else {
                                    if (fragment.oneWeekAllChecked) {
                                        fragment.oneWeekAllChecked = false;
                                    }
                                }
                                fragment.adapter.notifyItemChanged(fragment.items.indexOf(fragment.oneWeekHeader) + 1);
                                break;
                            case "更早":
                                if (fragment.selectedOlder.contains(file)) {
                                    fragment.selectedOlder.remove(file);
                                    checkBox.setImageResource(R.drawable.icon_wechat_clean_checkbox);
                                } else {
                                    fragment.selectedOlder.add(file);
                                    checkBox.setImageResource(R.drawable.icon_wechat_clean_checkbox_light);
                                }
                                if (fragment.selectedOlder.size() == fragment.olderFiles.size()) {
                                    fragment.olderAllChecked = true;
                                } else {
                                    if (fragment.olderAllChecked) {
                                        fragment.olderAllChecked = false;
                                    }
                                }
                                fragment.adapter.notifyItemChanged(fragment.items.indexOf(fragment.olderHeader) + 1);
                                break;
                        }
                        // After every single-file change, refreshes the delete button's total and
                        // the page-wide check-all icon.
                        fragment.updateSelectionState();
                    }
                });
                break;
            default:
                break;
        }
    }
}
