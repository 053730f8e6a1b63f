/*
 * Bottom sheet with five delay choices for a simulated incoming call, plus a cancel button. The
 * constructor sizes the window to the screen width, wires every row to onClick, and checks the row
 * matching the stored "camouflags_delay_time" code, which defaults to 5. Picking a row calls
 * updateSelection, stores the code, posts a DelayTimeEvent on the default EventBus, shows a toast
 * and dismisses. Rows map to codes 5, 10, 30, 3 and 100, and their toasts present these as 5 s, 10
 * s, 30 s, 3 min and 10 min.
 */
package com.zalvadex.magicstick.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.event.DelayTimeEvent;
import com.zalvadex.magicstick.utils.PrefsHelper;

/**
 * 伪装侧边栏底部时间选择界面
 */

public class DelayTimeDialog extends Dialog implements View.OnClickListener {

    /**
     * Option rows 1 to 5 pair with check images 1 to 5 by the same number in their view ids.
     */
    private final RelativeLayout option1Layout;
    private final ImageView check1;
    private final RelativeLayout option2Layout;
    private final ImageView check2;
    private final RelativeLayout option3Layout;
    private final ImageView check3;
    private final RelativeLayout option4Layout;
    private final ImageView check4;
    private final RelativeLayout option5Layout;
    private final ImageView check5;
    /**
     * Cancel only dismisses; it stores nothing and posts no event.
     */
    private final TextView cancelText;

    public DelayTimeDialog(Context context) {
        super(context, R.style.ActionSheetDialogStyle);
        this.getWindow().setGravity(Gravity.BOTTOM);
        this.setContentView(R.layout.dialog_camouflags_delaytime);
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The context must be an Activity, because its window manager supplies the display width;
        // any other context makes this cast throw a ClassCastException.
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
        lp.width = d.getWidth();// 宽度设置为屏幕
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;// 高度设置为根据内容自适应
        lp.x = 0;// 故坐标为x=0，y=0时就是底部显示
        lp.y = 0;
        lp.format = PixelFormat.RGBA_8888;
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
        // Zero padding on the decor view lets the content reach both screen edges at the full
        // width set above.
        window.getDecorView().setPadding(0, 0, 0, 0);
        // Touching outside the sheet dismisses it and leaves the stored code unchanged.
        this.setCanceledOnTouchOutside(true);
        option1Layout = (RelativeLayout) this.findViewById(R.id.rl_sidebar_number_1);
        option2Layout = (RelativeLayout) this.findViewById(R.id.rl_sidebar_number_2);
        option3Layout = (RelativeLayout) this.findViewById(R.id.rl_sidebar_number_3);
        option4Layout = (RelativeLayout) this.findViewById(R.id.rl_sidebar_number_4);
        option5Layout = (RelativeLayout) this.findViewById(R.id.rl_sidebar_number_5);

        check1 = (ImageView) this.findViewById(R.id.iv_sidebar_number_1);
        check2 = (ImageView) this.findViewById(R.id.iv_sidebar_number_2);
        check3 = (ImageView) this.findViewById(R.id.iv_sidebar_number_3);
        check4 = (ImageView) this.findViewById(R.id.iv_sidebar_number_4);
        check5 = (ImageView) this.findViewById(R.id.iv_sidebar_number_5);

        cancelText = (TextView) this.findViewById(R.id.btn_sidebar_number);

        option1Layout.setOnClickListener(this);
        option2Layout.setOnClickListener(this);
        option3Layout.setOnClickListener(this);
        option4Layout.setOnClickListener(this);
        option5Layout.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        // Read through the application context, the same one onClick writes with; 5 is used when
        // nothing is stored yet.
        int seconds = (Integer) PrefsHelper.getValue(MoApplication.getInstance(), "camouflags_delay_time",5);
        updateSelection(seconds);
    }

    /**
     * Lights exactly one check image for the codes 5, 10, 30, 3 and 100 and dims the other four;
     * for example, 30 lights check3. Any other code changes no image, so the checks stay as the
     * layout or the last call left them.
     */
    private void updateSelection(int number) {
        if (number == 5) {
            check1.setImageResource(R.drawable.icon_apps_number_checkbox_light);
            check2.setImageResource(R.drawable.icon_apps_number_checkbox);
            check3.setImageResource(R.drawable.icon_apps_number_checkbox);
            check4.setImageResource(R.drawable.icon_apps_number_checkbox);
            check5.setImageResource(R.drawable.icon_apps_number_checkbox);
        } else if (number == 10) {
            check1.setImageResource(R.drawable.icon_apps_number_checkbox);
            check2.setImageResource(R.drawable.icon_apps_number_checkbox_light);
            check3.setImageResource(R.drawable.icon_apps_number_checkbox);
            check4.setImageResource(R.drawable.icon_apps_number_checkbox);
            check5.setImageResource(R.drawable.icon_apps_number_checkbox);
        } else if (number == 30) {
            check1.setImageResource(R.drawable.icon_apps_number_checkbox);
            check2.setImageResource(R.drawable.icon_apps_number_checkbox);
            check3.setImageResource(R.drawable.icon_apps_number_checkbox_light);
            check4.setImageResource(R.drawable.icon_apps_number_checkbox);
            check5.setImageResource(R.drawable.icon_apps_number_checkbox);
        } else if (number == 3) {//三分钟
            check1.setImageResource(R.drawable.icon_apps_number_checkbox);
            check2.setImageResource(R.drawable.icon_apps_number_checkbox);
            check3.setImageResource(R.drawable.icon_apps_number_checkbox);
            check4.setImageResource(R.drawable.icon_apps_number_checkbox_light);
            check5.setImageResource(R.drawable.icon_apps_number_checkbox);
        } else if (number == 100) {//10分钟
            check1.setImageResource(R.drawable.icon_apps_number_checkbox);
            check2.setImageResource(R.drawable.icon_apps_number_checkbox);
            check3.setImageResource(R.drawable.icon_apps_number_checkbox);
            check4.setImageResource(R.drawable.icon_apps_number_checkbox);
            check5.setImageResource(R.drawable.icon_apps_number_checkbox_light);
        }
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            // Each option updates the checks, persists the code, and wraps the same code in a
            // DelayTimeEvent before dismissing.
            case R.id.rl_sidebar_number_1: {
                updateSelection(5);
                PrefsHelper.putValue(MoApplication.getInstance(), "camouflags_delay_time",5);
                org.greenrobot.eventbus.EventBus.getDefault().post(new DelayTimeEvent(5));
                this.dismiss();
                // This branch dismisses before its toast and the others after; the toast uses the
                // application context, so it shows either way.
                Toast toast = Toast.makeText(MoApplication.getInstance(),"5秒钟后模拟来电",Toast.LENGTH_SHORT);
                VdsAgent.showToast(toast);
                break;
            }
            case R.id.rl_sidebar_number_2: {
                updateSelection(10);
                PrefsHelper.putValue(MoApplication.getInstance(), "camouflags_delay_time",10);
                org.greenrobot.eventbus.EventBus.getDefault().post(new DelayTimeEvent(10));
                Toast toast = Toast.makeText(MoApplication.getInstance(),"10秒钟后模拟来电",Toast.LENGTH_SHORT);
                VdsAgent.showToast(toast);
                this.dismiss();
                break;
            }
            case R.id.rl_sidebar_number_3: {
                updateSelection(30);
                PrefsHelper.putValue(MoApplication.getInstance(), "camouflags_delay_time",30);
                org.greenrobot.eventbus.EventBus.getDefault().post(new DelayTimeEvent(30));
                Toast toast = Toast.makeText(MoApplication.getInstance(),"30秒钟后模拟来电",Toast.LENGTH_SHORT);
                VdsAgent.showToast(toast);
                this.dismiss();
                break;
            }
            case R.id.rl_sidebar_number_4: {
                updateSelection(3);
                PrefsHelper.putValue(MoApplication.getInstance(), "camouflags_delay_time",3);
                org.greenrobot.eventbus.EventBus.getDefault().post(new DelayTimeEvent(3));
                Toast toast = Toast.makeText(MoApplication.getInstance(),"3分钟后模拟来电",Toast.LENGTH_SHORT);
                VdsAgent.showToast(toast);
                this.dismiss();
                break;
            }
            case R.id.rl_sidebar_number_5: {
                updateSelection(100);
                PrefsHelper.putValue(MoApplication.getInstance(), "camouflags_delay_time",100);
                org.greenrobot.eventbus.EventBus.getDefault().post(new DelayTimeEvent(100));
                // Stored values are codes, not one unit: per the toasts 5, 10 and 30 are seconds,
                // while 3 and 100 stand for three and ten minutes.
                Toast toast = Toast.makeText(MoApplication.getInstance(),"10分钟后模拟来电",Toast.LENGTH_SHORT);
                VdsAgent.showToast(toast);
                this.dismiss();
                break;
            }
            // Cancel dismisses and falls through to default, which only breaks, so no code is
            // stored and no event is posted.
            case R.id.btn_sidebar_number:
                this.dismiss();
            default:
                break;
        }
    }
}
