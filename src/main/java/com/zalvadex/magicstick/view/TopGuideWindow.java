package com.zalvadex.magicstick.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.utils.AppPrefs;

/**
 * Overlay hint drawn over the top window; it only draws and never takes input.
 */
public class TopGuideWindow {

    private WindowManager windowManager;
    private RelativeLayout guideView;
    private WindowManager.LayoutParams layoutParams;
    private boolean shown;
    private Context context;
    private int guideType; // 提示类型 0 : 点击 1 ：双击 2 ： 长按 3 ： 滑动
    private int guideIndex;
    private String guideText;
    private RelativeLayout clickLayout,scrollLayout;


    /**
     * Types 0–2 show the tap hint with their own text and 3 the scroll hint; any other value shows
     * the tap hint with the layout's own text.
     */
    public TopGuideWindow(Context context, int type, String text, int index) {
        this.context = context;
        this.shown = false;
        this.guideType = type;
        this.guideIndex = index;
        guideText = text;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        init();
    }

    private void init() {
        try{
        layoutParams = new WindowManager.LayoutParams();

        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        guideView = (RelativeLayout) View.inflate(context, R.layout.top_guide_frist, null);
        clickLayout = (RelativeLayout) guideView.findViewById(R.id.rl_click);
        scrollLayout = (RelativeLayout) guideView.findViewById(R.id.rl_Scroll);
        ImageView topCircle = (ImageView) guideView.findViewById(R.id.iv_topview_circle_big);
        ImageView topCircle3 = (ImageView) guideView.findViewById(R.id.iv_topview_circle_big_3);
        TextView textGuide = (TextView) guideView.findViewById(R.id.tv_first_enter);

        if (guideType == 3) {
            scrollLayout.setVisibility(View.VISIBLE);
            clickLayout.setVisibility(View.GONE);
            // The scroll hint is anchored top-right, so x is left at 0.
            layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        } else {
            clickLayout.setVisibility(View.VISIBLE);
            scrollLayout.setVisibility(View.GONE);
            switch(guideType){
                case 0:
                    textGuide.setText("点一下试试");
                    break;
                case 1:
                    textGuide.setText("双击这里试试");
                    break;
                case 2:
                    textGuide.setText("长按这里试试");
                    break;
                default:
                    break;
            }
            // x puts the hint over a fifth-wide slot chosen by the saved window position. With a
            // 1080 px display, distance is 216: the left edge lands about 108 px from the right
            // for 0, at 540 for 1, and about 108 px from the left otherwise.
            int topWindowCanMoveWidth = windowManager.getDefaultDisplay().getWidth();
            int distance = topWindowCanMoveWidth / 5;
            int windowPosition = AppPrefs.getWinowPosition(context);
            if(windowPosition == 0){
                layoutParams.x = topWindowCanMoveWidth - (distance/2)
                        -(layoutParams.width/2);
            }else if(windowPosition == 1){
                layoutParams.x = topWindowCanMoveWidth/2
                        -(layoutParams.width/2);
            }else{
                layoutParams.x =(distance/2)
                        -(layoutParams.width/2);
            }
            layoutParams.gravity  = Gravity.TOP | Gravity.LEFT;
        }

        // The pivot is the centre of the top edge, so the circle grows downward from 0.3 to 1.3
        // times its size once a second, forever.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.3f, 1.3f, 0.3f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0f);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.setDuration(1000);
        scaleAnimation.setFillAfter(false);
            if (guideType == 3) {
                topCircle3.startAnimation(scaleAnimation);
            } else {
                topCircle.startAnimation(scaleAnimation);
            }
        layoutParams.y = 0;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        // Not focusable and not touchable, so every touch passes to whatever lies below.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }catch (Exception e){

        }
    }

    public void show() {
        if (!shown){
            // addView throws if the view is still attached, so a leftover attachment is removed
            // first.
            if (guideView != null && guideView.getParent() != null) {
                windowManager.removeView(guideView);
            }
            try {
                windowManager.addView(guideView, layoutParams);
                // Set only after addView succeeds, so the next show() retries after a failed
                // attempt.
                shown = true;
            } catch (Exception e) {

            }
        }
    }

    public void hide() {
        if (shown && guideView != null) {
            windowManager.removeView(guideView);
        }
        // Reset even when nothing was removed, so the next show() always adds the view again.
        shown = false;
    }
}
