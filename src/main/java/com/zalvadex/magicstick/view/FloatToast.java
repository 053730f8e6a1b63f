/*
 * Shows a short message as a separate overlay window at the bottom centre of the screen, 78 dp
 * above the bottom edge, and removes it after one second. make builds a fresh instance with an
 * inflated TextView and window parameters. show adds the view to the WindowManager and schedules
 * its removal on a Timer. The timer task removes the view, cancels and clears the timer, and
 * resets the showing flag.
 */
package com.zalvadex.magicstick.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.utils.DensityUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Description: 悬浮提示
 */
public class FloatToast {
    Context context;
    WindowManager windowManager;
    WindowManager.LayoutParams layoutParams;
    TextView messageView;
    Timer timer;

    //是否显示
    boolean showing;


    /**
     * The root of the dialog_toast layout must be a TextView, or the cast below throws
     * ClassCastException.
     */
    private FloatToast(Context context, String msg) {
        this.context = context;
        showing = false;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        messageView = (TextView) View.inflate(this.context, R.layout.dialog_toast, null);
        messageView.setText(msg);
        // Created here for the first show. show recreates it if the timer task has since cleared
        // it.
        this.timer = new Timer();
        initLayoutParams();
    }

    /**
     * Every call creates a new instance with its own Timer, which is cancelled once the view is
     * removed. The showing flag only stops repeated
     * show() calls on the same instance.
     */
    public static FloatToast make(Context context, String msg) {
        return new FloatToast(context, msg);
    }

    private void initLayoutParams() {
        layoutParams = new WindowManager.LayoutParams();
        // The height is fixed at 38 dp, and the width wraps the message text.
        layoutParams.height = DensityUtils.dip2px(context, 38);
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        // TYPE_SYSTEM_ERROR is a system overlay window type, so the addView call in show needs the
        // overlay permission to succeed.
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        //不可获取焦点
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        // With BOTTOM gravity, y is measured upward from the bottom edge of the screen.
        layoutParams.y = DensityUtils.dip2px(context, 78);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
    }

    public void show() {
        // A second call while the message is visible is ignored.
        if (!showing) {
            showing = true;
            windowManager.addView(messageView, layoutParams);
            // The timer is null here when an earlier show has already finished and its task
            // cleared the field.
            if (timer == null) {
                timer = new Timer();
            }
            // The task runs on the Timer's own thread after 1000 ms.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    windowManager.removeView(messageView);
                    timer.cancel();
                    timer = null;
                    showing = false;
                }
            }, 1000);
        }
    }
}
