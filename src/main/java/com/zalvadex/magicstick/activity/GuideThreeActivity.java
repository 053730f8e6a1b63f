/*
 * Walks the user through a three-screen fullscreen tutorial, moving one step per tap on the root
 * layout once the blinking continue prompt has come back. Each step change hides the prompt and
 * posts a two-second delayed reveal that reattaches the shared fade animation, and the click
 * handler ignores taps while the prompt is hidden. The third accepted tap, or a second back press
 * within two seconds, marks the guide finished in AppPrefs, posts GuideFinishEvent if the
 * creation-time checks did not all pass, and finishes. While resumed, the floating small view is
 * removed, and it is shown again when the activity stops.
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

public class GuideThreeActivity extends Activity {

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
     * Created on the main thread with the activity, so the posted reveals run there and may change
     * views.
     */
    private Handler handler = new Handler();
    /**
     * Fades between alpha 0.4 and 1.0, reversing every 2000 ms and never stopping; it is attached
     * anew at every reveal.
     */
    private AlphaAnimation blinkAnimation;
    /**
     * Values 0 to 2 select the screen; it becomes 3 just before finish so that no further tap
     * matches.
     */
    private int stepIndex = 0;
    private ImageView step1Image;
    private ImageView step2Image;
    private ImageView step3Image;
    /**
     * Evaluated once in onCreate; a permission granted later in this activity's life does not
     * change it.
     */
    private boolean permissionsGranted = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_guide_three);

        // All four conditions must hold; op code 24 is passed through to MagicStickUtils as given.
        permissionsGranted = MagicStickUtils.checkOpPermission(this, 24)
                && NotificationRed.listenerBound && NotificationRed.listenerCreated
                && MyAccessibility.connected;

        rootLayout = findViewById(R.id.rl_rootview);
        bottomLayout = findViewById(R.id.rl_guide_buttom);
        bottomImage = findViewById(R.id.iv_guide_buttom);
        step1Image = findViewById(R.id.iv_guide_step1);
        step2Image = findViewById(R.id.iv_guide_step2);
        step3Image = findViewById(R.id.iv_guide_step3);
        messageText = new SpannableString("常用工具提供好多实用的工具哦～超级快捷方便！");
        highlightSpan = new ForegroundColorSpan(Color.parseColor("#FFda54"));
        // Colours the first four characters, indices 0 through 3, because the end index 4 is
        // exclusive.
        messageText.setSpan(highlightSpan, 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        messageView = findViewById(R.id.tv_message);
        messageView.setText(messageText);
        // Shift the message on these device models
        if(MoApplication.getInstance().getDeviceModel().equals("MHA-AL00") || MoApplication.getInstance().getDeviceModel().equals("MHA-L29")){
            // The margin change depends on messageView's parent being a RelativeLayout; with
            // another parent the cast fails.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) messageView.getLayoutParams();
            params.leftMargin = DensityUtils.dip2px(GuideThreeActivity.this, 135.0F);
            messageView.setLayoutParams(params);
        }

        continueView = findViewById(R.id.tv_continue);


        blinkAnimation = new AlphaAnimation(0.4f, 1.0f);
        blinkAnimation.setDuration(2000);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        blinkAnimation.setRepeatCount(Animation.INFINITE);

        // Until this runs two seconds after creation, the prompt is not made visible, so early
        // taps do nothing.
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
                // Requiring a visible prompt makes every step wait out its two-second delay and
                // stops fast repeated taps from skipping screens.
                if ((stepIndex == 0) && (continueView.getVisibility() == View.VISIBLE)) {
                    stepIndex = 1;
                    messageText = new SpannableString("从屏幕边缘开始，向下滑动快捷键，即可滑出常用工具的菜单");
                    // Indices 8 to 12 (end exclusive) highlight four characters; the span object
                    // from onCreate is moved onto this new string.
                    messageText.setSpan(highlightSpan, 8, 12, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    messageView.setText(messageText);
                    step1Image.setVisibility(View.GONE);
                    step2Image.setVisibility(View.VISIBLE);
                    step3Image.setVisibility(View.GONE);
                    continueView.setVisibility(View.GONE);
                    // Hiding and clearing together stop the infinite fade until the delayed
                    // runnable restarts it.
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
                    // A plain String is set here, so this screen has no highlighted part.
                    messageView.setText("这里有扫码、付款、发表情等小工具，还支持编辑排序哦～");
                    // This wording is set only for the last screen and stays until finish.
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
                    // Moving past 2 before finish keeps a late tap from repeating the exit steps.
                    stepIndex = 3;
                    AppPrefs.markGuideThreeFinished(GuideThreeActivity.this);
                    // GuideFinishEvent is posted only when a check failed at creation; with all
                    // checks passed, the activity just finishes.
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

        // Only the first event of a press is handled, so holding the key counts as one press.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // Because the field starts at 0, the first press always toasts. For example, a press
            // at time t followed by one at t+1800 exits, while one at t+2100 toasts again and
            // resets the time.
            if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {

                Toast toast = Toast.makeText(GuideThreeActivity.this, "点击返回键退出引导", Toast.LENGTH_SHORT);
                VdsAgent.showToast(toast);
                lastBackPressTime = System.currentTimeMillis();
            } else {
                AppPrefs.markGuideThreeFinished(GuideThreeActivity.this);
                if (!permissionsGranted) {
                    EventBus.getDefault().post(new GuideFinishEvent());
                }
                finish();
            }

            // Returning true in both branches keeps a single back press from closing the guide
            // through the default handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The floating view is hidden while this guide is in the foreground and shown again in
        // onStop.
        FloatWindowManager.removeSmallView();
    }

    @Override
    protected void onStop() {
        super.onStop();
        FloatWindowManager.showSmallView(getApplicationContext(), false);
    }
}
