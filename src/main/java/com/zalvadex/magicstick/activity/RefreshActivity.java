/*
 * Hosts an X5WebView that opens on a fixed navigation page and has back, home and refresh buttons.
 * onCreate hands the title TextView to the web view, loads the start page and then wires the
 * buttons.
 */
package com.zalvadex.magicstick.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.view.MywebView.X5WebView;

public class RefreshActivity extends Activity
{
    X5WebView webView;
    TextView titleView;

    /**
     * The click listeners read the webView field when clicked, so onCreate must assign it before
     * any click can arrive.
     */
    private void setupButtons()
    {
        Button bt_back = (Button) findViewById(R.id.bt_filechooser_back);
        //goback
        bt_back.setOnClickListener(new View.OnClickListener()
        {

            @Override
            @Instrumented
            public void onClick(View v)
            {
                VdsAgent.onClick(this, v);
                // Delegates history handling to the web view.
                webView.goBack();
            }
        });
        //gohome
        Button bt_home = (Button) findViewById(R.id.bt_filechooser_home);
        bt_home.setOnClickListener(new View.OnClickListener()
        {

            @Override
            @Instrumented
            public void onClick(View v)
            {
                VdsAgent.onClick(this, v);
                // Home reloads the same start page that onCreate loads.
                webView.loadUrl("http://app.html5.qq.com/navi/index");
            }
        });
        //refresh
        Button bt_refresh = (Button) findViewById(R.id.bt_filechooser_flush);
        bt_refresh.setOnClickListener(new View.OnClickListener()
        {

            @Override
            @Instrumented
            public void onClick(View v)
            {
                VdsAgent.onClick(this, v);
                webView.reload();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refresh_layout);
        webView = (X5WebView) findViewById(R.id.web_filechooser);
        titleView = (TextView) findViewById(R.id.refreshText);
        // Passes the TextView to the web view, which can then show the page title in it.
        webView.setTitle(titleView);
        webView.loadUrl("http://app.html5.qq.com/navi/index");
        setupButtons();
    }
}
