/*
 * Shows a grid of game launcher tiles built from the application's game packages plus names stored
 * through ActionDao, followed by a trailing add tile that opens AddGameActivity. initTitleBar
 * rebuilds gameList and attaches a fresh GameAdapter; it runs from initViews, after
 * AddGameActivity returns, and whenever a GameListFinishEvent arrives in reply to the
 * GetAppInfoEvent posted on each resume. A long press turns the shared editMode flag on, which
 * hides the add tile and shows delete badges; the settings button or Back turns it off. Tapping a
 * game outside edit mode resolves its launcher activity and starts it.
 */
package com.zalvadex.magicstick.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.BaseActivity;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.dao.ActionDao;
import com.zalvadex.magicstick.event.GetAppInfoEvent;
import com.zalvadex.magicstick.event.GameListFinishEvent;
import com.zalvadex.magicstick.dto.bean.AppInfoBean;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.utils.LogUtils;
import com.zalvadex.magicstick.utils.MagicStickUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Game toolbox for launching frequently used games.
 */
public class GameHelpActivity extends BaseActivity {
    private GridView gridView;
    private PackageManager packageManager;
    /**
     * Ordered package names shown as tiles; the adapter reads it directly, and getView and the
     * delete badge remove entries from it in place, so it is created once in initViews and
     * afterwards only cleared and refilled.
     */
    private List<String> gameList;
    private GameAdapter adapter;

    /**
     * Puts the application's game packages first, then appends each stored name from ActionDao not
     * already present, so a package in both lists appears once at its gamePackages position.
     * Example: gamePackages [a, b] and stored names [b, c] give [a, b, c]. When the application's
     * appList is empty the list stays cleared and no new adapter is set. It uses gridView, so
     * initData must have assigned it before initViews calls this.
     */
    private void initTitleBar() {
        gameList.clear();
        if (MoApplication.getInstance().appList.size() != 0) {
            for (int i = 0; i < MoApplication.getInstance().gamePackages.size(); i++) {
                gameList.add(MoApplication.getInstance().gamePackages.get(i));
            }
            List<String> temp = ActionDao.getNames();
            for (int i = 0; i < temp.size(); i++) {
                String packageName = temp.get(i);
                if (!gameList.contains(packageName)) {
                    gameList.add(packageName);
                }
            }
            adapter = new GameAdapter();
            gridView.setAdapter(adapter);
        }
    }

    @Override
    protected void initData() {
        setTitle2("游戏助手");
        // Registered here and unregistered in onDestroy, so GameListFinishEvents only arrive while
        // this screen exists.
        EventBus.getDefault().register(this);
        addContentView(R.layout.activity_game_help);
        gridView = (GridView) findViewById(R.id.gridview);
        // A transparent selector keeps tapped tiles from showing the default grid highlight.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        settingButton.setText("完成");
        setBackButtonVisible(View.GONE);
    }

    @Override
    protected void initViews() {
        gameList = new ArrayList<String>();
        packageManager = this.getPackageManager();
        initTitleBar();
    }

    @Override
    protected void initListeners() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Reports the tap to the GrowingIO agent before handling it.
                VdsAgent.onItemClick(this, adapterView, view, i, l);
                // Taps are ignored in edit mode; only the delete badges react then.
                if (!editMode) {
                    if (gameList != null && gameList.size() > 0) {
                        // The last position is the add tile, because getCount reports one more
                        // than gameList holds outside edit mode; with 3 games, position 3 opens
                        // AddGameActivity.
                        if (i == adapterView.getAdapter().getCount() - 1) {
                            Intent intent = new Intent(GameHelpActivity.this, AddGameActivity.class);
                            // Request code 1 is what onActivityResult checks before rebuilding the
                            // list.
                            startActivityForResult(intent, 1);
                        } else {
                            ResolveInfo resolve = AndroidUtils.getLauncherActivity((String) adapterView.getAdapter().getItem(i), MoApplication.getInstance());
                            MagicStickUtils.launchAppFromResolve(GameHelpActivity.this, resolve, 0);
                        }
                    } else {
                        // With no games the grid holds a single add tile.
                        Intent intent = new Intent(GameHelpActivity.this, AddGameActivity.class);
                        startActivityForResult(intent, 1);
                    }
                }
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Any long press, including one on the add tile, enters edit mode; returning true
                // consumes the press so no click follows it.
                editMode = true;
                settingButton.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
                return true;
            }
        });
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                if (editMode) {
                    editMode = false;
                    settingButton.setVisibility(View.GONE);
                    // The adapter is null if initTitleBar never found a non-empty appList.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list is rebuilt whatever the result code, so backing out of AddGameActivity also
        // refreshes it.
        if (requestCode == 1) {
            initTitleBar();
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ActionDao.getNames();
            ActionDao.getPackages();
        }
    };
    /**
     * Shared by the listeners, the adapter's count and row binding, and onBackPressed; it decides
     * whether the add tile exists and whether delete badges show.
     */
    boolean editMode = false;

    @Override
    public void onBackPressed() {
        // Back leaves edit mode first and only closes the screen on a second press.
        if (editMode) {
            editMode = false;
            settingButton.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        } else {
            super.onBackPressed();
        }
    }

    class GameAdapter extends BaseAdapter {

        /**
         * Outside edit mode one extra slot holds the add tile: 3 games give 4 tiles, and 3 in edit
         * mode. An empty list yields a single tile in either mode.
         */
        @Override
        public int getCount() {
            if (gameList != null && gameList.size() > 0) {
                if (editMode) {
                    return gameList.size();
                } else {
                    return gameList.size() + 1;
                }
            } else {
                return 1;
            }
        }

        @Override
        public Object getItem(int i) {
            // Indexes gameList directly, so it holds only for game positions; the click listener
            // calls it only for positions before the add tile.
            return gameList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Each new cell is inflated once and its child views cached in a ViewHolder tag, so
            // recycled cells skip the lookups.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_smallapp_grid, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView
                        .findViewById(R.id.shortcut_icon);
                holder.deleteButton = (ImageView) convertView.findViewById(R.id.iv_delete);
                holder.label = (TextView) convertView
                        .findViewById(R.id.shortcut_tx);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (editMode) {
                holder.deleteButton.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the badge's space, so tiles do not shift when switching modes.
                holder.deleteButton.setVisibility(View.INVISIBLE);
            }
            if (gameList != null && gameList.size() > 0) {
                if (!editMode) {
                    // A position equal to the list size is the trailing add tile.
                    if (position == gameList.size()) {
                        holder.icon.setImageResource(R.drawable.add_black_app);
                        holder.label.setText("添加游戏");
                    } else {
                        String packageName = null;
                        try {
                            packageName = gameList.get(position);
                            ResolveInfo resolveInfo = AndroidUtils.getLauncherActivity(packageName, MoApplication.getInstance());
                            if (resolveInfo != null) {
                                AppInfoBean appInfo = new AppInfoBean();
                                appInfo.name = resolveInfo.loadLabel(packageManager).toString();
                                appInfo.icon = resolveInfo.loadIcon(packageManager);
                                appInfo.packageName = packageName;
                                holder.icon.setImageDrawable(appInfo.icon);
                                holder.label.setText(appInfo.name);
                            } else {
                                // A package without a launcher activity is dropped from gameList
                                // and from the stored names, then the grid refreshes, so such
                                // games vanish when their tile is next bound outside edit mode.
                                gameList.remove(position);
                                ActionDao.removeName(packageName);
                                notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                        }
                    }
                } else {
                    // In edit mode unresolved packages are kept and shown by package name without
                    // an icon, so they can still be deleted.
                    String packageName = gameList.get(position);
                    ResolveInfo resolveInfo = AndroidUtils.getLauncherActivity(packageName, MoApplication.getInstance());
                    if (resolveInfo != null) {
                        AppInfoBean appInfo = new AppInfoBean();
                        appInfo.name = resolveInfo.loadLabel(packageManager).toString();
                        appInfo.icon = resolveInfo.loadIcon(packageManager);
                        appInfo.packageName = packageName;
                        holder.icon.setImageDrawable(appInfo.icon);
                        holder.label.setText(appInfo.name);
                    } else {
                        holder.icon.setImageDrawable(null);
                        holder.label.setText(packageName);
                    }
                }
            } else {
                // Empty list: the single tile is an add tile, with a different label from the
                // trailing one.
                holder.icon.setImageResource(R.drawable.add_black_app);
                holder.label.setText("添加应用");
            }

            // A new listener is bound on every getView call and captures this row's position; the
            // badge is shown only in edit mode.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    String name = gameList.get(position);
                    // Deleting removes the name from the stored names and hands it to
                    // ActionDao.addPackage; when the last game goes, edit mode ends so the add
                    // tile returns.
                    gameList.remove(position);
                    ActionDao.removeName(name);
                    ActionDao.addPackage(name);
                    if (gameList.size() == 0) {
                        editMode = false;
                        settingButton.setVisibility(View.GONE);
                    }
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        /**
         * Child views cached per cell through setTag.
         */
        class ViewHolder {
            ImageView icon;
            ImageView deleteButton;
            TextView label;
        }

    }

    /**
     * Delivered on the main thread because initTitleBar replaces the grid's adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGameListFinishEvent(GameListFinishEvent event) {
        LogUtils.debug("dev", "收到消息");
        initTitleBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted on every resume. A GameListFinishEvent reply rebuilds the list through
        // onGameListFinishEvent.
        EventBus.getDefault().post(new GetAppInfoEvent());
    }

    String[] labels = new String[]{"杀", "捕鱼", "战", "斗", "死",
            "棋", "牌", "单机", "三国", "赛车", "麻将", "德州", "作战",
            "消消乐", "赢", "斗地主", "欢乐", "绝地", "争霸",
            "魔法", "游戏", "疯狂", "找茬", "2048",
            "大战", "荒岛", "摩托", "冒险", "富翁", "江湖", "找茬"};

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only reports the click to the GrowingIO agent; tiles and buttons use their own listeners.
     */
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
    }
}
