/*
 * Keeps at most one floating ball view in a static field and records in AppPrefs whether it is on.
 * show replaces any existing ball, ensureShown creates one only if none exists, and hide removes
 * it.
 */
package com.zalvadex.magicstick.utils;

import android.content.Context;

import com.zalvadex.magicstick.view.FloatBallView;

public class FloatBallManager {


    public static FloatBallView floatBall;

    public static void show(Context context) {
        hide(context, true);
        floatBall = new FloatBallView(context);
        floatBall.show();
        AppPrefs.setFloatToggle(context, true);
    }

    public static void hide(Context context, boolean save) {
        if (floatBall != null) {
            floatBall.hide();
            floatBall = null;
            // Callers pass false to remove the ball while leaving the saved toggle on.
            if (save) {
                AppPrefs.setFloatToggle(context, false);
            }
        }
    }

    public static void ensureShown(Context context) {
        if (floatBall == null) {
            floatBall = new FloatBallView(context);
            floatBall.show();
            AppPrefs.setFloatToggle(context, true);
        }
    }

}
