package com.zalvadex.magicstick.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.utils.MagicStickUtils;
import com.tendcloud.tenddata.TCAgent;

/**
 * Full-screen cover that swallows every touch until it is hidden or the timeout reports failure.
 */
public class WechatCoverToast implements View.OnTouchListener{

    WindowManager windowManager;

    WindowManager.LayoutParams layoutParams;

    View coverView;

    Context context;

    boolean shown = false;

    /**
     * Bound to the looper of the constructing thread, so the constructor must run on a thread that
     * has one.
     */
    Handler handler = new Handler();

    int coverType;

    public WechatCoverToast(Context context, int type) {
        this.context = context;

        this.coverType = type;

        layoutParams = new WindowManager.LayoutParams();

        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        // The name is upper-cased first, so any letter case of the maker name matches.
        if (MoApplication.getInstance().getDeviceManufacturer().toUpperCase().equals("OPPO")) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        layoutParams.setTitle("Toast");
        // Only not-focusable, so the window stays touchable; with onTouch returning true, no input
        // reaches the screen below.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        LayoutInflater layoutInflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        coverView = layoutInflater.inflate(R.layout.view_wechat_cover, null);

        TextView tvTitle = (TextView)coverView.findViewById(R.id.tv_title);
        if(this.coverType ==1){

            tvTitle.setText("付款");
        }

        if(this.coverType ==2){

            tvTitle.setText("微信新闻置顶");
        }

        coverView.setOnTouchListener(this);
    }

    // 超时后上报失败并关闭遮罩
    private void scheduleTimeout() {

        // 5000 ms plus the remaining cooldown; a remaining cooldown of 3000 gives 8000.
        long cds = 5000 + MagicStickUtils.getRemainingCooldown(context);

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Type 1 reports a payment failure and every other type reports the scan failure.
                if(coverType==1){
                    TCAgent.onEvent(context.getApplicationContext(), "微信快捷功能", "微信付款失败");
                }else{
                    TCAgent.onEvent(context.getApplicationContext(), "微信快捷功能", "微信扫码失败");
                }
                AndroidUtils.showToast(context, "开启失败！");
                    hide();
            }
        }, cds);
    }

    public void show() {
        if (!shown){
            if(coverView.getParent() != null) {
                windowManager.removeView(coverView);
            }
            windowManager.addView(coverView, layoutParams);
            shown = true;

            // Scheduled only when the view is actually added, so repeated show() calls do not
            // stack timers.
            scheduleTimeout();
        }
    }

    public void hide() {
        // Clears the pending timeout first, so a hide before it fires reports no failure.
        handler.removeCallbacksAndMessages(null);
        if (shown && coverView != null) {
            windowManager.removeView(coverView);
        }
        shown = false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
