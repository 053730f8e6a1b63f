/*
 * Shows and edits one of two stored package lists as a grid: the apps hidden from the common or
 * recent apps panel (data_type 1) or the apps always kept in it (data_type 2). onCreate finds the
 * views, loads the list from MagicStickDao, appends the sentinel entries "APP_add" and "APP_sub",
 * then wires the back and done buttons. The adapter turns the sentinels into an add tile, which
 * opens a picker for request code 1, and a minus tile, which toggles editMode. In editMode the
 * sentinels are removed and each tile gets a delete button that drops its package from the DAO and
 * from appList. onActivityResult reloads the list when the picker returns.
 */
package com.zalvadex.magicstick.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.dao.MagicStickDao;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.utils.PrefsHelper;
import com.zalvadex.magicstick.view.CommonUseAppDialog;

import java.util.List;

/**
 * 常用应用(最近应用)中显示和隐藏的应用设置
 */
public class CommonBlackAndeWhiteActivity extends Activity {

    private ImageView ivBack;
    private TextView tvSetting;
    private GridView gridRecent;
    private TextView titleView;
    private TextView remindView;


    /**
     * Package names from the DAO followed by the sentinel entries; the adapter reads this field by
     * position on every call, so each change to it is followed by notifyDataSetChanged.
     */
    private List<String> appList;
    private AppGridAdapter adapter;
    /**
     * True after the minus tile is pressed: the sentinels are out of appList, every tile shows a
     * delete button and tvSetting is visible.
     */
    private boolean editMode;
    private MagicStickDao appDao;
    private int dataType; // 1 黑名单，2 白名单
    private RelativeLayout mainLayout;


    private void initViews() {
        ivBack = (ImageView) findViewById(R.id.img_back);
        tvSetting = (TextView) findViewById(R.id.tv_setting);
        gridRecent = (GridView) findViewById(R.id.gl_recent_black);
        titleView = (TextView) findViewById(R.id.tv_title);  //标题
        remindView = (TextView) findViewById(R.id.tv_common_remind);
        mainLayout = (RelativeLayout) findViewById(R.id.rl_recent_black_main);
    }



    /**
     * Must run after initViews, because it writes into titleView, remindView and gridRecent.
     */
    private void initData() {
        //  首先判断 是常用还是最近
        int type = (int) PrefsHelper.getValue(this, "change_common_recent_app", 1);
        editMode = false;
        appDao = new MagicStickDao(this);
        // A missing data_type extra gives 1, the black list.
        if (getIntent() != null) {
            //显示黑名单还是白名单
            dataType = getIntent().getIntExtra("data_type", 1);
        }

        if (dataType == 1) {
            // 黑名单
            if (type == 1) {
                titleView.setText("不在常用应用中显示这些应用");
                remindView.setText("把应用放到这里，在“常用应用”中将会不显示");
            } else {
                titleView.setText("不在最近应用中显示这些应用");
                remindView.setText("把应用放到这里，在“最近应用”中将会不显示");
            }
            appList = appDao.getRecentBlackList();
        } else if (dataType == 2) {
            //白名单
            if (type == 1) {
                titleView.setText("在常用应用中保持显示这些应用");
                remindView.setText("把应用放到这里，在“常用应用”中将会保持显示");
            } else {
                titleView.setText("在最近应用中保持显示这些应用");
                remindView.setText("把应用放到这里，在“最近应用”中将会保持显示");
            }
            appList = appDao.getRecentWhiteList();
        }

        // With an empty list this yields ["APP_add"] (size 1, only the add tile); with two
        // packages it yields [a, b, "APP_add", "APP_sub"] (size 4). The size > 1 test runs after
        // the add, so any stored package brings in the minus tile.
        appList.add("APP_add");
        if (appList.size() > 1) {
            appList.add("APP_sub");
        }
        adapter = new AppGridAdapter();
        gridRecent.setAdapter(adapter);
    }

    private void bindListeners() {
        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });

        tvSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                //完成 按钮
                editMode = false;
                // Restores the sentinels in the same order as initData, so the add tile is again
                // alone or second to last and the minus tile last.
                appList.add("APP_add");
                if (appList.size() > 1) {
                    appList.add("APP_sub");
                }
                adapter.notifyDataSetChanged();
                tvSetting.setVisibility(View.GONE);

            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 is handled; both picker launches use it. The list is reloaded
        // whatever resultCode is, so closing the picker without a choice also refreshes.
        switch (requestCode) {
            case 1:
                //操作完成
                appList.clear();
                if (dataType == 1) {
                    // The DAO's list replaces appList; the adapter keeps working because it reads
                    // the field, not a copy.
                    appList = appDao.getRecentBlackList();
                } else if (dataType == 2) {
                    appList = appDao.getRecentWhiteList();
                }
                appList.add("APP_add");
                if (appList.size() > 1) {
                    appList.add("APP_sub");
                }
                //刷新 最近应用
                CommonUseAppDialog.refreshRecentApps();
                adapter.notifyDataSetChanged();
                mainLayout.postInvalidate();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_black);

        // Order matters: initData needs the views found here, and bindListeners needs the adapter
        // and list set up by initData.
        initViews();
        initData();
        bindListeners();
    }

    /**
     * getItem and getItemId return fixed placeholders, so every lookup in this adapter goes
     * through position into appList.
     */
    class AppGridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return appList.size();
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
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            // A fresh item view is inflated on every call and convertView is ignored, so no
            // visibility, image or listener from an earlier tile carries over.
            View view = View.inflate(MoApplication.getInstance(),
                    R.layout.item_black_app_grid, null);
            final ViewHolder holder = new ViewHolder();
            holder.label = (TextView) view
                    .findViewById(R.id.shortcut_tx);
            holder.icon = (ImageView) view
                    .findViewById(R.id.shortcut_icon);
            holder.deleteBtn = (ImageView) view
                    .findViewById(R.id.iv_delect_black_app);
            view.setTag(holder);
            if (editMode) {
                // 每一项都是删除的红色叉号
                holder.deleteBtn.setVisibility(View.VISIBLE);
                holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // position was captured when this tile was built; after the removal
                        // notifyDataSetChanged rebuilds every tile, so each listener's position
                        // matches the shortened list again.
                        String topPackage = appList.get(position);
                        ResolveInfo ri = AndroidUtils.getLauncherActivity(topPackage, MoApplication.getInstance());
                        PackageManager pm = MoApplication.getInstance().getPackageManager();
                        if (topPackage != null) {
                            if (dataType == 1) {
                                //删除黑名单
                                appDao.removeRecentBlack(topPackage);
                            } else if (dataType == 2) {
                                appDao.removeRecentWhite(topPackage);
                            }
                            // remove(Object) drops only the first equal entry, so a package stored
                            // twice loses one copy per tap.
                            appList.remove(topPackage);
                            notifyDataSetChanged();
                            //刷新视图
                            mainLayout.postInvalidate();
                        }
                    }
                });
            } else {
                holder.deleteBtn.setVisibility(View.INVISIBLE);
                // The add tile is the only entry when the list is empty (size 1), otherwise the
                // one before last. Example: [a, "APP_add", "APP_sub"] has size 3, so position 1
                // becomes the add tile.
                if (appList.size() == 1 || position == appList.size() - 2) {
                    holder.deleteBtn.setVisibility(View.INVISIBLE);
                    holder.icon.setImageResource(R.drawable.add_black_app);
                    holder.label.setVisibility(View.INVISIBLE);
                    holder.icon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);

                            // The same test is repeated at click time against the current size of
                            // appList.
                            if (appList.size() == 1 || position == appList.size() - 2) {
                                if (dataType == 1) {
                                    // Both pickers report back through onActivityResult with
                                    // request code 1.
                                    Intent intent = new Intent(MoApplication.getInstance(), SelectBlackAppActivity.class);
                                    startActivityForResult(intent, 1);
                                } else if (dataType == 2) {
                                    Intent intent = new Intent(MoApplication.getInstance(), SelectWhiteAppActivity.class);
                                    startActivityForResult(intent, 1);
                                }
                            }

                        }
                    });
                }
                // The minus tile is the last position once the list holds a package plus both
                // sentinels (size > 2); for [a, "APP_add", "APP_sub"] that is position 2.
                if (appList.size() > 2 && position == appList.size() - 1) {
                    holder.deleteBtn.setVisibility(View.INVISIBLE);
                    holder.icon.setImageResource(R.drawable.delect_black_app);
                    holder.label.setVisibility(View.GONE);
                    holder.icon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            if (appList.size() > 2 && position == appList.size() - 1) {
                                if (editMode) {
                                    tvSetting.setVisibility(View.GONE);
                                    editMode = false;
                                    // Leaving edit mode here works like the done button: the
                                    // sentinels come back in initData's order.
                                    appList.add("APP_add");
                                    if (appList.size() > 1) {
                                        appList.add("APP_sub");
                                    }
                                } else {
                                    tvSetting.setVisibility(View.VISIBLE);
                                    editMode = true;
                                    // Entering edit mode removes both sentinels, so only package
                                    // tiles remain, each with a delete button; tvSetting becomes
                                    // the way back.
                                    appList.remove("APP_add");
                                    appList.remove("APP_sub");
                                }
                                notifyDataSetChanged();
                                mainLayout.postInvalidate();
                            }
                        }
                    });
                }
            }

            // Runs for every tile: when a launcher activity resolves for the entry, its label and
            // icon replace whatever the branches above set; otherwise the tile keeps that setup.
            ResolveInfo ri = AndroidUtils.getLauncherActivity(appList.get(position), MoApplication.getInstance());
            PackageManager pm = MoApplication.getInstance().getPackageManager();
            if (ri != null) {
                holder.label.setVisibility(View.VISIBLE);
                holder.label.setText(ri.loadLabel(pm).toString());
                holder.icon.setImageDrawable(ri.loadIcon(pm));
            }
            return view;
        }
    }

    /**
     * Stored as the view's tag, although getView never reads it back because each view is newly
     * inflated.
     */
    static class ViewHolder {
        ImageView deleteBtn;
        TextView label;
        ImageView icon;

    }
}
