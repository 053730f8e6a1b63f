/*
 * Lets the user pick the style of the on-screen position hint, stored as 0 (none), 1 (yellow) or 2
 * (white), with three check boxes mirroring the stored value. Choosing none hides the hint view,
 * choosing a colour shows it, and each resume shows it again whenever a colour style is stored.
 */
package com.zalvadex.magicstick.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.BaseActivity;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.utils.AppPrefs;
import com.zalvadex.magicstick.utils.HintViewManager;

public class ShortcutHintSettingActivity extends BaseActivity {
    private RelativeLayout blackLayout;
    private RelativeLayout noneLayout;
    private RelativeLayout yellowLayout;
    private RelativeLayout whiteLayout;


    private CheckBox noneCheck;
    private CheckBox yellowCheck;
    private CheckBox whiteCheck;





    @Override
    protected void initData() {
        setTitle2("显示位置提示");
        // The view fields are assigned here, so initViews, which reads the check boxes, depends on
        // this method having run first.
        addContentView(R.layout.activity_hint);
        noneLayout = (RelativeLayout) findViewById(R.id.rl_none);
        yellowLayout = (RelativeLayout) findViewById(R.id.rl_yellow);
        whiteLayout = (RelativeLayout) findViewById(R.id.rl_white);
        blackLayout = (RelativeLayout) findViewById(R.id.rl_black);
        noneCheck = (CheckBox) findViewById(R.id.cb_none);
        yellowCheck = (CheckBox) findViewById(R.id.cb_yellow);
        whiteCheck = (CheckBox) findViewById(R.id.cb_white);

    }

    @Override
    protected void initViews() {
        // A stored value outside 0 to 2 leaves all three boxes in the state the layout gave them.
        int selected = AppPrefs.getHintStyle(this);
        if (selected == 0) {
            noneCheck.setChecked(true);
            yellowCheck.setChecked(false);
            whiteCheck.setChecked(false);
        } else if (selected == 1) {
            noneCheck.setChecked(false);
            yellowCheck.setChecked(true);
            whiteCheck.setChecked(false);
        } else if (selected == 2) {
            noneCheck.setChecked(false);
            yellowCheck.setChecked(false);
            whiteCheck.setChecked(true);
        }

    }

    @Override
    protected void initListeners() {
        noneLayout.setOnClickListener(this);
        yellowLayout.setOnClickListener(this);
        whiteLayout.setOnClickListener(this);

    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.rl_none:
                // Acts only when the tapped style is not already checked; the new value is saved
                // before the hint view is hidden or shown.
                if (!noneCheck.isChecked()) {
                    AppPrefs.setHintStyle(this, 0);
                    noneCheck.setChecked(true);
                    yellowCheck.setChecked(false);
                    whiteCheck.setChecked(false);
                    // Style 0 means no hint, so the hint view is hidden.
                    HintViewManager.getInstance(MoApplication.getInstance()).hide();
                }
                break;
            case R.id.rl_yellow:
                if (!yellowCheck.isChecked()) {
                    AppPrefs.setHintStyle(this, 1);
                    noneCheck.setChecked(false);
                    yellowCheck.setChecked(true);
                    whiteCheck.setChecked(false);
                    // Yellow and white take the same show call; here they differ only in the value
                    // stored.
                    HintViewManager.getInstance(MoApplication.getInstance()).show();
                }
                break;
            case R.id.rl_white:
                if (!whiteCheck.isChecked()) {
                    AppPrefs.setHintStyle(this, 2);
                    noneCheck.setChecked(false);
                    yellowCheck.setChecked(false);
                    whiteCheck.setChecked(true);
                    HintViewManager.getInstance(MoApplication.getInstance()).show();
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the hint on every resume unless the stored style is 0, so a chosen hint appears
        // again when this screen comes back.
        if (AppPrefs.getHintStyle(this) != 0){
            HintViewManager.getInstance(MoApplication.getInstance()).show();
        }
    }
}
