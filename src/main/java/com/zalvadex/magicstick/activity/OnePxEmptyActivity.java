/*
 * Blank page that stays only while the screen is off: onResume finishes it at once if the screen
 * is on. A tap on its layout or a broadcast with the action "finish" also closes it, each time
 * with the same fade animations.
 */
package com.zalvadex.magicstick.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.utils.LogUtils;

/**
 * 一像素空白页
 **/
public class OnePxEmptyActivity extends Activity {
    /**
     * Kept in a field so onDestroy can unregister the same receiver that onCreate registered.
     */
    private BroadcastReceiver finishReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_pxempty);
        RelativeLayout rlLayout = (RelativeLayout) findViewById(R.id.rl_empty_touch);
        rlLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
                overridePendingTransition(R.anim.anim_fade_in,
                        R.anim.anim_fade_out);
            }
        });
        LogUtils.debug("hlb", "空白页开启");
        finishReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
                overridePendingTransition(R.anim.anim_fade_in,
                        R.anim.anim_fade_out);
            }
        };
        IntentFilter filter = new IntentFilter();
        // Matches any broadcast whose action is exactly "finish", with no package prefix.
        filter.addAction("finish");
        registerReceiver(finishReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
        LogUtils.debug("hlb", "空白页移除");
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume, so when the screen is on, finish is requested before the
        // page comes to the foreground.
        finishIfScreenOn();
        super.onResume();
    }

    private void finishIfScreenOn() {
        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        if (pm.isScreenOn()) {
            finish();
            overridePendingTransition(R.anim.anim_fade_in,
                    R.anim.anim_fade_out);
        }
    }
}
