/*
 * Floating ball drawn over other apps through WindowManager, with one shared layoutParams object
 * that every position change re-applies through updateViewLayout. show() must run before the other
 * methods, since it fetches the window manager, reads appType and the saved position, builds the
 * params, inflates the icon and attaches the view. onTouchEvent splits input into drags, short
 * taps and holds: a drag moves the ball and then glides it to the nearer side edge, saving the end
 * position. Taps and holds are delayed Runnables on the shared handler that launch an app or
 * trigger back or home, depending on appType.
 */
package com.zalvadex.magicstick.view;

import android.accessibilityservice.AccessibilityService;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.cache.AppConfig;
import com.zalvadex.magicstick.dao.ActionDao;
import com.zalvadex.magicstick.function.MyAccessibility;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.utils.AppPrefs;
import com.zalvadex.magicstick.utils.DateUtils;
import com.zalvadex.magicstick.utils.EyeProtectManager;
import com.zalvadex.magicstick.utils.MagicStickUtils;
import com.zalvadex.magicstick.utils.ShortcutHelper;

import java.util.Calendar;
import java.util.List;

/**
 * 悬浮球 ，视图层
 **/


public class FloatBallView extends FrameLayout {


    /** 用于更新小悬浮窗的位置 */
    private WindowManager windowManager;

    /** 小悬浮窗的参数 */
    private WindowManager.LayoutParams layoutParams;

    /**
     * Swapped between its normal and pressed images on each touch; which pair is used depends on
     * appType.
     */
    public ImageView iconView;


    /**
     * Only keeps the context; nothing is inflated, measured or attached to the window until show()
     * is called.
     */
    public FloatBallView(Context context) {
        super(context);
        this.context = context;
    }


    /**
     * Inflated icon layout added by show(); hide() animates this child rather than the frame
     * itself.
     */
    private View rootView;

    private boolean dragging; // 是否在拖动
    /** 按下时横坐标 */
    private int downRawX;

    /**  按下时纵坐标  */
    private int downRawY;

    /** 移动时横坐标                          */
    private int rawX;

    /** 移动时纵坐标 */
    private int rawY;

    /** 这个局部触摸X坐标 */
    private float localTouchX;

    /** 这个局部触摸Y坐标 */
    private float localTouchY;

    /** 按下的时间 */
    private long pressTime;


    /** 单击判定时长 */
    private static final long DOUBLE_TAP_TIMEOUT =300;

    /** 屏幕宽度 */
    private int screenWidth;

    /** 屏幕高度 */
    private int screenHeight;

    private Context context;


    /**
     * Replaced with a new instance on every press, so removeCallbacks in the move and release
     * branches cancels the one posted for the current press.
     */
    private LongPressAction longPressTask;

    /**
     * Kept so the next press can cancel a tap that has not yet run.
     */
    private SingleTapAction singleTapTask;


    /** 点击事件处理 */
    public class SingleTapAction implements Runnable {

        /**
         * Runs 50 ms after a short release: vibrates if enabled, records action flag 5 for the
         * current date, then launches an app when appType is 2 or otherwise performs a global back
         * through the accessibility service instance.
         */
        @Override
        public void run() {
            MagicStickUtils.vibrateIfEnabled(context);
            ActionDao.saveActionFlag(DateUtils.getCurrentDate(),5);

            if(appType==2){
                openWechat();
            }else{
                goBack(MyAccessibility.instance);
            }
            clickCount=0;
        }
    }


    /** 长点击处理 */
    public class LongPressAction implements Runnable {

        /**
         * Runs DOUBLE_TAP_TIMEOUT after a press unless a release or a drag cancels it first, so
         * holding still for 300 ms fires it while the finger is still down; appType 2 launches the
         * app from openQq, anything else goes home.
         */
        @Override
        public void run() {
                MagicStickUtils.vibrateIfEnabled(context);
                ActionDao.saveActionFlag(DateUtils.getCurrentDate(), 5);

                if (appType == 2) {
                    openQq();
                } else {
                    goHome();
                }
                clickCount = 0;
            }
    }


    /** 按下计数 */
    private int clickCount=0;

    /** 更新悬浮窗的视图 */
    private Handler handler=new Handler(){
        // Any message re-applies layoutParams to the window; the Runnables posted by the touch
        // code run on this handler's looper without passing through here.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            windowManager.updateViewLayout(FloatBallView.this, layoutParams); // 更新视图
        }
    };

    /**
     * Loaded from preferences in show(); the value 2 switches the icons, taps and holds to app
     * launching, any other value to back and home.
     */
    private int appType;
    /** 辅助功能引导窗 */
    private PermissionDialog guideDialog;

    /**  停靠在右边 */
    private boolean snappedRight;

    /** 保存的悬浮球位置 */
    private int savedX;
    /**
     * Position last persisted by the glide animations, read back in show().
     */
    private int savedY;


    /**
     * Returns the first launcher activity of the named package, or null when the package is not
     * installed or has no launcher entry; the lookup failure is only printed.
     */
    public static ResolveInfo findLauncherInfo(String data, Context act) {
        PackageInfo pi;
        final PackageManager pm = act.getPackageManager();
        pi = null;
        try {
            pi = pm.getPackageInfo(data, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (pi == null) {
            return null;
        }
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(pi.packageName);
        List<ResolveInfo> apps = pm.queryIntentActivities(resolveIntent, 0);
        ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
        return ri != null ? ri : null;
    }

    /**
     * Picks the side from the ball's current x against half the screen width, not from the touch
     * point: with a width of 1080, an x of 540 or more goes right. snappedRight is later read by
     * onConfigurationChanged.
     */
    private void snapToEdge(float x) {
        int halfScreen = screenWidth / 2;
        if (layoutParams.x >= halfScreen) {
            animateToRight(x);
            snappedRight = true;
        } else {
            snappedRight = false;
            animateToLeft(x);
        }
    }


    /**
     * Launches the given activity in a new task, clearing activities above it, by sending a
     * PendingIntent with request code 1 and FLAG_UPDATE_CURRENT so a matching existing pending
     * intent is reused.
     */
    private void launchApp(Context context, ResolveInfo launchable) {
        Intent offLineIntent = new Intent(Intent.ACTION_MAIN);
        offLineIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        offLineIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        offLineIntent.setComponent(new ComponentName(launchable.activityInfo.packageName, launchable.activityInfo.name));

        PendingIntent pendingIntent1 = PendingIntent.getActivity(MoApplication.getInstance(), 1, offLineIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            pendingIntent1.send();
        } catch (Exception e) {
            // 发送失败时直接启动
            context.startActivity(offLineIntent);
            // The cooldown is checked only on this fallback path, after the direct launch.
            if (MagicStickUtils.getRemainingCooldown(context) != 0) { // 如果在冷却时间
                ShortcutHelper.showTimedDialog(context, MagicStickUtils.getRemainingCooldown(context));
            }
        }

    }


    /**
     * Opens the system accessibility settings as a new task, then swaps the shared guide overlay:
     * the previous one is hidden before a fresh one is created and shown, so the old one is not
     * left on screen. A non-zero cooldown also brings up the timed dialog.
     */
    private void openAccessibilitySettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (ShortcutHelper.overlayTip != null) {
            ShortcutHelper.overlayTip.hide();
        }
        ShortcutHelper.overlayTip = new AccessGuideWindow(this.context, 0);
        ShortcutHelper.overlayTip.show();
        if (MagicStickUtils.getRemainingCooldown(this.context) != 0) {
            ShortcutHelper.showTimedDialog(this.context, MagicStickUtils.getRemainingCooldown(this.context));
        }
    }


    /**
     * Builds the guide dialog only when none exists or the previous one is no longer showing, so
     * repeated taps while it is up do not stack dialogs.
     */
    private void showAccessibilityDialog() {
        if (guideDialog == null || !guideDialog.isShowing()) {
            guideDialog = new PermissionDialog(context);
            // The window type is set before showDialog so the dialog appears as a system alert
            // window over other apps.
            guideDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            guideDialog.showDialog();
            guideDialog.setTexts(getResources().getString(R.string.simple_dialog),
                    "使用悬浮球返回功能，需先开启辅助功能。（若显示已开启，请先关闭再打开）",
                    getResources().getString(R.string.floatball_postive_button),
                    getResources().getString(R.string.floatball_negative_button));
            guideDialog.setButtonListeners(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    // 先关闭护眼模式
                    if (EyeProtectManager.getInstance(MoApplication.getInstance()).isRunning()) {
                        // Eye protection, when running, is switched off, saved as off and its
                        // notification cancelled before settings open, with a toast telling the
                        // user.
                        Toast toast = Toast.makeText(context,
                                getResources().getString(R.string.dismiss_protect_eyes), Toast.LENGTH_SHORT);
                        VdsAgent.showToast(toast);
                        AppPrefs.setFloatProtectEyes(context, false);
                        EyeProtectManager.getInstance(MoApplication.getInstance()).removeEyeProtectView(context);
                        MagicStickUtils.cancelNightModeNotification(context);
                    }
                    if (guideDialog != null) {
                        guideDialog.dismiss();
                    }
                    // Settings open first; the guidance flag, prepare() and launchType 2 are then
                    // set on the static accessibility state.
                    openAccessibilitySettings(context);
                    AppConfig.isGuidingAccessibility = true;
                    MyAccessibility.prepare();
                    MyAccessibility.launchType = 2;
                }
            }, new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    // The negative button only dismisses; nothing is opened.
                    guideDialog.dismiss();
                }
            });
        }
    }


    /**
     * Starts the home activity; NEW_TASK is needed because the view's context is not guaranteed to
     * be an Activity. The press is then tracked and stored.
     */
    private void goHome() {
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        context.startActivity(intent);
        MagicStickUtils.trackEvent(context, "悬浮球点击", "Home键");
        ActionDao.insertAction("悬浮球", "Home键");
    }

    /**
     * Resolves the launcher activity through AndroidUtils; a missing app gives a toast and a
     * tracking event but no stored action, while a found app is launched, tracked and stored.
     */
    private void openWechat() {
        ResolveInfo app = AndroidUtils.getLauncherActivity("com.tencent.mm", context);
        if (app == null) {
            AndroidUtils.showToast(context, getResources().getString(R.string.wechat_has_not_been_installed));
            MagicStickUtils.trackEvent(context, "悬浮球点击", "微信未安装");
        } else {

            launchApp(context, app);
            MagicStickUtils.trackEvent(context, "悬浮球点击", "微信");
            ActionDao.insertAction("悬浮球", "微信");
        }
    }

    /**
     * 打开QQ
     *
     */
    private void openQq() {
        // Unlike openWechat, this resolves through the static findLauncherInfo above; the missing
        // and found branches otherwise mirror it.
        ResolveInfo app = findLauncherInfo("com.tencent.mobileqq", context);
        if (app == null) {
            AndroidUtils.showToast(context, getResources().getString(R.string.qq_has_not_been_installed));
            MagicStickUtils.trackEvent(context, "悬浮球点击", "QQ未安装");
        } else {
            launchApp(context, app);
            ActionDao.insertAction("悬浮球", "QQ");
            MagicStickUtils.trackEvent(context, "悬浮球点击", "QQ");
        }
    }


    /**
     * removeView throws when the view is not attached, for example if hide() runs twice; the
     * exception is only printed.
     */
    private void removeFromWindow() {
        try {
            windowManager.removeView(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates the icon layout without a parent and pops the icon in with a 200 ms scale from 0 to
     * 1 around its center; the caller attaches the returned view.
     */
    public View createView(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.float_ball_view, null);
        iconView = (ImageView) rootView.findViewById(R.id.pj_float_view_icon_imageView);

//        启动图标动画
        ScaleAnimation animation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        animation.setFillAfter(false);
        iconView.startAnimation(animation);

        // Reads appType, so show() has to load it before calling this, or the default 0 picks the
        // back icon.
        if (appType == 2) {
            iconView.setImageResource(R.drawable.weixin_normal); // 微信
        } else {
            iconView.setImageResource(R.drawable.back_normal);
        }
        return rootView;
    }


    /**
     * Call once per attach, in this order: createView needs appType, and windowManager.addView
     * needs the finished layoutParams and the inflated child.
     */
    public void show() {
        appType = AppPrefs.getModleType(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        layoutParams = new WindowManager.LayoutParams();

        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        layoutParams.format = PixelFormat.RGBA_8888;
        // NOT_FOCUSABLE leaves key input and the keyboard with the app underneath, and LEFT|TOP
        // gravity makes x and y plain offsets from the top-left corner.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        // Overwrites the height taken from the metrics just above.
        screenHeight = windowManager.getDefaultDisplay().getHeight(); // 可视区域

        // The second argument is the new params' x or y, which are 0 at this point.
        savedX = AppPrefs.getBallWmParamsX(context, layoutParams.x);
        savedY = AppPrefs.getBallWmParamsY(context, layoutParams.y);
        // A position saved at exactly (0, 0) is treated the same as none. On a 1080×1920 screen
        // the ball starts at x 1080, y 960.
        if (savedX == 0 && savedY == 0) { // 说明第一次使用  默认靠右
            layoutParams.x = screenWidth;  // 靠右边缘
            layoutParams.y = screenHeight / 2;
        } else {
            layoutParams.x = savedX;
            layoutParams.y = savedY;
        }

//接下来指定控件的大小
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

//通过inflate方法将悬浮球的布局动态加载进来

        addView(createView(context));

//最后，将控件添加到WindowManager中。
        windowManager.addView(this, layoutParams);
    }


    /**
     * With the accessibility service connected, API 16 and up performs a global back through the
     * passed service and records it; below 16, only a toast is shown. Without the service, the
     * guide dialog is offered instead and the redirect is tracked.
     */
    public void goBack(AccessibilityService service) {
        if (isAccessibilityEnabled()) {
            if (Build.VERSION.SDK_INT < 16) {
                Toast toast = Toast.makeText(service,
                        "Android 4.1 及以上系统才支持此功能，请升级后重试 ",
                        Toast.LENGTH_LONG);
                VdsAgent.showToast(toast);
            } else {
                service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
                MagicStickUtils.trackEvent(context, "悬浮球点击", "返回");
                ActionDao.insertAction("悬浮球", "返回");
            }
        } else {
            showAccessibilityDialog();
            MagicStickUtils.trackEvent(context, "悬浮球点击", "跳转辅助功能");
        }
    }


    /**
     * Reads the static connected flag kept by the accessibility service class; no system setting
     * is queried.
     */
    public boolean isAccessibilityEnabled() {
        return MyAccessibility.connected;
    }


    /**
     *  悬浮球缩小消失后从窗口移除
     */
    public void hide() {
        // Shrinks the inflated child to nothing around its center over 200 ms, and the ball leaves
        // the window only when that animation ends.
        ScaleAnimation animation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        animation.setFillAfter(false);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                removeFromWindow();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        rootView.startAnimation(animation);
    }

    /**
     * Valid only after show() has created layoutParams.
     */
    public int getParmsY() {
        return layoutParams.y;
    }



    /**
     * Refreshes the screen size, then keeps a right-docked ball on the new right edge by setting x
     * to the new width; a left or free ball keeps its x and y. Landscape and portrait take
     * identical branches, and other orientation values leave the params as they were.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        int x = layoutParams.x;
        int y = layoutParams.y;
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                if (snappedRight) {
                    layoutParams.x = screenWidth;
                    layoutParams.y = y;
                } else {
                    layoutParams.x = x;
                    layoutParams.y = y;
                }
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                if (snappedRight) {
                    layoutParams.x = screenWidth;
                    layoutParams.y = y;
                } else {
                    layoutParams.x = x;
                    layoutParams.y = y;
                }
                break;
        }

        windowManager.updateViewLayout(this, layoutParams);
    }


    /**
     * Every event is consumed except a move that drags the ball, which returns false after moving
     * it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Updated before the switch so isDragged compares the press point with the latest pointer
        // position in every branch.
        rawX = (int) event.getRawX();
        rawY = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = (int) event.getRawX();
                downRawY = (int) event.getRawY();
                localTouchX = event.getX();
                localTouchY = event.getY();
                if (appType == 2) {
                    iconView.setImageResource(R.drawable.weixin_pressed); // 微信
                } else {
                    iconView.setImageResource(R.drawable.back_pressed);
                }

                // Full opacity is forced on each press and applied right away.
                layoutParams.alpha = 1.0F;
                windowManager.updateViewLayout(this, layoutParams);

                dragging = false;

                pressTime = Calendar.getInstance().getTimeInMillis();

                clickCount++;
                // A second press within 50 ms of a short release cancels the tap that release
                // scheduled, and clickCount keeps counting instead of being reset by it.
                if (singleTapTask != null) { // 取消单击任务
                    handler.removeCallbacks(singleTapTask);
                }

                longPressTask = new LongPressAction();
                // If no release or drag cancels it within DOUBLE_TAP_TIMEOUT, the hold action
                // fires while the finger is still down.
                handler.postDelayed(longPressTask, DOUBLE_TAP_TIMEOUT);
                break;

            case MotionEvent.ACTION_MOVE:

                if (appType == 2) {
                    iconView.setImageResource(R.drawable.weixin_pressed);
                } else {
                    iconView.setImageResource(R.drawable.back_pressed);
                }
// 位移超过阈值才视为拖动
                if (isDragged()) {
                    dragging = true;

                    // Centers the ball horizontally under the finger and puts its bottom edge at
                    // the finger: a 120×120 ball with the finger at (500, 800) moves to x 440, y
                    // 680.
                    layoutParams.x = (int) (event.getRawX() - this.getMeasuredWidth() / 2);
                    layoutParams.y = (int) (event.getRawY() - this.getMeasuredHeight());

                    windowManager.updateViewLayout(this, layoutParams);

                    // The pending hold is cancelled and the press time restarts, so if the finger
                    // comes back within the threshold, the release is timed from the last drag
                    // step.
                    clickCount = 0;
                    handler.removeCallbacks(longPressTask);

                    pressTime = Calendar.getInstance().getTimeInMillis();
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP://  触摸结束调用
                if (!isDragged()) {

                    long duration = Calendar.getInstance().getTimeInMillis() - pressTime;
                    // Released 120 ms after the press, the hold task is cancelled and the tap runs
                    // 50 ms later; released at 400 ms, the hold has already run at 300 ms and
                    // nothing more is scheduled.
                    if (duration <= DOUBLE_TAP_TIMEOUT) {
                        handler.removeCallbacks(longPressTask);

                        singleTapTask = new SingleTapAction();
                        handler.postDelayed(singleTapTask, 50);

                    }
                } else {

                    // The raw release x becomes the start value of the glide, while the side is
                    // picked from layoutParams.x.
                    snapToEdge(event.getRawX());
                }
                if (appType == 2) {
                    iconView.setImageResource(R.drawable.weixin_normal);
                } else {
                    iconView.setImageResource(R.drawable.back_normal);
                }

                windowManager.updateViewLayout(this, layoutParams);

                localTouchX = localTouchY = 0;
                break;
        }
        return true;
    }

    /**
     * Either axis alone past the threshold counts: a press at (100, 100) now at (115, 125) has
     * moved 25 px vertically, which is a drag at 20 px but not at 50 px.
     */
    private boolean isDragged() {
        boolean isDragged;
// WAS-AL00 机型使用更大的拖动阈值
        if ("WAS-AL00".equals(MoApplication.getInstance().getDeviceModel())) {
            isDragged = Math.abs(downRawX - rawX) > 50 || Math.abs(downRawY - rawY) > 50;
        } else {
            isDragged = Math.abs(downRawX - rawX) > 20 || Math.abs(downRawY - rawY) > 20;
        }
        return isDragged;
    }


    /**
     * Animates x from the release point to 0, re-applying the params on each frame, and persists x
     * and y once the animation ends.
     */
    private void animateToLeft(float x) {
        ValueAnimator animator = ValueAnimator.ofFloat(x, 0);
        // The WRAP_CONTENT width is -2, so the divisor becomes half the screen width plus 1; with
        // a 1080 px screen and x 270 that is 400 × 270 / 541, or 199 ms.
        long duration = (int) (400 * x / (screenWidth / 2 - layoutParams.width / 2));
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (float) animation.getAnimatedValue();
                layoutParams.x = (int) val;
                windowManager.updateViewLayout(FloatBallView.this, layoutParams);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Persisted only at the end, so show() restores the docked position rather than a
                // mid-glide one; a cancelled animation saves nothing.
                AppPrefs.setBallWmParamsX(context, layoutParams.x);
                AppPrefs.setBallWmParamsY(context, layoutParams.y);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        animator.start();
    }


    private void animateToRight(float x) {
        // The target is screenWidth minus the WRAP_CONTENT value -2, which is two pixels past the
        // screen width.
        ValueAnimator animator = ValueAnimator.ofFloat(x, screenWidth - layoutParams.width);
        // Same formula as the left glide, so the duration grows with the start x: x 810 on a 1080
        // px screen gives 400 × 810 / 541, or 598 ms.
        long duration = (int) (400 * x / (screenWidth / 2 - layoutParams.width / 2));
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (float) animation.getAnimatedValue();
                layoutParams.x = (int) val;
                // A failing update is ignored so the remaining frames still run.
                try {
                    windowManager.updateViewLayout(FloatBallView.this, layoutParams);
                } catch (Exception e) {

                }
            }
        });
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                AppPrefs.setBallWmParamsX(context, layoutParams.x);
                AppPrefs.setBallWmParamsY(context, layoutParams.y);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * Moves the ball up only when the gap below it, less 120, is smaller than y; a y of 0 is taken
     * as half the screen height. With a 1920 px screen, the ball at y 1500 and y 500: 1920 − 1500
     * − 120 = 300 < 500, so the ball moves to 1920 − 500 − 400 = 1020.
     */
    public void setLocation(int y) {
        if (y == 0) {
            y = screenHeight / 2;
        }
        if((screenHeight - layoutParams.y-120 ) < y){
            layoutParams.y = screenHeight - y-400;//400 为增高的保护区域
            windowManager.updateViewLayout(this, layoutParams);
        }

    }


    /**
     * Sets y directly and re-applies it; show() must have run first.
     */
    public void setParmsY(int y){
        layoutParams.y=y;
        windowManager.updateViewLayout(this, layoutParams);
    }

}
