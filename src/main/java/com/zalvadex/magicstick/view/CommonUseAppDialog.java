/*
 * Shows a full-width dialog at the top of the screen with a grid of app icons, and launches the
 * app whose cell is tapped. The static recentApps list is the shared cache: reloadApps copies it
 * into appList, which the adapter renders, and showAndResize uses its size to decide whether to
 * show the dialog and how tall to make it. A preference switches between two titled modes. In mode
 * 1, reloadApps uses the cached list if there is one, and a pool thread then refetches it for the
 * next opening. showDialog runs reloadApps before showAndResize, so the grid holds data before the
 * size check.
 */
package com.zalvadex.magicstick.view;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.dto.bean.NewRecentBean;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.utils.MagicStickUtils;
import com.zalvadex.magicstick.utils.PrefsHelper;
import com.zalvadex.magicstick.utils.ThreadPools;
import com.zalvadex.magicstick.utils.DensityUtils;
import com.zalvadex.magicstick.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 常用应用，最近应用公用dialog
 */
public class CommonUseAppDialog extends Dialog {
    /**
     * Set by the first getInstance call and never cleared in this class, so every later caller
     * gets the dialog built with that first context.
     */
    public static CommonUseAppDialog instance;
    private Context context;
    private WindowManager windowManager = null;
    private LinearLayout subRoot;
    private ImageView changeUse;
    private TextView title;
    private GridView gridView;
    /**
     * Backs the adapter, which keeps this exact reference, so it is only changed in place with
     * clear and addAll and never replaced.
     */
    private List<NewRecentBean> appList;
    private com.zhy.adapter.abslistview.CommonAdapter<NewRecentBean> mAdpater;
    /**
     * Shared by every caller and written both on the UI thread and on a pool thread by
     * refreshRecentApps. Item clicks read appList by grid position, not this list.
     */
    public static List<NewRecentBean> recentApps;

    public CommonUseAppDialog(Context context) {
        super(context, R.style.myDialog);
        this.context = context;
        // The content view is set in the constructor, so the findViewById calls below work before
        // the dialog is ever shown.
        View view = getLayoutInflater().inflate(R.layout.dialog_common_use_app, null);
        setContentView(view);
        setupWindow();
        subRoot = (LinearLayout) findViewById(R.id.ll_share_bike_main);
        gridView = (GridView) findViewById(R.id.gv_common_use_app);
        changeUse = (ImageView) findViewById(R.id.iv_change_use);
        title = (TextView) findViewById(R.id.tv_common_use_title);
        appList = new ArrayList<>();
        // Each cell's icon and label come from a ResolveInfo looked up again from the bean's
        // package name on every bind, not from fields stored in the bean.
        mAdpater = new com.zhy.adapter.abslistview.CommonAdapter<NewRecentBean>(CommonUseAppDialog.this.context, R.layout.item_common_use_app, appList) {
            @Override
            protected void convert(final com.zhy.adapter.abslistview.ViewHolder viewHolder, NewRecentBean t, int position) {
                LogUtils.debug("hlb", "测试集合长度:" + position);
                ImageView appLogo = (ImageView) viewHolder.getView(R.id.iv_common_use);
                TextView appName = (TextView) viewHolder.getView(R.id.tv_common_use);
                ResolveInfo resolveInfo = AndroidUtils.getLauncherActivity(t.getPackageName(), MoApplication.getInstance());
                // When getResolveInfo returns null, the cell's icon and label are cleared.
                if (resolveInfo != null) {
                    PackageManager mManager = MoApplication.getInstance().getPackageManager();
                    appLogo.setImageDrawable(resolveInfo.loadIcon(mManager));
                    appName.setText(resolveInfo.loadLabel(mManager));
                } else {
                    appLogo.setImageDrawable(null);
                    appName.setText("");
                }
            }
        };
        gridView.setAdapter(mAdpater);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // Position indexes appList, which backs the grid; an empty list makes the click do
                // nothing.
                if (appList.size() > 0) {
                    ResolveInfo info = AndroidUtils.getLauncherActivity(appList.get(position).getPackageName(), CommonUseAppDialog.this.context);
                    launchApp(CommonUseAppDialog.this.context, info);
                    CommonUseAppDialog.this.dismiss();
                }
            }
        });
        changeUse.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Preference "change_common_recent_app": 1 shows the 常用应用 title, 2 shows 最近应用, and
                // 1 is the default. Each click flips it, then both modes reload from
                // MagicStickUtils.getRecentApps().
                int value_change = (int) PrefsHelper.getValue(CommonUseAppDialog.this.context, "change_common_recent_app", 1);
                if (value_change == 1) {
                    PrefsHelper.putValue(CommonUseAppDialog.this.context, "change_common_recent_app", 2);
                    title.setText("最近应用");
                } else {
                    PrefsHelper.putValue(CommonUseAppDialog.this.context, "change_common_recent_app", 1);
                    title.setText("常用应用");
                }
                // The fetched list goes into both the static cache and appList, so a later
                // reloadApps in mode 1 reuses it.
                appList.clear();
                recentApps = MagicStickUtils.getRecentApps();
                appList.addAll(recentApps);
                mAdpater.notifyDataSetChanged();
            }
        });
    }

    /**
     * Synchronized so two first callers cannot each build a dialog; the context argument is used
     * only while instance is still null.
     */
    public static synchronized CommonUseAppDialog getInstance(Context context) {
        if (instance == null) {
            instance = new CommonUseAppDialog(context);
        }
        return instance;
    }


    /**
     * 打开应用程序
     */
    public static void launchApp(Context mContext, ResolveInfo appInfo) {
        // Builds a launcher intent for the exact activity in appInfo and sends it through a
        // PendingIntent made from the application context, with NEW_TASK so it can start outside
        // an Activity task. Any exception, including the one a null appInfo raises at the
        // ComponentName line, is caught and ignored, so the item click still goes on to dismiss
        // the dialog.
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setComponent(new ComponentName(appInfo.activityInfo.packageName, appInfo.activityInfo.name));
            PendingIntent pendingIntent = PendingIntent.getActivity(MoApplication.getInstance(), 13, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            pendingIntent.send();
        } catch (Exception e) {
        }
    }

    /**
     * 刷新最近应用的数据
     */
    public static void refreshRecentApps() {
        // Replaces the static reference when the pool thread finishes; appList is not touched, so
        // the new data appears only at the next reloadApps or mode toggle.
        ThreadPools.getShortPool().execute(new Runnable() {
            @Override
            public void run() {
                recentApps = MagicStickUtils.getRecentApps();
            }
        });
    }

    private void setupWindow() {
        // Width is the default display width in pixels and height wraps the content, so the dialog
        // spans the screen and sits at the top.
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        Display display = windowManager.getDefaultDisplay();
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = display.getWidth();// 设置window宽度
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.TOP);
        window.setAttributes(wl);
    }

    /**
     * 显示Dialog，并设置大小
     */
    public void showAndResize() {
        // A null or empty cache means the dialog is not shown at all; only the toast appears and
        // the resizing below is skipped.
        if (recentApps != null && recentApps.size() != 0) {
            show();
        } else {
            AndroidUtils.showToastOnUiThread("暂时没有应用");
            return;
        }
        // More than 4 apps gives 266dp and 1 to 4 apps, one row, give 180dp.
        if (recentApps.size() > 4) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) subRoot.getLayoutParams();
            int height = DensityUtils.dip2px(context, 266);
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = height;
            subRoot.setLayoutParams(layoutParams);
        } else if ((recentApps.size() <= 4) && (recentApps.size() != 0)) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) subRoot.getLayoutParams();
            int height = DensityUtils.dip2px(context, 180);
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = height;
            subRoot.setLayoutParams(layoutParams);
        }
    }

    /**
     * 加载列表并显示
     */
    public void showDialog() {
        reloadApps();
        showAndResize();
    }

    /**
     * The mode preference is read on every call, not cached in a field.
     */
    public void reloadApps() {
        appList.clear();
        int flag = (int) PrefsHelper.getValue(context, "change_common_recent_app", 1);
        // Worked cases: flag 1 with 6 cached apps copies those 6 at once and refetches in the
        // background; flag 2 always refetches on this thread before copying; an empty cache is
        // refetched on this thread in either mode.
        if (recentApps == null || recentApps.size() == 0) {
            recentApps = MagicStickUtils.getRecentApps();
            appList.addAll(recentApps);
        } else {
            if (flag == 1) {
                appList.addAll(recentApps);
            } else {
                recentApps = MagicStickUtils.getRecentApps();
                appList.addAll(recentApps);
            }
        }
        // Notifies after the copy so the grid redraws from appList before showAndResize runs.
        mAdpater.notifyDataSetChanged();
        // Only mode 1 schedules the background refresh, since every other path has just fetched
        // the list.
        if (flag == 1)
            refreshRecentApps();
    }
}
