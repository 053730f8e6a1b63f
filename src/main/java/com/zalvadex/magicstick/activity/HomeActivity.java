/*
 * Hosts the app's main screen: three fragments in a pager with swiping turned off, switched only
 * through a three-button radio group. onCreate finds the views, builds the pages, wires the tab
 * listener and registers for red-point events, which onDestroy unregisters. Each onResume updates
 * a shared resumed flag, sets the red dot from stored prefs, and fetches banner data that it
 * stores on the application object. Fragment state is neither restored nor saved, so the pages are
 * always built fresh.
 */
package com.zalvadex.magicstick.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.cache.AppConfig;
import com.zalvadex.magicstick.dto.bean.BannerBean;
import com.zalvadex.magicstick.event.RedPointEvent;
import com.zalvadex.magicstick.fragment.MineFragment;
import com.zalvadex.magicstick.fragment.ShortCutHomeFragment;
import com.zalvadex.magicstick.fragment.ToolFragment;
import com.zalvadex.magicstick.utils.AppPrefs;
import com.zalvadex.magicstick.utils.MagicStickUtils;
import com.zalvadex.magicstick.utils.ShortcutHelper;
import com.zalvadex.magicstick.view.BackButtonWindow;
import com.zalvadex.magicstick.view.CustomViewPager;
import com.zalvadex.magicstick.volley.ApiRequestFactory;
import com.zalvadex.magicstick.volley.RequestManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * @类描述: 主界面
 */
public class HomeActivity extends FragmentActivity implements
		ViewPager.OnPageChangeListener {

	/**
	 * Pages in tab order: 0 shortcut, 1 tool, 2 mine. The adapter and both tab handlers depend on
	 * this order.
	 */
	private CustomViewPager viewPager;
	private List<Fragment> fragments;

	private RadioGroup tabGroup;
	private RadioButton shortcutTab, toolTab, mineTab;
	private ImageView redPointView;

	private FragmentTransaction fragmentTransaction;

	private void findViews() {
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);

		tabGroup = (RadioGroup) findViewById(R.id.rg_base);
		viewPager = (CustomViewPager) findViewById(R.id.viewpager_home);
		shortcutTab = (RadioButton) findViewById(R.id.rb_shortcut);
		toolTab = (RadioButton) findViewById(R.id.rb_tool);
		mineTab = (RadioButton) findViewById(R.id.rb_mine);
		redPointView = (ImageView) findViewById(R.id.iv_red_point);

	}

	private void setupFragments() {
		fragments = new ArrayList<Fragment>();
		fragments.add(new ShortCutHomeFragment());
		fragments.add(new ToolFragment());
		fragments.add(new MineFragment());

		HomeFragmentAdapter adapter = new HomeFragmentAdapter(
				getSupportFragmentManager());
		viewPager.setAdapter(adapter);

		viewPager.setOffscreenPageLimit(0);
		// With swipe paging turned off, page changes come only from the radio group.
		viewPager.setPagingEnabled(false);

		// 没有同步账户时创建一个，并开启周期同步
		try {
			// The account is created only when none of this type exists, so repeated launches do
			// not add duplicates. It is then marked syncable for the provider, with automatic sync
			// and a requested periodic sync every 10 seconds. Any exception from account or sync
			// setup is swallowed, and the screen still starts.
			AccountManager accountManager = (AccountManager) getSystemService(Context.ACCOUNT_SERVICE);
			if (accountManager.getAccountsByType("com.zalvadex.magicstick.authenticator.type").length <= 0) {
				Account account = new Account("小魔贴",
						"com.zalvadex.magicstick.authenticator.type");
				accountManager.addAccountExplicitly(account, null, null);
				ContentResolver.setIsSyncable(account,
						"com.zalvadex.magicstick.authenticator.provider", 1);
				ContentResolver.setSyncAutomatically(account,
						"com.zalvadex.magicstick.authenticator.provider", true);
				ContentResolver.addPeriodicSync(account,
						"com.zalvadex.magicstick.authenticator.provider",
						Bundle.EMPTY, 10L);
			}
		} catch (Exception e) {
		}

	}

	private void setListeners() {
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			@Instrumented
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				VdsAgent.onCheckedChanged(this, group, checkedId);
				// Maps each tab id to its page index. Unknown ids leave the current page
				// unchanged.
				switch (checkedId) {
				case R.id.rb_shortcut:
					viewPager.setCurrentItem(0);
					break;
				case R.id.rb_tool:
					viewPager.setCurrentItem(1);
					break;
				case R.id.rb_mine:
					viewPager.setCurrentItem(2);
					break;
				default:
					break;
				}

			}

		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The saved fragment state is dropped before super.onCreate can restore it. This keeps the
		// support library from recreating old fragments alongside the new ones made in
		// setupFragments.
		if (savedInstanceState != null) {
			savedInstanceState.remove("android:support:fragments");
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		findViews();
		setupFragments();
		setListeners();

		// Registered here and unregistered in onDestroy, so events stop reaching the activity once
		// it is destroyed.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Runs on the main thread because it touches a view. It only shows the dot; the next onResume
	 * hides it again unless one of the two prefs is set.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onRedPointEvent(RedPointEvent event) {
		redPointView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The flag is set in onResume and cleared in onStop, so it stays true while the screen is
		// paused but still visible.
		AppConfig.isHomeResumed = false;
	}

	@Override
	protected void onResume() {

		super.onResume();
		AppConfig.isHomeResumed = true;

		BackButtonWindow.getInstance(this).hide();
		MoApplication.getInstance().setResumed();
		// The dot is shown if either stored flag is set and hidden otherwise.
		if (AppPrefs.isRedPointRecord(this) || AppPrefs.isRedPointCapture(this)) {
			redPointView.setVisibility(View.VISIBLE);
		} else {
			redPointView.setVisibility(View.GONE);
		}

		// A leftover usage dialog held in a static field is hidden and released, so it does not
		// stay over the home screen.
		if (ShortcutHelper.usageDialog != null) {
			ShortcutHelper.usageDialog.hide();
			ShortcutHelper.usageDialog = null;

		}

		// Banner data is fetched on every resume. A parsed reply replaces the application's
		// banner, while parse errors and network failures leave the previous value in place.
		JsonObjectRequest bannerRequest = ApiRequestFactory.getBannerRequest(
				this, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject json) {
						try {

							Gson gson = new Gson();
							MoApplication.getInstance().banner = gson.fromJson(
									json.toString(), BannerBean.class);

						} catch (Exception e) {
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});

		RequestManager.getInstance(this).addToRequestQueue(bannerRequest);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Passing zero for both animations turns off the transition when leaving this screen.
		overridePendingTransition(0, 0);
		MoApplication.getInstance().setPaused();
	}

	@Override
	public void onPageSelected(int position) {
		// Checks the tab that matches the page. Positions outside 0 to 2 change nothing.
		if (position == 0) {
			shortcutTab.setChecked(true);
		} else if (position == 1) {
			toolTab.setChecked(true);
		} else if (position == 2) {
			mineTab.setChecked(true);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	class HomeFragmentAdapter extends FragmentPagerAdapter {

		public HomeFragmentAdapter(FragmentManager fm) {
			super(fm);

		}

		@Override
		public Fragment getItem(int position) {
			// Returns the prebuilt instances from the list instead of creating new ones.
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

	}

	/**
	 * 当应用开启后点击back不会直接退出，而是退出悬浮框
	 */
	@Override
	public void onBackPressed() {
		// When the check fails, normal back handling finishes the activity. Otherwise the whole
		// task moves to the back, and the activity keeps running instead of closing.
		if (!MagicStickUtils.checkOpPermission(
				this.getApplicationContext(), 24/* OP_SYSTEM_ALERT_WINDOW */)) {
			super.onBackPressed();
		} else {
			moveTaskToBack(true);
		}
	}

	/**
	 * Nothing is saved and super is not called, so no view or fragment state goes into outState.
	 * Together with the key removal in onCreate, this means the screen always starts fresh.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}

}
