/*
 * Runs a guide screen that auto-scrolls a three-step pager and sends the user to a system
 * permission screen. The pager reports Integer.MAX_VALUE pages and starts near the middle, and
 * both the adapter and the dot row map each position to a step with modulo 3. One Handler drives
 * both the timed page advance (messages 1 to 3) and, after the button is pressed with a type other
 * than 2, a poll (message 4) that checks a permission every 500 ms until it is granted or message
 * 5 stops it. When the permission is granted it starts FloatWindowService and returns to
 * PermissionSettingActivity or HomeActivity, chosen by an intent extra.
 */
package com.zalvadex.magicstick.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.BaseFragmentActivity;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.fragment.VivoGotoSystemFragment;
import com.zalvadex.magicstick.service.FloatWindowService;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.utils.AppPrefs;
import com.zalvadex.magicstick.utils.DensityUtils;
import com.zalvadex.magicstick.utils.ShortcutHelper;
import com.zalvadex.magicstick.utils.LogUtils;
import com.zalvadex.magicstick.utils.MagicStickUtils;
import com.zalvadex.magicstick.view.AccessGuideWindow;

import java.util.ArrayList;
import java.util.List;

public class VivoGoToSystemActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener {
    private List<Fragment> fragments;
    private ViewPager viewPager;
    private VivoFragmentAdapter pagerAdapter;
    private TextView gotoText;

    /** 指示小圆点父控件 */
    private LinearLayout pointsLayout;
    /** 当前点 */
    private int currentPosition;
    private int gotoType;
    /**
     * Messages 1, 2 and 3 chain 800 ms apart and move to currentPosition + 1, + 2 and + 3;
     * currentPosition is never updated, so these offsets always count from the starting page.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                viewPager.setCurrentItem(currentPosition + 1);
                handler.sendEmptyMessageDelayed(2, 800);
                break;
            case 2:
                viewPager.setCurrentItem(currentPosition + 2);
                handler.sendEmptyMessageDelayed(3, 800);
                break;
            case 3:
                viewPager.setCurrentItem(currentPosition + 3);
                break;
            case 4:
                LogUtils.debug("xyz", "测试循环检测");
                AndroidUtils.getSystemProperty("ro.build.version.emui");
                // When the check passes, both the poll and its stop message are removed before the
                // service starts; otherwise message 4 is sent again after 500 ms.
                if (MagicStickUtils.checkOpPermission(getApplicationContext(), 24)) {
                    // Records the grant in AppPrefs only when the brand is "VIVO" and it is not
                    // already recorded.
                    if ((phoneBrand.equals("VIVO") && !AppPrefs.isVivoFloatOpen(MoApplication.getInstance()))) {
                        AppPrefs.setVivoFloatOpen(getApplicationContext(), true);
                    }
                    this.removeMessages(4);
                    this.removeMessages(5);
                    Intent startFloat = new Intent(getApplicationContext(), FloatWindowService.class);
                    startService(startFloat);
                    // The extra read in initViews decides which screen the user returns to once
                    // permission is granted.
                    if (isPermissionActivity) {
                        Intent intent = new Intent(getApplicationContext(), PermissionSettingActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        Intent start = new Intent(getApplicationContext(), HomeActivity.class);
                        start.putExtra("num", 1);
                        // CLEAR_TOP removes screens above an existing HomeActivity, and NEW_TASK
                        // is set because the start uses the application context.
                        start.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(start);
                    }
                    AndroidUtils.showToastOnUiThread("悬浮窗已开启");
                } else {
                    this.sendEmptyMessageDelayed(4, 500);
                }
                break;
            case 5:
                this.removeMessages(4);
                this.removeMessages(5);
                break;
            }
        }
    };

    private boolean isPermissionActivity;

    @Override
    protected void initData() {
        setContentView(R.layout.activity_vivo_goto_system);
        viewPager = (ViewPager) findViewById(R.id.vp_vivo_goto_system);
        gotoText = (TextView) findViewById(R.id.tv_vivo_goto);
        pointsLayout = (LinearLayout) findViewById(R.id.ll_point);
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra leaves gotoType at 1, which takes the polling branch in onClick.
            gotoType = intent.getIntExtra("type_goto_System", 1);
        }
        isPermissionActivity = getIntent().getBooleanExtra("isPermissionActivity", false);
        fragments = new ArrayList<>();
        fragments.add(new VivoGotoSystemFragment());
        fragments.add(new VivoGotoSystemFragment());
        fragments.add(new VivoGotoSystemFragment());

        pagerAdapter = new VivoFragmentAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        for (int i = 0; i < fragments.size(); i++) {
            ImageView imageView = new ImageView(VivoGoToSystemActivity.this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Each dot is 4 dp square with 8 dp on each side; the first starts pressed to match
            // the starting page.
            params.height = DensityUtils.dip2px(VivoGoToSystemActivity.this, 4);
            params.width = DensityUtils.dip2px(VivoGoToSystemActivity.this, 4);
            params.leftMargin = DensityUtils.dip2px(VivoGoToSystemActivity.this, 8);
            params.rightMargin = DensityUtils.dip2px(VivoGoToSystemActivity.this, 8);
            if (i == 0) {
                imageView.setImageResource(R.drawable.guide_point_press);
            } else {
                imageView.setImageResource(R.drawable.guide_point_normal);
            }
            pointsLayout.addView(imageView, params);
        }
        // Integer.MAX_VALUE / 2 is 1073741823, which divides evenly by 3, so the start page maps
        // to step 0 and the first dot, and the user can swipe a very long way in either direction.
        currentPosition = Integer.MAX_VALUE / 2;
        viewPager.setCurrentItem(currentPosition);

        // handler循环设置
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    @Override
    protected void initListeners() {
        gotoText.setOnClickListener(this);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_vivo_goto:
            // Type 2 shows the guide window and turns off the notification check but starts no
            // polling; any other type polls for the permission instead.
            if (gotoType == 2) {
                // On a system version starting with "7.1" a fixed component is opened directly;
                // otherwise the launcher activity of the settings package is started.
                if (MoApplication.getInstance().getSystemVersion().startsWith("7.1")) {
                    MagicStickUtils.startComponent(getApplicationContext(), "com.vivo.permissionmanager",
                            "com.vivo.permissionmanager.activity.PurviewTabActivity");
                } else {
                    // 跳转到vivo权限设置
                    AndroidUtils.launchApp(this, AndroidUtils.getLauncherActivity("com.iqoo.secure", this));
                }
                // 初始化vivo悬浮窗
                if (ShortcutHelper.usageDialog == null) {
                    // The window is kept in a static field on ShortcutHelper, so it is created
                    // once and reused on later clicks.
                    ShortcutHelper.usageDialog = new AccessGuideWindow(MoApplication.getInstance(), 2);
                }
                ShortcutHelper.usageDialog.show();
                // 设置不需要检测通知权限
                if (AppPrefs.needCheckNotification(this)) {
                    AppPrefs.setNeedCheckNotification(this, false);
                }
            } else {
                if (MoApplication.getInstance().getSystemVersion().startsWith("7.1")) {
                    MagicStickUtils.startComponent(getApplicationContext(), "com.vivo.permissionmanager",
                            "com.vivo.permissionmanager.activity.PurviewTabActivity");
                } else {
                    // 跳转到vivo权限设置
                    AndroidUtils.launchApp(this, AndroidUtils.getLauncherActivity("com.iqoo.secure", this));
                }
                // 点击后开启循环检测
                handler.removeMessages(4);
                handler.removeMessages(5);
                // Old poll and stop messages are removed first, so repeated clicks never run two
                // polls at once.
                handler.sendEmptyMessageDelayed(4, 4000);
                // Polling starts 4 s after the click, and message 5 stops it at 34 s, giving about
                // 30 s of checks at 500 ms each. Each click restarts this window.
                handler.sendEmptyMessageDelayed(5, 30000 + 4000);
            }
            break;
        }
    }

    @Override
    public void onPageSelected(int i) {
        for (int j = 0; j < fragments.size(); j++) {
            // The page index is reduced modulo 3, so page 1073741825 lights the third dot.
            if ((i % fragments.size()) == j) {
                ((ImageView) pointsLayout.getChildAt(j)).setImageResource(R.drawable.guide_point_press);
            } else {
                ((ImageView) pointsLayout.getChildAt(j)).setImageResource(R.drawable.guide_point_normal);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the auto-advance chain and the permission polling.
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
        handler.removeMessages(4);
        handler.removeMessages(5);
    }

    class VivoFragmentAdapter extends FragmentPagerAdapter {

        public VivoFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment is made for each position, and its step is position modulo 3, paired
            // with the gotoType read from the intent.
            VivoGotoSystemFragment fragment = new VivoGotoSystemFragment();
            fragment.setStep(position % fragments.size(), gotoType);
            return fragment;
        }

        @Override
        public int getCount() {
            // The reported count is effectively endless, so the modulo mapping, not the page
            // count, decides which step a page shows.
            return Integer.MAX_VALUE;
        }
    }
}
