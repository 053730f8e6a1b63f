/*
 * Runs a two-page file-cleanup screen, with a WeChat-file page and a QQ-file page in a swipeable
 * pager, under a header that switches between browsing and selection mode. Tab clicks and swipes
 * keep currentTab in step with the pager, and onPageScrolled slides a half-width indicator under
 * the tabs. The cancel, manage and check-all buttons and the back key become EventBus events sent
 * to the page that currentTab names. updateSelectionState is the public call that moves the
 * header, paging and tab clicks between the two modes. onCreate must find views before initData
 * and setListeners, because both use the view fields.
 */
package com.zalvadex.magicstick.activity;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.BaseFragment;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.dao.ActionDao;
import com.zalvadex.magicstick.event.FileChangeEvent;
import com.zalvadex.magicstick.event.QQFileChangeEvent;
import com.zalvadex.magicstick.fragment.FileFragment;
import com.zalvadex.magicstick.fragment.QQFile2Fragment;
import com.zalvadex.magicstick.utils.DateUtils;
import com.zalvadex.magicstick.utils.ShortcutHelper;
import com.zalvadex.magicstick.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FileCacheActivity extends FragmentActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	public CustomViewPager viewPager;
	private TextView titleText;
	public ImageView backButton;
	private View wechatMark;
	public TextView cancelButton;
	public TextView checkNumberText;
	private LinearLayout checkAllLayout;
	public ImageView checkImage;
	public RelativeLayout developLayout;
	private int screenWidth;
	private TextView qqFileText, wechatFileText, managerText;
	/**
	 * Tracks the check-all toggle. Cancel, manage and each mode change through
	 * updateSelectionState reset it to false together with the check image.
	 */
	public boolean allChecked;
	/**
	 * Holds either "wechat_file" or "qq_file". The event branches compare against exactly these
	 * strings, so any other value would post nothing.
	 */
	private String currentTab;
	/**
	 * List order is page order: 0 is the WeChat page and 1 is the QQ page, matching the tab clicks
	 * and onPageSelected.
	 */
	private List<BaseFragment> fragments;
	private LinearLayout indicatorLayout;

	private void setListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				finish();
			}
		});
		viewPager.addOnPageChangeListener(this);
		qqFileText.setOnClickListener(this);
		wechatFileText.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		checkAllLayout.setOnClickListener(this);
		managerText.setOnClickListener(this);
	}

	/**
	 * Sets the indicator to half the screen width because there are two tabs. screenWidth is also
	 * the divisor in onPageScrolled, so this must run before any scroll callback.
	 */
	private void initMarkWidth() {
		Point outSize = new Point();
		getWindowManager().getDefaultDisplay().getSize(outSize);
		screenWidth = outSize.x;
		wechatMark.getLayoutParams().width = outSize.x / 2;
		wechatMark.requestLayout();
	}

	protected void findViews() {
		viewPager = (CustomViewPager) findViewById(R.id.vp_wechat_cache);
		titleText = (TextView) findViewById(R.id.tv_title);
		backButton = (ImageView) findViewById(R.id.img_back);
		wechatMark = findViewById(R.id.wechat_mark);
		qqFileText = (TextView) findViewById(R.id.tv_qq_file);
		wechatFileText = (TextView) findViewById(R.id.tv_wechat_file);
		cancelButton = (TextView) findViewById(R.id.tv_cancel);
		checkNumberText = (TextView) findViewById(R.id.tv_check_number);
		checkAllLayout = (LinearLayout) findViewById(R.id.ll_check_all);
		checkImage = (ImageView) findViewById(R.id.iv_check_image);
		developLayout = (RelativeLayout) findViewById(R.id.rl_devolop);
		indicatorLayout = (LinearLayout) findViewById(R.id.indicator_wechat);
		managerText = (TextView) findViewById(R.id.tv_manager);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// Moves the tab indicator along with the page scroll
		int currentPosition = (int) ((float) positionOffsetPixels / screenWidth * wechatMark
				.getWidth()) + position * wechatMark.getWidth();
		// Example: with screenWidth 1080 and a 540-pixel mark, position 0 scrolled 540 pixels
		// gives 540/1080*540 = 270, halfway between the tabs, and position 1 at rest gives 540,
		// under the second tab.
		ViewCompat.setTranslationX(wechatMark, (float) currentPosition);
	}

	@Override
	public void onPageSelected(int position) {
		// The adapter holds only positions 0 and 1, so any other value would leave currentTab
		// unchanged; this keeps swipes in step with tab clicks.
		if (position == 0) {
			currentTab = "wechat_file";
		} else if (position == 1) {
			currentTab = "qq_file";
		}
	}

	/**
	 * stateId 1 leaves selection mode and restores back, manage, paging and tab clicks. stateId 2
	 * enters selection mode, showing cancel and the bottom layout and locking paging and tabs so
	 * the selection stays on one page. Any other id does nothing. Both modes write number into the
	 * count label and clear the check-all toggle.
	 */
	public void updateSelectionState(int stateId, int number) {
		if (stateId == 1) {
			String pickedString = "已选择" + number + "项";
			checkNumberText.setText(pickedString);
			cancelButton.setVisibility(View.GONE);
			developLayout.setVisibility(View.GONE);
			allChecked = false;
			checkImage.setImageResource(R.drawable.select_check_normal);
			backButton.setVisibility(View.VISIBLE);
			viewPager.setPagingEnabled(true);
			qqFileText.setClickable(true);
			wechatFileText.setClickable(true);
			managerText.setVisibility(View.VISIBLE);
		} else if (stateId == 2) {
			managerText.setVisibility(View.GONE);
			String pickedString = "已选择" + number + "项";
			checkNumberText.setText(pickedString);
			cancelButton.setVisibility(View.VISIBLE);
			developLayout.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.GONE);
			allChecked = false;
			checkImage.setImageResource(R.drawable.select_check_normal);
			viewPager.setPagingEnabled(false);
			qqFileText.setClickable(false);
			wechatFileText.setClickable(false);
		}
	}

	/**
	 * Clears the application's shared bannerTexts list on entry. The fragments list must be filled
	 * before the adapter is set, because TabPagerAdapter reads it directly.
	 */
	protected void initData() {
		titleText.setText("文件记录");
		currentTab = "wechat_file";
		initMarkWidth();
		MoApplication.getInstance().bannerTexts.clear();
		fragments = new ArrayList<BaseFragment>();
		fragments.add(new FileFragment());
		fragments.add(new QQFile2Fragment());
		TabPagerAdapter fragmentPagerAdapter = new TabPagerAdapter(
				getSupportFragmentManager());
		viewPager.setAdapter(fragmentPagerAdapter);
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.tv_cancel:
			// Resets the header to browsing mode locally before the current page is told to drop
			// its selection.
			updateSelectionState(1, 0);
			// QQ tab receivers get a QQFileChangeEvent and WeChat tab receivers get a FileChangeEvent. The
			// ids stay consistent: 2 for cancel and back, 4 for check-all, 6 for manage.
			if ("qq_file".equals(currentTab)) {
				int backId = 2;
				EventBus.getDefault().post(new QQFileChangeEvent(backId));
			} else if ("wechat_file".equals(currentTab)) {
				int backId = 2;
				EventBus.getDefault().post(new FileChangeEvent(backId));
			}
			break;
		case R.id.tv_manager:
			// Clears check-all and hides the manage button, but unlike cancel it does not call
			// updateSelectionState here.
			allChecked = false;
			checkImage.setImageResource(R.drawable.select_check_normal);
			if ("qq_file".equals(currentTab)) {
				int backId = 6;
				EventBus.getDefault().post(new QQFileChangeEvent(backId));
			} else if ("wechat_file".equals(currentTab)) {
				int backId = 6;
				EventBus.getDefault().post(new FileChangeEvent(backId));
			}
			managerText.setVisibility(View.GONE);
			break;
		case R.id.tv_wechat_file:
			// Setting currentTab here, as well as in onPageSelected, keeps it correct even before
			// the pager callback fires.
			currentTab = "wechat_file";
			viewPager.setCurrentItem(0);
			break;
		case R.id.tv_qq_file:
			currentTab = "qq_file";
			viewPager.setCurrentItem(1);
			break;
		case R.id.ll_check_all:
			// Flips the flag and icon first, then posts the same id 4 in either direction, so the
			// event carries no on/off value.
			if (allChecked == true) {
				allChecked = false;
				checkImage.setImageResource(R.drawable.select_check_normal);
			} else {
				allChecked = true;
				checkImage.setImageResource(R.drawable.select_check_press);
			}
			if ("qq_file".equals(currentTab)) {
				int backId = 4;
				EventBus.getDefault().post(new QQFileChangeEvent(backId));
			} else if ("wechat_file".equals(currentTab)) {
				int backId = 4;
				EventBus.getDefault().post(new FileChangeEvent(backId));
			}
			break;
		}
	}

	/**
	 * Serves pages straight from the outer fragments list, so its count and order follow that
	 * list.
	 */
	class TabPagerAdapter extends FragmentPagerAdapter {

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			return fragments.get(arg0);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_cache);
		// setStatusBarColor exists only from API 21, and the window flag is needed for the window
		// to paint the status bar colour.
		if (Build.VERSION.SDK_INT > 20) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(getResources().getColor(R.color.main_color_blue));
		}
		findViews();
		initData();
		setListeners();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releases Glide's in-memory image cache when the screen is paused, then reports the pause
		// to the application singleton.
		Glide.get((Context) this).clearMemory();
		MoApplication.getInstance().setPaused();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume records an action flag for the current date and an action entry, then hides
		// the shortcut usage dialog if one is held.
		ActionDao.saveActionFlag(DateUtils.getCurrentDate(), 3);
		ActionDao.insertAction("app", "app其他");
		MoApplication.getInstance().setResumed();
		if (ShortcutHelper.usageDialog != null) {
			ShortcutHelper.usageDialog.hide();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// State is deliberately not saved.
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A visible cancel button marks selection mode. There, back leaves that mode and
			// notifies the page instead of closing the screen. Returning true consumes the key in
			// both branches.
			if (cancelButton.getVisibility() == View.VISIBLE) {
				updateSelectionState(1, 0);
				if ("qq_file".equals(currentTab)) {
					int backId = 2;
					EventBus.getDefault().post(new QQFileChangeEvent(backId));
				} else if ("wechat_file".equals(currentTab)) {
					int backId = 2;
					EventBus.getDefault().post(new FileChangeEvent(backId));
				}
				managerText.setVisibility(View.VISIBLE);
			} else {
				finish();
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
