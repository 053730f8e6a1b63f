/*
 * Shows a full-screen memory-cleaning dialog that reads total and available RAM through
 * ActivityManager, takes one tenth of the memory in use as the figure to display, and counts that
 * figure down to zero with a ValueAnimator. At the same time onCreate starts a worker thread that
 * calls killBackgroundProcesses for the names from AndroidUtils.getRunningProcessNames below API
 * 21, or for recently used launchable packages from UsageStatsManager from API 21 on. That thread
 * then messages the Handler, so available memory is read again on the handler's thread. When the
 * count reaches zero the progress layout slides out, the result layout slides in, and the dialog
 * dismisses itself 500 ms later.
 */
package com.zalvadex.magicstick.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.view.surfaceView.DynamicWeatherView;
import com.zalvadex.magicstick.view.surfaceView.WeatherAnimationType;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

public class CleanDialog extends Dialog {

    private final Context context;
    private ActivityManager activityManager;
    private int screenHeight;
    private int screenWidth;
    private DynamicWeatherView weatherView;
    private WeatherAnimationType weatherAnimator;
    private TextView sizeText;
    private LinearLayout noFileLayout;
    private TextView cleanSizeText;
    /**
     * Bytes reported as cleaned: one tenth of (totalMemory - availMemBefore), fixed in onCreate
     * before any process is killed.
     */
    private long cleanSize;
    private WindowManager windowManager;
    private DecimalFormat decimalFormat;
    private long totalMemory;
    /**
     * Read in onCreate before the kill thread starts; availMemAfter is filled in on the handler's
     * thread only after that thread posts its message.
     */
    private long availMemBefore;
    private long availMemAfter;
    private RelativeLayout acceleratingLayout;
    private TextView mbText;
    /**
     * Written by the worker thread started in onCreate, and only on API 21 and above; below that
     * it stays null.
     */
    private List<UsageStats> recentApps;

    /**
     * Uses the cleanDialog theme; setupWindow relies on the window manager fetched here, because
     * onCreate calls it before fetching the manager again.
     */
    public CleanDialog(Context context) {
        super(context, R.style.cleanDialog);
        this.context = context;
        if (windowManager == null) {
            windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
        }
    }

    /**
     * UsageStatsManager needs API 21, and onCreate calls this only when SDK_INT is at least 21.
     */
    @TargetApi(21)
    private List<UsageStats> getRecentUsageStats(Context context) {
        UsageStatsManager mUsageStatsManager = (UsageStatsManager) context
                .getSystemService(Context.USAGE_STATS_SERVICE);
        List<UsageStats> stats = new ArrayList<>();
        Calendar beginCal = Calendar.getInstance();
        // endTime is read before beginCal is moved back, so it is the current time.
        long endTime = beginCal.getTimeInMillis();
        beginCal.add(Calendar.HOUR, -1); // 往前算一小时
        // Daily buckets are requested, so the returned entries come from buckets that overlap the
        // last hour and can cover usage outside it.
        List<UsageStats> usageStatses = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY,
                beginCal.getTimeInMillis(), endTime);
        Comparator cmp = new Comparator<UsageStats>() {
            @Override
            public int compare(UsageStats lhs, UsageStats rhs) {
                return Long.compare(rhs.getLastTimeUsed(), lhs.getLastTimeUsed());
            }
        };
        // Branch order matters: a package with no launcher activity whose name contains "launcher"
        // is kept by the first branch, although the later no-entry branch would drop it. Every
        // other kept package has a launcher activity, is not this app, is not a systemui package,
        // and has a label without the text checked below. The result keeps the query's order and
        // is not sorted.
        for (UsageStats stat : usageStatses) {
            ResolveInfo resolveInfo = AndroidUtils.getLauncherActivity(stat.getPackageName(), this.context);
            if (resolveInfo == null && stat.getPackageName().contains("launcher")) {
                stats.add(stat);
            } else if (resolveInfo != null && stat.getPackageName().equals(this.context.getPackageName())) { // 自身
                continue;
            } else if (stat.getPackageName().contains("android.systemui")) { // 系统ui
                continue;
            } else if (resolveInfo == null) { // 无启动入口
                continue;
            } else if (resolveInfo.loadLabel(this.context.getPackageManager()).toString().contains("桌面")) { // 可能是桌面
                continue;
            } else {
                stats.add(stat);
            }
        }
        return stats;
    }

    /**
     * 设置窗口
     */
    private void setupWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Clearing the decor view padding lets the content reach the window edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        // The window is made 130 px taller than the display so it extends past the screen, which
        // FLAG_LAYOUT_NO_LIMITS below permits.
        lp.height = windowManager.getDefaultDisplay().getHeight() + 130;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.windowAnimations = R.style.anim_clean_dialog;
        // Plain assignment replaces every flag already set in lp with this single one.
        lp.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        window.setAttributes(lp);
        setCanceledOnTouchOutside(false);
    }

    private void startCleanAnimation() {
        String sizeString = AndroidUtils.formatSizeDecimal(cleanSize);
        // Drops the last two characters of the formatted size and parses the rest, so this relies
        // on formatSizeDecimal ending its text with a two-character unit; any other form makes
        // Float.valueOf throw NumberFormatException.
        float cleanSizeNum = Float.valueOf(sizeString.substring(0, sizeString.length() - 2));
        cleanSizeText.setText("成功清理" + sizeString + "垃圾");
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(cleanSizeNum, 0);
        // 10 ms per MiB of cleanSize, truncated to int: 200 MiB gives 2000 ms, while 30 MiB gives
        // 300 and is raised to the 500 ms floor on the next line.
        int duration = (int) ((float) cleanSize / 1024 / 1024 * 10);
        valueAnimator.setDuration(duration >= 500 ? duration : 500);
        valueAnimator.setInterpolator(new AccelerateInterpolator(1.2f));
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Makes the slide start once, since several frames near the end can all format to "0".
            private boolean slideStarted;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // "##0" rounds to a whole number with HALF_EVEN, so the display reads "0" once the
                // value drops to 0.5 or less, before the animator's last frame.
                sizeText.setText(decimalFormat.format(Float.parseFloat(animation.getAnimatedValue().toString())));
                String current = decimalFormat.format(Float.parseFloat(animation.getAnimatedValue().toString()));
                // The slide is keyed to the formatted text rather than to the animation's end; if
                // the size starts at 0 it fires on the first frame.
                if (current.equals("0") && !slideStarted) {
                    slideStarted = true;
                    // acceleratingLayout moves one screen width to the left over 500 ms while
                    // noFileLayout enters from one screen width to the right; setFillAfter holds
                    // each at its end position.
                    TranslateAnimation animation1 = new TranslateAnimation(0, -screenWidth, 0, 0);
                    animation1.setDuration(500);
                    animation1.setFillAfter(true);
                    acceleratingLayout.startAnimation(animation1);
                    acceleratingLayout.setVisibility(View.GONE);
                    TranslateAnimation animation2 = new TranslateAnimation(screenWidth, 0, 0, 0);
                    animation2.setDuration(500);
                    animation2.setFillAfter(true);
                    noFileLayout.startAnimation(animation2);
                    animation2.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Posted through handler, so it runs on the handler's Looper thread; a
                            // Runnable is not a Message, so handleMessage does not run for it.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dismiss();
                                }
                            }, 500);
                        }
                    });
                }
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        valueAnimator.start();
    }

    /**
     * Built in a field initializer with no Looper argument, so it binds to the thread that
     * constructs the dialog, and new Handler() throws if that thread has no Looper. It receives
     * the worker's message and the delayed dismiss Runnable.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs only after the worker thread has finished its kill loop, so this is available
            // memory after cleaning.
            availMemAfter = getAvailMemory();
        }
    };

    /**
     * Each call fills a fresh MemoryInfo; activityManager is set only in onCreate, so calling this
     * earlier throws NullPointerException.
     */
    private long getAvailMemory() {
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(outInfo);
        return outInfo.availMem;
    }

    /**
     * Same query as getAvailMemory but returns totalMem; both values are in bytes.
     */
    private long getTotalMemory() {
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(outInfo);
        return outInfo.totalMem;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupWindow and the findViewById calls below.
        setContentView(R.layout.activity_clean);
        setupWindow();

        noFileLayout = (LinearLayout) findViewById(R.id.ll_no_file);
        cleanSizeText = (TextView) findViewById(R.id.tv_clean_size);
        acceleratingLayout = (RelativeLayout) findViewById(R.id.rl_accelerateing);
        weatherView = (DynamicWeatherView) findViewById(R.id.weather_view);
        sizeText = (TextView) findViewById(R.id.tv_size);
        mbText = (TextView) findViewById(R.id.tv_mb);
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        screenHeight = windowManager.getDefaultDisplay().getHeight();
        // screenWidth is the slide distance used in startCleanAnimation.
        screenWidth = windowManager.getDefaultDisplay().getWidth();

        weatherAnimator = new WeatherAnimationType(context, weatherView);
        weatherView.setType(weatherAnimator);

        // These reads must follow the activityManager assignment above.
        totalMemory = getTotalMemory();
        availMemBefore = getAvailMemory();
        // Must exist before startCleanAnimation, whose update listener formats every frame with
        // it.
        decimalFormat = new DecimalFormat("##0");
        // Example: a total of 4096 MiB with 1536 MiB available leaves 2560 MiB in use, so
        // cleanSize is 256 MiB and the countdown runs for 2560 ms.
        cleanSize = (totalMemory - availMemBefore) / 10;
        // Only the initial text; the animator overwrites it with whole numbers from the first
        // frame.
        sizeText.setText(AndroidUtils.formatSizeDecimal(cleanSize));
        startCleanAnimation();

        // The kill pass runs off the main thread alongside the animation. Dismissal depends on the
        // animation alone, so the dialog can close before this loop ends.
        new Thread() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT < 21) { // 5.0以下
                    // Each returned name is handed to killBackgroundProcesses, which needs the
                    // KILL_BACKGROUND_PROCESSES permission.
                    List<String> procNames = AndroidUtils.getRunningProcessNames(context);
                    for (int i = 0; i < procNames.size(); i ++) {
                        activityManager.killBackgroundProcesses(procNames.get(i));  // 强制停止后台运行
                    }
                } else { // 5.0以上
                    // The application context goes in as the parameter, but getRecentUsageStats
                    // uses this.context for the launcher and label lookups.
                    recentApps = getRecentUsageStats(
                            MoApplication.getInstance());
                    for (int i = 0 ; i < recentApps.size(); i++) {
                        String packageName = recentApps.get(i).getPackageName();
                        activityManager.killBackgroundProcesses(packageName);  // 强制停止后台运行
                    }
                }
                // Sent after either loop, so availMemAfter is read on the handler's thread once
                // killing is done; handleMessage does not check the value 1.
                handler.sendEmptyMessage(1);
            };
        }.start();
    }


}
