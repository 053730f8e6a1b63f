/*
 * Shows a full-width dialog pinned to the top of the screen that lists installed bike-sharing apps
 * in eight fixed slots, and tapping a slot opens that app. showShareBikes first calls
 * loadShareBikes, which probes seven hard-coded package names for launcher activities and stores
 * the ones it finds in shareApps. loadShareBikes then clears all slots, fills one slot per app
 * found, and sets the height of the main area. Back in showShareBikes, a single app is launched
 * directly without showing the dialog. Otherwise the dialog is shown, with the "none" panel
 * visible only when no app was found. One instance is shared through getInstance, so every call to
 * showShareBikes reuses the same views.
 */
package com.zalvadex.magicstick.view;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.utils.DensityUtils;
import com.zalvadex.magicstick.utils.LogUtils;

import java.util.ArrayList;

/**
 * Description: 共享单车弹框
 */
public class BikeDialog extends Dialog {
    /**
     * Fetched lazily in setWindowLayout the first time it runs, which happens from the
     * constructor.
     */
    private WindowManager windowManager;
    private final Context context;
    /**
     * Slot n displays shareApps entry n-1. Its click listener is reset to null before each reload.
     */
    private LinearLayout bikeLayout1;
    private LinearLayout bikeLayout2;
    private LinearLayout bikeLayout3;
    private LinearLayout bikeLayout4;
    private LinearLayout bikeLayout5;
    private LinearLayout bikeLayout6;
    private LinearLayout bikeLayout7;
    private LinearLayout bikeLayout8;
    private final LinearLayout shareTwoLayout;
    private ImageView bikeIcon1;
    private ImageView bikeIcon2;
    private ImageView bikeIcon3;
    private ImageView bikeIcon4;
    private ImageView bikeIcon5;
    private ImageView bikeIcon6;
    private ImageView bikeIcon7;
    private ImageView bikeIcon8;
    private TextView bikeName1;
    private TextView bikeName2;
    private TextView bikeName3;
    private TextView bikeName4;
    private TextView bikeName5;
    private TextView bikeName6;
    private TextView bikeName7;
    private TextView bikeName8;
    /**
     * Made visible by showShareBikes only when loadShareBikes found no app.
     */
    private final RelativeLayout noneLayout;
    /**
     * The height of this area is rewritten on every loadShareBikes call according to the app
     * count.
     */
    private final LinearLayout mainLayout;

    /**
     * Shared cache filled by getInstance. It keeps the Context passed on the first call.
     */
    public static BikeDialog instance;
    /**
     * Recreated on every loadShareBikes call and null until the first one. It holds at most seven
     * entries, one per probed package.
     */
    private ArrayList<ResolveInfo> shareApps;

    public BikeDialog(Context context) {
        super(context, R.style.myDialog);
        this.context = context;
        // The content view must be set before any findViewById call below, or those lookups return
        // null.
        setContentView(getLayoutInflater().inflate(R.layout.dialog_shaow_bike, null));
        //屏幕高度自适应
        setWindowLayout();
        bikeLayout1 = (LinearLayout) findViewById(R.id.ll_bike_1);
        bikeLayout2 = (LinearLayout) findViewById(R.id.ll_bike_2);
        bikeLayout3 = (LinearLayout) findViewById(R.id.ll_bike_3);
        bikeLayout4 = (LinearLayout) findViewById(R.id.ll_bike_4);
        bikeLayout5 = (LinearLayout) findViewById(R.id.ll_bike_5);
        bikeLayout6 = (LinearLayout) findViewById(R.id.ll_bike_6);
        bikeLayout7 = (LinearLayout) findViewById(R.id.ll_bike_7);
        bikeLayout8 = (LinearLayout) findViewById(R.id.ll_bike_8);
        shareTwoLayout = (LinearLayout) findViewById(R.id.ll_share_bike_two);
        bikeIcon1 = (ImageView) findViewById(R.id.iv_bike_1);
        bikeIcon2 = (ImageView) findViewById(R.id.iv_bike_2);
        bikeIcon3 = (ImageView) findViewById(R.id.iv_bike_3);
        bikeIcon4 = (ImageView) findViewById(R.id.iv_bike_4);
        bikeIcon5 = (ImageView) findViewById(R.id.iv_bike_5);
        bikeIcon6 = (ImageView) findViewById(R.id.iv_bike_6);
        bikeIcon7 = (ImageView) findViewById(R.id.iv_bike_7);
        bikeIcon8 = (ImageView) findViewById(R.id.iv_bike_8);
        bikeName1 = (TextView) findViewById(R.id.tv_bike_1);
        bikeName2 = (TextView) findViewById(R.id.tv_bike_2);
        bikeName3 = (TextView) findViewById(R.id.tv_bike_3);
        bikeName4 = (TextView) findViewById(R.id.tv_bike_4);
        bikeName5 = (TextView) findViewById(R.id.tv_bike_5);
        bikeName6 = (TextView) findViewById(R.id.tv_bike_6);
        bikeName7 = (TextView) findViewById(R.id.tv_bike_7);
        bikeName8 = (TextView) findViewById(R.id.tv_bike_8);
        noneLayout = (RelativeLayout) findViewById(R.id.rl_share_bike_none);
        mainLayout = (LinearLayout) findViewById(R.id.ll_share_bike_main);
    }

    /**
     * Synchronized so that concurrent first calls create only one dialog. The context of any later
     * call is ignored.
     */
    public static synchronized BikeDialog getInstance(Context context) {
        if (instance == null) {
            instance = new BikeDialog(context);
        }
        return instance;
    }

    /**
     * 打开单车
     */
    public static void launchApp(Context mContext, ResolveInfo ri) {
        // Builds an explicit launcher intent for the activity in ri and fires it through a
        // PendingIntent. Any failure, including a null ri or a cancelled PendingIntent, is caught
        // and only logged.
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // NEW_TASK is needed because the intent may be started from a non-activity context.
            // CLEAR_TOP finishes activities above the target if it already runs in the task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setComponent(new ComponentName(ri.activityInfo.packageName,
                    ri.activityInfo.name));
            // Request code 13 with FLAG_UPDATE_CURRENT means a matching earlier PendingIntent is
            // reused with its extras replaced.
            PendingIntent pi = PendingIntent.getActivity(MoApplication.getInstance(), 13, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            pi.send();
        } catch (Exception e) {
            LogUtils.debug("hlb", "打开单车失败:" + e);
        }
    }

    /**
     * 加载系统已安装的单车
     *
     * @return 是否加载到单车
     */
    private boolean loadShareBikes() {
        // The order of the probes fixes the slot order, and packages that are not installed (null
        // result) are skipped. For example, if only the second and fifth probed packages are
        // installed, shareApps has two entries: slot 1 gets the second package and slot 2 gets the
        // fifth.
        shareApps = new ArrayList<>();
        ResolveInfo ri1 = AndroidUtils.getLauncherActivity("com.mobike.mobikeapp", context);
        if (ri1 != null) {
            shareApps.add(ri1);
        }
        ResolveInfo ri2 = AndroidUtils.getLauncherActivity("so.ofo.labofo", context);
        if (ri2 != null) {
            shareApps.add(ri2);
        }
        ResolveInfo ri4 = AndroidUtils.getLauncherActivity("com.beastbike.bluegogo", context);
        if (ri4 != null) {
            shareApps.add(ri4);
        }
        ResolveInfo ri5 = AndroidUtils.getLauncherActivity("com.xiaoming.bike", context);
        if (ri5 != null) {
            shareApps.add(ri5);
        }
        ResolveInfo ri6 = AndroidUtils.getLauncherActivity("com.yl.ubike", context);
        LogUtils.debug("hlb", "测试优拜单车:" + ri6);
        if (ri6 != null) {
            shareApps.add(ri6);
        }
        ResolveInfo ri7 = AndroidUtils.getLauncherActivity("cn.funbike", context);
        if (ri7 != null) {
            shareApps.add(ri7);
        }
        ResolveInfo ri8 = AndroidUtils.getLauncherActivity("com.baicycle.app", context);
        if (ri8 != null) {
            shareApps.add(ri8);
        }
        //重置单车
        bikeLayout1.setOnClickListener(null);
        // Because the dialog is reused, every slot is blanked here. Otherwise an app found on an
        // earlier load would keep its icon, label and click target after being uninstalled.
        bikeLayout2.setOnClickListener(null);
        bikeLayout3.setOnClickListener(null);
        bikeLayout4.setOnClickListener(null);
        bikeLayout5.setOnClickListener(null);
        bikeLayout6.setOnClickListener(null);
        bikeLayout7.setOnClickListener(null);
        bikeLayout8.setOnClickListener(null);
        bikeIcon1.setImageResource(R.drawable.shape_transparent);
        bikeName1.setText("");
        bikeIcon2.setImageResource(R.drawable.shape_transparent);
        bikeName2.setText("");
        bikeIcon3.setImageResource(R.drawable.shape_transparent);
        bikeName3.setText("");
        bikeIcon4.setImageResource(R.drawable.shape_transparent);
        bikeName4.setText("");
        bikeIcon5.setImageResource(R.drawable.shape_transparent);
        bikeName5.setText("");
        bikeIcon6.setImageResource(R.drawable.shape_transparent);
        bikeName6.setText("");
        bikeIcon7.setImageResource(R.drawable.shape_transparent);
        bikeName7.setText("");
        bikeIcon8.setImageResource(R.drawable.shape_transparent);
        bikeName8.setText("");

        // Used to load each app's icon and label from its ResolveInfo.
        PackageManager pm = context.getPackageManager();
        // The entry at index i fills slot i+1. Only seven packages are probed, so slot 8 always
        // stays blank.
        for (int index = 0; index < shareApps.size(); index++) {
            // Declared final so the anonymous click listener can capture this app's entry.
            final ResolveInfo bikeInfo = shareApps.get(index);
            if (index == 0) {
                bikeIcon1.setImageDrawable(bikeInfo.loadIcon(pm));
                bikeName1.setText(bikeInfo.loadLabel(pm));
                bikeLayout1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        //打开单车
                        launchApp(context, bikeInfo);
                        // The dialog closes after the launch attempt, whether or not the launch
                        // succeeded, because launchApp swallows errors.
                        dismiss();
                    }
                });
            } else if (index == 1) {
                bikeIcon2.setImageDrawable(bikeInfo.loadIcon(pm));
                bikeName2.setText(bikeInfo.loadLabel(pm));
                bikeLayout2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        //打开单车
                        launchApp(context, bikeInfo);
                        dismiss();
                    }
                });
            } else if (index == 2) {
                bikeIcon3.setImageDrawable(bikeInfo.loadIcon(pm));
                bikeName3.setText(bikeInfo.loadLabel(pm));
                bikeLayout3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        //打开单车
                        launchApp(context, bikeInfo);
                        dismiss();
                    }
                });
            } else if (index == 3) {
                bikeIcon4.setImageDrawable(bikeInfo.loadIcon(pm));
                bikeName4.setText(bikeInfo.loadLabel(pm));
                bikeLayout4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        //打开单车
                        launchApp(context, bikeInfo);
                        dismiss();
                    }
                });
            } else if (index == 4) {
                bikeIcon5.setImageDrawable(bikeInfo.loadIcon(pm));
                bikeName5.setText(bikeInfo.loadLabel(pm));
                bikeLayout5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        //打开单车
                        launchApp(context, bikeInfo);
                        dismiss();
                    }
                });
            } else if (index == 5) {
                bikeIcon6.setImageDrawable(bikeInfo.loadIcon(pm));
                bikeName6.setText(bikeInfo.loadLabel(pm));
                bikeLayout6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        //打开单车
                        launchApp(context, bikeInfo);
                        dismiss();
                    }
                });
            } else if (index == 6) {
                bikeIcon7.setImageDrawable(bikeInfo.loadIcon(pm));
                bikeName7.setText(bikeInfo.loadLabel(pm));
                bikeLayout7.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        //打开单车
                        launchApp(context, bikeInfo);
                        dismiss();
                    }
                });
            } else if (index == 7) {
                bikeIcon8.setImageDrawable(bikeInfo.loadIcon(pm));
                bikeName8.setText(bikeInfo.loadLabel(pm));
                bikeLayout8.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        //打开单车
                        launchApp(context, bikeInfo);
                        dismiss();
                    }
                });
            }
        }

        LogUtils.debug("hlb", "测试优拜单车:" + shareApps.size());
        // The main area height depends on the app count. More than four apps, or none, gives 246
        // dp (two rows). One to four apps gives 160 dp. For example, five apps give 246 dp.
        if (shareApps.size() > 4 || shareApps.size() == 0) {
            //当前有两行高度
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mainLayout.getLayoutParams();
            // dip2px converts the density-independent height to pixels for this screen.
            int height = DensityUtils.dip2px(context, 246);
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = height;
            mainLayout.setLayoutParams(params);
        } else if (shareApps.size() <= 4 && shareApps.size() != 0) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mainLayout.getLayoutParams();
            int height = DensityUtils.dip2px(context, 160);
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = height;
            mainLayout.setLayoutParams(params);
        }
        // True when at least one app was found. showShareBikes uses this to toggle the "none"
        // panel.
        return shareApps.size() > 0;
    }

    /**
     * 设置窗口自适应宽高
     */
    private void setWindowLayout() {
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        Display display = windowManager.getDefaultDisplay();
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The display width in pixels makes the dialog span the screen. The height wraps its
        // content, and TOP gravity anchors the dialog to the top edge.
        layoutParams.width = display.getWidth();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.TOP);
        // The attribute changes take effect only once they are written back to the window here.
        window.setAttributes(layoutParams);
    }

    /**
     * 展示共享单车
     */
    public void showShareBikes() {
        // This call must come first: it creates shareApps, which is still null before the first
        // load.
        boolean isShareAPPExists = loadShareBikes();
        // With exactly one app installed, that app is opened at once and the dialog is never
        // shown.
        if (shareApps.size() == 1) {
            ResolveInfo bikeInfo = shareApps.get(0);
            AndroidUtils.launchApp(context, bikeInfo);
        } else {
            // Zero apps still show the dialog, at the two-row height of 246 dp, with the "none"
            // panel made visible.
            show();
            if (isShareAPPExists) {
                noneLayout.setVisibility(View.GONE);
            } else {
                noneLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
