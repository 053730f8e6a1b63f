/*
 * Screen with one share row that sends the app's round icon as an image message through the WeChat
 * Open SDK. initViews creates and registers the IWXAPI instance, initListeners hooks the row, and
 * a click calls shareToWeChat with scene 1, which selects the timeline target.
 */
package com.zalvadex.magicstick.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.LinearLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.BaseActivity;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class ShareActivity extends BaseActivity {

    private LinearLayout shareLayout;

    private IWXAPI wxApi;


    /**
     * Appends the current millisecond time to type, so "img" at time 12345 gives "img12345"; a
     * null type yields just the digits.
     */
    private static String createTransactionId(String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type
                + System.currentTimeMillis();
    }


    private void shareToWeChat(int scene) {
        // Returns early with a toast when no launcher activity is found for the WeChat package.
        if (AndroidUtils.getLauncherActivity("com.tencent.mm",this) == null) {
            AndroidUtils.showToastOnUiThread("微信未安装");
            return;
        }
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon_circle);
        WXImageObject imgObj = new WXImageObject(bm);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        // The 100x100 thumbnail is scaled from bm before bm is recycled, since a recycled bitmap's
        // pixels can no longer be read.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bm, 100, 100, true);
        bm.recycle();
        msg.thumbData = toPngBytes(thumbBmp);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = createTransactionId("img");
        req.message = msg;
        // 0 picks a chat session; any other value, like the 1 passed from onClick, picks the
        // timeline.
        req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }

    private byte[] toPngBytes(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 does not change the output.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    private void initTitleBar() {
        // wxApi stays null until this runs, so shareToWeChat relies on initViews having been
        // called first.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

    }


    @Override
    protected void initData() {
        addContentView(R.layout.activity_share);
        setTitle2("推荐给好友");
        shareLayout = (LinearLayout) findViewById(R.id.ll_share);
    }

    @Override
    protected void initViews() {
        initTitleBar();
    }

    @Override
    protected void initListeners() {
        shareLayout.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.ll_share:
                shareToWeChat(1);
                break;
            default:
                break;
        }
    }
}
