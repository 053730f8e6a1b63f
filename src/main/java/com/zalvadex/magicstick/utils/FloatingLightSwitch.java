package com.zalvadex.magicstick.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.MoApplication;

/**
 * Overlay button near the bottom of the screen. A tap vibrates, hides the button and changes the
 * flashlight state.
 */
public class FloatingLightSwitch implements View.OnTouchListener {
    WindowManager windowManager;
    WindowManager.LayoutParams layoutParams;
    ImageView switchView;
    Context context;
    private static FloatingLightSwitch instance;
    boolean added = false;


    public FloatingLightSwitch(Context context) {
        this.context = context;
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        // vivo devices get TYPE_SYSTEM_ALERT and all others TYPE_SYSTEM_ERROR. Both are overlay
        // window types.
        if (MoApplication.getInstance().getDeviceManufacturer().toUpperCase().equals("VIVO")) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }

        layoutParams.setTitle("Toast");
        layoutParams.gravity = Gravity.BOTTOM;
        // Not focusable and not touch-modal, so key focus stays below and touches outside the
        // button reach the windows underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // Raised 43dp above the bottom edge.
        layoutParams.y = DensityUtils.dip2px(this.context, 43.0F);

        switchView = new ImageView(context);
        //设置默认的图标
        switchView.setImageResource(R.drawable.selector_light_switch);
        switchView.setOnTouchListener(this);
    }

    /**
     * Only the first caller's context is kept; later contexts are ignored.
     */
    public static synchronized FloatingLightSwitch getInstance(Context context) {
        if (instance == null) {
            instance = new FloatingLightSwitch(context);
        }
        return instance;
    }

    /**
     * added prevents a second addView. A view that still has a parent is removed first, because
     * addView rejects an attached view.
     */
    public void show() {
        if (!added) {
            switchView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    MagicStickUtils.vibrate(context);
                    hide();
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        ShortcutHelper.closeCamera(context);
                    } else {
                        FlashlightManager.getInstance(context).syncState();
                        // syncState runs before the flip so torchOn is toggled from the current
                        // torch state.
                        FlashlightManager.getInstance(context).torchOn = !FlashlightManager.getInstance(context).torchOn;
                    }
                }
            });
            if (switchView.getParent() != null) {
                windowManager.removeView(switchView);
            }
            windowManager.addView(switchView, layoutParams);
            added = true;
        }

    }

    public void hide() {
        if (added) {
            if (switchView != null) {
                windowManager.removeView(switchView);
            }
        }
        added = false;

    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning false leaves the event unconsumed, so the click listener still fires.
        return false;
    }
}
