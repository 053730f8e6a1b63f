/*
 * Lets the user pick several new shortcuts at once from five grids: built-in tool keys, folder
 * keys, and installed apps split into common, user and system sections. The tool and folder lists
 * are built at once from fixed key arrays, while the app lists are filled on a background thread
 * from the application's cached app list and handed to the UI through a Handler message. All grids
 * share one selection list, capped so that stored plus selected shortcuts stay under 20, and the
 * confirm button writes every selected key through ActionDao. onCreate must run initViews,
 * initData and bindListeners in that order, because each step uses fields set by the one before
 * it.
 */
package com.zalvadex.magicstick.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.event.AppInfoFinishEvent;
import com.zalvadex.magicstick.dto.bean.AppInfoBean;
import com.zalvadex.magicstick.dto.bean.ShortCutBean;
import com.zalvadex.magicstick.dao.ActionDao;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.utils.PrefsHelper;
import com.zalvadex.magicstick.utils.MagicStickUtils;
import com.zalvadex.magicstick.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddAllShorcutActivity extends Activity {


    /**
     * Keys shown in the tools grid, i.e. the result of getToolShortcuts taken once in initData.
     */
    private List<String> toolNames;
    /**
     * Keys shown in the folder grid, from getFolderShortcuts taken once in initData.
     */
    private List<String> folderNames;
    /**
     * Selection shared by all five grids: tool and folder keys plus app package names, in the
     * order they were picked. Every adapter reads it to draw check marks, and the confirm button
     * persists it in this order.
     */
    private List<String> selectedNames;

    /**
     * Filled by the loader thread and then wrapped by reference in an adapter, so the grid shows
     * whatever this list holds.
     */
    private ArrayList<AppInfoBean> commonApps = new ArrayList<>();
    private ArrayList<AppInfoBean> userApps = new ArrayList<>();
    private ArrayList<AppInfoBean> systemApps = new ArrayList<>();

    private MyGridView toolsGrid;
    private TextView toolsTitle;
    /**
     * Divider views, one per section: line1 tools, line2 folders, line3 common apps, line4 user
     * apps, line5 system apps. Each is hidden together with its section when that section is
     * empty.
     */
    private View line1, line2, line3, line4, line5;

    private MyGridView commonAppGrid;
    private TextView commonAppTitle;

    private MyGridView userAppGrid;
    private TextView userAppTitle;

    private MyGridView systemAppGrid;
    private TextView systemAppTitle;

    private TextView folderTitle;
    private GridView folderGrid;


    private TextView backButton;
    private RelativeLayout sureLayout;
    private TextView dotText;

    /**
     * Returns the folder keys from the fixed array that ActionDao does not already store, keeping
     * array order; for example, if two of the eight keys are already shortcuts, the result holds
     * the other six.
     */
    public static List<String> getFolderShortcuts() {
        List<String> folderShorcuts = new ArrayList<>();
        //TODO 添加新的shortcut这儿要修改
        String[] unused = {
                "_I_think_none_will_use_this_packname__1024__:sc_quick_file_video",
                "_I_think_none_will_use_this_packname__1024__:sc_quick_file_music",
                "_I_think_none_will_use_this_packname__1024__:sc_quick_file_news",
                "_I_think_none_will_use_this_packname__1024__:sc_quick_file_shopping",
                "_I_think_none_will_use_this_packname__1024__:sc_quick_file_social",
                "_I_think_none_will_use_this_packname__1024__:sc_quick_file_photograph",
                "_I_think_none_will_use_this_packname__1024__:sc_quick_file_life",
                "_I_think_none_will_use_this_packname__1024__:sc_share_bike",
        };
        for (int i = 0; i < unused.length; i++) {
            if (!ActionDao.hasShortcut(unused[i])) {
                folderShorcuts.add(unused[i]);
            }
        }
        return folderShorcuts;
    }

    /**
     * Same filtering as getFolderShortcuts, over the fixed tool key array, so keys the user
     * already added never appear in the tools grid.
     */
    public static List<String> getToolShortcuts() {
        List<String> toolShorcuts = new ArrayList<>();
        //TODO 添加新的shortcut这儿要修改
        String[] unused = {
                "_I_think_none_will_use_this_packname__1024__:sc_take_record",
                "_I_think_none_will_use_this_packname__1024__:find_app",
                "_I_think_none_will_use_this_packname__1024__:sc_scan_shortsc_wechat_scan",
                "_I_think_none_will_use_this_packname__1024__:sc_scan_shortsc_alipay_scan",
                "_I_think_none_will_use_this_packname__1024__:sc_alipay_pay",
                "_I_think_none_will_use_this_packname__1024__:sc_red_package",
                "_I_think_none_will_use_this_packname__1024__:sc_take_photo",
                "_I_think_none_will_use_this_packname__1024__:sc_protect_eyes",
                "_I_think_none_will_use_this_packname__1024__:sc_take_screen",
                "_I_think_none_will_use_this_packname__1024__:sc_light",
                "_I_think_none_will_use_this_packname__1024__:sc_rubbish_clean",
                "_I_think_none_will_use_this_packname__1024__:sc_acceleration",
                "_I_think_none_will_use_this_packname__1024__:sc_game_helper",
                "_I_think_none_will_use_this_packname__1024__:sc_camouflag_phone",
                "_I_think_none_will_use_this_packname__1024__:sc_emoji",
                "_I_think_none_will_use_this_packname__1024__:magic_stick"};
         for (int i = 0; i < unused.length; i++) {
            if (!ActionDao.hasShortcut(unused[i])) {
                toolShorcuts.add(unused[i]);
            }
        }
        return toolShorcuts;
    }

    /**
     * Created as a field initializer while the activity is built on the main thread, so its
     * messages are handled on the main thread. That lets it touch views after loadInstalledApps
     * finishes off-thread.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 is the only one sent, by loadInstalledApps once all three app lists are
            // filled. New adapters are built on each call, wrapping the same list objects.
            if (msg.what == 1) {
                userAppAdapter = new AppAdapter(userApps, false);
                systemAppAdapter = new AppAdapter(systemApps, true);
                commonAppAdapter = new AppAdapter(commonApps, true);
                commonAppGrid.setAdapter(commonAppAdapter);
                userAppGrid.setAdapter(userAppAdapter);
                systemAppGrid.setAdapter(systemAppAdapter);
                // Each app section's title, divider and grid are hidden when its list is empty and
                // shown otherwise. This is the same rule initData applies to the tools and folder
                // sections.
                if (commonApps.size() == 0) {
                    commonAppTitle.setVisibility(View.GONE);
                    line3.setVisibility(View.GONE);
                    commonAppGrid.setVisibility(View.GONE);
                } else {
                    commonAppTitle.setVisibility(View.VISIBLE);
                    line3.setVisibility(View.VISIBLE);
                    commonAppGrid.setVisibility(View.VISIBLE);
                }
                if (userApps.size() == 0) {
                    userAppTitle.setVisibility(View.GONE);
                    line4.setVisibility(View.GONE);
                    userAppGrid.setVisibility(View.GONE);
                } else {
                    userAppTitle.setVisibility(View.VISIBLE);
                    line4.setVisibility(View.VISIBLE);
                    userAppGrid.setVisibility(View.VISIBLE);
                }
                if (systemApps.size() == 0) {
                    systemAppTitle.setVisibility(View.GONE);
                    line5.setVisibility(View.GONE);
                    systemAppGrid.setVisibility(View.GONE);
                } else {
                    systemAppTitle.setVisibility(View.VISIBLE);
                    line5.setVisibility(View.VISIBLE);
                    systemAppGrid.setVisibility(View.VISIBLE);
                }

            }
        }

    };
    /**
     * Number of shortcuts already stored when initData ran. The click handlers add
     * selectedNames.size() to it and refuse a new pick once the sum reaches 20.
     */
    private int existingCount;
    /**
     * Sorts the application's cached app list into commonApps, userApps and systemApps on a new
     * thread, then posts message 1 to uiHandler. If the cached list is empty nothing is sorted and
     * no message is sent, so the app grids keep no adapter until onAppInfoFinishEvent calls this
     * again.
     */
    private void loadInstalledApps() {
        new Thread() {
            @Override
            public void run() {
                super.run();

                //Iterate and sort them
                if (MoApplication.getInstance().appList.size() != 0) {
                    for (int i = 0; i < MoApplication.getInstance().appList.size(); i++) {
                        AppInfoBean packInfo = MoApplication.getInstance().appList.get(i);
                        // Apps whose package is already a shortcut are skipped before anything
                        // else, so they appear in no grid and also never reach the preference
                        // writes below.
                        if (ActionDao.hasShortcut(packInfo.getPackageName())) {
                            continue;
                        }
                        PackageInfo pi;
                        try {
                            pi = getPackageManager().getPackageInfo(packInfo.packageName, 0);

                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                            // A package that can no longer be found leaves pi null, so the app
                            // joins no section; the preference writes below still run for it.
                            pi = null;
                        }
                        if (pi != null) {
                            // Because && binds tighter than ||, the first nine names count as
                            // common whatever their install type. The last five names count as
                            // common only when AndroidUtils.isUserApp is false for them.
                            // Everything else goes to userApps or systemApps by that same check.
                            if (packInfo.name.equals("微信") ||
                                    packInfo.name.equals("QQ") ||
                                    packInfo.name.equals("支付宝") ||
                                    packInfo.name.equals("手机淘宝") ||
                                    packInfo.name.equals("酷狗音乐") ||
                                    packInfo.name.equals("QQ音乐") ||
                                    packInfo.name.equals("今日头条") ||
                                    packInfo.name.equals("微博") ||
                                    packInfo.name.equals("王者荣耀") ||
                                    !AndroidUtils.isUserApp(pi.applicationInfo) && (packInfo.name.equals("相机") || packInfo.name.equals("计算器") || packInfo.name.equals("照片") || packInfo.name.equals("音乐") || packInfo.name.equals("日历"))) {
                                commonApps.add(packInfo);
                            } else if (AndroidUtils.isUserApp(pi.applicationInfo)) {
                                userApps.add(packInfo);
                            } else {
                                systemApps.add(packInfo);
                            }

                        }
                        // Remembers package names for a few display names in preferences. When
                        // several apps share a name, the last one in the list overwrites the
                        // earlier value.
                        if ("音乐".equals(packInfo.name)) {
                            PrefsHelper.putValue((Context) MoApplication.getInstance(), "save_music_packagename", (Object) packInfo.packageName);
                        }
                        if ("相机".equals(packInfo.name)) {
                            PrefsHelper.putValue((Context) MoApplication.getInstance(), "save_photograph_packagename", (Object) packInfo.packageName);
                        }
                        if ("相册".equals(packInfo.name) || "图库".equals(packInfo.name)) {
                            PrefsHelper.putValue((Context) MoApplication.getInstance(), "save_pic_packagename", (Object) packInfo.packageName);
                        }
                    }
                    uiHandler.sendEmptyMessage(1);
                }
            }
        }.start();
    }

    private AppAdapter userAppAdapter;
    private ShortcutAdapter shortcutAdapter;
    private AppAdapter systemAppAdapter;

    private AppAdapter commonAppAdapter;
    private ShortcutAdapter folderAdapter;

    /**
     * Inflates the layout and caches every view used later. initData and bindListeners call
     * methods on these fields, so this must run before them.
     */
    protected void initViews() {
        setContentView(R.layout.activity_add_all_shorcut);

        toolsGrid = (MyGridView) findViewById(R.id.gv_tools);
        toolsTitle = (TextView) findViewById(R.id.tv_tools);
        line1 = findViewById(R.id.view_line1);
        line2 = findViewById(R.id.view_line2);
        line3 = findViewById(R.id.view_line3);
        line4 = findViewById(R.id.view_line4);
        line5 = findViewById(R.id.view_line5);
        commonAppGrid = (MyGridView) findViewById(R.id.gv_common_app);
        commonAppTitle = (TextView) findViewById(R.id.tv_common_app);
        userAppGrid = (MyGridView) findViewById(R.id.gv_user_app);
        userAppTitle = (TextView) findViewById(R.id.tv_my_app);
        systemAppGrid = (MyGridView) findViewById(R.id.gv_system_app);
        systemAppTitle = (TextView) findViewById(R.id.tv_system_app);

        folderTitle = (TextView) findViewById(R.id.tv_short_folder);
        folderGrid = (GridView) findViewById(R.id.gv_short_folder);

        backButton = (TextView) findViewById(R.id.img_back);
        sureLayout = (RelativeLayout) findViewById(R.id.rl_sure);
        dotText = (TextView) findViewById(R.id.tv_dot);


        // A transparent selector removes the default press highlight on each grid, leaving the
        // check icon as the only sign of selection.
        toolsGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        commonAppGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        userAppGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        systemAppGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        folderGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Snapshots existingCount, builds the tool and folder adapters from the filtered key lists and
     * hides empty sections. It then creates the empty selection list and starts the app loader,
     * whose results arrive later through uiHandler.
     */
    protected void initData() {
        // Read once here and not refreshed, so the 20-item cap always measures against the stored
        // count at screen start.
        existingCount = ActionDao.getShortcuts().size();
        toolNames = getToolShortcuts();
        folderNames = getFolderShortcuts();
        shortcutAdapter = new ShortcutAdapter(toolNames);
        toolsGrid.setAdapter(shortcutAdapter);

        folderAdapter = new ShortcutAdapter(folderNames);
        folderGrid.setAdapter(folderAdapter);

        if (toolNames.size() == 0) {
            toolsTitle.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
            toolsGrid.setVisibility(View.GONE);
        } else {
            toolsTitle.setVisibility(View.VISIBLE);
            line1.setVisibility(View.VISIBLE);
            toolsGrid.setVisibility(View.VISIBLE);
        }
        if (folderNames.size() == 0) {
            folderTitle.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);
            folderGrid.setVisibility(View.GONE);
        } else {
            folderTitle.setVisibility(View.VISIBLE);
            line2.setVisibility(View.VISIBLE);
            folderGrid.setVisibility(View.VISIBLE);
        }


        // Created before any click listener is bound and before the loader's adapters can draw,
        // since both read it.
        selectedNames = new ArrayList<>();

        loadInstalledApps();


    }

    /**
     * Hooks the five grids, the back button and the confirm layout. The three app grids delegate
     * to toggleApp, while the tool and folder grids repeat the same toggle-and-cap logic inline.
     */
    protected void bindListeners() {
        commonAppGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Each handler first reports the click to the analytics agent, then changes the
                // selection.
                VdsAgent.onItemClick(this, parent, view, position, id);
                toggleApp(parent, position);
                // Only the grid that was clicked is refreshed. Check marks in the other grids
                // depend on selectedNames too, but they only redraw when their own adapter
                // refreshes.
                commonAppAdapter.notifyDataSetChanged();
            }
        });
        systemAppGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                toggleApp(parent, position);
                systemAppAdapter.notifyDataSetChanged();
            }
        });
        userAppGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                toggleApp(parent, position);
                userAppAdapter.notifyDataSetChanged();
            }
        });
        toolsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                VdsAgent.onItemClick(this, adapterView, view, position, l);
                //工具快捷点击事件
                String unused = (String) adapterView.getAdapter().getItem(position);

                // Deselecting is checked first, so removing an item always works even when the cap
                // is reached. Example: existingCount 18 with 2 picks gives 18 + 2 = 20, so a third
                // pick is refused with a toast, but tapping a picked item still removes it.
                if (selectedNames.contains(unused)) {
                    selectedNames.remove(unused);
                } else if (existingCount + selectedNames.size() >= 20) {
                    AndroidUtils.showToastOnUiThread("无法添加更多");
                    return;
                } else {
                    selectedNames.add(unused);
                }
                // Redraws the tool checks, then syncs the confirm layout and the badge with the
                // total count across all grids.
                shortcutAdapter.notifyDataSetChanged();
                if (selectedNames.size() != 0) {
                    sureLayout.setEnabled(true);
                    dotText.setVisibility(View.VISIBLE);
                    dotText.setText("" + selectedNames.size());
                } else {
                    sureLayout.setEnabled(false);
                    dotText.setVisibility(View.GONE);
                }

            }
        });
        folderGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                VdsAgent.onItemClick(this, adapterView, view, position, l);
                //文件夹快捷点击事件
                String unused = (String) adapterView.getAdapter().getItem(position);

                // Same toggle rules as the tools grid, over folder keys, sharing the same
                // selection list and cap.
                if (selectedNames.contains(unused)) {
                    selectedNames.remove(unused);
                } else if (existingCount + selectedNames.size() >= 20) {
                    AndroidUtils.showToastOnUiThread("无法添加更多");
                    return;
                } else {
                    selectedNames.add(unused);
                }
                folderAdapter.notifyDataSetChanged();
                if (selectedNames.size() != 0) {
                    sureLayout.setEnabled(true);
                    dotText.setVisibility(View.VISIBLE);
                    dotText.setText("" + selectedNames.size());
                } else {
                    sureLayout.setEnabled(false);
                    dotText.setVisibility(View.GONE);
                }

            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                finish();
            }
        });

        // Persists each selected key or package name through ActionDao.addShortcut in selection
        // order, then closes. With nothing selected the tap does nothing, which also covers the
        // case where the layout is still enabled.
        sureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                if (selectedNames.size() != 0) {
                    for (String packageStr : selectedNames) {
                        ActionDao.addShortcut(packageStr);
                    }
                    finish();
                }
            }
        });

    }

    /**
     * Toggles the tapped app's package name in selectedNames under the same 20-item cap. It then
     * enables the confirm layout and shows the count badge when anything is selected, or disables
     * and hides them when the selection is empty. The caller refreshes its own adapter afterwards.
     */
    private void toggleApp(AdapterView<?> parent, int position) {
        AppInfoBean info = (AppInfoBean) parent.getAdapter().getItem(position);
        if (selectedNames.contains(info.getPackageName())) {
            selectedNames.remove(info.getPackageName());
        } else {
            if (existingCount + selectedNames.size() >= 20) {
                AndroidUtils.showToastOnUiThread("无法添加更多");
                return;
            }
            selectedNames.add(info.getPackageName());
        }
        if (selectedNames.size() != 0) {
            sureLayout.setEnabled(true);
            dotText.setVisibility(View.VISIBLE);
            dotText.setText("" + selectedNames.size());
        } else {
            sureLayout.setEnabled(false);
            dotText.setVisibility(View.GONE);
        }


    }

    //应用信息加载完成后重新load
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppInfoFinishEvent(AppInfoFinishEvent event) {
        // Delivered on the main thread after the application finishes loading app info; this
        // reruns the background load and rebuilds the app grids.
        loadInstalledApps();
    }

    /**
     * Grid adapter over one of the three app lists. It holds the list by reference, so the
     * handler's lists and the grid contents are the same objects.
     */
    class AppAdapter extends BaseAdapter {
        List<AppInfoBean> apps;
        boolean pinned;

        public AppAdapter(List<AppInfoBean> apps, boolean pinned) {
            this.apps = apps;
            this.pinned = pinned;
        }

        @Override
        public int getCount() {
            // A null list is shown as an empty grid instead of failing.
            if (apps != null)
                return apps.size();
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click listeners look items up by position, not by id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppViewHolder holder;
            // Standard holder recycling: views are inflated and looked up only for a new cell, and
            // reused cells get their holder back from the tag.
            if (convertView == null) {
                holder = new AppViewHolder();
                convertView = getLayoutInflater().inflate(
                        R.layout.item_add_all_shorcut, null);
                holder.icon = (ImageView) convertView
                        .findViewById(R.id.shortcut_icon);
                holder.check = (ImageView) convertView
                        .findViewById(R.id.iv_check);
                holder.text = (TextView) convertView
                        .findViewById(R.id.shortcut_tx);
                convertView.setTag(holder);
            } else {
                holder = (AppViewHolder) convertView.getTag();
            }
            AppInfoBean info = apps.get(position);
            holder.icon.setImageDrawable(info.icon);
            holder.text.setText(info.name);

            // The check icon follows membership of the package name in selectedNames, which is why
            // listeners call notifyDataSetChanged after each toggle.
            if (selectedNames.contains(info.packageName)) {
                holder.check
                        .setImageResource(R.drawable.icon_all_shorcut_add_app_checked);
            } else {
                holder.check
                        .setImageResource(R.drawable.icon_all_shorcut_add_app_normal);
            }
            return convertView;
        }

        class AppViewHolder {
            public ImageView icon;
            public ImageView check;
            public TextView text;
        }
    }

    /**
     * Shows tool or folder shortcut keys, resolving each to its icon and name through
     * MagicStickUtils.getShortCutBean.
     */
    class ShortcutAdapter extends BaseAdapter {
        List<String> names;

        public ShortcutAdapter(List<String> names) {
            this.names = names;
        }

        @Override
        public int getCount() {
            return names.size();
        }

        @Override
        public Object getItem(int position) {
            return names.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ShortcutViewHolder holder;
            if (convertView == null) {
                holder = new ShortcutViewHolder();
                convertView = getLayoutInflater().inflate(
                        R.layout.item_add_all_shorcut, null);
                holder.icon = (ImageView) convertView
                        .findViewById(R.id.shortcut_icon);
                holder.check = (ImageView) convertView
                        .findViewById(R.id.iv_check);
                holder.text = (TextView) convertView
                        .findViewById(R.id.shortcut_tx);
                convertView.setTag(holder);
            } else {
                holder = (ShortcutViewHolder) convertView.getTag();
            }
            // Each key is resolved to a ShortCutBean again on every bind, and its icon is set as a
            // background resource rather than an image drawable.
            String unused=(String)getItem(position);
            ShortCutBean bean = MagicStickUtils.getShortCutBean(AddAllShorcutActivity.this,unused);
            holder.icon.setBackgroundResource(bean.getIcon());
            holder.text.setText(bean.getName());

            // The check state is decided by the bean's package-name field being in selectedNames,
            // while the click listeners store the raw key.
            if (selectedNames.contains(bean.getPack_name())) {
                holder.check
                        .setImageResource(R.drawable.icon_all_shorcut_add_app_checked);
            } else {
                holder.check
                        .setImageResource(R.drawable.icon_all_shorcut_add_app_normal);
            }
            return convertView;
        }

        class ShortcutViewHolder {
            public ImageView icon;
            public ImageView check;
            public TextView text;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews, initData and bindListeners run in this order because each needs fields set by
        // the one before it.
        super.onCreate(savedInstanceState);
        initViews();
        initData();
        bindListeners();
        // onAppInfoFinishEvent reloads the grids once the app list has loaded.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops the event bus from delivering onAppInfoFinishEvent to a destroyed
        // activity, balancing the register call in onCreate.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
