package com.zalvadex.magicstick.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.cache.AppConfig;
import com.zalvadex.magicstick.base.MoApplication;

/**
 * Blank screen that opens one of two Alipay URLs with a VIEW intent and then closes itself.
 */
public class AlipayActivity extends Activity {
    private boolean showApp;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_null);
        // When ifAppShow is false, this task is sent to the background after the launch, so the
        // app is not left showing behind the target.
        showApp = this.getIntent().getBooleanExtra("ifAppShow", false);
        type = this.getIntent().getIntExtra("type", 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, after a 200 ms pause off the main thread. The launch and finish
        // both happen from that thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // type 0 opens alipayPayUrl, and any other value opens alipayScanUrl.
                if (type == 0) {
                    // System versions starting with "7" launch with CLEAR_TOP, all others with
                    // NEW_TASK.
                    if (MoApplication.getInstance().getSystemVersion().startsWith("7")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.alipayPayUrl));
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        AlipayActivity.this.startActivity(intent);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.alipayPayUrl));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        AlipayActivity.this.startActivity(intent);
                    }
                } else {
                    if (MoApplication.getInstance().getSystemVersion().startsWith("7")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.alipayScanUrl));
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        AlipayActivity.this.startActivity(intent);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.alipayScanUrl));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        AlipayActivity.this.startActivity(intent);
                    }
                }

                if (!showApp) {
                    AlipayActivity.this.moveTaskToBack(true);
                }
                AlipayActivity.this.finish();
            }
        }.start();
    }
}
