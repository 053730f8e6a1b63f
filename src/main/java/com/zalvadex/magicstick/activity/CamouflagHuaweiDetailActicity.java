/*
 * Simulates an incoming phone call screen. initViews fills in the caller's name and number from
 * the intent, then starts a looping ringtone, vibration, marquee lines and a short wake lock, and
 * schedules an automatic hang-up after ten seconds. The user answers or declines by tapping or
 * dragging the cancel, answer and circle views, and the drag callbacks compare live view edges
 * against bounds captured after layout. Answering switches to the in-call layout, starts a
 * chronometer and plays an asset clip on the voice-call stream; declining or timing out stops
 * ringing and finishes. Handler messages, the shared players and the audio manager tie these paths
 * together, and onDestroy releases them.
 */
package com.zalvadex.magicstick.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.BaseActivity;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.utils.DensityUtils;
import com.zalvadex.magicstick.utils.LogUtils;
import com.zalvadex.magicstick.view.MarqueeView;
import com.zalvadex.magicstick.view.TranslateHuaweiImageView;
import com.zalvadex.magicstick.view.TranslateImageView;

import java.io.IOException;

/**
 * The SensorEventListener role only logs proximity readings. Taps reach onClick through the
 * listeners set in initListeners.
 */
public class CamouflagHuaweiDetailActicity extends BaseActivity implements SensorEventListener {

    private MarqueeView leftLine, rightLine;
    private TranslateImageView cancelView, trueView;
    private View ringLayout;
    private ImageView redOval, greenOval, redOval2, greenOval2, trueCancelView;
    /**
     * Edge positions of the cancel, answer and circle views, copied once by the runnable posted in
     * initListeners; they stay 0 until that runnable has run.
     */
    private int cancelLeft;
    private int cancelRight;
    private int trueLeft;
    private int trueRight;
    private TranslateHuaweiImageView circleView;
    private int circleLeft;
    private int circleRight;
    /**
     * Drag distance in pixels, from 55 dp. Half of it is the width of the fade zone in the
     * circle's drag callbacks.
     */
    private int dragRange;
    private Vibrator vibrator;
    private TextView nameText, phoneText, tipText;
    private View callNowLayout;
    private Chronometer countDown;
    private MediaPlayer callPlayer, ringPlayer;
    private AudioManager audioManager;
    /**
     * These message codes must keep the values 1, 2 and 3, because the handler's switch matches
     * the literal numbers rather than these fields.
     */
    private int MSG_RELEASE_WAKELOCK = 1;
    private PowerManager.WakeLock wakeLock;
    private int MSG_HANG_UP = 2; // 显示时间到了就挂断
    private int MSG_UNUSED = 3;
    private SensorManager sensorManager;
    private Sensor proximitySensor;
    /**
     * Set to -1 by stopRingtone; nothing in this class reads it.
     */
    private int ringtoneState;// -1代表停止铃声
    private boolean flagSensorReady;
    /**
     * Guard flags that keep each oval animation from being reattached on every move event while
     * the finger stays in its zone.
     */
    private boolean redOvalAnimating;
    private Animation ovalAnimation;
    private boolean greenOvalAnimating;
    private LinearLayout speakerToggleLayout;
    /**
     * Asset clip played once the call is answered, chosen by the camouflag_people extra. It stays
     * null when the label matches none of the five cases or openFd fails, and onDestroy closes it.
     */
    private AssetFileDescriptor audioDescriptor;


    /**
     * Created during construction on the main thread, so it uses the main looper and its delayed
     * callbacks run in turn with the UI callbacks.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent by acquireWakeLock one second earlier. The catch keeps a failed release,
                // such as on a lock no longer held, from crashing the activity.
                case 1:// 释放电源锁
                    try {
                        wakeLock.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Ten-second ring timeout from initViews. Every answer and decline path taken
                // while ringing removes this message first, so it only fires if the user does
                // nothing.
                case 2:// 挂断电话
                    stopVibration();
                    stopRingtone();
                    finish();
                    break;
                case 3:
                    break;
            }
        }
    };


    /**
     * Besides ringing, this registers the proximity listener and acquires the wake lock. It is
     * also the only place audioManager and sensorManager are set, which onDestroy and the answer
     * paths depend on.
     */
    private void startRingtone() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        sensorManager.registerListener(CamouflagHuaweiDetailActicity.this, proximitySensor,
                SensorManager.SENSOR_DELAY_NORMAL);


        // The player uses the ring stream and the system default ringtone, and loops until
        // stopRingtone or onDestroy. If setDataSource, prepare or start throws, the player is
        // released and nulled so the stop and release paths skip it.
        ringPlayer = new MediaPlayer();
        ringPlayer.setAudioStreamType(AudioManager.STREAM_RING);// 播放铃声类音频
        try {
            ringPlayer.setDataSource(CamouflagHuaweiDetailActicity.this, getRingtoneUri());
            ringPlayer.prepare();
            ringPlayer.setLooping(true);// 设置循环播放
            ringPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            ringPlayer.release();
            ringPlayer = null;
        }
        acquireWakeLock();
    }

    /**
     * The vibrator is fetched once and reused. stopVibration and onDestroy cancel it.
     */
    private void startVibration() {
        if (vibrator == null) {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        }
        // Trace of the pattern: wait 1000 ms, vibrate 1400 ms, then repeat from index 0. That
        // gives a 2.4 s cycle that runs until cancel is called.
        long[] patter = new long[]{1000, 1400};// 第一个参数,静止时间,第二个参数,振动时间
        vibrator.vibrate(patter, 0);// 0 代表的是重复的索引位置,从什么位置开始重复
    }

    private void stopVibration() {
        if (vibrator != null) {
            vibrator.cancel();// 停止震动
        }
    }

    private Uri getRingtoneUri() {
        return RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE);
    }

    /**
     * Inflates the call layout and binds every view field. initViews and initListeners dereference
     * these fields, so this must run before them.
     */
    @Override
    protected void initData() {
        addContentView(R.layout.activity_camouflag_huawei_call);
        setTitle2("伪装来电");
        hideTitleBar();

        phoneText = (TextView) findViewById(R.id.tv_camouflag_phone);

        nameText = (TextView) findViewById(R.id.tv_camouflag_name);

        speakerToggleLayout = (LinearLayout) findViewById(R.id.camouflag_mianti);

        leftLine = (MarqueeView) findViewById(R.id.iv_line_left);

        rightLine = (MarqueeView) findViewById(R.id.iv_line_right);

        cancelView = (TranslateImageView) findViewById(R.id.iv_call_cancel);

        trueView = (TranslateImageView) findViewById(R.id.iv_call_true);

        greenOval = (ImageView) findViewById(R.id.iv_oval_green);//绿色的遮罩

        greenOval2 = (ImageView) findViewById(R.id.iv_oval_green_2);//绿色的图标

        redOval = (ImageView) findViewById(R.id.iv_oval_red); // 红色遮罩

        redOval2 = (ImageView) findViewById(R.id.iv_oval_red_2);// 红色图标

        ringLayout = findViewById(R.id.rl_ring_call);

        callNowLayout = findViewById(R.id.rl_call_now);

        trueCancelView = (ImageView) findViewById(R.id.iv_call_true_cancel);

        tipText = (TextView) findViewById(R.id.tv_laidian);

        countDown = (Chronometer) findViewById(R.id.tv_count_down);

        circleView = (TranslateHuaweiImageView) findViewById(R.id.iv_circle);
    }


    @Override
    protected void initViews() {
        //定义拖拽的位置
        dragRange = DensityUtils.dip2px(this, 55.0F);

        //初始化动画
        ovalAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_camouflag_huawei);

        // The ovals stay hidden until a drag of the circle enters the decline or answer zone.
        redOval.setVisibility(View.INVISIBLE);
        greenOval.setVisibility(View.INVISIBLE);

        //设置透明
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Translucent status and navigation bars let the call layout draw behind the system
            // bars on API 19 and above.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);// 设置透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);// 设置透明导航栏
        }
        AssetManager assetManager = getApplicationContext().getAssets();
        //初始化数据
        if (getIntent() != null) {

            String phone = getIntent().getStringExtra("camouflag_phone");
            String name = getIntent().getStringExtra("camouflag_name");

            // The people label picks the clip played after answering. A failing openFd is only
            // printed, which leaves audioDescriptor null; the call then connects silently.
            String people = getIntent().getStringExtra("camouflag_people");


            //老板
            if ("老板".equals(people)) {
                try {
                    audioDescriptor = assetManager.openFd("boss.amr");
                } catch (IOException e) {
                    e.printStackTrace();
                }

                //男朋友
            } else if ("男朋友".equals(people)) {
                try {
                    audioDescriptor = assetManager.openFd("boyfriend.amr");
                } catch (IOException e) {
                    e.printStackTrace();
                }

                //家人
            } else if ("家人".equals(people)) {

                try {
                    audioDescriptor = assetManager.openFd("famliy.amr");
                } catch (IOException e) {
                    e.printStackTrace();
                }

                //朋友
            } else if ("朋友".equals(people)) {

                try {
                    audioDescriptor = assetManager.openFd("friend.amr");
                } catch (IOException e) {
                    e.printStackTrace();
                }

                //女朋友
            } else if ("女朋友".equals(people)) {

                try {
                    audioDescriptor = assetManager.openFd("girlfriend.mp3");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Mobile numbers are grouped, landline numbers get their area code formatted, and
            // anything else is shown as passed.
            if (AndroidUtils.isMobileNumber(phone)) {
                String formatPhone = AndroidUtils.groupPhoneDigits(phone);
                phoneText.setText(formatPhone);
            } else if (AndroidUtils.isLandlineNumber(phone)) {
                String formatPhone = AndroidUtils.formatAreaCodeNumber(phone);
                phoneText.setText(formatPhone);
            } else {
                phoneText.setText(phone);
            }

            nameText.setText(name);
        }


        //左边的线
        for (int i = 0; i < 150; i++) {
            // Each marquee gets 150 line images. A new ImageView is made per side on each pass
            // because a view can have only one parent.
            ImageView lineImage = new ImageView(this);
            lineImage.setImageResource(R.drawable.camouflag_line);
            lineImage.setScaleType(ImageView.ScaleType.FIT_XY);
            leftLine.addItemView(lineImage);
            //右边的线
            ImageView lineTwo = new ImageView(this);
            lineTwo.setImageResource(R.drawable.camouflag_line_right);
            lineTwo.setScaleType(ImageView.ScaleType.FIT_XY);
            rightLine.addItemView(lineTwo);
        }
        //滚动的速度
        leftLine.setScrollSpeed(8);
        //滚动的方向
        leftLine.setScrollDirection(2);
        // Both lines scroll at speed 8 with the same 1000 ms interval but different direction
        // codes, 2 on the left and 1 on the right.
        leftLine.startScroll(1000);//间隔时间


        rightLine.setScrollSpeed(8);
        //滚动的方向
        rightLine.setScrollDirection(1);
        rightLine.startScroll(1000);//间隔时间
        // Scheduled before ringing starts. Handler case 2 stops vibration and ringtone and
        // finishes if no answer or decline removes it first.
        handler.sendEmptyMessageDelayed(MSG_HANG_UP, 10000);// 10秒后响铃超时自动挂断
        startVibration(); // 开始震动
        startRingtone(); // 开始响铃
        flagSensorReady = false;
    }

    @Override
    protected void initListeners() {
        // Taps on all four views go to onClick. The CenterListener callbacks below handle the move
        // and release reports of the three draggable views.
        cancelView.setOnClickListener(this);
        trueView.setOnClickListener(this);
        trueCancelView.setOnClickListener(this);
        speakerToggleLayout.setOnClickListener(this);
        //当视图树绘制完毕后
        cancelView.post(new Runnable() {
            @Override
            public void run() {
                cancelLeft = cancelView.getLeft();
                cancelRight = cancelView.getRight();
                trueRight = trueView.getRight();
                trueLeft = trueView.getLeft();
                circleLeft = circleView.getLeft();
                circleRight = circleView.getRight();

                LogUtils.debug("hlb", "测试左右按钮:" + "cancelLeft:" + cancelLeft + "cancelRight:" + cancelRight + "trueLeft:" + trueLeft + "trueRight:" + trueRight);
            }
        });
        circleView.setOnCenterListener(new TranslateHuaweiImageView.CenterListener() {
            // Hides both marquee lines while the circle is held. Only a release that snaps the
            // circle back shows them again.
            @Override
            public void onPress() {
                leftLine.setVisibility(View.INVISIBLE);
                rightLine.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onMove(int dx) {
                // The new bounds shift left and right by dx and keep top and bottom. offset is
                // measured from the circle's resting left edge and is negative when dragged toward
                // decline; t2 is the moved right edge.
                int l = circleView.getLeft() + dx;
                int r = circleView.getRight() + dx;
                int t = circleView.getTop();
                int t2 = circleView.getRight() + dx;
                int b = circleView.getBottom();
                int offset = l - circleLeft;


                // Trace of the left-side zones with cancelRight 200 and dragRange 110 (half 55): l
                // = 250 keeps full alpha; l = 170 lies in (145, 200), so distance is 30 and alpha
                // is (55 - 30) / 55 ≈ 0.45; once l is below cancelLeft + 110 the circle vanishes
                // and the red oval animates. A position no branch matches keeps the previous alpha
                // and animation.
                if (offset < 0 && l > cancelRight) {
                    // 向左移动
                    circleView.setAlpha(1.0f);
                    redOval.clearAnimation();
                    redOval.setVisibility(View.INVISIBLE);
                    redOvalAnimating = false;
                } else if (offset < 0 && l > cancelRight - dragRange / 2 && l < cancelRight) {
                    // 控件活动距离比一半少
                    int distance = cancelRight - l;
                    float alpha = (float) (dragRange / 2 - distance) / (float) (dragRange / 2);
                    circleView.setAlpha(alpha);
                    redOval.clearAnimation();
                    redOval.setVisibility(View.INVISIBLE);
                    redOvalAnimating = false;
                } else if (offset < 0 && l < cancelLeft + (dragRange / 2) + (dragRange / 2)) {
                    // 在红色图标上面
                    circleView.setAlpha(0.0f);
                    // The oval is attached only on entering the zone. Leaving the zone clears the
                    // animation and resets the flag.
                    if (!redOvalAnimating) {
                        redOvalAnimating = true;
                        redOval.setAnimation(ovalAnimation);
                    }
                } else if (offset > 0 && t2 < trueLeft) {
                    // 向右移动
                    circleView.setAlpha(1.0f);
                    // This and the next two branches mirror the left side using t2. With trueLeft
                    // 500 and a half zone of 55: t2 = 450 keeps full alpha; t2 = 520 gives
                    // distance 20 and alpha (55 - 20) / 55 ≈ 0.64; t2 from 555 up hides the circle
                    // and animates the green oval.
                    greenOval.clearAnimation();
                    greenOval.setVisibility(View.INVISIBLE);
                    greenOvalAnimating = false;
                } else if (offset > 0 && t2 > trueLeft && t2 < trueLeft + dragRange / 2) {
                    // 控件活动距离比一半少
                    int distance = t2 - trueLeft;
                    float alpha = (float) (dragRange / 2 - distance) / (float) (dragRange / 2);
                    circleView.setAlpha(alpha);
                    greenOval.clearAnimation();
                    greenOval.setVisibility(View.INVISIBLE);
                    greenOvalAnimating = false;
                } else if (offset > 0 && t2 > trueLeft - dragRange / 2) {

                    circleView.setAlpha(0.0f);
                    if (!greenOvalAnimating) {
                        greenOvalAnimating = true;
                        greenOval.setAnimation(ovalAnimation);
                    }
                }
                // Moves the circle directly through layout. A later layout pass of its parent can
                // therefore put it back at its laid-out position.
                circleView.layout(l, t, r, b);
            }

            @Override
            public void onRelease(int l, int t, int r, int b, int dx) {
                // On release, the edges are recomputed with dx and offset decides the outcome:
                // snap back, decline or answer. An offset of exactly 0 matches no branch and
                // leaves the circle where it is.
                int l2 = circleView.getLeft() + dx;
                int r2 = circleView.getRight() + dx;
                int offset = l2 - circleLeft;
                if (offset < 0 && l2 > cancelRight) {
                    //回原位
                    circleView.setAlpha(1.0f);
                    // Restores the circle to the bounds handed in by the release callback and
                    // shows the marquee lines again.
                    circleView.layout(l, t, r, b);
                    leftLine.setVisibility(View.VISIBLE);
                    rightLine.setVisibility(View.VISIBLE);
                    LogUtils.debug("hlb", "测试抬起:" + l2 + ":::" + cancelRight);
                } else if (offset < 0 && l2 < cancelRight) {
                    circleView.setAlpha(0.0f);
                    circleView.setVisibility(View.INVISIBLE);
                    //红色的大圆
                    redOval2.setVisibility(View.VISIBLE);
                    //红色的关闭了
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handler.removeMessages(MSG_HANG_UP);
                            stopVibration(); // 停止震动
                            stopRingtone(); // 停止响铃
                            finish();
                        }
                    }, 300);


                } else if (offset > 0 && r2 < trueLeft) {
                    circleView.setAlpha(1.0f);
                    circleView.layout(l, t, r, b);
                    leftLine.setVisibility(View.VISIBLE);
                    rightLine.setVisibility(View.VISIBLE);
                } else if (offset > 0 && r2 > trueLeft) {
                    circleView.setAlpha(0.0f);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handler.removeMessages(MSG_HANG_UP);
                            stopVibration(); // 停止震动
                            stopRingtone(); // 停止响铃
                            tipText.setVisibility(View.GONE);
                            countDown.setVisibility(View.VISIBLE);
                            // Setting the base to the current elapsed time makes the chronometer
                            // count up from zero.
                            countDown.setBase(SystemClock.elapsedRealtime());
                            countDown.start();// 开始计时
                            ringLayout.setVisibility(View.GONE);
                            callNowLayout.setVisibility(View.VISIBLE);
                            // Normal mode with the speaker off sends the voice-call stream to the
                            // earpiece. The speaker toggle in onClick can change this later.
                            audioManager.setMode(AudioManager.MODE_NORMAL);
                            audioManager.setSpeakerphoneOn(false);
                            if (audioDescriptor != null) {
                                callPlayer = new MediaPlayer();

                                try {
                                    // The offset and length are needed because openFd returns a
                                    // descriptor into the packaged file, where the asset is one
                                    // region of it.
                                    callPlayer.setDataSource(audioDescriptor.getFileDescriptor(),audioDescriptor.getStartOffset(),audioDescriptor.getLength());


                                    //设置音乐播放类型,默认是播放听筒
                                    callPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                // Preparation runs in the background. The prepared callback is
                                // delivered through the main looper after this code returns, so
                                // registering it just after still catches it and starts playback.
                                callPlayer.prepareAsync();// 异步的准备播放
                                callPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer mp) {
                                        callPlayer.start();
                                    }
                                });
                            }
                        }
                    }, 300);
                }
            }
        });

        cancelView.setOnCenterListener(new TranslateImageView.CenterListener() {
            // Declines the call: cancels the timeout, stops vibration and ringtone, and finishes.
            // The centring animation below ends here too.
            public void onCenter() {
                handler.removeMessages(MSG_HANG_UP);
                stopVibration(); // 停止震动
                stopRingtone(); // 停止响铃
                finish();
            }

            @Override
            public void onRelease(final int l, final int t, final int r, final int b, final int dx) {
                LogUtils.debug("hlb", "rawX:" + dx + "移动的距离:" + (dx - l));
                // An equal dx and l is treated as a tap with no movement and declines at once.
                if (dx - l == 0) {
                    handler.removeMessages(MSG_HANG_UP);
                    stopVibration(); // 停止震动
                    stopRingtone(); // 停止响铃
                    finish();
                    return;
                }
                // If the cancel view sits left of the circle's left edge by more than half its own
                // width, it slides back from dx to l. Otherwise it is centred on the circle and
                // declines when that animation ends.
                if (cancelView.getLeft() < circleView.getLeft() - cancelView.getWidth() / 2) {
                    final int width = cancelView.getWidth();
                    ValueAnimator valueAnimator = ValueAnimator.ofInt(dx, l);
                    // Duration is 400 ms scaled by dx over the gap between l and the circle's left
                    // edge, in integer arithmetic. Example: dx 100, l 100, circle left 300 gives
                    // 400 * 100 / 200 = 200 ms.
                    int animDuration = 400 * dx / (circleView.getLeft() - l);
                    valueAnimator.setDuration(animDuration);
                    valueAnimator.setInterpolator(new DecelerateInterpolator());
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int left = (Integer) animation.getAnimatedValue();
                            LogUtils.debug("hlb", "距离:" + left);
                            cancelView.layout(left, t, width + left, b);
                        }
                    });
                    valueAnimator.start();
                } else {

                    // These locals shadow the cancelLeft and cancelRight fields. The left value
                    // centres the cancel view on the circle: circle left 300, circle width 120 and
                    // cancel width 80 give 300 + 60 - 40 = 320.
                    final int cancelLeft = circleView.getLeft() + circleView.getWidth() / 2 - cancelView.getWidth() / 2;
                    final int cancelRight = circleView.getRight() - circleView.getWidth() / 2 + cancelView.getWidth() / 2;

                    ValueAnimator valueAnimator = ValueAnimator.ofInt(dx, cancelLeft);
                    LogUtils.debug("hlb", "距离:" + dx + ":::" + cancelLeft);
                    int animDuration = (cancelLeft - dx - l) / cancelLeft * 400;
                    valueAnimator.setDuration(animDuration);
                    final int width = cancelView.getWidth();
                    valueAnimator.setInterpolator(new DecelerateInterpolator());
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int left = (Integer) animation.getAnimatedValue();
                            LogUtils.debug("hlb", "动画距离:" + left);
                            cancelView.layout(left, t, width + left, b);
                        }
                    });
                    valueAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Finishing the centring animation declines, the same as a tap.
                            onCenter();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    valueAnimator.start();
                }

            }

        });
        trueView.setOnCenterListener(new TranslateImageView.CenterListener() {
            // Answers the call. The circle drag, the tap branch below and the answer button repeat
            // this sequence, so all four copies must change together.
            public void onCenter() {
                handler.removeMessages(MSG_HANG_UP);
                stopVibration(); // 停止震动
                stopRingtone(); // 停止响铃
                tipText.setVisibility(View.GONE);
                countDown.setVisibility(View.VISIBLE);
                countDown.setBase(SystemClock.elapsedRealtime());
                countDown.start();// 开始计时
                ringLayout.setVisibility(View.GONE);
                callNowLayout.setVisibility(View.VISIBLE);
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.setSpeakerphoneOn(false);
                if (audioDescriptor != null) {
                    callPlayer = new MediaPlayer();

                    try {
                        callPlayer.setDataSource(audioDescriptor.getFileDescriptor(),audioDescriptor.getStartOffset(),audioDescriptor.getLength());


                        //设置音乐播放类型,默认是播放听筒
                        callPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    callPlayer.prepareAsync();// 异步的准备播放
                    callPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            callPlayer.start();
                        }
                    });
                }
            }

            @Override
            public void onRelease(final int l, final int t, final int r, final int b, final int dx) {
                LogUtils.debug("hlb", "rawX:" + dx + "移动的距离:" + (dx - l));
                // A tap with no movement answers at once. There is no return here, so the slide or
                // centring below still runs afterwards.
                if (dx - l == 0) {
                    handler.removeMessages(MSG_HANG_UP);
                    stopVibration(); // 停止震动
                    stopRingtone(); // 停止响铃
                    tipText.setVisibility(View.GONE);
                    countDown.setVisibility(View.VISIBLE);
                    countDown.setBase(SystemClock.elapsedRealtime());
                    countDown.start();// 开始计时
                    ringLayout.setVisibility(View.GONE);
                    callNowLayout.setVisibility(View.VISIBLE);
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                    audioManager.setSpeakerphoneOn(false);
                    if (audioDescriptor != null) {
                        callPlayer = new MediaPlayer();

                        try {
                            callPlayer.setDataSource(audioDescriptor.getFileDescriptor(),audioDescriptor.getStartOffset(),audioDescriptor.getLength());


                            //设置音乐播放类型,默认是播放听筒
                            callPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        callPlayer.prepareAsync();// 异步的准备播放
                        callPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                callPlayer.start();
                            }
                        });
                    }
                }


                // If the answer view's right edge is more than half its width past the circle's
                // right edge, it slides back from dx to l over 400 ms. Otherwise it is centred on
                // the circle and answers 100 ms later.
                if (trueView.getRight() > circleView.getRight() + trueView.getWidth() / 2) {
                    final int width = cancelView.getWidth();
                    ValueAnimator valueAnimator = ValueAnimator.ofInt(dx, l);
                    LogUtils.debug("hlb", "距离:" + l + ":::" + dx);
                    int distance = dx - circleView.getLeft();
                    valueAnimator.setDuration(400);
                    valueAnimator.setInterpolator(new DecelerateInterpolator());
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int left = (Integer) animation.getAnimatedValue();
                            LogUtils.debug("hlb", "距离:" + left);
                            trueView.layout(left, t, width + left, b);
                        }
                    });
                    valueAnimator.start();
                } else {

                    // leftTemp and rightTemp centre the answer view on the circle and keep its own
                    // width.
                    final int leftTemp = circleView.getLeft() + circleView.getWidth() / 2 - trueView.getWidth() / 2;
                    final int rightTemp = circleView.getRight() - circleView.getWidth() / 2 + trueView.getWidth() / 2;

                    trueView.layout(leftTemp, t, rightTemp, b);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onCenter();
                        }
                    }, 100);
                }

            }
        });

    }


    /**
     * Stops without releasing. onDestroy does the release, and the null check covers a player
     * dropped after a failed start.
     */
    public void stopRingtone() {
        if (ringPlayer != null) {
            ringPlayer.stop();
        }
        ringtoneState = -1;// 修改为停止状态
    }

    /**
     * Creates a dim screen lock that also turns the screen on, then queues its release one second
     * ahead. The message is handled on the main looper after acquire has returned, so the lock is
     * held for about one second.
     */
    public void acquireWakeLock() {
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                "TAG");
        handler.sendEmptyMessageDelayed(MSG_RELEASE_WAKELOCK, 1000);
        wakeLock.acquire();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // A reading equal to the sensor's maximum range is logged as normal mode, anything else as
        // earpiece mode. Nothing else reacts to the reading.
        if (event.values[0] == proximitySensor.getMaximumRange()) {
            LogUtils.debug("hlb", "正常模式");
        } else {
            LogUtils.debug("hlb", "听筒模式");
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
    @Override
    @Instrumented
    public void onClick(View v) {
        // The click goes to VdsAgent before the id switch handles it.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            // Tapping the cancel view declines the same way a finished decline drag does.
            case R.id.iv_call_cancel:
                handler.removeMessages(MSG_HANG_UP);
                stopVibration(); // 停止震动
                stopRingtone(); // 停止响铃
                finish();
                break;
            case R.id.iv_call_true:
                handler.removeMessages(MSG_HANG_UP);
                stopVibration(); // 停止震动
                stopRingtone(); // 停止响铃
                tipText.setVisibility(View.GONE);
                countDown.setVisibility(View.VISIBLE);
                countDown.setBase(SystemClock.elapsedRealtime());
                countDown.start();// 开始计时
                ringLayout.setVisibility(View.GONE);
                callNowLayout.setVisibility(View.VISIBLE);
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.setSpeakerphoneOn(false);
                if (audioDescriptor != null) {
                    callPlayer = new MediaPlayer();

                    try {
                        callPlayer.setDataSource(audioDescriptor.getFileDescriptor(),audioDescriptor.getStartOffset(),audioDescriptor.getLength());


                        //设置音乐播放类型,默认是播放听筒
                        callPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    callPlayer.prepareAsync();// 异步的准备播放
                    callPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            callPlayer.start();
                        }
                    });
                }
                break;
            // Ends the answered call: turns the speaker back on, stops the clip if one was
            // created, and finishes.
            case R.id.iv_call_true_cancel:
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.setSpeakerphoneOn(true);
                if (callPlayer != null) {
                    callPlayer.stop();
                }
                finish();

                break;
            // Each tap flips the speakerphone, which switches the clip between speaker and
            // earpiece.
            case R.id.camouflag_mianti:
                if (!audioManager.isSpeakerphoneOn()) {
                    audioManager.setSpeakerphoneOn(true);
                } else {
                    audioManager.setSpeakerphoneOn(false);
                }

        }
    }

    @Override
    protected void onDestroy() {
        // Releases what the ringing and answered states created. The players are only stopped
        // elsewhere, so this is where they are released.
        if (vibrator != null) {
            vibrator.cancel();
        }
        if (ringPlayer != null) {
            ringPlayer.release();
        }

        if (callPlayer != null) {
            callPlayer.release();
        }
        if (audioDescriptor != null) {
            try {
                audioDescriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        handler.removeMessages(MSG_HANG_UP);
        // audioManager is set only in startRingtone, so this depends on initViews having run. Mode
        // and speaker are restored to normal with the speaker on before the superclass teardown.
        audioManager.setMode(audioManager.MODE_NORMAL);
        // 设置外放为true
        audioManager.setSpeakerphoneOn(true);
        super.onDestroy();
    }
}
