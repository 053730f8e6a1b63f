/*
 * Builds the reward screen: sets the title, inflates the reward layout into BaseActivity's content
 * area, and registers the activity as click listener for its three buttons. onClick runs the
 * shared analytics hook, and then its switch has only a default branch.
 */
package com.zalvadex.magicstick.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.BaseActivity;

public class RewardActivity extends BaseActivity{
    String text="";
    private Button button168,button88,button8;

    @Override
    protected void initData() {
        setTitle2("自动抢红包");
        addContentView(R.layout.activity_reward);
        // The button ids are used as they stand; the same three views are wired in initListeners.
        button168 = (Button) findViewById(R.id.btn_168);
        button88 = (Button) findViewById(R.id.btn_88);
        button8 = (Button) findViewById(R.id.btn_8);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {
        button168.setOnClickListener(this);
        button88.setOnClickListener(this);
        button8.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // The analytics hook runs on every click, before the switch on the view id.
        VdsAgent.onClick(this, v);
        switch (v.getId()){
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


}
