/*
 * Floating recording control bar drawn as a system overlay near the bottom of the screen. The
 * shared instance from getInstance() holds one inflated view; show() resets it to the recording
 * state and attaches it. Taps on its buttons switch between the recording and paused controls
 * while calling RecordUtils to pause, resume or save. hide() detaches the bar, and a long press on
 * the pause control hides it as well.
 */
package com.zalvadex.magicstick.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.utils.DensityUtils;
import com.zalvadex.magicstick.utils.MagicStickUtils;
import com.zalvadex.magicstick.utils.RecordUtils;

public class RecordDialog implements View.OnClickListener,View.OnTouchListener{
    WindowManager windowManager;
    View rootView;
    Context context;
    WindowManager.LayoutParams layoutParams;
    /**
     * Tracks whether rootView is attached; show() and hide() check it so the view is added or
     * removed at most once.
     */
    boolean showing=false;
    private RelativeLayout pauseLayout;
    private LinearLayout finishLayout;
    private TextView timeView;
    /**
     * Created by the first getInstance() call and kept, with that call's context, for every later
     * call.
     */
    private static RecordDialog instance;

    public RecordDialog(Context context) {
        this.context=context;
        if (windowManager==null){
            windowManager= (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        layoutParams=new WindowManager.LayoutParams();

        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width =WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        layoutParams.setTitle("Toast");
        // Bottom gravity makes y an offset up from the screen bottom, here 43 dp.
        layoutParams.gravity=Gravity.BOTTOM;
        // Not focusable, so key input stays with the app below; not touch modal, so touches
        // outside the bar reach the windows behind it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.y= DensityUtils.dip2px(context,43);
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView=inflater.inflate(R.layout.dialog_record,null);
        rootView.setOnTouchListener(this);

        pauseLayout=(RelativeLayout)rootView.findViewById(R.id.rl_pause);
        finishLayout=(LinearLayout)rootView.findViewById(R.id.ll_pause_finish);
        ImageView finishView=(ImageView)rootView.findViewById(R.id.iv_finish);
        ImageView continueView=(ImageView)rootView.findViewById(R.id.iv_continue);
        timeView=(TextView)rootView.findViewById(R.id.tv_time);
        pauseLayout.setOnClickListener(this);
        continueView.setOnClickListener(this);
        finishView.setOnClickListener(this);
        // Returning false leaves the long press unconsumed, so the view's click handling may still
        // run on release.
        pauseLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                hide();
                MagicStickUtils.showTip(context,"按钮已隐藏,可在通知栏停止录音");
                return false;
            }
        });
    }

    public static synchronized RecordDialog getInstance(Context context){
        if (instance==null) {
            instance=new RecordDialog(context);

        }
        return  instance;
    }

    public void show(){
        if (!showing) {
            // Detaches any leftover attachment first, because adding a view that already has a
            // parent throws.
            if (rootView.getParent()!=null) {
                windowManager.removeView(rootView);
            }
            ImageView animaView=(ImageView) rootView.findViewById(R.id.iv_animation);
            Animation animation= AnimationUtils.loadAnimation(context,R.anim.anim_record_dialog);
            animaView.setAnimation(animation);
            // Every show starts from the recording state with the timer text reset.
            timeView.setText("00:00");
            finishLayout.setVisibility(View.GONE);
            pauseLayout.setVisibility(View.VISIBLE);
            windowManager.addView(rootView,layoutParams);
            showing=true;
        }
    }

    public void setTime(String time){
        timeView.setText(time);
    }

    public void hide(){
        if (showing&&rootView!=null) {
            windowManager.removeView(rootView);
        }
        // Cleared even when nothing was removed, so the next show() always adds the view.
        showing=false;
    }

    public boolean isShowing(){return showing;}

    /**
     * These only switch the visible controls and do not call RecordUtils, unlike onClick().
     */
    public void showRecording(){
        finishLayout.setVisibility(View.GONE);
        pauseLayout.setVisibility(View.VISIBLE);
    }
    public void showPaused(){
        finishLayout.setVisibility(View.VISIBLE);
        pauseLayout.setVisibility(View.GONE);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Pause shows the finish and continue buttons; continue restores the pause button and
        // resumes through startRecording(context,false); finish saves and removes the bar.
        switch (v.getId()){
            case R.id.rl_pause:
                finishLayout.setVisibility(View.VISIBLE);
                pauseLayout.setVisibility(View.GONE);
                RecordUtils.pauseRecording(context,true);
                break;
            case R.id.iv_continue:
                finishLayout.setVisibility(View.GONE);
                pauseLayout.setVisibility(View.VISIBLE);
                RecordUtils.startRecording(context,false);
                break;
            case R.id.iv_finish:
                RecordUtils.saveRecording(context);
                hide();
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
