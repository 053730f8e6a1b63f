/*
 * Presents a three-step fullscreen tutorial in which each accepted tap on the root layout replaces
 * the highlighted message and switches which of three step images is visible. Every change hides
 * the continue prompt, and a Handler shows it again two seconds later with an endless fade. The
 * click handler accepts a tap only while that prompt is visible, so stepIndex moves one step per
 * reveal. On the third accepted tap, or on two back presses no more than two seconds apart,
 * completion is stored through AppPrefs, GuideFinishEvent is posted unless all checks made in
 * onCreate passed, and the activity finishes.
 */
package com.zalvadex.magicstick.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.event.GuideFinishEvent;
import com.zalvadex.magicstick.utils.MagicStickUtils;
import com.zalvadex.magicstick.utils.AppPrefs;
import com.zalvadex.magicstick.function.NotificationRed;
import com.zalvadex.magicstick.function.MyAccessibility;
import com.zalvadex.magicstick.utils.DensityUtils;

import org.greenrobot.eventbus.EventBus;

public class GuideTwoActivity extends Activity {

    private RelativeLayout rootLayout;
    private RelativeLayout bottomLayout;
    private TextView messageView;
    private SpannableString messageText;
    private ForegroundColorSpan highlightSpan;
    private ImageView step1Image;
    private ImageView step2Image;
    private ImageView step3Image;
    private AlphaAnimation blinkAnimation;
    private TextView continueView;
    /**
     * 退出时的时间
     */
    private long lastBackPressTime;
    /**
     * 0, 1 and 2 mark the three screens; 3 is set right before finish so no branch matches again.
     */
    private int stepIndex = 0;
    /**
     * Bound to the main looper because the activity is constructed there, so the delayed reveals
     * can update views.
     */
    private Handler handler = new Handler();
    /**
     * Captured once in onCreate and used only to decide whether leaving posts GuideFinishEvent.
     */
    private boolean permissionsGranted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required before setContentView; requesting a window feature after content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_guide_two);

        // True only if op check 24, both NotificationRed flags and MyAccessibility.connected all
        // hold at creation.
        permissionsGranted = MagicStickUtils.checkOpPermission(this, 24)
                && NotificationRed.listenerBound && NotificationRed.listenerCreated
                && MyAccessibility.connected;

        rootLayout = findViewById(R.id.rl_rootview);
        messageView = findViewById(R.id.tv_message);
        messageText = new SpannableString("如果你购买了小魔贴贴纸，你会看到一些好看的贴纸~");
        highlightSpan = new ForegroundColorSpan(Color.parseColor("#FFda54"));
        // The end index is exclusive, so 6 to 9 colours the three characters at indices 6 through
        // 8; later steps reuse this span object.
        messageText.setSpan(highlightSpan, 6, 9, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        messageView.setText(messageText);
        bottomLayout = findViewById(R.id.rl_guide_buttom);
        continueView = findViewById(R.id.tv_continue);
        step1Image = findViewById(R.id.iv_guide_step1);
        step2Image = findViewById(R.id.iv_guide_step2);
        step3Image = findViewById(R.id.iv_guide_step3);

        // Shift the message on these device models
        if(MoApplication.getInstance().getDeviceModel().equals("MHA-AL00") || MoApplication.getInstance().getDeviceModel().equals("MHA-L29")){
            // The cast requires messageView's parent to be a RelativeLayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) messageView.getLayoutParams();
            params.leftMargin = DensityUtils.dip2px(GuideTwoActivity.this, 135.0F);
            messageView.setLayoutParams(params);
        }

        // Fades from 0.4 to 1.0 and back every 2000 ms indefinitely; the same instance is attached
        // at each reveal.
        blinkAnimation = new AlphaAnimation(0.4f, 1.0f);
        blinkAnimation.setDuration(2000);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        blinkAnimation.setRepeatCount(Animation.INFINITE);

        // The first screen cannot be advanced until this runs, two seconds after creation.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {


                continueView.setAnimation(blinkAnimation);
                continueView.setVisibility(View.VISIBLE);


            }
        }, 2000);


        rootLayout.setOnClickListener(new OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);

                // Because each branch needs the prompt visible and then hides it, taps during the
                // two-second wait are ignored.
                if ((stepIndex == 0) && (continueView.getVisibility() == View.VISIBLE)) {
                    stepIndex = 1;
                    messageText = new SpannableString("贴纸起到定位的作用，请把贴纸贴在手机右上角，靠近通知栏的位置。");
                    // Indices 4 to 6 (end exclusive) colour two characters.
                    messageText.setSpan(highlightSpan, 4, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    messageView.setText(messageText);
                    step1Image.setVisibility(View.GONE);
                    step2Image.setVisibility(View.VISIBLE);
                    step3Image.setVisibility(View.GONE);
                    continueView.setVisibility(View.GONE);
                    // Stops the endless fade while the prompt is hidden; the delayed runnable
                    // reattaches it.
                    continueView.clearAnimation();

                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {


                            continueView.setAnimation(blinkAnimation);
                            continueView.setVisibility(View.VISIBLE);
                        }
                    }, 2000);
                } else if ((stepIndex == 1) && (continueView.getVisibility() == View.VISIBLE)) {
                    stepIndex = 2;
                    messageText = new SpannableString("快捷键在贴纸下方，点击它就能快捷打开应用了，记住了吗?");
                    // Indices 0 to 3 highlight the first three characters of this final message.
                    messageText.setSpan(highlightSpan, 0, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    messageView.setText(messageText);
                    continueView.setText("教学结束，点击返回");
                    step1Image.setVisibility(View.GONE);
                    step2Image.setVisibility(View.GONE);
                    step3Image.setVisibility(View.VISIBLE);
                    continueView.setVisibility(View.GONE);
                    continueView.clearAnimation();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {


                            continueView.setAnimation(blinkAnimation);
                            continueView.setVisibility(View.VISIBLE);


                        }
                    }, 2000);
                } else if ((stepIndex == 2) && (continueView.getVisibility() == View.VISIBLE)) {
                    // Set before finish so that a tap arriving before the activity closes matches
                    // none of the branches.
                    stepIndex = 3;
                    AppPrefs.markGuideTwoFinished(GuideTwoActivity.this);
                    // The event is sent only when a check failed at creation; if all passed, the
                    // guide simply closes.
                    if (!permissionsGranted) {
                        EventBus.getDefault().post(new GuideFinishEvent());
                    }
                    finish();
                }
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Repeats from a held key have a repeat count above 0 and fall through to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // With the field starting at 0, the first press shows the toast. A second press 1200
            // ms later gives 1200 ≤ 2000 and exits, while one 3000 ms later shows the toast again.
            if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                Toast toast = Toast.makeText(GuideTwoActivity.this, "点击返回键退出引导", Toast.LENGTH_SHORT);
                VdsAgent.showToast(toast);
                lastBackPressTime = System.currentTimeMillis();
            } else {
                AppPrefs.markGuideTwoFinished(this);
                if (!permissionsGranted) {
                    EventBus.getDefault().post(new GuideFinishEvent());
                }
                finish();
            }

            // The back key is consumed either way, so one press alone never closes the guide.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
