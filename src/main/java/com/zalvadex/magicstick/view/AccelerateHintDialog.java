package com.zalvadex.magicstick.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvadex.magicstick.R;

/**
 * Picture hint with one action button. By default it is the phone-acceleration hint whose button
 * leads to the usage-access permission; the fake-call guides swap in their own picture and button
 * text. The views exist from the constructor on, so they can be changed before or after show().
 */
public class AccelerateHintDialog extends Dialog {

    public ImageView contentImage;
    public TextView openPermissionButton;

    public AccelerateHintDialog(Context context) {
        super(context, R.style.myDialog);
        setContentView(R.layout.dialog_accelerate_hint);
        contentImage = (ImageView) findViewById(R.id.iv_hint_content);
        openPermissionButton = (TextView) findViewById(R.id.tv_open_permission);
        contentImage.setImageResource(R.drawable.acceleration);
        // Four fifths of the screen width, centred.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = windowManager.getDefaultDisplay().getWidth() * 4 / 5;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }

    /**
     * The listener replaces any earlier one; it must dismiss the dialog itself if it should close.
     */
    public void setOpenPermissionListener(View.OnClickListener listener) {
        openPermissionButton.setOnClickListener(listener);
    }
}
