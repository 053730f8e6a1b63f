package com.zalvadex.magicstick.view.MywebView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * The X5 web view of the web screens. Out of the box it opens links inside itself, runs
 * JavaScript and shows each page title in the TextView given to setTitle. WebActivity replaces
 * both clients and sets its own settings.
 */
public class X5WebView extends WebView {

    private TextView title;

    private WebViewClient client = new WebViewClient() {
        /**
         * 防止加载网页时调起系统浏览器
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    };

    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String s) {
            super.onReceivedTitle(view, s);
            if (title != null) {
                title.setText(s);
            }
        }
    };

    public X5WebView(Context context) {
        super(context);
        init();
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setWebViewClient(client);
        setWebChromeClient(chromeClient);
        WebSettings webSetting = getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDomStorageEnabled(true);
    }

    /**
     * The view that shows the title of each page loaded from now on.
     */
    public void setTitle(TextView title) {
        this.title = title;
    }
}
