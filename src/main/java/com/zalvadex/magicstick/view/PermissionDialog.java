package com.zalvadex.magicstick.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalvadex.magicstick.R;

/**
 * Full-width bottom sheet shown as a system window. Call showDialog() before setTexts() or
 * setButtonListeners(), because only showDialog() looks up the views.
 */
public class PermissionDialog extends Dialog{
    private TextView titleText;
    private TextView contentText;
    public TextView okButton;
    public TextView cancelButton;
    private View contentView;
    Context context;
    private WindowManager windowManager;

    public PermissionDialog(Context context) {
        super(context, R.style.ActionSheetDialogStyle);
        this.context = context;
    }

    public void showDialog() {
        Window dialogWindow = this.getWindow();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams dialogParams = dialogWindow.getAttributes();
        dialogParams.width = windowManager.getDefaultDisplay().getWidth();
        dialogParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // System window type, so the dialog can appear from a non-activity context.
        dialogParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        dialogParams.x = 0;
        dialogParams.y = 0;
        dialogParams.format = PixelFormat.RGBA_8888;
        dialogWindow.setAttributes(dialogParams);
        // The content view is set only after show(), so the text and button fields stay null until
        // this method returns.
        show();

        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.width = windowManager.getDefaultDisplay().getWidth();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        params.x = 0;
        params.y = 0;
        params.format = PixelFormat.RGBA_8888;
        dialogWindow.setAttributes(dialogParams);
        // Bottom gravity plus zero decor padding lets the content run edge to edge along the
        // bottom.
        dialogWindow.setGravity(Gravity.BOTTOM);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);

        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_permission, null);
        titleText = (TextView)contentView.findViewById(R.id.permission_title);
        contentText = (TextView)contentView.findViewById(R.id.permission_content);
        okButton = (TextView)contentView.findViewById(R.id.btn_ok);
        cancelButton = (TextView)contentView.findViewById(R.id.btn_cancel);
        setContentView(contentView);
    }

    public void setButtonListeners(View.OnClickListener okListener, View.OnClickListener cancelListner) {
        this.okButton.setOnClickListener(okListener);
        this.cancelButton.setOnClickListener(cancelListner);
    }

    public void setTexts(String title, String content, String rightbuttonText, String rightCancelText) {
        this.titleText.setText(title);
        this.contentText.setText(content);
        this.okButton.setText(rightbuttonText);
        this.cancelButton.setText(rightCancelText);
    }
}
