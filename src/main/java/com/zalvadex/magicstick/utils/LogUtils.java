package com.zalvadex.magicstick.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class LogUtils {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
