/*
 * Shows a grid of launchable apps, lets the user tick several, and saves the ticked package names
 * through MagicStickDao when the setting button is pressed. onCreate binds views, then initData
 * starts a background load on the short pool, and that load posts back to the main thread to build
 * WhiteAppAdapter over appInfos. A click toggles an entry in checkedStates, keyed by grid
 * position, and adds or removes its package in selectedPackages, while the adapter reads
 * checkedStates to draw each tick. Packages already in the stored recent-white list are left out
 * of the grid, as is the contacts package.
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
import com.zalvadex.magicstick.utils.LogUtils;
import com.zalvadex.magicstick.utils.ThreadPools;
import com.zalvadex.magicstick.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectWhiteAppActivity extends Activity {

	private MyGridView appGrid;
	private ProgressBar loadingView;
	private TextView backView;
	private TextView settingView;
	private TextView badgeView;
	private WhiteAppAdapter adapter;
	private MagicStickDao whiteAppStore;
	private List<AppInfoBean> appInfos; // 存放所有的应用信息
	/**
	 * Kept in click order; its size drives the badge count and whether the setting button is
	 * enabled.
	 */
	private List<String> selectedPackages; // 选中的包名
	/**
	 * Filled on the loader thread from the stored recent-white list; apps whose package is in it
	 * are skipped.
	 */
	private List<String> ignoredPackages; // 需要忽略的包名
	/**
	 * Keyed by grid position, not package; a missing key means unchecked, so entries only match
	 * the right app while appInfos keeps the order set by loadInstalledApps.
	 */
	private Map<Integer, Boolean> checkedStates; // 应用选中的状态
	/**
	 * Kept so onDestroy can hand the same instance to removeTask.
	 */
	private Runnable loadTask;
	/**
	 * Created during construction on the main thread, so posts from the loader thread run on the
	 * UI thread.
	 */
	private Handler handler = new Handler();

	private void bindViews() {
		backView = (TextView) findViewById(R.id.tv_back);
		settingView = (TextView) findViewById(R.id.tv_setting);
		appGrid = (MyGridView) findViewById(R.id.gv_utility_func);
		badgeView = (TextView) findViewById(R.id.tv_dot);
		loadingView = (ProgressBar) findViewById(R.id.black_white_add_loading);

	}

	/**
	 * Must run after bindViews because it touches loadingView; the spinner stays visible until the
	 * posted callback hides it.
	 */
	private void initData() {
		appInfos = new ArrayList<AppInfoBean>();
		checkedStates = new HashMap<Integer, Boolean>();
		selectedPackages = new ArrayList<String>();
		whiteAppStore = new MagicStickDao(this);
		loadingView.setVisibility(View.VISIBLE);

		// Runs off the main thread: loadInstalledApps fills appInfos there, then all view work is
		// posted back through handler.
		loadTask = new Runnable() {
			@Override
			public void run() {
				loadInstalledApps();
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The load can finish after the activity is gone; returning here keeps the
						// callback away from a destroyed activity's views.
						if (isDestroyed()) {
							return;
						}
						loadingView.setVisibility(View.GONE);
						// The adapter holds the same appInfos list, so positions used in click
						// handling and in getView refer to the same entries.
						adapter = new WhiteAppAdapter(appInfos);
						appGrid.setAdapter(adapter);
						// Nothing is selected yet, so the button starts disabled with the same
						// colour used when the selection becomes empty.
						settingView.setEnabled(false);
						settingView.setTextColor(Color.parseColor("#95B6F9"));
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
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				VdsAgent.onItemClick(this, parent, view, position, id);
				// Two outcomes per position: a checked entry becomes unchecked and its package is
				// removed; an unchecked or never-clicked one becomes checked and its package is
				// appended. Clicking position 3 twice leaves checkedStates {3=false} and
				// selectedPackages empty.
				if (checkedStates.containsKey(position)) {
					if (checkedStates.get(position)) {
						// 如果已经选中，再点击就要取消它
						selectedPackages.remove(appInfos.get(position).packageName);
						checkedStates.put(position, false);
					} else {
						// 如果之前是非选中的，点击将其选中。
						selectedPackages.add(appInfos.get(position).packageName);
						checkedStates.put(position, true);
					}
				} else {
					LogUtils.debug("hlb", "选择的应用" + appInfos.get(position).packageName);
					selectedPackages.add(appInfos.get(position).packageName);
					checkedStates.put(position, true);
				}

				// With two ticked apps the badge shows 2 and the button is enabled; at zero the
				// button is disabled and the badge hidden.
				if (selectedPackages.size() != 0) {
					settingView.setEnabled(true);
					settingView.setTextColor(Color.parseColor("#ffffff"));
					badgeView.setVisibility(View.VISIBLE);
					badgeView.setText(selectedPackages.size() + "");
				} else {
					settingView.setEnabled(false);
					settingView.setTextColor(Color.parseColor("#95B6F9"));
					badgeView.setVisibility(View.GONE);
				}

				// Redraw so getView picks up the new tick state.
				adapter.notifyDataSetChanged();
			}
		});

		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				finish();
			}
		});

		// Saves each ticked package with addRecentWhite before closing; the back view closes
		// without saving.
		settingView.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				for (String ss : selectedPackages) {
					LogUtils.debug("hlb", "测试包名:" + ss);
					whiteAppStore.addRecentWhite(ss);
				}
				finish();
			}
		});
	}

	private void loadInstalledApps() {
		PackageManager pm = getPackageManager();
		// ACTION_MAIN with CATEGORY_LAUNCHER matches activities that have a launcher entry.
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// 通过查询，获得所有ResolveInfo对象.
		List<ResolveInfo> appList = pm.queryIntentActivities(mainIntent, 0);
		ignoredPackages = whiteAppStore.getRecentWhiteList();
		// Walks the results from last to first: with 5 results size is 4 and i = 0..4 reads
		// indices 4, 3, 2, 1, 0. An empty result gives size -1 and no iterations.
		final int size = appList.size() - 1;
		for (int i = 0; i <= size; i++) {
			ResolveInfo ri = appList.get(size - i);
			if (ignoredPackages.contains(ri.activityInfo.packageName)) {
				continue;
			}
			if ("com.android.contacts".equals(ri.activityInfo.packageName)) {
				continue;
			}
		
			AppInfoBean applicationData = new AppInfoBean();
			// Icon and label are loaded here on the background thread so getView only reads ready
			// values.
			applicationData.setIcon(ri.loadIcon(getPackageManager()));
			applicationData.setName(ri.loadLabel(getPackageManager()).toString());
			applicationData.setPackageName(ri.activityInfo.packageName);
			appInfos.add(applicationData);
		}
	}

	/**
	 * Binds appInfos to grid cells; getItem and getItemId return fixed values, so click handling
	 * indexes appInfos by position directly.
	 */
	class WhiteAppAdapter extends BaseAdapter {

		List<AppInfoBean> appList;

		public WhiteAppAdapter(List<AppInfoBean> appList) {
			this.appList = appList;
		}

		@Override
		public int getCount() {
			return appList != null ? appList.size() : 0;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Reuses the recycled cell's ViewHolder when the grid passes one, inflating
			// item_black_app only for new cells.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(SelectWhiteAppActivity.this, R.layout.item_black_app, null);
				holder.iconView = (ImageView) convertView.findViewById(R.id.shortcut_icon);
				holder.checkView = (ImageView) convertView.findViewById(R.id.iv_check);
				holder.titleView = (TextView) convertView.findViewById(R.id.shortcut_tx);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (appList != null) {
				AppInfoBean item = appList.get(position);
				holder.titleView.setText(item.getName());
				holder.iconView.setImageDrawable(item.getIcon());
			}
			// Set on every call, since a reused cell may still show the tick of the position it
			// held before.
			if (checkedStates.containsKey(position) && checkedStates.get(position)) {
				holder.checkView.setImageResource(R.drawable.select_app_sure);
			} else {
				holder.checkView.setImageResource(R.drawable.select_app_null);
			}

			return convertView;
		}

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selet_app_black_two);
		bindViews();
		initData();
		bindListeners();
	}

	@Override
	protected void onDestroy() {
		// Asks the pool to drop the loader; if the load already ran, the isDestroyed check in the
		// posted callback keeps it from touching views.
		if (loadTask != null) {
			ThreadPools.getShortPool().removeTask(loadTask);
		}
		super.onDestroy();
	}

	/**
	 * Caches a cell's child views in its tag so findViewById runs once per inflated cell.
	 */
	class ViewHolder {
		public ImageView iconView;
		public ImageView checkView;
		public TextView titleView;

	}
}
