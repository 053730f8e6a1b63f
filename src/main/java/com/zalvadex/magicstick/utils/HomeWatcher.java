package com.zalvadex.magicstick.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Reports screen-off and unlock. Setting a listener registers the receiver; the receiver of the
 * watcher set before it is unregistered then, so a service that builds a new watcher on every
 * start keeps only one registered.
 */
public class HomeWatcher {

    private static HomeWatcher current;

    private Context context;
    private OnScreenListener listener;
    private ScreenReceiver receiver;

    public interface OnScreenListener {
        /** 屏幕关闭 */
        void onScreenOff();

        /** 解锁进入桌面 */
        void onUserPresent();

        /** 屏幕变暗熄灭, called after onScreenOff */
        void onScreenDark();
    }

    public HomeWatcher(Context context) {
        this.context = context;
    }

    public void setOnScreenListener(OnScreenListener listener) {
        this.listener = listener;
        synchronized (HomeWatcher.class) {
            if (current != null && current.receiver != null) {
                try {
                    current.context.unregisterReceiver(current.receiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                current.receiver = null;
            }
            if (receiver == null) {
                receiver = new ScreenReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_SCREEN_OFF);
                filter.addAction(Intent.ACTION_USER_PRESENT);
                context.registerReceiver(receiver, filter);
            }
            current = this;
        }
    }

    class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                listener.onScreenOff();
                listener.onScreenDark();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                listener.onUserPresent();
            }
        }
    }
}
