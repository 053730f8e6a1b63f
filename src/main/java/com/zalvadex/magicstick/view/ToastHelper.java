package com.zalvadex.magicstick.view;

import android.content.Context;
import android.widget.Toast;

/**
 * One Toast shared by the app's screens, so a screen coming to the front can cancel a toast still
 * showing from the one before.
 */
public class ToastHelper {

    private static ToastHelper instance;

    private Toast toast;

    private ToastHelper(Context context) {
        toast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
    }

    public static synchronized ToastHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ToastHelper(context);
        }
        return instance;
    }

    public void cancel() {
        toast.cancel();
    }
}
