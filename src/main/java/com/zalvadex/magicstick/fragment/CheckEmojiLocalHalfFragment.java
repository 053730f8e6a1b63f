/*
 * Shows the emoji image files stored under imageCache2/emoji on external storage as a four-column
 * grid, newest first, and lets the user share one, open a viewer, or select and delete files in a
 * manage mode. initData and onRefresh each load on a TaskExecutor worker: they list the files,
 * sort them, drop paths already marked deleted, then post to the handler. The posted step replaces
 * the contents of emojiUrls in place; that is the same list object the adapter displays.
 * manageMode and selectedUrls drive both the check marks drawn in convert and the enabled state of
 * the bottom-bar buttons. deletedUrls is shared with background threads under its own lock, so
 * paths picked for deletion stay hidden from later loads while DeleteThread removes the files.
 */
package com.zalvadex.magicstick.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.activity.EmojiDetailShowAllHalfActivity;
import com.zalvadex.magicstick.activity.SosoCheckAllHalfActivity;
import com.zalvadex.magicstick.activity.SosoEmojiCheckDetailSearchHalfActivity;
import com.zalvadex.magicstick.base.BaseFragment;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.utils.MoUtils;
import com.zalvadex.magicstick.utils.ShareManager;
import com.zalvadex.magicstick.utils.PreferenceUtils;
import com.zalvadex.magicstick.utils.TaskExecutor;
import com.zalvadex.magicstick.utils.FileUtils;
import com.zalvadex.magicstick.utils.AppUtils;
import com.zalvadex.magicstick.view.ConfirmDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Acts as its own refresh listener for the swipe layout and as the click listener for the three
 * bottom-bar buttons. Clicks on grid items and on the manage button use separate anonymous
 * listeners.
 */
public class CheckEmojiLocalHalfFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private BaseQuickAdapter<String, BaseViewHolder> adapter;
    private RelativeLayout emptyView;
    private TextView manageButton;
    private View bottomBar;
    /**
     * True while the grid shows check boxes. In this mode a tap toggles selection instead of
     * sharing; only enterEditMode and exitEditMode change the flag.
     */
    private boolean manageMode;
    /**
     * Absolute file paths the user has ticked in manage mode. Both enterEditMode and exitEditMode
     * empty it, so a selection never carries over between sessions.
     */
    private ArrayList<String> selectedUrls;
    private TextView deleteButton;
    private TextView showButton;
    /**
     * Created in initData. Its only use here is recording the newest loaded path under the key 1.
     */
    private com.zalvadex.magicstick.data.EmojiHistoryStore imageCache;
    private ArrayList<String> emojiUrls;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * the fragment. The list and view updates posted by the loaders depend on that being the UI
     * thread.
     */
    private Handler handler = new Handler();
    /**
     * Paths chosen for deletion. Every access is synchronized on the list itself, because the
     * loader runnables and DeleteThread touch it from worker threads. Entries are never removed,
     * so a deleted path stays filtered out of every later load for the life of the fragment.
     */
    private ArrayList<String> deletedUrls;
    private View checkAllButton;
    private TextView titleView;

    /**
     * Wires the bottom-bar buttons to this fragment's onClick, the scroll listener that gates
     * pull-to-refresh, and the manage toggle. The context argument is not read.
     */
    private void bindListeners(Context context) {
        checkAllButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        showButton.setOnClickListener(this);
        // Show and delete start disabled and greyed out. They are enabled only by the selection
        // logic in the item click handler and the check-all case.
        showButton.setEnabled(false);
        showButton.setTextColor(Color.parseColor("#888888"));
        deleteButton.setEnabled(false);
        deleteButton.setTextColor(Color.parseColor("#888888"));
        // pull-to-refresh only when the list is idle and scrolled to the top
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // newState 0 is the idle scroll state. When the first attached child's top is at
                // or below the top padding, refreshing is allowed; any other state disables it,
                // including an empty grid.
                if (CheckEmojiLocalHalfFragment.this.recyclerView.getChildCount() > 0 && newState == 0 &&
                        CheckEmojiLocalHalfFragment.this.recyclerView.getChildAt(0).getTop() >= CheckEmojiLocalHalfFragment.this.recyclerView.getPaddingTop()) {
                    CheckEmojiLocalHalfFragment.this.refreshLayout.setEnabled(true);
                } else {
                    CheckEmojiLocalHalfFragment.this.refreshLayout.setEnabled(false);
                }
            }
        });
        manageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The one button flips between the two modes. Each mode method relabels the button
                // and resets the selection.
                if (manageMode) {
                    exitEditMode();
                } else {
                    enterEditMode();
                }
            }
        });
    }

    /**
     * Builds the grid adapter over emojiList. initData passes emojiUrls itself, so later in-place
     * changes to emojiUrls show up after notifyDataSetChanged.
     */
    private void initAdapter(final List<String> emojiList) {
        adapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_holder_check_local_emoji, emojiList){
            @Override
            protected void convert(BaseViewHolder viewHolder, final String s) {
                final ImageView emoji = (ImageView) viewHolder.getView(R.id.iv_item_popular_emoji);
                final ImageView check = (ImageView) viewHolder.getView(R.id.iv_emoji_item_check);
                // manageMode is read on every bind, so a notifyDataSetChanged after a mode change
                // shows or hides the check box on every visible cell.
                if (manageMode){
                    check.setVisibility(View.VISIBLE);
                } else{
                    check.setVisibility(View.GONE);
                }

                // The check image comes from selectedUrls at bind time, so recycled views show the
                // right state after check-all or after a clear.
                if (selectedUrls.contains(s)){
                    check.setImageResource(R.drawable.select_check_press);
                } else{
                    check.setImageResource(R.drawable.select_check_normal);
                }

                // Each item string is a local absolute path; Glide loads it from disk, keeps the
                // source data in its disk cache and center-crops it into the cell.
                Glide
                        .with(this.mContext)
                        .load(s)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .centerCrop()
                        .into(emoji);

                // A tap has two meanings. In manage mode it toggles the item's selection and
                // updates the buttons. Otherwise it routes the image to a share target chosen by
                // the stored setting.
                emoji.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View view) {
                        VdsAgent.onClick(this, view);
                        // emojiList is the same list object as emojiUrls, so for a path that is
                        // present this lookup yields the tapped path itself.
                        final String ss = emojiUrls.get(emojiList.indexOf(s));
                        if (manageMode){

                            if (selectedUrls.contains(ss)){
                                selectedUrls.remove(ss);
                                check.setImageResource(R.drawable.select_check_normal);
                            } else{
                                selectedUrls.add(ss);
                                check.setImageResource(R.drawable.select_check_press);
                            }

                            // Show is enabled only for exactly one selection, because it searches
                            // with a single file's keyword. For example, one item gives enabled,
                            // two give disabled, and zero give disabled.
                            if (selectedUrls.size()==1) {
                                showButton.setEnabled(true);
                                showButton.setTextColor(Color.parseColor("#333333"));
                            } else {
                                showButton.setEnabled(false);
                                showButton.setTextColor(Color.parseColor("#888888"));
                            }

                            // Delete needs at least one selected item. Deselecting the last one
                            // greys it out again.
                            if (selectedUrls.size()>0) {
                                deleteButton.setEnabled(true);
                                deleteButton.setTextColor(Color.parseColor("#333333"));
                            } else {
                                deleteButton.setEnabled(false);
                                deleteButton.setTextColor(Color.parseColor("#888888"));
                            }
                            // Returning here keeps a tap in manage mode from ever reaching the
                            // share routing below.
                            return;
                        }
                        // The share setting defaults to "ai" when nothing is stored. The branches
                        // below route on its value, and any value not listed ends the handler with
                        // no action.
                        String s1 = (String) PreferenceUtils.get(MoApplication.getAppContext(), "emoji_share_setting", "ai");
                        // "ai" without access to the foreground app cannot pick a target
                        // automatically. It registers a callback that opens the full-screen
                        // viewer, then shows the share UI.
                        if ("ai".equals(s1) && !MoUtils.canGetTopApp()) {
                            // The callback is set on the singleton right before showShare, so a
                            // later tap replaces the earlier tapped path with its own.
                            ShareManager.getInstance(MoApplication.getAppContext()).setShareCallback(new ShareManager.ShareCallback() {
                                @Override
                                public void onShare() {
                                    Intent intent = new Intent(MoApplication.getAppContext(),EmojiDetailShowAllHalfActivity.class);
                                    intent.putStringArrayListExtra("show_url", (ArrayList<String>) emojiUrls);
                                    intent.putExtra("show_url_position", emojiUrls.indexOf(ss));
                                    intent.putExtra("show_url_title", "我的表情");
                                    intent.putExtra("show_url_type", "我的表情");
                                    startActivity(intent);
                                }
                            });
                            // The early return keeps execution out of the later "ai" branch, which
                            // also matches this value.
                            ShareManager.getInstance(getActivity()).showShare();
                            return;
                        } else if ("wechat".equals(s1)) {
                            // A null package lookup is taken as "not installed". In that case the
                            // tap opens the viewer at the tapped image instead of sharing.
                            if (AppUtils.getPackageInfo("com.tencent.mm",MoApplication.getAppContext()) == null){
                                Intent intent = new Intent(MoApplication.getAppContext(),EmojiDetailShowAllHalfActivity.class);
                                intent.putStringArrayListExtra("show_url", (ArrayList<String>) emojiUrls);
                                intent.putExtra("show_url_position", emojiUrls.indexOf(ss));
                                intent.putExtra("show_url_title", "我的表情");
                                intent.putExtra("show_url_type", "我的表情");
                                startActivity(intent);
                            } else {
                                // Shares the single file path straight to the installed app, with
                                // the title text and the type value 1.
                                ShareManager.getInstance(getActivity()).share("wechat", ss, "我的表情", 1);
                                return;
                            }
                        } else if ("qq".equals(s1)) {
                            if (AppUtils.getPackageInfo("com.tencent.mobileqq", MoApplication.getAppContext()) == null){
                                Intent intent = new Intent(MoApplication.getAppContext(),EmojiDetailShowAllHalfActivity.class);
                                intent.putStringArrayListExtra("show_url", (ArrayList<String>) emojiUrls);
                                intent.putExtra("show_url_position", emojiUrls.indexOf(ss));
                                intent.putExtra("show_url_title", "我的表情");
                                intent.putExtra("show_url_type", "我的表情");
                                startActivity(intent);
                            } else {
                                ShareManager.getInstance(getActivity()).share("qq", ss, "我的表情", 1);
                                return;
                            }
                        } else if ("all".equals(s1)) {
                            // "all" always opens the viewer, passing the whole list plus the
                            // tapped index so the user can page through every image.
                            Intent intent = new Intent(MoApplication.getAppContext(),EmojiDetailShowAllHalfActivity.class);
                            intent.putStringArrayListExtra("show_url", (ArrayList<String>) emojiUrls);
                            intent.putExtra("show_url_position", emojiUrls.indexOf(ss));
                            intent.putExtra("show_url_title", "我的表情");
                            intent.putExtra("show_url_type", "我的表情");
                            startActivity(intent);
                            return;
                        } else if ("ai".equals(s1)) {

                            // On Lollipop and later, the foreground package name picks the share
                            // target. An unknown package, or a null name, falls back to the
                            // viewer.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && MoUtils.canGetTopApp()) {
                                String n = MoUtils.getTopAppPackage();
                                if (n != null && n.equals("com.tencent.mm")){
                                    ShareManager.getInstance(getActivity()).share("wechat", ss, "我的表情", 1);
                                } else if (n != null && n.equals("com.tencent.mobileqq")){
                                    ShareManager.getInstance(getActivity()).share("qq", ss, "我的表情", 1);
                                } else {


                                    Intent intent = new Intent(MoApplication.getAppContext(),EmojiDetailShowAllHalfActivity.class);
                                    intent.putStringArrayListExtra("show_url", (ArrayList<String>) emojiUrls);
                                    intent.putExtra("show_url_position", emojiUrls.indexOf(ss));
                                    intent.putExtra("show_url_title", "我的表情");
                                    intent.putExtra("show_url_type", "我的表情");
                                    startActivity(intent);
                                }
                            } else {
                                Intent intent = new Intent(MoApplication.getAppContext(),EmojiDetailShowAllHalfActivity.class);
                                intent.putStringArrayListExtra("show_url", (ArrayList<String>) emojiUrls);
                                intent.putExtra("show_url_position", emojiUrls.indexOf(ss));
                                intent.putExtra("show_url_title", "我的表情");
                                intent.putExtra("show_url_type", "我的表情");
                                startActivity(intent);
                            }
                        } else {
                            return;
                        }


                    }
                });
            }
        };
    }

    @Override
    public void onRefresh() {
        // Reloads on a worker thread the same way initData does, but keeps the existing adapter
        // and layout manager. After the reload it stops the refresh spinner.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final List<String> loaded = new ArrayList<>();
                List<File> files = FileUtils.listFiles(new File(Environment.getExternalStorageDirectory(), "/imageCache2/emoji").getAbsolutePath());
                // newest files first
                Collections.sort(files,new Comparator<File>(){
                    public int compare(File kpUser, File mallUser) {

                        int flag = 0;

                        long l1 = kpUser.lastModified();
                        long l2 = mallUser.lastModified();

                        // Orders by modification time, descending. For example, kpUser at 100 and
                        // mallUser at 200 give 200 - 100 > 0, so the result is 1 and the newer
                        // mallUser sorts first. Equal times give 0.
                        if(l2-l1<0){
                            flag = -1;
                        }else if(l2-l1>0){
                            flag = 1;
                        }
                        return flag;
                    }
                });
                // The filter runs under the shared lock, so a delete confirmed during the scan
                // cannot add a path halfway through the loop.
                synchronized (deletedUrls) {
                    for (File file: files){
                        String s = file.getAbsolutePath();
                        if (!deletedUrls.contains(s)) loaded.add(file.getAbsolutePath());
                    }
                }
                // Data and views change only inside the posted runnable, on the handler's thread.
                // The worker thread never touches emojiUrls directly.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // emojiUrls is cleared and refilled rather than reassigned, because the
                        // adapter holds this exact list object.
                        emojiUrls.clear();
                        emojiUrls.addAll(loaded);
                        refreshLayout.setRefreshing(false);
                        // adapter is null until initData's posted runnable has run, so a refresh
                        // that finishes first updates the list only.
                        if (adapter!=null) adapter.notifyDataSetChanged();
                        if (emojiUrls.size()==0){
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }

    @Override
    public View createView() {
        // Inflates the layout and keeps references to every view the other methods use. initData
        // reads refreshLayout and the button fields, so it must run after this method.
        View view = View.inflate(getActivity(), R.layout.activity_new_emoji_coord_detail, null);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.coord_refresh);
        recyclerView = (RecyclerView) view.findViewById(R.id.gv_check_hot_emoji);
        emptyView = (RelativeLayout) view.findViewById(R.id.rl_dont_moji);

        manageButton = (TextView) view.findViewById(R.id.iv_local_emoji_cetting);
        bottomBar = (View) view.findViewById(R.id.ll_emoji_buttom_select);
        checkAllButton = (View) view.findViewById(R.id.tv_holde_emoji_pic_check_all);
        deleteButton = (TextView) view.findViewById(R.id.tv_holde_emoji_pic_delete);
        showButton = (TextView) view.findViewById(R.id.tv_holde_emoji_pic_show);
        titleView = (TextView) view.findViewById(R.id.tv_holde_devolep_title);
        return view;
    }

    @Override
    public void initData() {
        // Creates every list before the worker starts. The loader, the adapter and the click
        // handlers all dereference these lists.
        manageMode = false;
        selectedUrls = new ArrayList<>();
        deletedUrls = new ArrayList<>();
        imageCache = new com.zalvadex.magicstick.data.EmojiHistoryStore(context);
        emojiUrls = new ArrayList<>();
        // Needs refreshLayout from createView. The four colors are the spinner's color scheme.
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<File> files = FileUtils.listFiles(new File(Environment.getExternalStorageDirectory(), "/imageCache2/emoji").getAbsolutePath());
                // newest files first
                Collections.sort(files,new Comparator<File>(){
                    public int compare(File kpUser, File mallUser) {

                        int flag = 0;

                        long l1 = kpUser.lastModified();
                        long l2 = mallUser.lastModified();

                        if(l2-l1<0){
                            flag = -1;
                        }else if(l2-l1>0){
                            flag = 1;
                        }
                        return flag;
                    }
                });
                final List<String> loaded = new ArrayList<>();
                // The same filtering as in onRefresh. Any path already queued for deletion is left
                // out of the first load as well.
                synchronized (deletedUrls) {
                    for (File file: files){
                        String s = file.getAbsolutePath();
                        if (!deletedUrls.contains(s)) loaded.add(file.getAbsolutePath());
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        emojiUrls.clear();
                        emojiUrls.addAll(loaded);
                        // Only the first, newest path is recorded, with the key 1. An empty folder
                        // records nothing.
                        if (emojiUrls.size()>0) imageCache.record(1,emojiUrls.get(0));
                        // The adapter and grid layout are created here, on the handler's thread
                        // after loading, so the grid stays empty until the first scan finishes.
                        initAdapter(emojiUrls);
                        recyclerView.setAdapter(adapter);
                        final GridLayoutManager gridLayoutManager = new GridLayoutManager(context,4);
                        recyclerView.setLayoutManager(gridLayoutManager);
                        if (emojiUrls.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
        // Runs at once, before the posted runnable. Listeners exist before the adapter does, so
        // every other adapter use is null-checked, except in the delete dialog.
        bindListeners(context);
    }

    /**
     * Leaves manage mode: hides the bottom bar, resets labels, drops the selection and redraws so
     * check boxes disappear. The host activity must be a SosoCheckAllHalfActivity, because of the
     * cast on its bottomLine.
     */
    public void exitEditMode() {
        bottomBar.setVisibility(View.GONE);
        manageButton.setText("管理");
        titleView.setText("我最近发过的表情");
        selectedUrls.clear();
        manageMode = false;
        if (adapter != null) adapter.notifyDataSetChanged();
        ((SosoCheckAllHalfActivity)getActivity()).bottomLine.setVisibility(View.VISIBLE);
    }
    /**
     * Mirror of exitEditMode. It shows the bottom bar, clears any selection and redraws so every
     * cell shows an unchecked box, then hides the host's bottom line.
     */
    public void enterEditMode() {
        bottomBar.setVisibility(View.VISIBLE);
        manageButton.setText("取消");
        titleView.setText("管理最近表情");
        selectedUrls.clear();
        manageMode = true;
        if (adapter != null) adapter.notifyDataSetChanged();
        ((SosoCheckAllHalfActivity)getActivity()).bottomLine.setVisibility(View.GONE);
    }

    /**
     * Asks for confirmation before deleting the selected files. The first listener passed to
     * setButtons performs the delete; the second only closes the dialog.
     */
    public void showDeleteDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(context);
        // The system-alert window type lets the dialog show above other apps. The platform
        // requires overlay permission for that type.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);  //设置window type
        dialog.showDialog();
        dialog.contentLayout.setBackgroundResource(R.drawable.button_camouflag_btn_white);
        dialog.setContent("删除表情记录", "是否删除所选表情记录?", "删除", "取消");
        dialog.setButtons(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Marking the paths as deleted happens before anything else, so a refresh running
                // right now will filter them out.
                synchronized (deletedUrls) {
                    deletedUrls.addAll(selectedUrls);
                }
                // the thread gets its own copy, selectedUrls is cleared right below
                new DeleteThread(new ArrayList<>(selectedUrls)).start();
                // This removal must come before exitEditMode, because exitEditMode clears
                // selectedUrls and removeAll would then remove nothing.
                emojiUrls.removeAll(selectedUrls);
                // The adapter is used here without a null check. Delete is enabled only after the
                // adapter has been built and bound items.
                adapter.notifyDataSetChanged();
                exitEditMode();
                dialog.dismiss();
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

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Handles the three bottom-bar buttons registered in bindListeners. Any other view id
        // falls through with no action.
        switch (v.getId()) {
            // Selects every loaded path and redraws the check marks. Only the delete button's
            // state is updated here; the show button keeps its current state.
            case R.id.tv_holde_emoji_pic_check_all:
                selectedUrls.clear();
                selectedUrls.addAll(emojiUrls);
                if (adapter != null) adapter.notifyDataSetChanged();
                if (selectedUrls.size()>0) {
                    deleteButton.setEnabled(true);
                    deleteButton.setTextColor(Color.parseColor("#333333"));
                } else {
                    deleteButton.setEnabled(false);
                    deleteButton.setTextColor(Color.parseColor("#888888"));
                }
                break;
            case R.id.tv_holde_emoji_pic_delete:
                showDeleteDialog();
                break;
            case R.id.tv_holde_emoji_pic_show:
                // With an empty selection no search starts, but the method still leaves manage
                // mode.
                if(selectedUrls.size()>0){
                    // file names carry the search keyword after "@%"
                    String[] split = selectedUrls.get(0).split("@%");
                    // For example, "/x/abc@%cat.gif" splits into "/x/abc" and "cat.gif". The
                    // second split gives "cat", which becomes both the encoded keyword and the
                    // title.
                    if (split.length>1){
                        String[] split1 = split[1].split("\\.");
                        if (split1.length>1){
                            String url = "https://pic.sogou.com/pic/emo/searchList.jsp?statref=home_form&keyword=" + Uri.encode(split1[0]);
                            Intent intent = new Intent(MoApplication.getAppContext(), SosoEmojiCheckDetailSearchHalfActivity.class);
                            intent.putExtra("emoji_detail_url", url);
                            intent.putExtra("emoji_detail_title", split1[0]);
                            // Starting from the application context rather than an activity
                            // requires the new-task flag.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            MoApplication.getAppContext().startActivity(intent);
                        } else {
                            String url = "https://pic.sogou.com/pic/emo/searchList.jsp?statref=home_form&keyword=" ;
                            Intent intent = new Intent(MoApplication.getAppContext(), SosoEmojiCheckDetailSearchHalfActivity.class);
                            intent.putExtra("emoji_detail_url", url);
                            intent.putExtra("emoji_detail_title", "");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            MoApplication.getAppContext().startActivity(intent);
                        }
                    } else {
                        String url = "https://pic.sogou.com/pic/emo/searchList.jsp?statref=home_form&keyword=" ;
                        Intent intent = new Intent(MoApplication.getAppContext(), SosoEmojiCheckDetailSearchHalfActivity.class);
                        intent.putExtra("emoji_detail_url", url);
                        intent.putExtra("emoji_detail_title", "");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MoApplication.getAppContext().startActivity(intent);
                    }

                }
                // Showing a search always ends manage mode, which also clears the selection.
                exitEditMode();

                break;
        }
    }

    /** Deletes the given emoji files in the background. */
    private class DeleteThread extends Thread {
        /**
         * The list this thread owns. The dialog passes in a fresh copy, so clearing it does not
         * touch selectedUrls.
         */
        List<String> urls;

        public DeleteThread(List<String> urls) {
            this.urls = urls;
        }

        @Override
        public void run() {
            super.run();
            // The paths are added to deletedUrls again under the lock. The dialog has already
            // added them, so the list can hold duplicates; the contains checks in the loaders are
            // unaffected by that.
            synchronized (deletedUrls) {
                deletedUrls.addAll(urls);
            }
            // The paths are copied into a local list before the owned list is cleared, and the
            // loop walks that local copy.
            List<String> ss =new ArrayList();
            ss.addAll(urls);
            urls.clear();
            for (String s : ss) {
                File file = new File(s);
                // Paths that no longer exist are skipped. The result of delete is not checked, and
                // the path stays in deletedUrls either way, so it stays hidden from later loads.
                if (file.exists()) file.delete();
            }
        }
    }
}
