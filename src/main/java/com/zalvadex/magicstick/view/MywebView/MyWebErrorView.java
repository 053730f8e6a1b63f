/*
 * Full-size white error page for an X5WebView: it inflates the error layout and reloads the given
 * web view when that content is tapped.
 */
package com.zalvadex.magicstick.view.MywebView;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;

public class MyWebErrorView extends RelativeLayout {

    public MyWebErrorView(Context context, final X5WebView webView) {
        super(context);
        initView(context, webView);
    }

    private void initView(Context context, final X5WebView webView) {
        setBackgroundColor(Color.WHITE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.error_view, null);
        // The listener keeps the web view passed in at construction, so each tap reloads that same
        // instance.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                webView.reload();
            }
        });

        // The content fills the whole error layout, so the tap target covers the page.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.addRule(CENTER_HORIZONTAL);
        lp.addRule(BELOW, 10000);
        this.addView(contentView, lp);

    }


}
