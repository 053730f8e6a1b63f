/*
 * Shows one web page in an X5WebView with its own title bar, progress bar, offline error page and
 * an overflow menu. initData reads the "url", "isShow" and "isSearch" extras, normalises the URL
 * and binds the views. initViews then builds the WebErrorViewController and calls initTitleBar,
 * which installs the page and chrome clients, the download listener and the settings, and then
 * loads the URL. initData must run before initViews, because both the error controller and the
 * clients use views that initData binds. Going back, by the hardware key or the back icon, walks
 * the page history first and only then leaves, returning to SearchActivity if the page was opened
 * from search.
 */
package com.zalvadex.magicstick.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.BaseActivity;
import com.zalvadex.magicstick.utils.DensityUtils;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.utils.LogUtils;
import com.zalvadex.magicstick.view.MywebView.X5WebView;
import com.zalvadex.magicstick.view.MywebView.WebErrorViewController;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class WebActivity extends BaseActivity {
    private X5WebView webView;
    private ProgressBar progressBar;
    private String pageUrl;
    private TextView titleView;
    private TextView urlText;
    private ImageView closeButton, backButton2;
    private ImageView settingButton2;

    //未連接網絡的錯誤頁面幫助類
    protected WebErrorViewController webHelper;

    /**
     * 初始化瀏覽器
     */
    private void initTitleBar() {
        //设置视图客户端
        webView.setWebViewClient(new WebViewClient() {
            // Pairs with onPageStarted: the bar is shown when a load begins and hidden here when
            // it ends.
            @Override
            public void onPageFinished(com.tencent.smtt.sdk.WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            // The error view is hidden at every new start, so a reload that succeeds after a
            // failure is not left covered by the old error page.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                webHelper.hideErrorView();
                progressBar.setVisibility(View.VISIBLE);
            }

            /**
             * 无网络的回调
             */
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String
                    failingUrl) {
                // webHelper is created in initViews before initTitleBar installs this client, so
                // it is already set when any callback fires.
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogUtils.debug("dev","无网络");
                webHelper.showErrorView(webView);
            }

            /**
             * 证书校验失败时取消加载并显示错误页
             */
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler arg1, SslError arg2) {
                // cancel() aborts the page instead of proceeding past the certificate error, and
                // the same error page as for a network failure is shown.
                arg1.cancel();
                webHelper.showErrorView(webView);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, String s) {
                return super.shouldInterceptRequest(webView, s);
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView webView, final String s) {
                boolean ret = true;
                if (s.startsWith("weixin://wap/pay?")) {
                    Intent wxIntent = new Intent();
                    wxIntent.setAction(Intent.ACTION_VIEW);
                    wxIntent.setData(Uri.parse(s));
                    startActivity(wxIntent);
                } else if (s.contains("alipays://platformapi")) {
                    ret = true;
                    try {
                        Intent intent;
                        // URI_INTENT_SCHEME also reads any intent extras encoded in the URL.
                        // Adding CATEGORY_BROWSABLE and clearing the component and selector means
                        // only activities that accept browsable links can receive it, not an
                        // explicit target named inside the URL.
                        intent = Intent.parseUri(s,
                                Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        // Intent.setSelector exists only from API 15, hence the version check.
                        if (Build.VERSION.SDK_INT >= 15) {
                            intent.setSelector(null);
                        }
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If parsing or launching fails, the URL falls back to the WebView's
                        // default handling.
                        ret = super.shouldOverrideUrlLoading(webView, s);
                    }
                } else if (!s.startsWith("http") && !s.startsWith("https")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                    ret = true;
                } else {
                    ret = super.shouldOverrideUrlLoading(webView, s);
                }
                return ret;
            }
        });
        // customView, customViewParent and customViewCallback hold the fullscreen state from
        // onShowCustomView until onHideCustomView undoes it.
        WebChromeClient webChromeClient = new WebChromeClient() {
            View customView;
            View customViewParent;
            IX5WebChromeClient.CustomViewCallback customViewCallback;

            @Override
            public boolean onJsAlert(com.tencent.smtt.sdk.WebView web, String url, String message,
                                     JsResult result) {
                //url : 所在页面;
                //message : 内容
                return super.onJsAlert(null, "www.baidu.com", "aa", result);
            }

            // A title ending in "blank", such as "about:blank", carries no useful name, so the
            // requested pageUrl is shown under it instead.
            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
                titleView.setText(s);
                if (s.endsWith("blank")) {
                    urlText.setText(pageUrl);
                    urlText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onProgressChanged(com.tencent.smtt.sdk.WebView webView, int i) {
                // The engine reports progress from 0 to 100, which maps straight onto the bar.
                progressBar.setProgress(i);
                super.onProgressChanged(webView, i);
            }

            @Override
            public boolean onJsConfirm(com.tencent.smtt.sdk.WebView webView, String arg0, String arg1, JsResult arg2) {
                return super.onJsConfirm(webView, arg0, arg1, arg2);
            }

            /**
             * 监听全屏的回调
             * **/
            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
                // The web_filechooser frame is swapped out of its parent and the fullscreen view
                // is put in its place. Both views are remembered so onHideCustomView can reverse
                // the swap. If the frame is not found, the view is recorded but never attached.
                FrameLayout filechooser = (FrameLayout) findViewById(R.id.web_filechooser);
                if(filechooser != null){
                    ViewGroup parent = (ViewGroup) filechooser.getParent();
                    parent.removeView(filechooser);
                    parent.addView(view);
                }
                customView = view;
                customViewParent = filechooser;
                customViewCallback = callback;
            }

            @Override
            public void onHideCustomView() {
                // The engine is told first that the custom view is gone, then the swap is
                // reversed. Clearing the fields makes a second call do nothing.
                if (customViewCallback != null) {
                    customViewCallback.onCustomViewHidden();
                    customViewCallback = null;
                }
                if(customView!=null){
                    ViewGroup parent = (ViewGroup) customView.getParent();
                    if (parent != null) {
                        parent.removeView(customView);
                        if (customViewParent != null) {
                            parent.addView(customViewParent);
                        }
                    }
                    customView = null;
                }
            }

            @Override
            public boolean onShowFileChooser(com.tencent.smtt.sdk.WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
               LogUtils.debug("dev","上传文件");
                return true;
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                        String capture) {
                super.openFileChooser(uploadMsg, acceptType, capture);
            }
        };
        // The chrome client is installed through VdsAgent rather than set directly on the view.
        VdsAgent.setWebChromeClient(webView, webChromeClient);


        //设置下载监听
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, String s1, String s2, String s3, long l) {

                // Every download request is declined: the dialog says web downloads are not
                // supported, and OK, Cancel and dismissing it all show the same toast. The URL is
                // not used.
                AlertDialog.Builder builder = new AlertDialog.Builder(WebActivity.this)
                        .setTitle("提示").setMessage("小魔贴暂时不支持网页下载")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    @Instrumented
                                    public void onClick(DialogInterface arg0,
                                                        int arg1) {
                                       VdsAgent.onClick(this, arg0, arg1);
                                       AndroidUtils.showToastOnUiThread("小魔贴暂时不支持网页下载");

                                    }

                                }).setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    @Instrumented
                                    public void onClick(
                                            DialogInterface arg0,
                                            int arg1) {
                                        VdsAgent.onClick(this, arg0, arg1);
                                        AndroidUtils.showToastOnUiThread("小魔贴暂时不支持网页下载");

                                    }
                                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            //取消的监听
                            @Override
                            public void onCancel(
                                    DialogInterface arg0) {
                                AndroidUtils.showToastOnUiThread("小魔贴暂时不支持网页下载");
                            }

                        });
                VdsAgent.showAlertDialogBuilder(builder);
            }
        });

        // Focus lets the page receive key input, such as typing into form fields, without a first
        // tap.
        webView.requestFocus();
        WebSettings webSettings = webView.getSettings();

        webSettings.setAllowFileAccess(true);  //设置可以访问文件 true
        webSettings.setBlockNetworkImage(false); //加载网络图片

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm
                .NARROW_COLUMNS);
        // setMixedContentMode exists only from API 21. Compatibility mode lets an HTTPS page load
        // some HTTP content, such as images.
        if(Build.VERSION.SDK_INT>=21){
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);//设置5.0以上混合内容模式
        }
        webSettings.setSupportZoom(true);          //支持缩放
        webSettings.setBuiltInZoomControls(true);  // 设置出现缩放工具
        // With a wide viewport and overview mode, the page is laid out at its own viewport width
        // and then zoomed out to fit the screen.
        webSettings.setUseWideViewPort(true); //扩大比例的缩放
        webSettings.setSupportMultipleWindows(false);
        webSettings.setLoadWithOverviewMode(true);     //自适应屏幕
        //WebSettings.LOAD_CACHE_ONLY: 不使用网络，只读取本地缓存数据
        //WebSettings.LOAD_DEFAULT: （默认）根据cache-control决定是否从网络上取数据。
        //WebSettings.LOAD_NO_CACHE: 不使用缓存，只从网络获取数据.
        //WebSettings.LOAD_CACHE_ELSE_NETWORK，只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据。

        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        //设置支持javascript脚本
        webSettings.setJavaScriptEnabled(true);

        //保存密碼
        webSettings.setSavePassword(true);
        //保存表单数据
        webSettings.setSaveFormData(true);
        //地理定位
        webSettings.setGeolocationEnabled(true);
        //缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Long.MAX_VALUE sets no practical limit on the app cache. With LOAD_NO_CACHE above, page
        // requests still go to the network.
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);

        // getDir creates private "app_"-prefixed folders under the app data directory if they are
        // missing. The 0 passed for geolocation equals MODE_PRIVATE.
        webSettings.setAppCachePath(this.getDir("appcache", Context.MODE_PRIVATE).getPath());
        webSettings.setDatabasePath(this.getDir("databases", Context.MODE_PRIVATE)
                .getPath());
        webSettings.setGeolocationDatabasePath(this.getDir
                ("geolocation", 0).getPath());
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        long timeNow = System.currentTimeMillis();


        if (pageUrl != null) {
            webView.loadUrl(pageUrl);  // 載入URL
        }

        // createInstance must come before getInstance. sync then writes the current cookies to
        // storage.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();
    }

    @Override
    protected void initData() {
        // Extras default to isShow true and isSearch false when absent.
        addContentView(R.layout.activity_web);
        isShow = getIntent().getBooleanExtra("isShow",true);
        pageUrl = getIntent().getStringExtra("url");
        isSearch = getIntent().getBooleanExtra("isSearch",false);
        // The base activity's title bar is hidden because this layout has its own back, close,
        // title and menu views.
        setTitleBarVisible(View.GONE);
        if (pageUrl == null) {
            pageUrl = "";
        }
        if (!pageUrl.startsWith("http://") && !pageUrl.startsWith("https://")) {
            pageUrl = "http://" + pageUrl;
        }
        backButton2 = (ImageView) findViewById(R.id.content_img_back);
        closeButton = (ImageView) findViewById(R.id.content_iv_close);
        settingButton2 = (ImageView) findViewById(R.id.content_tv_setting);
        titleView = (TextView) findViewById(R.id.content_tv_title);
        webView = (X5WebView) findViewById(R.id.web_holder);
        webView.setVisibility(View.VISIBLE);
        urlText = (TextView) findViewById(R.id.tv_url_msg);
        settingButton2.setBackground(getResources().getDrawable(R.drawable.icon_more_gray));
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) settingButton2.getLayoutParams();
        // 12 dp is converted to pixels for the current screen density before it is used as the
        // margin.
        lp.rightMargin = DensityUtils.dip2px(this,12.0F);
        settingButton2.setVisibility(View.VISIBLE);
        progressBar = (ProgressBar) findViewById(R.id.pb);
        // setStatusBarColor works only from API 21, and only after
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
        if (Build.VERSION.SDK_INT > 20) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.main_color_gray));
        }

    }

    /**
     * isSearch marks a page opened from search, so leaving it reopens SearchActivity. When isShow
     * is false, leaving also moves the whole task to the back.
     */
    private boolean isSearch;
    private boolean isShow;
    /**
     * Holds the latest popup from showMenu. Each menu action dismisses it after acting.
     */
    private PopupWindow menuPopup;

    /**
     * Sends the text to any app that accepts plain-text ACTION_SEND. The context must be able to
     * start activities.
     */
    public void shareText(Context context, String textStr) {
        Intent textIntent = new Intent();
        textIntent.setAction(Intent.ACTION_SEND);
        textIntent.putExtra(Intent.EXTRA_TEXT, textStr);
        textIntent.setType("text/plain");
        context.startActivity(textIntent);
    }

    @Override
    protected void initViews() {
        try {
            // Build.VERSION.SDK is a string, so parsing it is wrapped in try/catch. Hardware
            // acceleration is requested only from API 11.
            if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
                getWindow().setFlags(WindowManager
                                .LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams
                                .FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Needs webView, which initData binds, and must come before initTitleBar, whose clients
        // call webHelper.
        webHelper = new WebErrorViewController(this, webView);
        initTitleBar();
    }

    @Override
    protected void initListeners() {
        // The activity itself is the listener, so every click arrives in onClick and is told apart
        // by view id.
        closeButton.setOnClickListener(this);
        backButton2.setOnClickListener(this);
        settingButton2.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // After a step back there is history to leave through, so the close button is shown to
        // exit in one tap. With no history, the same exit path runs as the content_img_back case
        // in onClick.
        if (webView.canGoBack()) {
            webView.goBack();
            closeButton.setVisibility(View.VISIBLE);
        } else {
            if(isSearch){
                Intent intent = new Intent(this, SearchActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
            if(!isShow){
                moveTaskToBack(true);
            }
            finish();
        }
    }

    private void showMenu() {
        // A new popup is built on each call and replaces menuPopup.
        View menuView = LayoutInflater.from(this).inflate(R.layout.layout_popup, null);
        menuPopup = new PopupWindow(menuView,WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                true);
        menuPopup.setOutsideTouchable(true);
        // Passing true for focusable and setting a background drawable let touches outside the
        // popup dismiss it.
        menuPopup.setBackgroundDrawable(new BitmapDrawable());
        TextView tvRefresh = (TextView) menuView.findViewById(R.id.tv_refresh);
        TextView tvShare = (TextView) menuView.findViewById(R.id.tv_share);
        TextView tvCopy = (TextView) menuView.findViewById(R.id.tv_copy);
        TextView tvOpen = (TextView) menuView.findViewById(R.id.tv_open_other);

        tvRefresh.setOnClickListener(this);
        tvShare.setOnClickListener(this);
        tvCopy.setOnClickListener(this);
        tvOpen.setOnClickListener(this);

        // The popup drops down under the settings icon.
        VdsAgent.showAsDropDown(menuPopup, settingButton2);
    }

    @Override
	@Instrumented
    public void onClick(View v) {
		// The click is reported to VdsAgent before it is handled.
		VdsAgent.onClick(this,v);
        switch (v.getId()) {
            case R.id.content_iv_close:
                finish();
                break;
            case R.id.content_img_back:
                if (webView.canGoBack()) {
                    webView.goBack();
                    closeButton.setVisibility(View.VISIBLE);
                } else {
                    if(isSearch){
                        Intent intent = new Intent(this, SearchActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
                                .FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                    if(!isShow){
                        moveTaskToBack(true);
                    }
                    finish();
                }
                break;
            case R.id.content_tv_setting:

                showMenu();
                break;
            case R.id.tv_share:
                shareText(this, webView.getUrl());
                if (menuPopup != null)
                    menuPopup.dismiss();
                break;
            case R.id.tv_refresh:
                webView.reload();
                if (menuPopup != null)
                    menuPopup.dismiss();
                break;
            case R.id.tv_copy:
                AndroidUtils.copyToClipboard(webView.getUrl(), this);
                AndroidUtils.showToastOnUiThread("链接已复制");
                if (menuPopup != null)
                    menuPopup.dismiss();
                break;
            case R.id.tv_open_other: {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                String openUrl = webView.getUrl();
                // Before any page has loaded, getUrl can return null, so the requested pageUrl is
                // opened instead.
                intent.setData(Uri.parse(openUrl != null ? openUrl : pageUrl));
                startActivity(intent);
                if (menuPopup != null)
                    menuPopup.dismiss();
                break;
            }
            default:
                break;

        }
    }
}
