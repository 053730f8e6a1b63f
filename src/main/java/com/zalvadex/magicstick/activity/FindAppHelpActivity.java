package com.zalvadex.magicstick.activity;

import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.BaseActivity;

/**
 * Static help page. Only the layout and title are set, so views and listeners need no setup.
 */
public class FindAppHelpActivity extends BaseActivity{

	@Override
	protected void initData() {
		addContentView(R.layout.activity_findapp_help);
		setTitle2("如何快速查找应用");		
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void initListeners() {
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
	}
}
