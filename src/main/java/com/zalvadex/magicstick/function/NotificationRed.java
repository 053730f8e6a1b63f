package com.zalvadex.magicstick.function;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.event.RedNumberEvent;
import com.zalvadex.magicstick.service.FloatWindowService;
import com.zalvadex.magicstick.utils.LogUtils;
import com.zalvadex.magicstick.utils.MagicStickUtils;
import com.zalvadex.magicstick.utils.PrefsHelper;
import com.tendcloud.tenddata.TCAgent;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

/**
 * Watches posted notifications for red packet tags and shows a floating alert with vibration,
 * sound and a short wake lock.
 */
@SuppressLint("OverrideAbstract")
public class NotificationRed extends NotificationListenerService implements View.OnClickListener {
    public static boolean listenerCreated = false;
    public static boolean listenerBound = false; // 获得监听是否绑定
    private Vibrator vibrator;
    private PowerManager.WakeLock wakeLock;
    private View redPacketView;
    private CharSequence notifText;
    private String notifTitle;
    private PendingIntent pendingIntent;
    // 是否已经消失了
    private boolean dismissed;
    private View floatView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private SoundPool soundPool;
    private HashMap<Integer, Integer> soundIds;
    private View closeView;
    private TextView titleView;
    private TextView contentView;
    private String redPacketType;
    private String brand;
    private boolean systemShutdown;
    /**
     * Message 1 releases the wake lock after one second, 2 hides the alert after ten seconds, and
     * 3 clears the shutdown flag after five seconds.
     */
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    try {
                        wakeLock.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    // The dismissed flag stops the timer from removing a window the click handler
                    // already removed.
                    if (!dismissed) {
                        // 还没飘走过
                        dismissed = true;
                        if (floatView != null) {
                            windowManager.removeView(floatView);
                            floatView = null;
                        }
                    }
                    break;
                case 3:
                    systemShutdown = false;
                    PrefsHelper.putValue(MoApplication.getInstance(), "system_shutdown", false);
                    // Several posts of message 3 can be queued; the first one to run drops the
                    // rest.
                    handler.removeMessages(3);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds the alert window and fills in its title and text; it always replaces any pending
     * dismissal with a new ten-second one.
     */
    private void showRedPacketWindow(Context context) {
        layoutParams = new WindowManager.LayoutParams();
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        // FLAG_NOT_FOCUSABLE keeps key input with the app underneath; the window is 114 px below
        // the top edge and spans the full width.
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;

        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // 位置

        layoutParams.x = 0;
        layoutParams.y = 114;


        layoutParams.gravity = Gravity.TOP;

        // 设置模式
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.windowAnimations = R.style.top_anim_style;
        // FLAG_NOT_FOCUSABLE 不能获得按键输入焦点
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;


        // The view is inflated only when none exists, so a window still on screen would be added
        // twice; callers remove it first.
        if (floatView == null) {
            floatView = LayoutInflater.from(this).inflate(R.layout.dialog_red_package, null);
            titleView = (TextView) floatView.findViewById(R.id.name);
            contentView = (TextView) floatView.findViewById(R.id.content);
            closeView = floatView.findViewById(R.id.image_x);
            redPacketView = floatView.findViewById(R.id.image_red_package);
            closeView.setOnClickListener(this);
            redPacketView.setOnClickListener(this);
        }

        String tempTitle = notifTitle;
        try {
            // Drops the last "(" section from the title, e.g. "Alice(2条新消息)" becomes "Alice".
            // Inner parentheses are removed as well, so "A(b)(3条新消息)" becomes "Ab)".
            if ("QQ红包".equals(redPacketType) && notifTitle.contains("新消息)")) {
                tempTitle = "";
                String[] split = notifTitle.split("\\(");

                for (int i = 0; i < split.length - 1; i++) {
                    tempTitle += split[i];
                }
            }

            // Text before the tag, e.g. "[2条]Bob: [微信红包]Hi" gives "[2条]Bob: ". An empty result
            // means the tag opens the text.
            String temp = notifText.toString().split("\\[" + redPacketType + "\\]")[0];

            if (TextUtils.isEmpty(temp)) {
                contentView.setText(notifText.toString().split("\\[" + redPacketType + "\\]")[1]);
                titleView.setText(tempTitle + "发红包了!");
            } else {
                if (temp.contains("]")) {
                    // Takes the part between the first "]" and the next ":", e.g. "[2条]Bob: "
                    // gives "Bob".
                    String name = temp.split("\\]")[1].split("\\:")[0];
                    if (name.equals(notifTitle)) {
                        contentView.setText(notifText.toString().split("\\[" + redPacketType + "\\]")[1]);
                        titleView.setText(name + "发红包了!");
                    } else {
                        contentView.setText(notifTitle);
                        titleView.setText(name + "发红包了!");
                    }
                } else {
                    contentView.setText(notifTitle);
                    titleView.setText(temp.split("\\:")[0] + "发红包了!");
                }
            }
        } catch (Exception ex) {
            contentView.setText(notifText);
            titleView.setText(tempTitle);
        }

        dismissed = false;
        windowManager.addView(floatView, layoutParams);
        handler.removeMessages(2);
        handler.sendEmptyMessageDelayed(2, 10000);
    }

    public void acquireWakeLock() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on; the release is queued before acquire so it
        // runs one second later.
        if (wakeLock == null) {
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
        }
        // 1秒钟后释放
        handler.sendEmptyMessageDelayed(1, 1 * 1000);
        wakeLock.acquire();
    }

    /**
     * 震动效果
     */
    public void vibrateAlert() {
        if (vibrator == null) {
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        }
        // No initial delay, 800 ms on, 200 ms off, 800 ms on; -1 plays it once.
        long[] pattern = {0, 800, 200, 800};
        vibrator.vibrate(pattern, -1);
    }

    @Override
    public IBinder onBind(Intent intent) {
        try {
            listenerBound = true;
            LogUtils.debug("NotificationRed", "mListenerBind:" + listenerBound);
        } catch (Exception e) {

        }
        return super.onBind(intent);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.image_red_package:
                try {
                    if (pendingIntent != null && floatView != null) {
                        pendingIntent.send();
                        if (!dismissed) {
                            // 还没飘走过
                            dismissed = true;
                            if (floatView != null) {
                                windowManager.removeView(floatView);
                                floatView = null;
                            }
                        }
                    }
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.image_x:
                // Does not set dismissed, but the ten-second timer checks for a null view before
                // removing it.
                windowManager.removeView(floatView);
                floatView = null;
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            listenerCreated = true;
            LogUtils.debug("NotificationRed", "mListenerCreate:" + listenerCreated);
            // Up to two streams at ringtone volume; the alert sound is stored under key 1.
            soundPool = new SoundPool(2, AudioManager.STREAM_RING, 0);
            soundIds = new HashMap<>();

            soundIds.put(1, soundPool.load(this, R.raw.red_package, 1));
            brand = MoApplication.getInstance().getDeviceManufacturer().toUpperCase();

            // A stored shutdown flag suppresses alerts until message 3 clears it.
            systemShutdown = (boolean) PrefsHelper.getValue(this, "system_shutdown", false);
        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroy() {
        listenerCreated = false;
        handler.removeCallbacksAndMessages(null);
        while (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (floatView != null && windowManager != null) {
            windowManager.removeView(floatView);
            floatView = null;
        }
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        super.onDestroy();
    }

    @TargetApi(19)
    @Override
    public void onNotificationPosted(final StatusBarNotification sbn) {
        LogUtils.debug("RedPacketLog", "notificationTitle:" + "+接收到通知消息");
        try {
            // Restarts the floating window service on every notification if it has stopped and
            // auto-open is on.
            boolean isAutoOpen = (boolean) PrefsHelper.getValue(this, "notification_auto_open", true);
            // 通知自启动开关
            if (isAutoOpen && !MagicStickUtils.isServiceRunning(getApplicationContext(), "com.zalvadex.magicstick.service.FloatWindowService")) {
                LogUtils.debug("NotificationRed", "open:重启服务");
                startService(new Intent(this, FloatWindowService.class));
            }
            //总开关
            boolean isOpen = (boolean) PrefsHelper.getValue(this, "master_toggle", false);
            //微信红包开关
            boolean isWechatOpen = (boolean) PrefsHelper.getValue(this, "wechat_toggle", false);
            LogUtils.debug("RedPacketLog", "微信红包开关:" + isWechatOpen);
            //红包提醒方式
            int type = (int) PrefsHelper.getValue(this, "red_remind", 1);
            //qq红包模式开关
            boolean isQQOpen = (boolean) PrefsHelper.getValue(this, "qq_toggle", false);


            Notification notification = sbn.getNotification();
            Bundle extras = notification.extras;

            // Title, text and tap intent are captured before the shutdown check, so a later tap on
            // the alert uses the latest packet notification.
            if (extras.getString("android.text") != null && (extras.getString("android.text").contains("[微信红包]") || extras.getString("android.text").contains
                    ("[QQ红包]"))) {

                notifTitle = extras.getString("android.title");
                notifText = extras.getCharSequence("android.text");
                extras.getCharSequence("android.subText");
                pendingIntent = notification.contentIntent;
            }

            // While the shutdown flag is set, packet notifications only schedule its clearing and
            // show nothing.
            if (systemShutdown) {
                handler.sendEmptyMessageDelayed(3, 5 * 1000);
            } else if (extras.getString("android.text") != null && (extras.getString("android.text").toString().contains("[微信红包]") || extras.getString
                    ("android.text").toString().contains("[QQ红包]"))) {

                if (extras.getString("android.text").toString().contains("[微信红包]")) {
                    redPacketType = "微信红包";
                } else if (extras.getString("android.text").toString().contains("[QQ红包]")) {
                    redPacketType = "QQ红包";
                }

                if (!isOpen) {
                    return;
                } else {
                    // A chat packet alerts only when the QQ toggle is off, and a QQ packet only
                    // when the chat toggle is off.
                    if (!isQQOpen && "微信红包".equals(redPacketType)) {
                        // 统计红包提醒次数
                        TCAgent.onEvent(MoApplication.getInstance(), "红包提醒", "红包提醒次数");

                        vibrateAlert();
                        acquireWakeLock();

                        int redNumber = (int) PrefsHelper.getValue(MoApplication.getInstance(), "red_number", 0);
                        // Stores and posts the count after the increment, e.g. a stored 4 becomes
                        // 5.
                        PrefsHelper.putValue(MoApplication.getInstance(), "red_number", redNumber += 1);
                        EventBus.getDefault().post(new RedNumberEvent(redNumber));
                        if (type == 1) {
                            // Sound plays only for reminder type 1; vibration and the wake lock
                            // happen for every type.
                            soundPool.play(soundIds.get(1), 1, 1, 0, 0, 1);
                        }

                        // 重新显示红包悬浮窗
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // An alert still on screen is removed first, and the new one is
                                // shown 100 ms later.
                                if (floatView != null && windowManager != null) {
                                    windowManager.removeView(floatView);
                                    floatView = null;
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (floatView == null) {
                                                showRedPacketWindow(MoApplication.getInstance());
                                            }
                                        }
                                    }, 100L);
                                } else {
                                    showRedPacketWindow(MoApplication.getInstance());
                                }
                            }
                        });

                    } else if (!isWechatOpen && "QQ红包".equals(redPacketType)) {
                        // 统计红包提醒次数
                        TCAgent.onEvent(MoApplication.getInstance(), "红包提醒", "红包提醒次数");

                        vibrateAlert();
                        acquireWakeLock();

                        int redNumber = (int) PrefsHelper.getValue(MoApplication.getInstance(), "red_number", 0);
                        PrefsHelper.putValue(MoApplication.getInstance(), "red_number", redNumber += 1);
                        EventBus.getDefault().post(new RedNumberEvent(redNumber));
                        if (type == 1) {
                            soundPool.play(soundIds.get(1), 1, 1, 0, 0, 1);
                        }

                        // 重新显示红包悬浮窗
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (floatView != null && windowManager != null) {
                                    windowManager.removeView(floatView);
                                    floatView = null;
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (floatView == null) {
                                                showRedPacketWindow(MoApplication.getInstance());
                                            }
                                        }
                                    }, 100L);
                                } else {
                                    showRedPacketWindow(MoApplication.getInstance());
                                }
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        listenerBound = false;
        return super.onUnbind(intent);
    }
}
