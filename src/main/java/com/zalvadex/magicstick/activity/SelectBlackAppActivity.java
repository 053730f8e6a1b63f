/*
 * Lets the user pick launcher apps to add to the black list kept by MagicStickDao. onCreate binds
 * views, then starts a background load on the ThreadPools short pool that lists launcher
 * activities minus already-listed packages and the contacts app, and posts back to the main thread
 * to install the grid adapter. Taps toggle a per-position flag in checkedStates and add or remove
 * the package in selectedPackages; the confirm button writes each selected package through
 * addRecentBlack and finishes. onDestroy removes the load task from the pool if it is still
 * waiting.
 */
package com.zalvadex.magicstick.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.dao.MagicStickDao;
import com.zalvadex.magicstick.dto.bean.AppInfoBean;
import com.zalvadex.magicstick.utils.ThreadPools;
import com.zalvadex.magicstick.utils.LogUtils;
import com.zalvadex.magicstick.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设置黑名单
 */
public class SelectBlackAppActivity extends Activity {

	private TextView backButton;

	private TextView confirmButton;

	private MyGridView appGrid;

	private TextView badgeText;

	private ProgressBar loadingBar;

	private AppListAdapter appListAdapter;

	private List<AppInfoBean> appInfos;

	private List<String> selectedPackages;

	private MagicStickDao blackListDao;

	/**
	 * Created during construction on the main thread, so the Runnables posted to it run on the UI
	 * thread.
	 */
	private Handler mainHandler = new Handler();

	private Runnable loadTask;

	/**
	 * Keyed by grid position; a position with no entry has never been tapped and is drawn
	 * unchecked.
	 */
	private Map<Integer, Boolean> checkedStates;

	private List<String> excludedPackages;

	private void bindViews() {
		backButton = (TextView) findViewById(R.id.tv_back);
		confirmButton = (TextView) findViewById(R.id.tv_setting);
		appGrid = (MyGridView) findViewById(R.id.gv_utility_func);
		badgeText = (TextView) findViewById(R.id.tv_dot);
		loadingBar = (ProgressBar) findViewById(R.id.black_white_add_loading);
	}

	private void initData() {
		appInfos = new ArrayList<AppInfoBean>();
		checkedStates = new HashMap<Integer, Boolean>();
		selectedPackages = new ArrayList<String>();
		blackListDao = new MagicStickDao(this);
		loadingBar.setVisibility(View.VISIBLE);
		loadTask = new Runnable() {
			@Override
			public void run() {
				// Runs on the pool thread and fills appInfos completely before the adapter that
				// reads it is created on the main thread.
				loadInstalledApps();
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// The screen may have been closed while the load was running; the check
						// stops the posted step from touching its views.
						if (isDestroyed()) {
							return;
						}
						loadingBar.setVisibility(View.GONE);
						appListAdapter = new AppListAdapter(appInfos);
						appGrid.setAdapter(appListAdapter);
						// The confirm button starts disabled and pale until the first app is
						// selected.
						confirmButton.setEnabled(false);
						confirmButton.setTextColor(Color.parseColor("#95B6F9"));
					}
				});
			}
		};
		ThreadPools.getShortPool().execute(loadTask);
	}

	private void bindListeners() {
		appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				VdsAgent.onItemClick(this, parent, v, position, id);
				// Toggles per tap, e.g. tapping position 3 three times adds its package, removes
				// it, then adds it again, leaving checkedStates at true.
				Boolean state = checkedStates.containsKey(position);
				if (state) {
					Boolean isChecked = checkedStates.get(position);
					if (isChecked) {
						// Removes the first occurrence of the package name from the selection
						// list.
						selectedPackages.remove(appInfos.get(position).packageName);
						checkedStates.put(position, false);
					} else {
						selectedPackages.add(appInfos.get(position).packageName);
						checkedStates.put(position, true);
					}
				} else {
					LogUtils.debug("devlog", "选择的应用" + appInfos.get(position).packageName);
					selectedPackages.add(appInfos.get(position).packageName);
					checkedStates.put(position, true);
				}
				// The badge shows the selection count, e.g. "2" after two apps are picked, and is
				// hidden with the button disabled when the count drops to 0.
				if (selectedPackages.size() != 0) {
					confirmButton.setEnabled(true);
					confirmButton.setTextColor(Color.parseColor("#ffffff"));
					badgeText.setVisibility(View.VISIBLE);
					badgeText.setText(selectedPackages.size() + "");
				} else {
					confirmButton.setEnabled(false);
					confirmButton.setTextColor(Color.parseColor("#95B6F9"));
					badgeText.setVisibility(View.GONE);
				}
				appListAdapter.notifyDataSetChanged();
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				finish();
			}
		});
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				// Writes each chosen package in the order it was selected.
				for (String packageName : selectedPackages) {
					LogUtils.debug("devlog", "测试包名:" + packageName);
					blackListDao.addRecentBlack(packageName);
				}
				finish();
			}
		});
	}

	/**
	 * Iterates the query result from last to first, so the grid shows apps in the reverse of the
	 * order PackageManager returned them.
	 */
	private void loadInstalledApps() {
		PackageManager pm = getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);
		// 将已经是黑名单的应用排除掉
		excludedPackages = blackListDao.getRecentBlackList();
		for (int i = apps.size() - 1; i >= 0; i--) {
			ResolveInfo info = apps.get(i);
			// Skips already-listed packages and the contacts app.
			if (!excludedPackages.contains(info.activityInfo.packageName) && !"com.android.contacts".equals(info.activityInfo.packageName)) {
				AppInfoBean infoBean = new AppInfoBean();
				infoBean.setIcon(info.loadIcon(getPackageManager()));
				infoBean.setName(info.loadLabel(getPackageManager()).toString());
				infoBean.setPackageName(info.activityInfo.packageName);
				appInfos.add(infoBean);
			}
		}
	}

	/**
	 * Holds the same list object as appInfos, so rows reflect whatever the load placed there.
	 */
	class AppListAdapter extends BaseAdapter {

		List<AppInfoBean> apps;

		public AppListAdapter(List<AppInfoBean> apps) {
			this.apps = apps;
		}

		@Override
		public int getCount() {
			return apps != null ? apps.size() : 0;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			AppViewHolder holder;
			if (convertView == null) {
				holder = new AppViewHolder();
				convertView = View.inflate(SelectBlackAppActivity.this, R.layout.item_black_app, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.shortcut_icon);
				holder.checkBox = (ImageView) convertView.findViewById(R.id.iv_check);
				holder.label = (TextView) convertView.findViewById(R.id.shortcut_tx);
				convertView.setTag(holder);
			} else {
				holder = (AppViewHolder) convertView.getTag();
			}
			if (apps != null) {
				AppInfoBean appInfoBean = apps.get(position);
				holder.label.setText(appInfoBean.getName());
				holder.icon.setImageDrawable(appInfoBean.getIcon());
			}
			// Tapped positions show their state. Untapped positions show unchecked.
			if (checkedStates.containsKey(position)) {
				Boolean isChecked = checkedStates.get(position);
				if (isChecked) {
					holder.checkBox.setImageResource(R.drawable.select_app_sure);
				} else {
					holder.checkBox.setImageResource(R.drawable.select_app_null);
				}
			} else {
				holder.checkBox.setImageResource(R.drawable.select_app_null);
			}
			return convertView;
		}
	}

	class AppViewHolder {

		public ImageView icon;

		public TextView label;

		public ImageView checkBox;
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selet_app_black_two);
		bindViews();
		initData();
		bindListeners();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// Removing the task only helps while it is still waiting; a load already running finishes,
		// and the isDestroyed check in its posted step then skips the view updates.
		if (null != loadTask) {
			ThreadPools.getShortPool().removeTask(loadTask);
		}
		super.onDestroy();
	}

}
