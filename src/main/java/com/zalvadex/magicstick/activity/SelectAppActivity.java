/*
 * Hosts two tabs in a ViewPager, MyAppFragment and ShortFragment, titled from tabTitles and shown
 * through a TabPageIndicator, under a header title chosen by the number extra. The activity
 * registers with EventBus in onCreate and unregisters in onDestroy, so a CloseActivityEvent posted
 * anywhere in between finishes it. The back control finishes the screen and the setting link opens
 * ShortCutHelpActivity.
 */
package com.zalvadex.magicstick.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.event.CloseActivityEvent;
import com.zalvadex.magicstick.fragment.MyAppFragment;
import com.zalvadex.magicstick.fragment.ShortFragment;
import com.viewpagerindicator.TabPageIndicator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SelectAppActivity extends FragmentActivity implements View.OnClickListener
{
	private TextView backButton;

	private TextView titleText;

	private TextView settingText;

	private TabPageIndicator tabIndicator;

	private ViewPager viewPager;

	/**
	 * getCount and getPageTitle both read this array, so an added title needs a matching case in
	 * getItem, which otherwise returns null for that position.
	 */
	public static String[] tabTitles = new String[] { "打开应用", "使用功能" };

	private void bindClickListeners()
	{
		settingText.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	class AppTabPagerAdapter extends FragmentPagerAdapter
	{
		public AppTabPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			Fragment fragment = null;
			switch (position)
			{
				case 0:
					fragment = new MyAppFragment();
					break;
				case 1:
					fragment = new ShortFragment();
					break;
			}
			return fragment;
		}

		@Override
		public int getCount()
		{
			return tabTitles.length;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return tabTitles[position];
		}

	}

	/**
	 * Any posted CloseActivityEvent closes this screen.
	 */
	@Subscribe
	public void closeActivity(CloseActivityEvent event)
	{
		finish();
	}

	@Override
	@Instrumented
	public void onClick(View v)
	{
		VdsAgent.onClick(this, v);
		switch (v.getId())
		{
			case R.id.img_back:
				finish();
				break;
			case R.id.tv_setting:
				startActivity(new Intent(this, ShortCutHelpActivity.class));
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selet_app);
		// setStatusBarColor only takes effect when the window draws system bar backgrounds, hence
		// the flag added first.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(getResources().getColor(R.color.main_color_blue));
		}
		EventBus.getDefault().register(this);
		// A missing extra defaults to 0; 0 gives the single-tap title, 1 the double-tap title, and
		// any other value, such as 2, the long-press title.
		int number = getIntent().getIntExtra("number", 0);
		backButton = (TextView) findViewById(R.id.img_back);
		titleText = (TextView) findViewById(R.id.tv_title);
		if (number == 0)
		{
			titleText.setText("单击设置");
		}
		else if (number == 1)
		{
			titleText.setText("双击设置");
		}
		else
		{
			titleText.setText("长按设置");
		}
		settingText = (TextView) findViewById(R.id.tv_setting);
		tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		AppTabPagerAdapter pagerAdapter = new AppTabPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// The indicator is bound after the adapter is set, because it reads tab titles and count
		// from the pager's adapter.
		tabIndicator.setViewPager(viewPager);
		bindClickListeners();
	}

	@Override
	protected void onDestroy()
	{
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Does not call super, so neither the view hierarchy state nor the fragment manager's
	 * fragments are written into outState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{

	}
}
