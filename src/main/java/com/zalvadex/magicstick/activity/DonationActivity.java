/*
 * Shows a donation screen with six fixed amounts and turns a tap on one into a WeChat payment.
 * onClick maps the tapped row to an amount and calls payWithWeChat. That method asks the app's
 * server for a pay order through Volley and, on success, hands the returned fields to the WeChat
 * SDK; when the request fails it opens WebActivity instead. The WeChat API handle and the loading
 * dialog are created in initData, and every payment attempt needs both. initViews finds the six
 * amount rows and initListeners registers this activity as their click listener.
 */
package com.zalvadex.magicstick.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.BaseActivity;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.dto.bean.WechatPayBean;
import com.zalvadex.magicstick.volley.RequestManager;
import com.zalvadex.magicstick.volley.ApiRequestFactory;
import com.zalvadex.magicstick.utils.MagicStickUtils;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.utils.LogUtils;
import com.zalvadex.magicstick.view.LoadingDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class DonationActivity extends BaseActivity {
    /**
     * Registered once in initData. The success callback of payWithWeChat uses it to send the
     * PayReq, so initData must have run before any payment.
     */
    private IWXAPI wxApi;
    private RelativeLayout fiveDollarLayout;
    private RelativeLayout tenDollarLayout;
    private RelativeLayout twentyDollarLayout;
    private RelativeLayout fiftyDollarLayout;
    private RelativeLayout hundredDollarLayout;
    private RelativeLayout twoHundredDollarLayout;
    private LoadingDialog loadingDialog;


    /**
     * money is a whole amount that is multiplied by 100 and sent as a decimal string, so 5 becomes
     * "500" and 200 becomes "20000". The dialog shown before the request is dismissed on every
     * outcome: success, a parse failure or a network error.
     */
    private void payWithWeChat(int money) {
        Context context = MoApplication.getInstance();
        // A null launcher activity for the WeChat package is taken to mean the app is absent; a
        // tip is shown and no request is made.
        if (AndroidUtils.getLauncherActivity("com.tencent.mm" ,context) == null) {
            MagicStickUtils.showTip(context,"微信尚未安装");
        } else {
            loadingDialog.show();
            JsonObjectRequest payReq = ApiRequestFactory.getPayOrderRequest("捐赠" ,money * 100 + "" , new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    try {
                        // Gson maps the whole response. If data is missing, the getData() calls
                        // below throw, and the catch only closes the dialog, so the user sees no
                        // message.
                        WechatPayBean payBean = new Gson().fromJson(response.toString(), WechatPayBean.class);
                        LogUtils.debug("wxy" ,payBean.toString());
                        PayReq req = new PayReq();
                        req.appId = payBean.getData().getAppid();
                        req.partnerId = payBean.getData().getPartnerid();
                        req.prepayId = payBean.getData().getPrepayid();
                        req.nonceStr = payBean.getData().getNoncestr();
                        req.timeStamp = String.valueOf(payBean.getData().getTimestamp());
                        req.packageValue = payBean.getData().getPackageX();
                        req.sign = payBean.getData().getSign();
                        wxApi.sendReq(req);
                        loadingDialog.dismiss();
                    } catch (Exception e) {
                        loadingDialog.dismiss();
                    }
                }
            } ,new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Fall back to the shop web page when the order request fails
                    loadingDialog.dismiss();
                    Intent intent = new Intent(DonationActivity.this ,WebActivity.class);
                    // FLAG_ACTIVITY_NEW_DOCUMENT exists only from API 21, so it is added
                    // conditionally; FLAG_ACTIVITY_MULTIPLE_TASK is added on every version.
                    if (Build.VERSION.SDK_INT >= 21) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    intent.putExtra("url" ,"http://www.shop.example/url/xmt_wode_shop");
                    startActivity(intent);
                }
            });
            // The request is only queued here; both callbacks run later, after payWithWeChat has
            // already returned.
            RequestManager.getInstance(this).addToRequestQueue(payReq);
        }
    }

    @Override
    protected void initViews() {
        addContentView(R.layout.activity_donate);
        setTitle2("捐赠");
        fiveDollarLayout = (RelativeLayout) findViewById(R.id.five_dollar);
        tenDollarLayout = (RelativeLayout) findViewById(R.id.ten_dollar);
        twentyDollarLayout = (RelativeLayout) findViewById(R.id.twenty_dollar);
        fiftyDollarLayout = (RelativeLayout) findViewById(R.id.fifty_dollar);
        hundredDollarLayout = (RelativeLayout) findViewById(R.id.hundred_dollar);
        twoHundredDollarLayout = (RelativeLayout) findViewById(R.id.two_hundred_dollar);
    }

    @Override
    protected void initData() {
        // The same app id string is passed to createWXAPI and to registerApp.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        loadingDialog = new LoadingDialog(this);
    }

    @Override
    protected void initListeners() {
        fiveDollarLayout.setOnClickListener(this);
        tenDollarLayout.setOnClickListener(this);
        twentyDollarLayout.setOnClickListener(this);
        fiftyDollarLayout.setOnClickListener(this);
        hundredDollarLayout.setOnClickListener(this);
        twoHundredDollarLayout.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Each row id maps to a fixed amount; a click from any other view id does nothing.
        switch (v.getId()) {
            case R.id.five_dollar:
                payWithWeChat(5);
                break;
            case R.id.ten_dollar:
                payWithWeChat(10);
                break;
            case R.id.twenty_dollar:
                payWithWeChat(20);
                break;
            case R.id.fifty_dollar:
                payWithWeChat(50);
                break;
            case R.id.hundred_dollar:
                payWithWeChat(100);
                break;
            case R.id.two_hundred_dollar:
                payWithWeChat(200);
                break;
        }
    }
}
