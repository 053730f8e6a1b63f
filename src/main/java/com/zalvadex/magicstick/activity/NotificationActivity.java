/*
 * Reads the stored notification mode once in initViews and checks the box that matches it. Taps on
 * the three row layouts, not the boxes themselves, then change the mode. Each tap writes the new
 * value to AppPrefs, sets the three boxes by hand and starts FloatWindowService. The views looked
 * up in initData are used by initViews and initListeners, so initData has to run before either of
 * them.
 */
package com.zalvadex.magicstick.activity;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.BaseActivity;
import com.zalvadex.magicstick.service.FloatWindowService;
import com.zalvadex.magicstick.utils.AppPrefs;

/**
 * Lets the user pick one of three notification modes, stored in AppPrefs as 0, 1 or 2. Exactly
 * one check box is checked for a stored value in that range.
 */
public class NotificationActivity extends BaseActivity {

    /**
     * Holds the mode as read from AppPrefs in initViews. onClick never updates it.
     */
    private int notificationMode;
    private RelativeLayout layoutOne;
    private RelativeLayout layoutTwo;
    private RelativeLayout layoutThree;
    private CheckBox checkBoxOne;
    private CheckBox checkBoxTwo;
    private CheckBox checkBoxThree;

    @Override
    protected void initData() {
        addContentView(R.layout.activity_notification);
        setTitle2("通知栏");

        layoutOne = (RelativeLayout) findViewById(R.id.rl_notification_one);
        layoutTwo = (RelativeLayout) findViewById(R.id.rl_notification_two);
        layoutThree = (RelativeLayout) findViewById(R.id.rl_notification_three);
        checkBoxOne = (CheckBox) findViewById(R.id.cb_notification_one);
        checkBoxTwo = (CheckBox) findViewById(R.id.cb_notification_two);
        checkBoxThree = (CheckBox) findViewById(R.id.cb_notification_three);
    }

    @Override
    protected void initViews() {
        notificationMode = AppPrefs.getNotificationMode(this);

        // A value outside 0 to 2 falls through to default and leaves every box in the state the
        // layout gives it. For example, a stored 1 checks only checkBoxTwo, while a stored 5
        // changes nothing.
        switch (notificationMode) {
            case 0:
                checkBoxOne.setChecked(true);
                checkBoxTwo.setChecked(false);
                checkBoxThree.setChecked(false);
                break;
            case 1:
                checkBoxOne.setChecked(false);
                checkBoxTwo.setChecked(true);
                checkBoxThree.setChecked(false);
                break;
            case 2:
                checkBoxOne.setChecked(false);
                checkBoxTwo.setChecked(false);
                checkBoxThree.setChecked(true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initListeners() {
        // Only the rows get this activity as listener. The boxes are then kept in step solely by
        // the setChecked calls in onClick.
        layoutOne.setOnClickListener(this);
        layoutTwo.setOnClickListener(this);
        layoutThree.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // The click is reported to VdsAgent first, so it is recorded even when the tap changes
        // nothing.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.rl_notification_one:
                // This compares against AppPrefs, not notificationMode. That field is only read
                // in initViews, so it is stale after a change. Tapping the current mode does
                // nothing and starts no service.
                if (AppPrefs.getNotificationMode(this) != 0) {
                    AppPrefs.setNotificationMode(this, 0);
                    checkBoxOne.setChecked(true);
                    checkBoxTwo.setChecked(false);
                    checkBoxThree.setChecked(false);
                    // The preference is written before the service start is requested. A tap on
                    // the row that is already selected sends no start request.
                    startService(new Intent(this, FloatWindowService.class));
                }
                break;
            case R.id.rl_notification_two:
                // This follows the same compare, write, check and start pattern as row one, using
                // value 1.
                if (AppPrefs.getNotificationMode(this) != 1) {
                    AppPrefs.setNotificationMode(this, 1);
                    checkBoxOne.setChecked(false);
                    checkBoxTwo.setChecked(true);
                    checkBoxThree.setChecked(false);
                    startService(new Intent(this, FloatWindowService.class));
                }
                break;
            case R.id.rl_notification_three:
                // This follows the same pattern again with value 2, the last mode the switch in
                // initViews recognises.
                if (AppPrefs.getNotificationMode(this) != 2) {
                    AppPrefs.setNotificationMode(this, 2);
                    checkBoxOne.setChecked(false);
                    checkBoxTwo.setChecked(false);
                    checkBoxThree.setChecked(true);
                    startService(new Intent(this, FloatWindowService.class));
                }
                break;
            default:
                break;
        }
    }

}
