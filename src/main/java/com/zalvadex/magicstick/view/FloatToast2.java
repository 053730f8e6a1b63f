/*
 * Shows an icon as a floating overlay window for a short time, then removes it. The constructor
 * inflates the view and computes the window parameters once. show() adds the view and schedules a
 * timer task that removes it, cancels and drops the timer, and clears the showing flag so a later
 * show() can run again.
 */
package com.zalvadex.magicstick.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.utils.AppPrefs;
import com.zalvadex.magicstick.utils.DensityUtils;

import java.util.Timer;
import java.util.TimerTask;

public class FloatToast2 {
    Context context;
    WindowManager windowManager;
    Timer timer;
    WindowManager.LayoutParams layoutParams;
    Drawable icon;
    ImageView imageView;
    int mode;
    boolean isHome;
    /**
     * Set by show() and cleared by the timer task; it blocks a second addView while the view is
     * still attached, which the window manager rejects.
     */
    boolean showing;

    private FloatToast2(Context context,Drawable icon,int mode,boolean isHome){
        this.icon=icon;
        this.context=context;
        showing=false;
        this.mode=mode;
        this.isHome=isHome;
        windowManager= (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        imageView=(ImageView) View.inflate(this.context,R.layout.toast_layout,null);
        imageView.setBackground(this.icon);
        this.timer=new Timer();
        initLayoutParams();
    }

    public static FloatToast2 create(Context context,Drawable icon,int mode,boolean isHome){
        return  new FloatToast2(context,icon,mode,isHome);
    }

    private void initLayoutParams(){
        layoutParams=new WindowManager.LayoutParams();
        layoutParams.height= DensityUtils.dip2px(context,40);
        layoutParams.width=DensityUtils.dip2px(context,40);
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        // Centers the icon in the right quarter (preference 0), at the screen center (1) or in the
        // left quarter (any other value). For example, a 1080 px screen and a 120 px icon give x =
        // 1080-135-60 = 885, 480 or 75.
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int quarterScreenWidth=screenWidth/4;
        int winowPosition = AppPrefs.getWinowPosition(context);
        if (winowPosition==0) {
            layoutParams.x=screenWidth-quarterScreenWidth/2-layoutParams.width/2;
        }else if (winowPosition==1){
            layoutParams.x=screenWidth/2-layoutParams.width/2;
        }else {
            layoutParams.x=quarterScreenWidth/2-layoutParams.width/2;
        }

        layoutParams.y=DensityUtils.dip2px(context,0);
        layoutParams.gravity =Gravity.TOP | Gravity.LEFT;
        // Home toasts use their own window animation and also stay longer in show().
        if (isHome) {
            layoutParams.windowAnimations = R.style.anim_view_home;
        }else {
            layoutParams.windowAnimations = R.style.anim_view;
        }
    }
    public void show(){
        if (!showing){
            showing=true;
            windowManager.addView(imageView,layoutParams);
            // The timer task cancels and nulls the timer, so every show after the first needs a
            // fresh one.
            if (timer==null){
                timer=new Timer();
            }
            // The delay is 1499 ms for home toasts and 600 ms otherwise.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer's background thread; the parent check skips removal when
                    // the view is no longer attached.
                    if (imageView!=null&&imageView.getParent()!=null){
                        windowManager.removeView(imageView);
                    }
                    timer.cancel();
                    timer=null;
                    showing=false;
                }
            },isHome?1499:600);

        }
    }


}
