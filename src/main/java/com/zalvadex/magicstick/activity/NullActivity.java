/*
 * Short-lived activity that, 20 ms after each resume, finishes itself from a background thread.
 * Unless the launching intent carried ifAppShow=true, it first moves its whole task to the back.
 * onCreate reads the extra before onResume runs.
 */
package com.zalvadex.magicstick.activity;

import android.app.Activity;
import android.os.Bundle;

import com.zalvadex.magicstick.R;

public class NullActivity extends Activity {
    private boolean appShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_null);
        appShown = getIntent().getBooleanExtra("ifAppShow", false);

    }

    @Override
    protected void onResume() {
        super.onResume();
        new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (!appShown){
                    moveTaskToBack(true);
                }
                finish();
            }
        }.start();
    }
}
