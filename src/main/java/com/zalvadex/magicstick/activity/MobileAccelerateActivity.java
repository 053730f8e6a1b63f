/*
 * Lists running apps with their memory use, lets the user pick which to stop, and animates the
 * freed amount before showing a finished page. initViews goes straight to that page after a
 * recent, nearly complete clean. Otherwise it starts a thread that reads per-package memory into
 * appList and selectedList, sums the selection into totalMemory, and signals resultHandler, which
 * sorts the list, counts the total up and binds AccelerateAdapter. Row toggles keep selectedList
 * and totalMemory in step, and the clean button animates the layout and then kills the selected
 * packages' background processes while counting the total down. permissionHandler polls for
 * usage-access permission after the header button opens system settings, and restarts the activity
 * once it is granted.
 */
package com.zalvadex.magicstick.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.BaseActivity;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.cache.AppConfig;
import com.zalvadex.magicstick.dto.AccelerateBean;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.utils.MagicStickUtils;
import com.zalvadex.magicstick.utils.ShortcutHelper;
import com.zalvadex.magicstick.view.surfaceView.DynamicWeatherView;
import com.zalvadex.magicstick.view.surfaceView.WeatherAnimationType;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 *<p>Description: 加速手机界面</p>
 */
public class MobileAccelerateActivity extends BaseActivity {
    private TextView unitText;
    private TextView lengthText;
    private TextView sizeText;
    private ListView cacheListView;
    private Button cleanButton;
    private RelativeLayout deleteFileLayout;
    /**
     * Sum of the memory values of the apps in selectedList. The scan thread, the row toggles and
     * the kill loop all add to or subtract from it, and it is shown through AndroidUtils
     * formatting with its last two characters cut off.
     */
    private int totalMemory = 0;//总共释放多少内存
    private ActivityManager activityManager;
    /**
     * Set to "##0" in initViews, so animated figures show as whole numbers, e.g. 12.6 is shown as
     * "13".
     */
    private DecimalFormat decimalFormat;
    private AccelerateAdapter adapter;
    /**
     * Every scanned app, selected or not; the adapter reads its rows from here by position.
     */
    private List<AccelerateBean> appList;
    private WindowManager windowManager;
    /**
     * Used as a pixel distance for the slide animations and, halved, as the title image's vertical
     * scale factor.
     */
    private int screenWidth;  //屏幕宽
    private int screenHeight; //屏幕高度
    private RelativeLayout contentLayout;
    private ImageView titleImage;
    private TextView cleanSizeText;
    private TextView finishButton;
    private RelativeLayout firstContentLayout;
    private RelativeLayout secondContentLayout;
    private RelativeLayout progressLayout;
    private RelativeLayout accelerateLayout;
    private DynamicWeatherView weatherView;
    private LinearLayout noFileLayout;
    private PackageManager packageManager;
    /**
     * Apps that are killed on clean. It starts as every scanned app except the two excluded
     * packages and then follows the row toggles.
     */
    private List<AccelerateBean> selectedList;
    private WeatherAnimationType weatherType;
    /**
     * Package name to memory value, as read by MagicStickUtils on the scan thread.
     */
    private Map<String, Integer> packageMemoryMap;
    /**
     * Row asking for usage-access permission; it is added above the list only while that
     * permission is missing.
     */
    private View headerView;

    @Override
    protected void initData() {
        // initViews, initListeners and the handlers dereference these views, so they must all be
        // found before those run.
        addContentView(R.layout.activity_accelerate);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setTitle2("手机加速");
        lengthText = (TextView) findViewById(R.id.tv_length);
        sizeText = (TextView) findViewById(R.id.tv_size);
        unitText = (TextView) findViewById(R.id.tv_unit);
        cacheListView = (ListView) findViewById(R.id.lv_delete_cache);
        cleanButton = (Button) findViewById(R.id.btn_clean);
        noFileLayout = (LinearLayout) findViewById(R.id.ll_no_file);
        deleteFileLayout = (RelativeLayout) findViewById(R.id.ll_delete_file);
        firstContentLayout = (RelativeLayout) findViewById(R.id.first_content);
        secondContentLayout= (RelativeLayout) findViewById(R.id.second_content);
        cleanSizeText = (TextView) findViewById(R.id.tv_clean_size);
        finishButton = (TextView) findViewById(R.id.btn_finish);
        contentLayout = (RelativeLayout) findViewById(R.id.rl_content);
        titleImage = (ImageView) findViewById(R.id.iv_title);
        progressLayout = (RelativeLayout) findViewById(R.id.rl_progress);
        accelerateLayout = (RelativeLayout) findViewById(R.id.rl_accelerateing);
        weatherView = (DynamicWeatherView) findViewById(R.id.weather_view);
        weatherType = new WeatherAnimationType(this,weatherView);
        weatherView.setType(weatherType);
    }

    @Override
    protected void initViews() {
        // The scan is skipped when the last clean happened less than 30 seconds ago (30 * 1000 ms)
        // and lastCleanNearlyAll is set. On this path appList, selectedList, activityManager and
        // packageManager stay null, and only the finished page is shown.
        if(System.currentTimeMillis() - AppConfig.lastCleanTime < 30 * 1000 && AppConfig.lastCleanNearlyAll){
            firstContentLayout.setVisibility(View.GONE);
            secondContentLayout.setVisibility(View.VISIBLE);
            accelerateLayout.setVisibility(View.GONE);
            cleanSizeText.setText("手机已达最佳状态");
        }else {
            // Package manager, screen size, services and the header view are set up only on this
            // path, because the finished page alone uses none of them.
            packageManager = getPackageManager();
            windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            screenHeight = windowManager.getDefaultDisplay().getHeight();
            screenWidth = windowManager.getDefaultDisplay().getWidth();
            activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            headerView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.head_view,cacheListView,false);
            if(!ShortcutHelper.hasUsageStatsPermission()){
                cacheListView.addHeaderView(headerView);
            }
            // The click handler is attached even when the header was not added. It opens the
            // usage-access settings and starts polling: message 1 checks again every 500 ms, and
            // message 2 stops the polling after 30 seconds.
            headerView.findViewById(R.id.btn_open_permission).setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    //打开系统设置中“有权查看使用情况的应用”页面
                    Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    permissionHandler.sendEmptyMessageDelayed(1,500);
                    permissionHandler.sendEmptyMessageDelayed(2,30 * 1000);
                }
            });
            decimalFormat = new DecimalFormat("##0");
            appList = new ArrayList<AccelerateBean>();
            selectedList = new ArrayList<AccelerateBean>();
            // An activity that permissionHandler restarts carries the action "back". The header is
            // removed then, because permission has just been granted.
            Intent intent = MobileAccelerateActivity.this.getIntent();
            if (intent != null && intent.getAction() != null) {
                if ("back".equals(intent.getAction().toString())) {
                    cacheListView.removeHeaderView(headerView);
                }
            }
            // The scan runs off the main thread and reaches the UI only through resultHandler
            // message 1, so appList, selectedList and totalMemory are not complete for display
            // before that message.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    packageMemoryMap = MagicStickUtils.getRunningAppMemory(MobileAccelerateActivity.this);
                    // getRunningAppMemory gives null when no service is running at all; that is an
                    // empty list here, not a crash of this thread.
                    if (packageMemoryMap == null) {
                        packageMemoryMap = new HashMap<String, Integer>();
                    }
                    for (Map.Entry<String, Integer> entry : packageMemoryMap.entrySet()) {
                        AccelerateBean accelerateBean = new AccelerateBean();
                        accelerateBean.packName = entry.getKey();  //包名称
                        accelerateBean.memory = entry.getValue();//占用内存大小
                        // The two listed packages get sorce 1, stay unselected and are kept out of
                        // totalMemory. Every other package gets sorce 0, is preselected and adds
                        // to the total; e.g. entries A=100, com.tencent.mm=50, B=30 give
                        // totalMemory 130 and selectedList [A, B].
                        accelerateBean.sorce = 0;
                        if (accelerateBean.packName.equals("com.tencent.mm") || accelerateBean.packName.equals("com.tencent.mobileqq")) {
                            accelerateBean.sorce = 1;
                        } else {
                            totalMemory = totalMemory + entry.getValue();
                            selectedList.add(accelerateBean);
                        }
                        appList.add(accelerateBean);
                    }
                    resultHandler.sendEmptyMessage(1);
                }
            }.start();
        }
    }

    @Override
    protected void initListeners() {
        // Both buttons go to onClick below, which tells them apart by view id.
        finishButton.setOnClickListener(this);
        cleanButton.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.btn_clean://清理选中的应用
                // lastCleanNearlyAll becomes true when at most two listed apps are left unselected. For
                // example, 10 listed apps with 8 selected gives 8 >= 8. Together with
                // lastCleanTime, this decides whether a reopen skips the scan.
                if (appList.size() - 2 <= selectedList.size()) {
                    AppConfig.lastCleanNearlyAll = true;
                } else {
                    AppConfig.lastCleanNearlyAll = false;
                }
                //上方内容布局向下移动自身高度
                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
                translateAnimation.setDuration(500);
                translateAnimation.setFillAfter(true);
                contentLayout.startAnimation(translateAnimation);

                //上方标题图片纵向拉伸
                ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.0f, 1.0f, screenWidth / 2, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
                scaleAnimation.setDuration(500);
                scaleAnimation.setFillAfter(true);
                titleImage.startAnimation(scaleAnimation);

                // Passing true makes both child animations share the set's interpolator.
                AnimationSet animationSet = new AnimationSet(true);
                //删除文件列表布局纵向移动
                TranslateAnimation upTranslateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, 0, Animation.ABSOLUTE, screenWidth / 2 - deleteFileLayout.getHeight() / 2);
                upTranslateAnimation.setDuration(500);
                upTranslateAnimation.setFillAfter(true);

                //删除文件列表布局变大
                ScaleAnimation upScaleAnimation = new ScaleAnimation(1.0f, 1.4f, 1.0f,
                        1.4f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0);
                upScaleAnimation.setDuration(500);
                upScaleAnimation.setFillAfter(true);
                animationSet.addAnimation(upTranslateAnimation);
                animationSet.addAnimation(upScaleAnimation);
                deleteFileLayout.startAnimation(animationSet);
                // The end of the downward move triggers the switch to the second page, the status
                // bar color, and the kill of the selected packages.
                upTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        firstContentLayout.setVisibility(View.GONE);
                        secondContentLayout.setVisibility(View.VISIBLE);
                        titleBar.setBackgroundColor(Color.parseColor("#287af4"));
                        // setStatusBarColor exists from API 21 onward, hence the SDK_INT > 20
                        // check.
                        if (android.os.Build.VERSION.SDK_INT > 20) {
                            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                            getWindow().setStatusBarColor(Color.parseColor("#287af4"));
                        }
                        // With nothing selected, the page still switches, but no process is killed
                        // and lastCleanTime is left unchanged.
                        if (selectedList.size() == 0) {
                            return;
                        }
                        AppConfig.lastCleanTime = System.currentTimeMillis();//写入上次清理时间
                        String memory = AndroidUtils.formatSize(totalMemory);
                        // formatSize output minus its last two characters is parsed as the
                        // starting number. A remaining string that is not a number throws
                        // NumberFormatException here.
                        float value = Float.valueOf(memory.substring(0, memory.length() - 2));
                        cleanSizeText.setText("成功清理" + memory + "垃圾");
                        ValueAnimator valueAnimator = ValueAnimator.ofFloat(value, 0);
                        // 300 ms per selected app with a 500 ms floor: 1 app gives 500 ms, 4 apps
                        // give 1200 ms.
                        int sizeDuration = selectedList.size() * 300;
                        valueAnimator.setDuration(sizeDuration >= 500 ? sizeDuration : 500);
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animator) {
                                sizeText.setText(decimalFormat.format(Float.parseFloat(animator.getAnimatedValue().toString())));
                                // The cleanup and slide-out run on every frame whose rounded value
                                // is "0", which covers the last frame and frames at or below 0.5.
                                if (decimalFormat.format(Float.parseFloat(animator.getAnimatedValue().toString())).equals("0")) {
                                    // Killed apps leave appList first. selectedList is emptied
                                    // only afterwards, because removeAll needs its contents.
                                    appList.removeAll(selectedList);
                                    selectedList.clear();
                                    // By this frame the kill loop below has already taken each
                                    // killed app's memory off totalMemory, since it runs right
                                    // after start() and update frames come later.
                                    String memoryText = AndroidUtils.formatSizeDecimal(totalMemory);
                                    sizeText.setText(memoryText.substring(0, memoryText.length() - 2));
                                    //加速背景向左移出屏幕
                                    TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -screenWidth,
                                            Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
                                    translateAnimation.setDuration(500);
                                    translateAnimation.setFillAfter(true);
                                    accelerateLayout.startAnimation(translateAnimation);
                                    accelerateLayout.setVisibility(View.INVISIBLE);
                                    weatherView.setVisibility(View.GONE);
                                    //带加速结果滑入
                                    TranslateAnimation translateAnimation2 = new TranslateAnimation(Animation.ABSOLUTE, screenWidth, Animation.ABSOLUTE, 0,
                                            Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
                                    translateAnimation2.setDuration(500);
                                    translateAnimation2.setFillAfter(true);
                                    noFileLayout.startAnimation(translateAnimation2);
                                }
                            }
                        });
                        valueAnimator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {
                            }
                        });
                        valueAnimator.start();
                        // Runs synchronously right after start(), before any update frame, so
                        // appList still holds the selected apps. Each selected package's
                        // background processes are killed and its memory is taken off totalMemory.
                        for (int i = 0; i < appList.size(); i++) {
                            if (selectedList.contains(appList.get(i))) {
                                String packageName = appList.get(i).packName; //包名称
                                activityManager.killBackgroundProcesses(packageName);//杀死后台应用程序
                                totalMemory = totalMemory - appList.get(i).memory;//减去应用程序占用的内存大小
                            }
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                break;
            case R.id.btn_finish: //退出
                finish();
                break;
        }
    }

    /**
     * Builds rows straight from appList by position. getItem returns null and getItemId returns 0
     * for every row, so rows are reached only through appList.
     */
    class AccelerateAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return appList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when no view is offered for reuse; the holder stored as the
            // tag saves the view lookups on reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(MobileAccelerateActivity.this, R.layout.item_mobile_accelerate, null);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                holder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
                holder.sizeText = (TextView) convertView.findViewById(R.id.tv_size);
                holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.clickView = (ImageView) convertView.findViewById(R.id.iv_click);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final AccelerateBean bean = appList.get(position);
            // Label and icon come from the package's launcher activity as found by AndroidUtils.
            ResolveInfo launchActivity = AndroidUtils.getLauncherActivity(bean.packName,MobileAccelerateActivity.this);
            holder.nameText.setText(launchActivity.loadLabel(packageManager));
            // The note is shown only for the two packages that the scan leaves unselected.
            if(bean.packName.equals("com.tencent.mm") || bean.packName.equals("com.tencent.mobileqq")){
                holder.contentText.setVisibility(View.VISIBLE);
            }else {
                holder.contentText.setVisibility(View.GONE);
            }
            holder.iconView.setImageDrawable(launchActivity.loadIcon(packageManager));
            holder.sizeText.setText(AndroidUtils.formatSizeDecimal(bean.memory));
            // A new listener is set on every bind, so a reused row always toggles the bean it
            // currently shows. finalHolder lets that listener restyle the same row.
            final ViewHolder finalHolder = holder;
            holder.clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // Unchecking greys the size, clears the mark, takes the memory off the total
                    // and updates the header figure. Checking does the reverse and also sets the
                    // button label.
                    if (selectedList.contains(bean)) {
                        finalHolder.sizeText.setTextColor(Color.parseColor("#999999"));
                        finalHolder.clickView.setImageResource(R.drawable.select_app_null);
                        totalMemory = totalMemory - bean.memory;
                        String value = AndroidUtils.formatSize(totalMemory);
                        lengthText.setText(value.substring(0, value.length() - 2));
                        selectedList.remove(bean);
                    } else {
                        finalHolder.sizeText.setTextColor(Color.parseColor("#666666"));
                        finalHolder.clickView.setImageResource(R.drawable.select_app_sure);
                        selectedList.add(bean);
                        totalMemory = totalMemory + bean.memory;
                        String value = AndroidUtils.formatSize(totalMemory);
                        lengthText.setText(value.substring(0, value.length() - 2));
                        cleanButton.setText("清理");
                    }
                }
            });

            // Selection state is applied last on every bind, because a reused view still carries
            // the look of the row it showed before.
            if (!selectedList.contains(bean)) {
                holder.sizeText.setTextColor(Color.parseColor("#999999"));
                holder.clickView.setImageResource(R.drawable.select_app_null);
            } else {
                holder.sizeText.setTextColor(Color.parseColor("#666666"));
                holder.clickView.setImageResource(R.drawable.select_app_sure);
            }
            return convertView;
        }


    }
    /**
     * Caches one row's child views; getView stores it as that row's tag.
     */
    class ViewHolder {
        TextView nameText;
        TextView contentText;
        TextView sizeText;
        ImageView iconView;
        ImageView clickView;
    }

    /**
     * Created with the default constructor during activity construction, so it handles messages on
     * the main thread. Message 1 reposts itself every 500 ms until permission is granted, then
     * finishes this activity, reopens it with action "back" and drops both pending messages;
     * message 2 drops both so that the polling ends.
     */
    private Handler permissionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    if(ShortcutHelper.hasUsageStatsPermission()){
                        finish();
                        Intent intent = new Intent(MoApplication.getInstance(), MobileAccelerateActivity.class);
                        intent.setAction("back");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        permissionHandler.removeMessages(1);
                        permissionHandler.removeMessages(2);
                    }else{
                        permissionHandler.sendEmptyMessageDelayed(1,500);
                    }
                    break;
                case 2:
                    permissionHandler.removeMessages(1);
                    permissionHandler.removeMessages(2);
                    break;
            }
        }
    };


    /**
     * Created on the activity's thread, so message 1 from the scan thread moves the result onto
     * the UI thread before any view is touched.
     */
    private Handler resultHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    //进行集合排序
                    Collections.sort(appList, new Comparator() {
                        public int compare(Object arg0, Object arg1) {
                            AccelerateBean first = (AccelerateBean) arg0;
                            AccelerateBean second = (AccelerateBean) arg1;
                            return first.sorce - second.sorce;
                        }
                    });
                    String memory = AndroidUtils.formatSizeDecimal(totalMemory);
                    // Same parse as in the clean animation: the formatted total minus its last two
                    // characters.
                    float value = Float.valueOf(memory.substring(0, memory.length() - 2));
                    ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, value);
                    // 100 ms per selected app, at least 500 ms: 3 apps give 500 ms, 8 apps give
                    // 800 ms.
                    int sizeDuration = selectedList.size() * 100;
                    valueAnimator.setDuration(sizeDuration >= 500 ? sizeDuration : 500);
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            // Both branches apply the same blue to the title image, the title bar
                            // and, from API 21, the status bar.
                            if (Float.parseFloat(animator.getAnimatedValue().toString()) > 300) {
                                titleImage.setBackgroundColor(Color.parseColor("#287af4"));
                                titleBar.setBackgroundColor(Color.parseColor("#287af4"));
                                if (android.os.Build.VERSION.SDK_INT > 20) {
                                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                    getWindow().setStatusBarColor(Color.parseColor("#287af4"));
                                }
                            } else {
                                titleImage.setBackgroundColor(Color.parseColor("#287af4"));
                                titleBar.setBackgroundColor(Color.parseColor("#287af4"));
                                if (android.os.Build.VERSION.SDK_INT > 20) {
                                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                    getWindow().setStatusBarColor(Color.parseColor("#287af4"));
                                }
                            }
                            lengthText.setText(decimalFormat.format(Float.parseFloat(animator.getAnimatedValue().toString())));
                        }
                    });
                    valueAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        // The list and clean button appear, and the progress layout hides, only
                        // when the count-up ends; a cancel shows the list alone.
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            cacheListView.setVisibility(View.VISIBLE);
                            cleanButton.setVisibility(View.VISIBLE);
                            progressLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                            cacheListView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    });
                    valueAnimator.start();
                    // Both figures get the full total at once. The animator's frames then
                    // overwrite lengthText, while sizeText keeps this value until the clean
                    // animation rewrites it.
                    String memoryText = AndroidUtils.formatSizeDecimal(totalMemory);
                    lengthText.setText(memoryText.substring(0, memoryText.length() - 2));
                    sizeText.setText(memoryText.substring(0, memoryText.length() - 2));

                    // The adapter is bound only here, after the scan thread has filled appList and
                    // selectedList and sent this message.
                    adapter = new AccelerateAdapter();
                    cacheListView.setAdapter(adapter);
                    break;
            }
        }
    };

}
