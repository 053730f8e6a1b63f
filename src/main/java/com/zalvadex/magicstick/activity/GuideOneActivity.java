/*
 * Runs a fullscreen three-step tutorial in which each tap on the root layout swaps the highlighted
 * message and the step picture, and the last tap exits. After every step change the continue
 * prompt is hidden, and a Handler shows it again with a looping fade two seconds later. Taps only
 * count while that prompt is visible, so stepIndex advances at most once per prompt. Leaving, by
 * the last tap or by two back presses within two seconds, records completion in AppPrefs and posts
 * GuideFinishEvent unless every check made in onCreate passed. The floating small view is removed
 * while the activity is resumed and shown again on stop.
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
import com.zalvadex.magicstick.utils.FloatWindowManager;

import org.greenrobot.eventbus.EventBus;

public class GuideOneActivity extends Activity {
    private TextView messageView;
    private RelativeLayout rootLayout;
    private TextView continueView;
    private RelativeLayout bottomLayout;
    private SpannableString messageText;
    private ForegroundColorSpan highlightSpan;
    private ImageView bottomImage;
    /**
     * 退出时的时间
     */
    private long lastBackPressTime;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread, so the delayed reveals may touch views directly.
     */
    private Handler handler = new Handler();
    /**
     * One instance is reused for every reveal: alpha goes from 0.4 to 1.0 over 2000 ms and then
     * back, without end, so one full bright-dim cycle lasts 4000 ms.
     */
    private AlphaAnimation blinkAnimation;
    /**
     * 0, 1 and 2 are the three screens; 3 is set just before finish so that no branch matches a
     * late tap.
     */
    private int stepIndex = 0;
    private ImageView step1Image;
    private ImageView step2Image;
    private ImageView step3Image;
    /**
     * Computed once in onCreate and never refreshed; it decides whether leaving the guide posts
     * GuideFinishEvent.
     */
    private boolean permissionsGranted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_guide_one);

        // Written at creation, apart from the finished flag, which is only written on exit.
        AppPrefs.markGuideOneShown(this);
        // True only if op check 24 passes, both NotificationRed flags are set and MyAccessibility
        // reports connected; any single false makes the exit post the event.
        permissionsGranted = MagicStickUtils.checkOpPermission(this, 24)
                && NotificationRed.listenerBound && NotificationRed.listenerCreated
                && MyAccessibility.connected;

        rootLayout = findViewById(R.id.rl_rootview);
        bottomLayout = findViewById(R.id.rl_guide_buttom);
        bottomImage = findViewById(R.id.iv_guide_buttom);
        step1Image = findViewById(R.id.iv_guide_step1);
        step2Image = findViewById(R.id.iv_guide_step2);
        step3Image = findViewById(R.id.iv_guide_step3);

        messageText = new SpannableString("小魔贴可以让手机更快捷，可以一键跳转任何APP！");
        highlightSpan = new ForegroundColorSpan(Color.parseColor("#FFda54"));
        // The end index is exclusive, so 14 to 18 colours the four characters at indices 14
        // through 17. The same span object is reattached to each later message.
        messageText.setSpan(highlightSpan, 14, 18, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        messageView = findViewById(R.id.tv_message);
        messageView.setText(messageText);

        // Shift the message on these device models
        if(MoApplication.getInstance().getDeviceModel().equals("MHA-AL00") || MoApplication.getInstance().getDeviceModel().equals("MHA-L29")){
            // The cast assumes messageView sits directly in a RelativeLayout; any other parent
            // would throw ClassCastException.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) messageView.getLayoutParams();
            params.leftMargin = DensityUtils.dip2px(GuideOneActivity.this, 135.0F);
            messageView.setLayoutParams(params);
        }

        continueView = findViewById(R.id.tv_continue);


        blinkAnimation = new AlphaAnimation(0.4f, 1.0f);
        blinkAnimation.setDuration(2000);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        blinkAnimation.setRepeatCount(Animation.INFINITE);

        // First reveal: for two seconds after creation the prompt stays hidden and the step-0
        // branch cannot fire.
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
                // Each branch requires the visible prompt and then hides it at once, so two quick
                // taps advance only one step.
                if ((stepIndex == 0) && (continueView.getVisibility() == View.VISIBLE)) {
                    stepIndex = 1;
                    messageText = new SpannableString("点击快捷键瞬间跳转，比如一键打开微信。在任何界面都可以使用哦~");
                    messageText.setSpan(highlightSpan, 5, 9, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    messageView.setText(messageText);
                    step1Image.setVisibility(View.GONE);
                    step2Image.setVisibility(View.VISIBLE);
                    step3Image.setVisibility(View.GONE);
                    continueView.setVisibility(View.GONE);
                    // Stops the endless fade on the hidden prompt; the next delayed runnable
                    // attaches it again.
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
                    messageText = new SpannableString("可以自定义要打开的应用，有单击/双击/长按三种操作，去试试吧！");
                    messageText.setSpan(highlightSpan, 5, 9, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    messageView.setText(messageText);
                    // Only the final screen changes the prompt wording, and it is never changed
                    // back because the next accepted tap finishes.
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
                    // Set before finish so that a tap already queued matches none of the branches.
                    stepIndex = 3;
                    AppPrefs.markGuideOneFinished(GuideOneActivity.this);
                    // The event is sent only when a check failed at creation; if all passed, the
                    // guide just closes.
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

        // Only the first event of a press counts, so holding back does not pass the two-second
        // test through key repeats.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // lastBackPressTime starts at 0, so the first press always shows the toast. With a
            // press at t and another at t+1500, 1500 ≤ 2000 finishes; at t+2500 the toast shows
            // again and the timer restarts.
            if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                Toast toast = Toast.makeText(GuideOneActivity.this, "点击返回键退出引导", Toast.LENGTH_SHORT);
                VdsAgent.showToast(toast);
                lastBackPressTime = System.currentTimeMillis();
            } else {
                if (!permissionsGranted) {
                    EventBus.getDefault().post(new GuideFinishEvent());
                }
                AppPrefs.markGuideOneFinished(this);
                finish();
            }

            // Back is consumed in both branches, so the system default of finishing on the first
            // press never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removing on resume and restoring on stop keep the floating view out of sight while this
        // guide is in front.
        FloatWindowManager.removeSmallView();
    }

    @Override
    protected void onStop() {
        super.onStop();
        FloatWindowManager.showSmallView(getApplicationContext(), false);
    }

}
