/*
 * Shows a contact and purchase screen: one row dials the app's phone number, one copies the app's
 * WeChat ID to the clipboard with a toast, and a buy button asks the server for a purchase page.
 * Views are found in initData, so initListeners must run after it. The buy request sends the
 * device model and opens WebActivity with the returned page, or with a fixed fallback page on any
 * request error.
 */
package com.zalvadex.magicstick.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.BaseActivity;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.volley.ApiRequestFactory;
import com.zalvadex.magicstick.volley.RequestManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QuestionActivity extends BaseActivity {
	private RelativeLayout telLayout;
	private RelativeLayout weixinLayout;
	private Button buyButton;

	/**
	 * Also finds the three clickable views, which is why initViews has nothing to do.
	 */
	@Override
	protected void initData() {
		addContentView(R.layout.activity_question);
		setTitle2(getResources().getString(R.string.fake_bar_question_title));
		
		telLayout = (RelativeLayout) findViewById(R.id.rl_tel);
		weixinLayout = (RelativeLayout) findViewById(R.id.rl_weixin);
		buyButton = (Button) findViewById(R.id.btn_buy);

	}

	@Override
	protected void initViews() {
		
	}

	@Override
	protected void initListeners() {
		telLayout.setOnClickListener(this);
		weixinLayout.setOnClickListener(this);
		buyButton.setOnClickListener(this);
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch(v.getId()){
			case R.id.rl_tel:
				AndroidUtils.dialPhone(this, R.string.app_tel);
				break;
			case R.id.rl_weixin:
				AndroidUtils.copyToClipboard(getResources().getString(R.string.app_weixin), getApplicationContext());
				AndroidUtils.showToastRes(this, R.string.app_weixin_copy_sucess);
				break;
			// The only request parameter is the device model.
			case R.id.btn_buy:
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("model", MoApplication.getInstance().getDeviceModel());
				JsonObjectRequest getPicJsonRequest = ApiRequestFactory.getBuyUrlRequest(
						params, new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								// Any exception while building or starting the intent is caught
								// and dropped, so the tap then opens nothing.
								try{
									// optString gives an empty string when "message" is absent, so
									// WebActivity still starts, with an empty url.
									String resultUrl = response.optString("message");
									Intent intentbuy = new Intent(QuestionActivity.this, WebActivity.class);
									intentbuy.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
									intentbuy.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
									intentbuy.putExtra("url", resultUrl);
									startActivity(intentbuy);
								}
								catch (Exception e) {
									
								}
							}
						}, new Response.ErrorListener() {
							
							@Override
							public void onErrorResponse(VolleyError arg0) {
								// A failed request still opens the web page, using the fixed shop
								// address instead of a server answer.
								Intent intentbuy = new Intent(QuestionActivity.this, WebActivity.class);
								intentbuy.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
								intentbuy.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
								intentbuy.putExtra("url", "http://www.shop.example/url/shop");
								startActivity(intentbuy);
							}
						});
				// The request is only queued here; one of the two callbacks runs later, when it
				// completes or fails.
				RequestManager.getInstance(this).addToRequestQueue(getPicJsonRequest);
				break;
		}
	}
}
