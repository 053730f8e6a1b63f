/*
 * Hosts a two-page pager of QQ picture and video fragments under a tab strip, with a sliding
 * marker under the tabs and a selection mode for deleting items. onCreate builds the views, then
 * the data, then the listeners, in that order. Tab taps and page swipes move the pager and record
 * the active page in currentType. The manage, select-all and cancel buttons and the back key do
 * not touch the fragments; they post EventBus events chosen by currentType. updateSelection
 * switches the toolbar between its normal and selection layouts and locks or unlocks paging and
 * the tabs.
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
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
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
import com.zalvadex.magicstick.event.QQPicChangeEvent;
import com.zalvadex.magicstick.event.QQVideoChangeEvent;
import com.zalvadex.magicstick.fragment.QQPicFragment;
import com.zalvadex.magicstick.fragment.QQVideoFragment;
import com.zalvadex.magicstick.utils.DateUtils;
import com.zalvadex.magicstick.utils.ShortcutHelper;
import com.zalvadex.magicstick.view.CustomViewPager;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class QQCacheActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener
{
	/**
	 * Pager whose swiping updateSelection turns off while items are being selected.
	 */
	private CustomViewPager	viewPager;
	private List<BaseFragment> fragments;
	private TextView		title;
	private ImageView		backButton;
	private View		markView;
	/**
	 * Display width in pixels, set by initMarkWidth; onPageScrolled divides by it, so it must be
	 * set before any scroll.
	 */
	private int			screenWidth;
	private TextView		picTab;
	private TextView		videoTab;
	private TextView		sfsTab;
	private View			fileTab;
	private TextView		cancelButton;
	private LinearLayout	checkAllLayout;
	/**
	 * These four fields are public, so code outside the activity can change the count text, the
	 * select-all image and flag, and the bottom action bar.
	 */
	public TextView		checkNumber;
	public ImageView		checkImage;
	/**
	 * Select-all state: ll_check_all toggles it, while updateSelection and tv_manager reset it to
	 * false.
	 */
	public boolean			allChecked;
	public RelativeLayout	developLayout;

	private LinearLayout indicatorLayout;
	private TextView managerButton;
	/**
	 * Key of the active page ("pic", "video" or "file"); it picks which event class onClick and
	 * onKeyDown post. initData starts it as "pic".
	 */
	public String currentType;

	/**
	 * Needs initViews to have run, since every view wired here is found there; the back icon
	 * simply closes the activity.
	 */
	private void setListeners()
	{
		//返回图标
		backButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			@Instrumented
			public void onClick(View v)
			{
				VdsAgent.onClick(this, v);
				finish();
			}
		});

		viewPager.addOnPageChangeListener(this);

		picTab.setOnClickListener(this);
		sfsTab.setOnClickListener(this);//设置监听事件
		videoTab.setOnClickListener(this);
		fileTab.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		checkAllLayout.setOnClickListener(this);
		managerButton.setOnClickListener(this);
	}

	/**
	 * Sizes the tab marker to half the display width, one half per page, and keeps the full width
	 * for onPageScrolled. A 1080-pixel display gives a 540-pixel marker.
	 */
	private void initMarkWidth()
	{
		Display currentDisplay = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		currentDisplay.getSize(size);
		screenWidth = size.x;
		markView.getLayoutParams().width = size.x / 2;
		// The layout params object is changed in place, which takes effect only after a new layout
		// pass.
		markView.requestLayout();
	}

	protected void initViews()
	{
		viewPager = (CustomViewPager) findViewById(R.id.vp_wechat_cache);
		title = (TextView) findViewById(R.id.tv_title);
		backButton = (ImageView) findViewById(R.id.img_back);
		markView = findViewById(R.id.wechat_mark);
		picTab = (TextView) findViewById(R.id.tv_pic);
		videoTab = (TextView) findViewById(R.id.tv_video);
		sfsTab = (TextView) findViewById(R.id.tv_sfs);
		fileTab = findViewById(R.id.tv_file);
		cancelButton = (TextView) findViewById(R.id.tv_cancel);
		checkNumber = (TextView) findViewById(R.id.tv_check_number);
		checkAllLayout = (LinearLayout) findViewById(R.id.ll_check_all);
		checkImage = (ImageView) findViewById(R.id.iv_check_image);
		developLayout = (RelativeLayout) findViewById(R.id.rl_devolop);
		indicatorLayout = (LinearLayout) findViewById(R.id.indicator_wechat);
		managerButton = (TextView) findViewById(R.id.tv_manager);
	}

	/**
	 * Reads the activity's fragments list on every call, so page count and order follow that list:
	 * 0 is pictures, 1 is videos.
	 */
	class CachePagerAdapter extends FragmentPagerAdapter
	{

		public CachePagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			return fragments.get(position);
		}

		@Override
		public int getCount()
		{
			return fragments.size();
		}

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		// Moves the marker one marker width per whole page, plus the same fraction of a width as
		// the swipe has covered of the screen. With a 1080 display and a 540 marker, page 0 swiped
		// by 540 pixels gives 0.5 × 540 = 270; settled on page 1 it gives 540.
		int offset = (int) ((float) positionOffsetPixels / screenWidth * markView.getWidth()) + position * markView.getWidth();
		ViewCompat.setTranslationX(markView, offset);
	}

	@Override
	public void onPageSelected(int position)
	{
		// Keeps currentType in step with swipes, using the same values the tab taps set; any other
		// position leaves it unchanged.
		if (position == 0)
		{
			currentType = "pic";
		}
		else if (position == 1)
		{
			currentType = "video";
		}
		else if (position == 3)
		{
			currentType = "file";
		}
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
	}

	/**
	 * Action 1 leaves selection mode: it hides cancel and the bottom bar, shows back and manage,
	 * and unlocks paging and the tabs. Action 2 enters it and does the reverse. Both write the
	 * count and reset select-all; any other action changes nothing.
	 */
	public void updateSelection(int action,int count)
	{
		if (action == 1)
		{
			checkNumber.setText("已选择" + count + "项");
			cancelButton.setVisibility(View.GONE);
			developLayout.setVisibility(View.GONE);
			allChecked = false;
			checkImage.setImageResource(R.drawable.select_check_normal);
			backButton.setVisibility(View.VISIBLE);
			viewPager.setPagingEnabled(true);
			picTab.setClickable(true);
			videoTab.setClickable(true);
			sfsTab.setClickable(true);
			fileTab.setClickable(true);
			managerButton.setVisibility(View.VISIBLE);
		}
		else if(action== 2){
			managerButton.setVisibility(View.GONE);
			checkNumber.setText("已选择" + count + "项");
			cancelButton.setVisibility(View.VISIBLE);
			developLayout.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.GONE);
			allChecked = false;
			checkImage.setImageResource(R.drawable.select_check_normal);
			viewPager.setPagingEnabled(false);
			picTab.setClickable(false);
			videoTab.setClickable(false);
			sfsTab.setClickable(false);
			fileTab.setClickable(false);
		}
	}


	/**
	 * Depends on initViews for the title, marker and pager. The adapter is set only after the list
	 * is filled, because it reads that list for its page count.
	 */
	protected void initData()
	{
		title.setText("QQ图片记录");
		currentType = "pic";

		initMarkWidth();

		wxApi = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID",true);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");


		MoApplication.getInstance().bannerTexts.clear();


		fragments = new ArrayList<>();
		fragments.add(new QQPicFragment());
		fragments.add(new QQVideoFragment());
		CachePagerAdapter adapter = new CachePagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
	}

	@Override
	@Instrumented
	public void onClick(View v)
	{
		VdsAgent.onClick(this, v);
		// Events go to the page matching currentType: QQPicChangeEvent for pictures, QQVideoChangeEvent for
		// videos and FileChangeEvent for files. An unmatched type posts nothing.
		switch (v.getId())
		{
			// Same exit sequence as the back key in selection mode: reset the toolbar with a zero
			// count, tell the current page to leave delete mode, show manage again.
			case R.id.tv_cancel:
				updateSelection(1, 0);
				if("pic".equals(currentType))
				{
					EventBus.getDefault().post(new QQPicChangeEvent(2));//取消删除状态
				}
				else if("video".equals(currentType))
				{
					EventBus.getDefault().post(new QQVideoChangeEvent(2));//取消删除状态
				}
				else if("file".equals(currentType))
				{
					EventBus.getDefault().post(new FileChangeEvent(2));//取消删除状态
				}
				managerButton.setVisibility(View.VISIBLE);
				break;
			// Clears select-all and asks the current page to enter delete mode; here only the
			// manage button is hidden, and the rest of the toolbar is left to updateSelection.
			case R.id.tv_manager:
				allChecked = false;
				checkImage.setImageResource(R.drawable.select_check_normal);
				if("pic".equals(currentType))
				{
					EventBus.getDefault().post(new QQPicChangeEvent(6));//删除状态
				}
				else if("video".equals(currentType))
				{
					EventBus.getDefault().post(new QQVideoChangeEvent(6));//删除状态
				}
				else if("file".equals(currentType))
				{
					EventBus.getDefault().post(new FileChangeEvent(6));//删除状态
				}
				managerButton.setVisibility(View.GONE);
				break;
			// The posted event carries no on or off value and is the same code either way, so
			// allChecked is the only record here of which state was chosen.
			case R.id.ll_check_all:
				if (allChecked)
				{
					allChecked = false;
					checkImage.setImageResource(R.drawable.select_check_normal);
				}
				else
				{
					allChecked = true;
					checkImage.setImageResource(R.drawable.select_check_press);
				}
				if("pic".equals(currentType))
				{
					EventBus.getDefault().post(new QQPicChangeEvent(4));//全选事件
				}
				else if("video".equals(currentType))
				{
					EventBus.getDefault().post(new QQVideoChangeEvent(4));//全选事件
				}
				else if("file".equals(currentType))
				{
					EventBus.getDefault().post(new FileChangeEvent(4));//全选事件
				}
				break;
			// Tab taps set currentType before paging, so events posted afterwards refer to the
			// tapped page; tv_sfs leaves currentType as it was.
			case R.id.tv_pic:
				currentType = "pic";
				viewPager.setCurrentItem(0);
				break;
			case R.id.tv_video:
				currentType = "video";
				viewPager.setCurrentItem(1);
				break;
			case R.id.tv_sfs:
				viewPager.setCurrentItem(2);
				break;
			case R.id.tv_file:
				currentType = "file";
				viewPager.setCurrentItem(3);
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qq_cache);
		// setStatusBarColor exists only from API 21, hence the check for a version above 20.
		if (Build.VERSION.SDK_INT > 20)
		{
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.main_color_blue));
		}
		// initData and setListeners both use the views found here, so this call must come first.
		initViews();
		initData();
		setListeners();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back in selection mode (cancel visible) leaves selection the same way tv_cancel does;
		// otherwise it closes the activity. Both paths return true so the key is consumed, and
		// other keys get the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(cancelButton.getVisibility() == View.VISIBLE)
			{
				updateSelection(1, 0);
				if("pic".equals(currentType))
				{
					EventBus.getDefault().post(new QQPicChangeEvent(2));//取消删除状态
				}
				else if("video".equals(currentType))
				{
					EventBus.getDefault().post(new QQVideoChangeEvent(2));//取消删除状态
				}
				else if("file".equals(currentType))
				{
					EventBus.getDefault().post(new FileChangeEvent(2));//取消删除状态
				}
				managerButton.setVisibility(View.VISIBLE);

			}
			else
			{
				finish();
			}
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Frees Glide's in-memory image cache each time the screen leaves the foreground.
		Glide.get((Context) this).clearMemory();
		MoApplication.getInstance().setPaused();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume records action flag 3 for today's date and logs an action entry, then marks
		// the app resumed and hides the shared usage dialog if one exists.
		ActionDao.saveActionFlag(DateUtils.getCurrentDate(), 3);
		ActionDao.insertAction("app","app其他");
		MoApplication.getInstance().setResumed();
		if(ShortcutHelper.usageDialog != null){
			ShortcutHelper.usageDialog.hide();
		}
	}

	/**
	 * Skips super and leaves outState empty, so the support fragment manager writes no fragment
	 * state, and after re-creation initData builds fresh fragments.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * WeChat API handle, created and registered in initData.
	 */
	public IWXAPI wxApi;


}
