package com.zalvadex.magicstick.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalvadex.magicstick.utils.DensityUtils;

/**
 * Guide overlay shown over a system settings screen, telling the user which switch to turn on.
 * Types: 0 accessibility, 1 floating window, 2 background protection, 3 notification access,
 * 4 usage access, 5 auto start. It takes no touches, so the settings screen below stays usable;
 * the caller hides it when the user comes back or the permission is granted.
 */
public class AccessGuideWindow {

    private static final String[] GUIDE_TEXTS = {
            "找到【小魔贴】，打开辅助功能开关",
            "找到【小魔贴】，允许显示悬浮窗",
            "找到【小魔贴】，允许后台运行，不要清理",
            "找到【小魔贴】，打开通知使用权",
            "找到【小魔贴】，允许访问使用记录",
            "找到【小魔贴】，允许自启动"};

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private TextView guideView;
    private boolean shown;

    public AccessGuideWindow(Context context, int type) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        guideView = new TextView(context);
        guideView.setText(GUIDE_TEXTS[type]);
        guideView.setTextColor(Color.WHITE);
        guideView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        guideView.setGravity(Gravity.CENTER);
        int padding = DensityUtils.dip2px(context, 12);
        guideView.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#cc277af4"));
        background.setCornerRadius(DensityUtils.dip2px(context, 6));
        guideView.setBackground(background);

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        // Full width, 60 dp above the bottom edge.
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        layoutParams.y = DensityUtils.dip2px(context, 60);
    }

    public void show() {
        if (!shown) {
            if (guideView.getParent() != null) {
                windowManager.removeView(guideView);
            }
            try {
                windowManager.addView(guideView, layoutParams);
                shown = true;
            } catch (Exception e) {
                // Without the overlay permission the window cannot be added.
                e.printStackTrace();
            }
        }
    }

    public void hide() {
        if (shown && guideView != null) {
            windowManager.removeView(guideView);
        }
        shown = false;
    }
}
