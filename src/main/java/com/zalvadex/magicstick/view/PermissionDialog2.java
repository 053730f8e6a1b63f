/*
 * Bottom-anchored, full-width permission prompt built on a Dialog. showFullWidth() shows the
 * window, resizes it to the display width, and only then inflates the layout and looks up the
 * title, content and button views, so setTexts() and setButtonListeners() work only after it has
 * run.
 */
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

public class PermissionDialog2 extends Dialog{

    private View rootView;
    private WindowManager windowManager;
    private TextView titleView;
    private TextView contentText;
    public TextView btnOk;
    public TextView btnCancel;

    Context context;

    public PermissionDialog2(Context context) {
        super(context, R.style.ActionSheetDialogStyle);
        this.context = context;
    }

    public void showFullWidth(){
        // show() runs first so that the window and its attributes exist before they are changed.
        show();
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = windowManager.getDefaultDisplay().getWidth();
        params.width=width;
        params.height=WindowManager.LayoutParams.WRAP_CONTENT;

        params.x = 0;
        params.y = 0;

        params.format = PixelFormat.RGBA_8888;

        dialogWindow.setAttributes(params);
        dialogWindow.setGravity(Gravity.BOTTOM);
        // Clearing the decor padding lets the content reach both screen edges.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);

        // Each call inflates a fresh layout and rebinds the view fields, dropping any texts or
        // listeners set on the previous one.
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_permission, null);
        titleView = (TextView) rootView.findViewById(R.id.permission_title);
        contentText = (TextView) rootView.findViewById(R.id.permission_content);
        btnOk = (TextView) rootView.findViewById(R.id.btn_ok);
        btnCancel = (TextView) rootView.findViewById(R.id.btn_cancel);
        setContentView(rootView);
    }
    /**
     * Before showFullWidth() the button fields are null, and this throws NullPointerException.
     */
    public void setButtonListeners(View.OnClickListener okListener,View.OnClickListener cancelListener){
        btnOk.setOnClickListener(okListener);
        btnCancel.setOnClickListener(cancelListener);
    }
    public void setTexts(String title,String content,String OkBtn,String cancelBtn){
        titleView.setText(title);
        contentText.setText(content);
        btnOk.setText(OkBtn);
        btnCancel.setText(cancelBtn);
    }
}
