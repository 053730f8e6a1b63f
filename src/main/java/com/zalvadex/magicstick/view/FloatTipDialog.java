package com.zalvadex.magicstick.view;

import android.app.Dialog;
import android.content.Context;

/**
 * The floating tip that ShortcutHelper.dismissFloatDialog closes. Nothing in the app builds one,
 * so that field stays null and the dismiss never runs.
 */
public class FloatTipDialog extends Dialog {

    public FloatTipDialog(Context context) {
        super(context);
    }
}
