/*
 * Shows one help page whose title and up to six text blocks come from the launching Intent.
 * initData reads the extras, inflates the layout and looks up the views. initViews then fills
 * those views, so it depends on initData having run first. Missing text blocks are shown as empty,
 * and three images appear only for two titles matched by fixed substrings.
 */
package com.zalvadex.magicstick.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.BaseActivity;

public class HelperDetailActivity extends BaseActivity {

	/**
	 * These defaults last only until initData. When an Intent exists, every field is overwritten
	 * by getStringExtra, which returns null for a key that was not put.
	 */
	private String helpTitle = "测试";
	private String content1 = "测试";
	private String content2 = "测试";
	private String content3 = "测试";
	private String content4 = "测试";
	private String content5;
	private String content6;

	private TextView titleText2, content1Text, content2Text, content3Text,
			content4Text, content5Text, content6Text;
	private ImageView helpImage1, helpImage2, helpImage3;

	@Override
	protected void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			helpTitle = intent.getStringExtra("help_title");
			content1 = intent.getStringExtra("content1");
			content2 = intent.getStringExtra("content2");
			content3 = intent.getStringExtra("content3");
			content4 = intent.getStringExtra("content4");
			content5 = intent.getStringExtra("content5");
			content6 = intent.getStringExtra("content6");
		}

		addContentView(R.layout.activity_help_detail);
		setTitleBarVisible(0);
		// The same title goes to the base title bar here and to the page's own title view in
		// initViews.
		setTitle2(helpTitle);
		titleText2 = (TextView) findViewById(R.id.help_detail_title);
		content1Text = (TextView) findViewById(R.id.help_detail_content1);
		content2Text = (TextView) findViewById(R.id.help_detail_content2);
		content3Text = (TextView) findViewById(R.id.help_detail_content3);
		content4Text = (TextView) findViewById(R.id.help_detail_content4);
		content5Text = (TextView) findViewById(R.id.help_detail_content5);
		content6Text = (TextView) findViewById(R.id.help_detail_content6);

		helpImage1 = (ImageView) findViewById(R.id.help_image1);
		helpImage2 = (ImageView) findViewById(R.id.help_image2);
		helpImage3 = (ImageView) findViewById(R.id.help_image3);

	}

	@Override
	protected void initViews() {

		// The title view shows the raw title from the Intent, with no empty check.
		titleText2.setText(helpTitle);

		// 有内容就显示，无内容就不显示
		if (TextUtils.isEmpty(content1)) {
			content1Text.setText("");
		} else {
			content1Text.setText(content1);
		}

		if (TextUtils.isEmpty(content2)) {
			content2Text.setText("");
		} else {
			content2Text.setText(content2);
		}

		if (TextUtils.isEmpty(content3)) {
			content3Text.setText("");
		} else {
			content3Text.setText(content3);
		}

		if (TextUtils.isEmpty(content4)) {
			content4Text.setText("");
		} else {
			content4Text.setText(content4);
		}

		// content5 and content6 start as null rather than a default. After initData, all six
		// values go through the same empty check, so both null and "" clear the field.
		if (TextUtils.isEmpty(content5)) {
			content5Text.setText("");
		} else {
			content5Text.setText(content5);
		}

		if (TextUtils.isEmpty(content6)) {
			content6Text.setText("");
		} else {
			content6Text.setText(content6);
		}

		// Images are chosen by a substring of the title, not by which item was tapped, so
		// rewording a title resource changes whether images appear. The first match wins. An empty
		// title, or one matching neither phrase, hides all three images.
		if (!TextUtils.isEmpty(helpTitle)
				&& helpTitle.contains("来红包时无法正常提醒")) {
			helpImage1.setVisibility(View.VISIBLE);
			helpImage2.setVisibility(View.VISIBLE);
			helpImage3.setVisibility(View.VISIBLE);
			helpImage1.setImageResource(R.drawable.hongbao_nomessage);
			helpImage2.setImageResource(R.drawable.hongbao__openbuttom);
			helpImage3.setImageResource(R.drawable.hongbao_remind);
		} else if (!TextUtils.isEmpty(helpTitle)
				&& helpTitle.contains("如何使用小魔贴")) {
			helpImage1.setVisibility(View.VISIBLE);
			helpImage2.setVisibility(View.VISIBLE);
			helpImage3.setVisibility(View.VISIBLE);
			helpImage1.setImageResource(R.drawable.play_moping_step1);
			helpImage2.setImageResource(R.drawable.play_moping_step2);
			helpImage3.setImageResource(R.drawable.play_moping_step3);
		} else {
			helpImage1.setVisibility(View.GONE);
			helpImage2.setVisibility(View.GONE);
			helpImage3.setVisibility(View.GONE);
		}

	}

	@Override
	protected void initListeners() {

	}

	@Override
	@Instrumented
	public void onClick(View v) {
		// No views here have listeners set, so this handler only forwards to the agent hook.
		VdsAgent.onClick(this, v);
	}
}
