/*
 * Opens as a bare activity: only the base onCreate runs, with no layout, no intent handling and no
 * finish.
 */
package com.zalvadex.magicstick.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 *  扫一扫快捷方式入口
 *
 */
public class ScanShortActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
