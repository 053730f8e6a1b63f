/*
 * Shows a list of help entries and, on a tap, opens a detail screen filled with that entry's text.
 * initData inflates the layout and looks up twelve help rows plus a suggestions button.
 * initListeners then points all their clicks at this activity, so it relies on initData having run
 * first, or the listeners would be set on null views. onClick builds an Intent to
 * HelperDetailActivity with a title under "help_title" and one to six body strings under keys
 * "content1" to "content6", all read from string resources. The suggestions button opens
 * FeedBackActivity instead.
 */
package com.zalvadex.magicstick.activity;

import android.content.Intent;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.BaseActivity;

public class HelperActivity extends BaseActivity {

	/**
	 * Rows that each open one help detail page. Each row maps to exactly one case in onClick
	 * through its view id.
	 */
	private View help1Item, help2Item, help3Item, help4Item, help5Item,
			help6Item, help7Item, help8Item, help10Item, help11Item, help9Item,
			helpHot3Item;
	private View suggestionsButton;

	@Override
	protected void initData() {
		// The layout is added before any findViewById below, because the rows are looked up inside
		// it.
		addContentView(R.layout.activity_helper);
		setTitle2("使用帮助");

		help1Item = findViewById(R.id.help_1);
		help2Item = findViewById(R.id.help_2);
		help3Item = findViewById(R.id.help_3);
		help4Item = findViewById(R.id.help_4);
		help5Item = findViewById(R.id.help_5);
		help6Item = findViewById(R.id.help_6);
		help7Item = findViewById(R.id.help_7);
		help8Item = findViewById(R.id.help_8);
		help9Item = findViewById(R.id.help_9);
		help10Item = findViewById(R.id.help_10);
		help11Item = findViewById(R.id.help_11);
		helpHot3Item = findViewById(R.id.help_hot_3);

		suggestionsButton = findViewById(R.id.help_suggestions);
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initListeners() {
		// All thirteen views share this activity as their listener and onClick tells them apart by
		// view id. A new row needs both a listener here and a case there, or its taps do nothing.
		help1Item.setOnClickListener(this);
		help2Item.setOnClickListener(this);
		help3Item.setOnClickListener(this);
		help4Item.setOnClickListener(this);
		help5Item.setOnClickListener(this);
		help6Item.setOnClickListener(this);
		help7Item.setOnClickListener(this);
		help8Item.setOnClickListener(this);
		help9Item.setOnClickListener(this);
		help10Item.setOnClickListener(this);
		help11Item.setOnClickListener(this);
		helpHot3Item.setOnClickListener(this);
		suggestionsButton.setOnClickListener(this);
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		// Hands the click to the VdsAgent hook before the activity's own handling.
		VdsAgent.onClick(this, v);
		// Every help case sends keys that the detail screen reads. Keys left out are read there as
		// null and shown as empty text. For example, help_9 puts only the title and content1, so
		// the other five text fields stay blank.
		switch (v.getId()) {
		case R.id.help_1:
			Intent intent1 = new Intent(this, HelperDetailActivity.class);
			intent1.putExtra("help_title",
					getResources().getString(R.string.help_string_1_title));
			intent1.putExtra("content1",
					getResources().getString(R.string.help_string_1_content1));
			intent1.putExtra("content2",
					getResources().getString(R.string.help_string_1_content2));
			startActivity(intent1);
			break;

		case R.id.help_2:
			Intent intent2 = new Intent(this, HelperDetailActivity.class);
			intent2.putExtra("help_title",
					getResources().getString(R.string.help_string_2_title));
			intent2.putExtra("content1",
					getResources().getString(R.string.help_string_2_content1));
			intent2.putExtra("content2",
					getResources().getString(R.string.help_string_2_content2));
			startActivity(intent2);
			break;

		case R.id.help_3:
			Intent intent3 = new Intent(this, HelperDetailActivity.class);
			intent3.putExtra("help_title",
					getResources().getString(R.string.help_string_3_title));
			intent3.putExtra("content1",
					getResources().getString(R.string.help_string_3_content1));
			intent3.putExtra("content2",
					getResources().getString(R.string.help_string_3_content2));
			startActivity(intent3);
			break;

		case R.id.help_4:
			Intent intent4 = new Intent(this, HelperDetailActivity.class);
			intent4.putExtra("help_title",
					getResources().getString(R.string.help_string_4_title));
			intent4.putExtra("content1",
					getResources().getString(R.string.help_string_4_content1));
			intent4.putExtra("content2",
					getResources().getString(R.string.help_string_4_content2));
			startActivity(intent4);
			break;

		case R.id.help_5:
			Intent intent5 = new Intent(this, HelperDetailActivity.class);
			intent5.putExtra("help_title",
					getResources().getString(R.string.help_string_5_title));
			intent5.putExtra("content1",
					getResources().getString(R.string.help_string_5_content1));
			intent5.putExtra("content2",
					getResources().getString(R.string.help_string_5_content2));
			startActivity(intent5);
			break;

		// Item 6 is the only item that fills slots 1 to 5.
		case R.id.help_6:
			Intent intent6 = new Intent(this, HelperDetailActivity.class);
			intent6.putExtra("help_title",
					getResources().getString(R.string.help_string_6_title));
			intent6.putExtra("content1",
					getResources().getString(R.string.help_string_6_content1));
			intent6.putExtra("content2",
					getResources().getString(R.string.help_string_6_content2));
			intent6.putExtra("content3",
					getResources().getString(R.string.help_string_6_content3));
			intent6.putExtra("content4",
					getResources().getString(R.string.help_string_6_content4));
			intent6.putExtra("content5",
					getResources().getString(R.string.help_string_6_content5));
			startActivity(intent6);
			break;

		case R.id.help_7:
			Intent intent7 = new Intent(this, HelperDetailActivity.class);
			intent7.putExtra("help_title",
					getResources().getString(R.string.help_string_7_title));
			intent7.putExtra("content1",
					getResources().getString(R.string.help_string_7_content1));
			intent7.putExtra("content2",
					getResources().getString(R.string.help_string_7_content2));
			startActivity(intent7);
			break;

		case R.id.help_8:
			Intent intent8 = new Intent(this, HelperDetailActivity.class);
			intent8.putExtra("help_title",
					getResources().getString(R.string.help_string_8_title));
			intent8.putExtra("content1",
					getResources().getString(R.string.help_string_8_content1));
			intent8.putExtra("content2",
					getResources().getString(R.string.help_string_8_content2));
			startActivity(intent8);
			break;

		case R.id.help_9:
			Intent intent9 = new Intent(this, HelperDetailActivity.class);
			intent9.putExtra("help_title",
					getResources().getString(R.string.help_string_9_title));
			intent9.putExtra("content1",
					getResources().getString(R.string.help_string_9_content1));
			startActivity(intent9);
			break;

		case R.id.help_10:
			Intent intent10 = new Intent(this, HelperDetailActivity.class);
			intent10.putExtra("help_title",
					getResources().getString(R.string.help_string_10_title));
			// Item 10 skips content4 and adds content6, so the detail screen fills fields 1, 2, 3,
			// 5 and 6 and leaves field 4 blank. The order of the putExtra calls does not matter
			// because extras are looked up by key.
			intent10.putExtra("content6",
					getResources().getString(R.string.help_string_10_content6));
			intent10.putExtra("content1",
					getResources().getString(R.string.help_string_10_content1));
			intent10.putExtra("content2",
					getResources().getString(R.string.help_string_10_content2));
			intent10.putExtra("content3",
					getResources().getString(R.string.help_string_10_content3));
			intent10.putExtra("content5",
					getResources().getString(R.string.help_string_10_content5));
			startActivity(intent10);
			break;

		case R.id.help_11:
			Intent intent11 = new Intent(this, HelperDetailActivity.class);
			intent11.putExtra("help_title",
					getResources().getString(R.string.help_string_11_title));
			intent11.putExtra("content1",
					getResources().getString(R.string.help_string_11_content1));
			intent11.putExtra("content2",
					getResources().getString(R.string.help_string_11_content2));
			startActivity(intent11);
			break;

		// The hot item passes only a title and content1, like help_9.
		case R.id.help_hot_3:
			Intent intentHot = new Intent(this, HelperDetailActivity.class);
			intentHot.putExtra("help_title",
					getResources().getString(R.string.help_string_hot_3_title));
			intentHot.putExtra("content1", getResources().getString(
					R.string.help_string_hot_3_content1));
			startActivity(intentHot);
			break;
		// Suggestions open the feedback screen with no extras.
		case R.id.help_suggestions:
			startActivity(new Intent(this, FeedBackActivity.class));
			break;
		// Clicks from views with ids not listed above are ignored.
		default:
			break;
		}

	}
}
