package com.zalvadex.magicstick.activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.dao.ActionDao;
import com.zalvadex.magicstick.dto.bean.AppInfoBean;
import com.zalvadex.magicstick.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Grid of apps the user can check. Tapping the settings text saves the checked package names
 * through ActionDao and closes the screen.
 */
public class AddGameActivity extends Activity {
    private List<AppInfoBean> installedApps;
    private GridView gridView;
    private AppListAdapter adapter;
    private TextView backText, settingText;
    private TextView dotText;
    /**
     * Keyed by grid position, not by package. true means checked, and a position missing from the
     * map has never been tapped.
     */
    private Map<Integer, Boolean> selectedMap;
    /**
     * Packages currently checked, in tap order. Its size drives the counter badge and whether
     * saving is enabled.
     */
    private List<String> selectedPackages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_game);

        // Status bar colouring needs API 21 or later, hence the > 20 check.
        if (Build.VERSION.SDK_INT > 20) {// 设置通知栏颜色
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.parseColor("#277af4"));
        }
        backText = ((TextView) findViewById(R.id.tv_back));
        settingText = ((TextView) findViewById(R.id.tv_setting));
        dotText = ((TextView) findViewById(R.id.tv_dot));

        selectedMap = new HashMap<>();
        selectedPackages = new ArrayList<>();

        gridView = ((GridView) findViewById(R.id.gv_all_app));

        installedApps = new ArrayList<>();
        // Keeps list entries that are not in gamePackages and that either cannot be resolved by
        // the package manager or are user apps (or updated system apps) according to AndroidUtils.
        for (int i = 0; i < MoApplication.getInstance().appList.size(); i++) {

            AppInfoBean appInfoBean = MoApplication.getInstance().appList.get(i);
            if (!MoApplication.getInstance().gamePackages.contains(appInfoBean.packageName)) {
                PackageInfo packageInfo = null;
                // An unknown package is not treated as an error. packageInfo stays null and the
                // entry is kept.
                try {
                    packageInfo = getPackageManager().getPackageInfo(appInfoBean.packageName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (packageInfo == null || AndroidUtils.isUserApp(packageInfo.applicationInfo)) {
                    installedApps.add(appInfoBean);
                }

            }
        }
        adapter = new AppListAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // Toggle: the first tap checks a cell, and later taps flip the stored flag and add
                // or remove the package to match.
                if (selectedMap.containsKey(position)) {
                    if (selectedMap.get(position)) {
                        selectedPackages.remove(installedApps.get(position).packageName);
                        selectedMap.put(position, false);
                    } else {
                        selectedPackages.add(installedApps.get(position).packageName);
                        selectedMap.put(position, true);
                    }
                } else {
                    selectedPackages.add(installedApps.get(position).packageName);
                    selectedMap.put(position, true);
                }
                // With nothing checked, the settings text is disabled and dimmed and the badge is
                // hidden.
                if (selectedPackages.size() != 0) {
                    settingText.setEnabled(true);
                    settingText.setTextColor(Color.parseColor("#ffffff"));
                    dotText.setVisibility(View.VISIBLE);
                    dotText.setText(selectedPackages.size() + "");
                } else {
                    settingText.setEnabled(false);
                    settingText.setTextColor(Color.parseColor("#95B6F9"));
                    dotText.setVisibility(View.GONE);
                }

                // Redraws the grid so the tapped cell's check icon follows selectedMap.
                adapter.notifyDataSetChanged();
            }
        });
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                finish();
            }
        });
        settingText.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // With an empty selection the tap does nothing and the screen stays open.
                if (selectedPackages.size() != 0) {
                    for (String s : selectedPackages) {
                        ActionDao.addName(s);
                    }
                    finish();
                }
            }
        });
    }

    class AppListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return installedApps.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses convertView through ViewHolder so cells are not inflated and looked up again on
         * every scroll.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_black_app, null);
                viewHolder.iconView = (ImageView) convertView.findViewById(R.id.shortcut_icon);
                viewHolder.checkView = (ImageView) convertView.findViewById(R.id.iv_check);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.shortcut_tx);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            AppInfoBean appInfoBean = installedApps.get(position);
            viewHolder.iconView.setImageDrawable(appInfoBean.icon);
            viewHolder.nameText.setText(appInfoBean.name);

            // Positions that have never been tapped show the unchecked icon.
            if (selectedMap.containsKey(position)) {
                if (selectedMap.get(position)) {
                    viewHolder.checkView.setImageResource(R.drawable.select_app_sure);
                } else {
                    viewHolder.checkView.setImageResource(R.drawable.select_app_null);
                }
            } else {
                viewHolder.checkView.setImageResource(R.drawable.select_app_null);
            }

            return convertView;
        }

        class ViewHolder {
            public TextView nameText;
            public ImageView iconView;
            public ImageView checkView;
        }
    }
}
