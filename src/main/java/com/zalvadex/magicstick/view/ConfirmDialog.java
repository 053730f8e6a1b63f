package com.zalvadex.magicstick.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * Two-button confirmation sheet: the bottom sheet of PermissionDialog2, under the names its callers
 * use. Call showDialog() (or build()/setup()) first; the texts and buttons exist only after it.
 */
public class ConfirmDialog extends PermissionDialog2 {

    /**
     * The confirm button; set by showDialog().
     */
    public TextView positiveButton;

    public ConfirmDialog(Context context) {
        super(context);
    }

    public void showDialog() {
        showFullWidth();
        positiveButton = btnOk;
    }

    public void build() {
        showDialog();
    }

    public void setup() {
        showDialog();
    }

    public void setContent(String title, String content, String okText, String cancelText) {
        setTexts(title, content, okText, cancelText);
    }

    public void setButtons(View.OnClickListener okListener, View.OnClickListener cancelListener) {
        setButtonListeners(okListener, cancelListener);
    }

    public void setListeners(View.OnClickListener okListener, View.OnClickListener cancelListener) {
        setButtonListeners(okListener, cancelListener);
    }
}
