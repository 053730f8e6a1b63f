/*
 * Guides the user to grant the permission that MagicStickUtils.checkOpPermission tests with code
 * 24, by opening a settings screen chosen from deviceManufacturer. Depending on the value, it adds
 * an instruction dialog, the shared AccessGuideWindow overlay, or a repeating custom toast. After
 * the click, scheduleCheck starts a handler loop that re-checks every 500 ms for up to 30 s and
 * brings HomeActivity forward once the permission is granted. When the user returns, onResume
 * checks once more: on success it starts FloatWindowService and finishes, and in every case it
 * tears down the toast and its timers. onStart clears pending handler messages, so polling only
 * continues while this activity is not visible.
 */
package com.zalvadex.magicstick.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.BaseActivity;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.service.FloatWindowService;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.utils.MagicStickUtils;
import com.zalvadex.magicstick.utils.ShortcutHelper;
import com.zalvadex.magicstick.view.AccessGuideWindow;
import com.zalvadex.magicstick.view.PermissionDialog2;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

public class NewGuideActivity extends BaseActivity{

    /**
     * Button that triggers the settings jump in onClick; it is looked up in initData and gets its
     * listener in initListeners, so initData must have run first.
     */
    private TextView gotoOpenView;
    private WindowManager windowManager;
    /**
     * The toast's internal layout params, fetched by reflection in setupToastWindow; they are
     * edited in place, so the changes apply without being written back.
     */
    private WindowManager.LayoutParams tnParams;


    // 获取内部类Tn对象
    private Object toastTn;
    /**
     * Reflected show and hide methods of the toast's TN object; both stay null if the reflection
     * in setupToastWindow throws before reaching them.
     */
    private Method tnShowMethod;
    private Method tnHideMethod;
    /**
     * Toast built by showFloatToast; it is null when no toast exists, and the handler and onResume
     * reset it to null after cancelling.
     */
    private Toast toast;
    /**
     * Fires once, 15 s after showFloatToast, to cancel the toast and stop repeatTimer, which
     * re-shows the toast every 3 s so it outlasts a single LENGTH_LONG display.
     */
    private Timer dismissTimer;
    private Timer repeatTimer;


    /**
     * Created on the first call to initTitleBar and reused on later clicks, so the texts and
     * listeners are set again on the same dialog.
     */
    private PermissionDialog2 guideDialog;

    /*已跳转到悬浮窗设置，返回时检查权限*/
    private boolean waitingForReturn = false;
    /**
     * Message 1 checks the permission once and reschedules itself; message 2 ends the loop. The
     * no-argument constructor binds the handler to the looper of the thread that creates the
     * activity.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Granted: both message types are removed so no further poll or timeout
                    // arrives, then any toast and timers from showFloatToast are released before
                    // HomeActivity starts.
                    if (MagicStickUtils.checkOpPermission(NewGuideActivity.this, 24)) {
                        handler.removeMessages(1);
                        handler.removeMessages(2);
                        // Upper-cases before comparing, unlike the case-sensitive equals checks
                        // used everywhere else in this class.
                        if (deviceManufacturer.toUpperCase().equals("XIAOMI")){
                            if (toast != null){
                                toast.cancel();
                                toast = null;
                            }
                            if (repeatTimer != null){
                                repeatTimer.cancel();
                                repeatTimer = null;
                            }
                            if (dismissTimer != null){
                                dismissTimer.cancel();
                                dismissTimer = null;
                            }
                        }

                        Intent intent = new Intent(NewGuideActivity.this, HomeActivity.class);
                        intent.setAction("back");
                        // Because of CLEAR_TOP, if a HomeActivity instance is already in the task,
                        // the activities above it, this one included, are cleared.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        // usageDialog is a static shared with other code; it is hidden and nulled
                        // so the next onClick builds a fresh AccessGuideWindow.
                        if (ShortcutHelper.usageDialog != null) {
                            ShortcutHelper.usageDialog.hide();
                            ShortcutHelper.usageDialog = null;
                        }
                    }else {
                        // Not granted yet: check again in 500 ms. With message 2 arriving at 30
                        // 000 ms, this gives about 30000 / 500 = 60 checks.
                        handler.sendEmptyMessageDelayed(1, 500);
                    }
                    break;
                case 2:
                    // Timeout: stops the poll chain, so a permission granted after 30 s is
                    // detected only by onResume.
                    handler.removeMessages(1);
                    handler.removeMessages(2);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Shows the full-width PermissionDialog2 with two-step instructions. Its confirm button opens
     * a vendor permission screen for two manufacturer values and then dismisses; for any other
     * value it only dismisses. The cancel button only dismisses.
     */
    private void initTitleBar() {
        if (guideDialog == null) {
            guideDialog = new PermissionDialog2(this);
        }
        guideDialog.showFullWidth();
        String des = null;
        // Exact, case-sensitive match; every other value gets the generic step text.
        if (deviceManufacturer.equals("OPPO")) {
            des = "1、点击“去设置”\n2、找到“小魔贴”，打开“悬浮窗”开关";
        } else {
            des = "1、点击“去设置”，找到“小魔贴”并打开\n2、打开“悬浮窗”开关";
        }
        guideDialog.setTexts("操作步骤", des, "去设置", "取消");
        guideDialog.setButtonListeners(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (guideDialog != null) {
                    if (deviceManufacturer.equals("MEIZU")) {
                        MagicStickUtils.startComponent(NewGuideActivity.this, "com.meizu.safe",
                                "com.meizu.safe.permission.ApplicationActivity");
                    } else if (deviceManufacturer.equals("OPPO")) {
                        MagicStickUtils.startComponent(NewGuideActivity.this, "com.coloros.safecenter",
                                "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity");
                    }
                    guideDialog.dismiss();
                }
            }
        }, new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (guideDialog != null)
                    guideDialog.dismiss();
            }
        });
    }

    /**
     * Inflates a custom toast view with vendor-specific steps and keeps it on screen. The toast is
     * shown once immediately, repeatTimer then re-shows it at 0 s, 3 s, 6 s and so on, and
     * dismissTimer cancels both at 15 s.
     */
    private void showFloatToast() {
        View view = getLayoutInflater().inflate(R.layout.view_access_dialog, null);
        TextView tvOne = (TextView) view.findViewById(R.id.tv_one);
        TextView tvTwo = (TextView) view.findViewById(R.id.tv_two);
        TextView tvThree = (TextView) view.findViewById(R.id.tv_three);
        // For values matched by neither branch, the layout's own default texts stay.
        if (deviceManufacturer.equals("MEIZU")) {
            tvOne.setText(getResources().getString(R.string.open_the_guide_one_meizu));
            tvTwo.setText(getResources().getString(R.string.open_the_guide_two_meizu));
            tvThree.setText(getResources().getString(R.string.open_the_guide_three_meizu));
            tvThree.setVisibility(View.VISIBLE);
        } else if (deviceManufacturer.equals("XIAOMI")) {
            // Uses the same version-prefix test as onClick, so these steps match the screen that
            // onClick just opened.
            if (MoApplication.getInstance().getSystemVersion().startsWith("5")) {
                tvOne.setText("1、找到“显示悬浮窗”");
                tvTwo.setText("2、打开悬浮窗开关");
                tvTwo.setVisibility(View.VISIBLE);
                tvThree.setVisibility(View.GONE);
            } else {
                tvOne.setText("1、在底部打开“权限管理”");
                tvTwo.setText("2、在底部点击“显示悬浮窗”，并选择“允许”\n");
                tvTwo.setVisibility(View.VISIBLE);
                tvThree.setVisibility(View.GONE);
            }
        }


        // The close icon cancels the toast and stops re-showing, but leaves dismissTimer
        // scheduled; its task then finds the toast already cancelled.
        ImageView tvClose = (ImageView) view.findViewById(R.id.iv_close);
        tvClose.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                toast.cancel();
                repeatTimer.cancel();
            }
        });


        // setupToastWindow must run after setView, because it copies toast.getView() into the TN
        // object.
        toast = new Toast(this);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        setupToastWindow();

        // Both timers exist before the first show, so the close listener and timer tasks never
        // find repeatTimer null unless onResume or the handler has already reset it.
        repeatTimer = new Timer();
        dismissTimer = new Timer();
        VdsAgent.showToast(toast);

        repeatTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Timer tasks run on the Timer's own thread, so the field is read once into a
                // local and the null check and the call use the same object.
                Toast current = toast;
                if (current != null) {
                    VdsAgent.showToast(current);
                }
            }
        }, 0, 3000);
        dismissTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                Toast current = toast;
                if (current != null) {
                    current.cancel();
                }
                Timer repeat = repeatTimer;
                if (repeat != null){
                    repeat.cancel();
                }
            }
        }, 15000);
    }

    /**
     * Uses reflection on the platform Toast's private mTN object to keep its show and hide methods
     * and layout params. It widens the window to MATCH_PARENT with wrap-content height and presets
     * mNextView to the custom view. Any failure is printed and the remaining steps are skipped,
     * leaving the later fields null, but the gravity after the try still applies.
     */
    private void setupToastWindow() {
        try {
            // 获取mTN属性
            Field mTNField = toast.getClass().getDeclaredField("mTN");
            mTNField.setAccessible(true);
            toastTn = mTNField.get(toast);

            // 获取show隐藏方法
            tnShowMethod = toastTn.getClass().getMethod("show");
            tnHideMethod = toastTn.getClass().getMethod("hide");

            Field tnParamsField = toastTn.getClass().getDeclaredField("mParams");
            tnParamsField.setAccessible(true);
            tnParams = (WindowManager.LayoutParams) tnParamsField.get(toastTn);

            tnParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            tnParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Assigning rather than OR-ing replaces the TN's default flags. Any not-touchable flag
            // is dropped, so the close icon can receive clicks, while FLAG_NOT_TOUCH_MODAL passes
            // touches outside the window to what is behind it.
            tnParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

            Field tnNextViewField = toastTn.getClass().getDeclaredField("mNextView");
            tnNextViewField.setAccessible(true);
            tnNextViewField.set(toastTn, toast.getView());

            windowManager = (WindowManager) this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 0);
    }

    /**
     * The first check runs as soon as the main looper handles it; message 2 after 30 000 ms ends
     * the loop.
     */
    private void scheduleCheck() {
        handler.sendEmptyMessage(1);
        handler.sendEmptyMessageDelayed(2, 30 * 1000);
    }

    @Override
    protected void initData() {
        setContentView(R.layout.dialog_floatwindow);
        // A touch outside this window does not close it when it is shown as a floating,
        // dialog-style window.
        setFinishOnTouchOutside(false);
        hideTitleBar();
        setBackButtonVisible(View.GONE);
        gotoOpenView = (TextView) findViewById(R.id.tv_goto_open);

       // SDK_INT above 20 means API 21 or later, where setStatusBarColor exists; the system-bar
       // flag is needed for the colour to show.
       if (Build.VERSION.SDK_INT > 20) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.main_color_red));
        }
    }

    /**
     * When launched with the action "back": if the permission already holds, starts
     * FloatWindowService and finishes; otherwise shows the failure toast and stays open.
     */
    @Override
    protected void initViews() {
        Intent intent = getIntent();
        if (intent != null && intent.getAction() != null && "back".equals(intent.getAction().toString())) {
            if (MagicStickUtils.checkOpPermission(getApplicationContext(), 24)) {
                startService(new Intent(NewGuideActivity.this, FloatWindowService.class));
                finish();
            }else {
                AndroidUtils.showToastRes(NewGuideActivity.this, R.string.float_toast_open_fail);
            }
        }
    }

    @Override
    protected void initListeners() {
        gotoOpenView.setOnClickListener(this);
    }


    /**
     * Picks a route from deviceManufacturer: the instruction dialog, a direct component plus the
     * shared overlay, or the permission editor or app-details page plus the floating toast. It
     * then starts polling. waitingForReturn is set even when a step throws, so onResume still
     * checks the result; a throw does, however, skip scheduleCheck.
     */
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_goto_open:
                try {
                    if (deviceManufacturer.equals("MEIZU")) {
                        initTitleBar();
                    } else if (deviceManufacturer.equals("COOLPAD") || deviceManufacturer.equals("YULONG") || deviceManufacturer.equals("LEMOBILE")) {
                        String versionStr = AndroidUtils.getSystemProperty("ro.letv.release.version");
                        double versionF = 0;
                        // Only the first three characters are parsed, e.g. "5.8.012" gives 5.8 and
                        // opens the system Settings. The length must be at least 3, so a value of
                        // exactly "6.0" gives 6.0 as well. A non-numeric prefix
                        // throws, the outer catch swallows it, and scheduleCheck is skipped.
                        if (versionStr != null && versionStr.length() >= 3)
                            versionF = Double.parseDouble(versionStr.substring(0, 3));
                        // A null property, or one shorter than 3 characters, leaves versionF at 0,
                        // so for example "5" opens the second component.
                        if (versionStr != null && versionF >= 5.8) {
                            MagicStickUtils.startComponent(this, "com.android.settings",
                                    "com.android.settings.Settings");
                        } else {
                            MagicStickUtils.startComponent(this, "com.letv.android.letvsafe",
                                    "com.letv.android.letvsafe.PermissionAndApps");
                        }

                        // Created with the application context so the overlay is not tied to this
                        // activity, and shown above the settings screen just opened.
                        if (ShortcutHelper.usageDialog == null) {
                            ShortcutHelper.usageDialog = new AccessGuideWindow(getApplicationContext(), 1);
                        }
                        ShortcutHelper.usageDialog.show();
                    } else if (deviceManufacturer.equals("HUAWEI")) {
                        MagicStickUtils.startComponent(this, "com.huawei.systemmanager",
                                "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity");

                        if (ShortcutHelper.usageDialog == null) {
                            ShortcutHelper.usageDialog = new AccessGuideWindow(getApplicationContext(), 1);
                        }
                        ShortcutHelper.usageDialog.show();
                    } else if (deviceManufacturer.equals("MOTOROLA") || deviceManufacturer.equals("LENOVO")) {
                        MagicStickUtils.startComponent(this, "com.lenovo.security",
                                "com.android.settingsapplication.ApplicationActivity");
                        if (ShortcutHelper.usageDialog == null) {
                            ShortcutHelper.usageDialog = new AccessGuideWindow(getApplicationContext(), 1);
                        }
                        ShortcutHelper.usageDialog.show();
                    } else if (deviceManufacturer.equals("XIAOMI")) {
                        // A version starting with "5" opens the permission editor with this
                        // package as an extra, and its failure is swallowed so the toast still
                        // appears; other versions open the app-details settings page.
                        if (MoApplication.getInstance().getSystemVersion().startsWith("5")) {
                            Intent i = new Intent("miui.intent.action.APP_PERM_EDITOR");
                            i.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.putExtra("extra_pkgname", getPackageName());
                            try {
                                startActivity(i);
                            } catch (Exception e) {
                            }
                        } else {
                            Uri packageURI = Uri.parse("package:" + getPackageName());
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            startActivity(intent);
                        }
                        showFloatToast();
                    } else if (deviceManufacturer.equals("OPPO")) {
                        initTitleBar();
                    }
                    // An unmatched manufacturer value opens nothing, but polling still starts.
                    scheduleCheck();
                } catch (Exception e) {
                }
                waitingForReturn = true;
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Turns off the transition animation when leaving for the settings screen.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Acts only after onClick: hides the shared overlay, checks the permission once, and
        // clears the toast and timers whatever the result. The flag is then reset so a later
        // resume does not repeat this.
        if (waitingForReturn) {
            if (ShortcutHelper.usageDialog != null) {
                ShortcutHelper.usageDialog.hide();
                ShortcutHelper.usageDialog = null;
            }
            if (MagicStickUtils.checkOpPermission(getApplicationContext(), 24)) {
                startService(new Intent(NewGuideActivity.this, FloatWindowService.class));
                finish();
            }else {
                AndroidUtils.showToastRes(NewGuideActivity.this, R.string.float_toast_open_fail);
            }

            if (toast != null) {
                toast.cancel();
                toast = null;
            }
            if (repeatTimer != null) {
                repeatTimer.cancel();
                repeatTimer = null;
            }
            if (dismissTimer != null) {
                dismissTimer.cancel();
                dismissTimer = null;
            }
            waitingForReturn = false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each time the activity becomes visible again, pending polls and the timeout are dropped,
        // leaving the result to onResume's single check.
        handler.removeMessages(1);
        handler.removeMessages(2);
    }
}
