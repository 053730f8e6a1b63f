package com.zalvadex.magicstick.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * Night filter: a full-screen, translucent amber-dark overlay above every other window. It takes no
 * touches and no focus, so the screen below stays usable. The night-mode notification (id 20) that
 * turns it off is MagicStickUtils.showNightModeNotification; its tap sends
 * "moping_intent_protect_eyes", which FloatWindowService handles.
 */
public class EyeProtectManager {

    /** 护眼遮罩颜色：半透明的暗琥珀色 */
    private static final int FILTER_COLOR = Color.argb(0x66, 0x3c, 0x28, 0x00);

    private static EyeProtectManager instance;

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View filterView;
    private boolean running;

    private EyeProtectManager(Context context) {
        windowManager = (WindowManager) context.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
    }

    public static synchronized EyeProtectManager getInstance(Context context) {
        if (instance == null) {
            instance = new EyeProtectManager(context);
        }
        return instance;
    }

    /**
     * 显示护眼遮罩. A filter already on screen is kept.
     */
    public void showEyeProtectView(Context context) {
        if (running) {
            return;
        }
        if (filterView == null) {
            filterView = new View(context.getApplicationContext());
            filterView.setBackgroundColor(FILTER_COLOR);
        }
        try {
            windowManager.addView(filterView, layoutParams);
            running = true;
        } catch (Exception e) {
            // Without the overlay permission the window cannot be added.
            e.printStackTrace();
        }
    }

    /**
     * 移除护眼遮罩
     */
    public void removeEyeProtectView(Context context) {
        if (running && filterView != null) {
            try {
                windowManager.removeView(filterView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Lays the filter out again, so it covers the whole screen after a rotation or a change of the
     * status bar.
     */
    public void refresh() {
        if (running && filterView != null && filterView.getParent() != null) {
            windowManager.updateViewLayout(filterView, layoutParams);
        }
    }
}
