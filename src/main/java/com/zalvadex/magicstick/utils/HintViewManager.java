/*
 * Shows a short-lived, non-touchable bar across the top of the screen with one 20dp icon per slot,
 * then removes it after a delay. show builds the bar only when the shortcut feature is on and no
 * bar is attached; each slot's icon comes from a stored shortcut row, else the slot's feature key,
 * else the app icon, and sits at the saved x point for that slot. The "more_project_type"
 * preference mirrors the bar: 1 or 2 while shown, depending on "remind_time", and -1 after hide or
 * the timed dismissal. hide and dismissHandler's message 1 perform the same teardown.
 */
package com.zalvadex.magicstick.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.dao.ActionDao;
import com.zalvadex.magicstick.dao.MagicStickDao;
import com.zalvadex.magicstick.dto.bean.FeatureKey;
import com.zalvadex.magicstick.dto.bean.SeeEveryDayBean;
import com.zalvadex.magicstick.dto.bean.ShortCutBean;
import com.zalvadex.magicstick.dto.bean.ShortPackageInfo;

import java.util.List;

public class HintViewManager {

    private Context context;
    /**
     * Created once with the first caller's context; that context is used for inflating icons and
     * Glide loads.
     */
    private static HintViewManager instance;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private MagicStickDao shortcutStore;
    private RelativeLayout container;
    /**
     * True from the moment show starts building the bar until hide or the timed dismissal.
     */
    public boolean showing;
    private final String tag = "HintViewManager";

    /**
     * Non-null exactly while the bar is attached; show uses it as a guard against adding a second
     * bar.
     */
    public LinearLayout hintView;

    private HintViewManager(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
    }

    public static synchronized HintViewManager getInstance(Context context) {
        if (instance == null) {
            instance = new HintViewManager(context);
        }
        return instance;
    }

    public void show() {
        boolean isOpen = AppPrefs.isOpenShortcut(MoApplication.getInstance());
        if (shortcutStore == null) {
            shortcutStore = new MagicStickDao(MoApplication.getInstance());
        }
        // Stored status bar height, 60 if unset; the bar is 14 px taller than it.
        int statusBarHeight = (int) PrefsHelper.getValue(MoApplication.getInstance(), "StatusBar_Height", 60);

        layoutParams = new WindowManager.LayoutParams();

        if (windowManager == null) {
            windowManager = (WindowManager) MoApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        }

        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        layoutParams.width = windowManager.getDefaultDisplay().getWidth();
        layoutParams.height = statusBarHeight + 14;
        layoutParams.gravity = Gravity.TOP;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.windowAnimations = R.style.anim_show_float;
        // Not touchable and not focusable, so touches and key input pass through to whatever is
        // underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        LayoutInflater inflater = LayoutInflater.from(MoApplication.getInstance());
        if (isOpen && hintView == null) {
            showing = true;
            hintView = (LinearLayout) inflater.inflate(R.layout.float_show, null);
            container = (RelativeLayout) hintView.findViewById(R.id.rl_container);

            // The template type value is used as the slot count; slot i reads feature key i+1, the
            // shortcut row at position i with type 0, and point value i+1.
            int iconCount = MagicStickUtils.getTemplateType(context);
            for (int i = 0; i < iconCount; i++) {
                ImageView iconView = new ImageView(context);
                iconView.setImageDrawable(MoApplication.getInstance().getResources().getDrawable(R.drawable.app_icon));
                FeatureKey bean = ActionDao.getFeatureKey(i + 1);
                ShortPackageInfo sp = shortcutStore.findByPositionAndType(i, 0);
                String packageName;
                if (sp != null) {
                    packageName = sp.getPackageName();
                    String flag = "";
                    if (packageName != null) {
                        // The part before the first colon decides the kind: the marker prefix
                        // means an in-app shortcut, anything else is treated as an installed
                        // package name.
                        flag = sp.getPackageName().split(":")[0];
                    }
                    if (flag != null && flag.equals("_I_think_none_will_use_this_packname__1024__")) {
                        ShortCutBean sb = MagicStickUtils.getShortCutBean(MoApplication.getInstance(), packageName);
                        // A non-zero icon resource is used directly; otherwise only "sc_see_day"
                        // entries get a remote icon.
                        if (sb.getIcon() != 0) {
                            iconView.setImageResource(sb.getIcon());
                        } else {
                            if (packageName.startsWith("_I_think_none_will_use_this_packname__1024__:sc_see_day")) {

                                // Takes exactly one character after the prefix as a message index,
                                // e.g. "...sc_see_day3" gives "3" and message 3; a parse error or
                                // an out-of-range index is caught below and the default icon
                                // stays.
                                String id = packageName.substring("_I_think_none_will_use_this_packname__1024__:sc_see_day".length(),
                                        "_I_think_none_will_use_this_packname__1024__:sc_see_day".length() + 1);

                                SeeEveryDayBean bean1 = MagicStickUtils.getSeeEveryDayBean(context);
                                if (bean1 != null) {
                                    List<SeeEveryDayBean.MessageBean> beans = bean1.getMessage();
                                    try {
                                        int type = Integer.parseInt(id);
                                        SeeEveryDayBean.MessageBean actionBean = beans.get(type);

                                        Glide.with(context).load(actionBean.
                                                getIconX()).into(iconView);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    } else {
                        // An installed app's launcher icon; if the lookup yields no activity, the
                        // resulting exception is swallowed and the default icon remains.
                        ResolveInfo resolveInfo = AndroidUtils.getLauncherActivity(sp.getPackageName(),
                                MoApplication.getInstance());

                        PackageManager pm = MoApplication.getInstance().getPackageManager();
                        try {
                            iconView.setImageDrawable(resolveInfo.loadIcon(pm));
                        } catch (Exception ignored) {
                        }
                    }
                } else {
                    // With no stored row the slot falls back to its feature key default, and
                    // without one to the app icon.
                    if (bean != null) {

                        String flag = bean.packname.split(":")[0];
                        if (flag != null && flag.equals("_I_think_none_will_use_this_packname__1024__")) {
                            ShortCutBean sb = MagicStickUtils.getShortCutBean(MoApplication.getInstance(), bean.packname);
                            iconView.setImageResource(sb.getIcon());
                        } else {
                            // The feature key's icon string is handed to Glide as a load source;
                            // an empty one keeps the app icon.
                            packageName = bean.icon;
                            if (!TextUtils.isEmpty(packageName)) {
                                Glide.with(context.getApplicationContext()).load(packageName).into(iconView);
                            } else {
                                iconView.setImageDrawable(MoApplication.getInstance().getResources().getDrawable(R.drawable.app_icon));
                            }
                        }
                    } else {
                        iconView.setImageDrawable(MoApplication.getInstance().getResources().getDrawable(R.drawable.app_icon));
                    }
                }

                // This local hides the window params field only inside the loop body, so addView
                // after the loop still receives the window params.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        DensityUtils.dip2px(context, 20), DensityUtils.dip2px(context, 20));

                // Centres the icon on the saved point: with point 300 and a 60 px wide icon (20dp
                // at 3x density) the left margin is 270.
                layoutParams.leftMargin = AppPrefs.getPointValue(context, i + 1) - layoutParams.width / 2;
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                iconView.setLayoutParams(layoutParams);
                container.addView(iconView);
            }

            windowManager.addView(hintView, layoutParams);

            // remind_time 1 dismisses after 2.5 s and records type 1; any other value dismisses
            // after 4 s and records type 2.
            int time = (int) PrefsHelper.getValue(MoApplication.getInstance(), "remind_time", 1);
            if (time == 1) {
                PrefsHelper.putValue(MoApplication.getInstance(), "more_project_type", 1);
                dismissHandler.sendEmptyMessageDelayed(1, 2500);
            } else {
                PrefsHelper.putValue(MoApplication.getInstance(), "more_project_type", 2);
                dismissHandler.sendEmptyMessageDelayed(1, 4000);
            }
        }
    }

    /**
     * Resets the preference and flag even when no bar is attached; the pending dismissal is
     * cancelled before removal so it cannot remove the view a second time.
     */
    public void hide() {
        showing = false;
        PrefsHelper.putValue(MoApplication.getInstance(), "more_project_type", -1);
        if (hintView != null) {
            dismissHandler.removeMessages(1);
            windowManager.removeView(hintView);
            hintView = null;
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the instance, so the
     * first getInstance call must come from a thread with a looper, and dismissal runs on that
     * thread.
     */
    private Handler dismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    PrefsHelper.putValue(MoApplication.getInstance(), "more_project_type", -1);
                    showing = false;
                    if (hintView != null) {
                        dismissHandler.removeMessages(1);
                        windowManager.removeView(hintView);
                        hintView = null;
                    }
                    break;

                default:
                    break;
            }
        }
    };
}
