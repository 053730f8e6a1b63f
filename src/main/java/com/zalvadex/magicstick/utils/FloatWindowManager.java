/*
 * Places a small overlay strip at the top of the screen through the system WindowManager, removing
 * and re-adding it on each show. updateForOrientation decides whether to redraw by comparing a
 * sensor value with the stored orientation; showSmallView derives size and horizontal position
 * from the screen width and the saved position preference, and alpha from the lock flag.
 */
package com.zalvadex.magicstick.utils;

import android.content.Context;
import android.view.WindowManager;

import com.zalvadex.magicstick.cache.AppConfig;
import com.zalvadex.magicstick.view.FloatWindowSmallView;

public class FloatWindowManager {

    private static FloatWindowSmallView smallView;

    private static Context appContext;

    /**
     * 用于控制在屏幕上添加或移除悬浮窗。
     */
    private static WindowManager windowManager;
    /**
     * Last sensor value recorded; only the templateType 1 branch updates it.
     */
    private static int orientation = 0;

    /**
     * 将小悬浮窗从屏幕上移除。
     */
    public static void removeSmallView() {
        if (smallView != null) {
            try {
                // A failed removal, for example a view that is not attached, is ignored and the
                // field is cleared anyway.
                windowManager.removeView(smallView);
            } catch (Exception e) {
            }
            smallView = null;
        }
    }

    public static void updateForOrientation(Context context, int templateType, int sensorValue,
                                            boolean isLogoFull) {

        // For templateType 1, -1 always redraws and any other value redraws only when it differs
        // from the stored one, which it then replaces. Other types redraw on -1 or on any value
        // differing from the stored orientation, without storing it.
        if ((templateType == 1)) {
            if ((sensorValue == -1)) {
                showSmallView(context, isLogoFull);
            } else if ((sensorValue != FloatWindowManager.orientation)) {
                FloatWindowManager.orientation = sensorValue;
                showSmallView(context, isLogoFull);
            }
        } else if (sensorValue == -1) {
            showSmallView(context, isLogoFull);
        } else if (sensorValue != FloatWindowManager.orientation) {
            showSmallView(context, isLogoFull);
        }

    }

    /**
     * 创建一个小悬浮窗。
     */
    public static void showSmallView(Context context, boolean isLogoFull) {
        FloatWindowManager.appContext = context;
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        removeSmallView();

        WindowManager.LayoutParams smvparams = new WindowManager.LayoutParams();

        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        // A quarter of the screen width, e.g. 270 px on a 1080 px screen; the height is the status
        // bar height, or width/80 (13 px at 1080) when isLogoFull.
        int smallWidth = screenWidth / 4;

        int smallHeight = AndroidUtils.getStatusBarHeight(context);
        if (isLogoFull) {
            smallHeight = screenWidth / 80;
        }
        // rightOffset is the strip's centre x: near the right edge by default, the screen centre
        // for position 1, the left edge for 2. With gravity unset, x and y are offsets from the
        // screen centre, so at 1080 px the default gives 945 - 540 = 405 and the strip spans 810
        // to 1080; y of minus half the height lifts it to the top.
        int rightOffset = screenWidth - smallWidth / 2;

        int gravityType = AppPrefs.getWinowPosition(context);

        if (gravityType == 1) {
            rightOffset = screenWidth / 2;
        } else if (gravityType == 2) {
            rightOffset = smallWidth / 2;
        }


        smvparams.x = rightOffset - screenWidth / 2;
        smvparams.y = 0 - screenHeight / 2;

        smvparams.width = smallWidth;
        smvparams.height = smallHeight;
        smvparams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        smvparams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        smvparams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        smvparams.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        smvparams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        smvparams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        smvparams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        // Half visible when locked, otherwise fully transparent but still added.
        if (AppConfig.isLocked) {
            smvparams.alpha = 0.5f;
        } else {
            smvparams.alpha = 0f;
        }
        // removeSmallView above always cleared the field, so every call builds a new view.
        if (smallView == null) {
            smallView = new FloatWindowSmallView(context, 1, smallHeight, isLogoFull);
        }

        if (smallView != null) {
            try {
                windowManager.addView(smallView, smvparams);
            } catch (Exception e) {
            }
        }
    }

}
