/*
 * Last guide screen: the back key and the finish button both store guide step 3 in AppPrefs before
 * closing, so either exit leaves the same state.
 */
package com.zalvadex.magicstick.activity;

import android.view.View;
import android.widget.Button;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.BaseActivity;
import com.zalvadex.magicstick.utils.AppPrefs;

public class GuideFinishActivity extends BaseActivity{
	private Button finishButton;
	@Override
	protected void initData() {
		addContentView(R.layout.activity_guide_finish);
		setTitle2("小魔贴");
		setBackButtonVisible(View.GONE);
		finishButton = (Button) findViewById(R.id.btn_guide_finish);
	}

	@Override
	protected void initViews() {
		
	}

	@Override
	protected void initListeners() {
		finishButton.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		// Writes only when the stored value differs, so repeated exits change nothing.
		if (AppPrefs.getGuideNum(this) != 3) {
			AppPrefs.setGuideNum(this, 3);
		}
		finish();
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		// Unlike the back-key exit, the button exit also applies the custom transition animations.
		case R.id.btn_guide_finish:
			if (AppPrefs.getGuideNum(this) != 3) {
				AppPrefs.setGuideNum(this, 3);
			}
			finish();
			overridePendingTransition(R.anim.anim_activity_in,
					R.anim.anim_activity_out);
			break;

		default:
			break;
		}
	}

}
