/*
 * Shows a centered confirmation dialog using the dialog_suiping_warn layout. onCreate binds the
 * views, wires ok to dismiss and center to turn off the SuipingWarn_remind preference, then sizes
 * the window to four fifths of the display width and a quarter of its height. setContent switches
 * it to a two-button form with caller text and a caller listener on cancel.
 */
package com.zalvadex.magicstick.view;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;

public class WarningDialog extends Dialog {

    Context context;
    WindowManager windowManager = null;
    private TextView titleText;
    private TextView subtitleText;
    private Button centerButton;
    private Button okButton;
    private ImageView centerImage;
    private ImageView lineImage;
    private Button cancelButton;

    public WarningDialog(Context context) {
        super(context, R.style.myDialog);
        this.context = context;
        if (windowManager == null) {
            windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        centerImage = (ImageView) findViewById(R.id.img_line_center);
        lineImage = (ImageView) findViewById(R.id.img_line1);
        titleText = (TextView) findViewById(R.id.tv_content);
        subtitleText = (TextView) findViewById(R.id.tv_content_2);
        okButton = (Button) findViewById(R.id.btn_ok);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        centerButton = (Button) findViewById(R.id.btn_center);
        // ok only dismisses; cancel has no listener until setContent supplies one.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dismiss();
            }
        });
        centerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Writes false to SuipingWarn_remind in the default SharedPreferences, with
                // commit() writing synchronously on the click thread, then dismisses.
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("SuipingWarn_remind", false);
                editor.commit();
                dismiss();
            }
        });
    }

    /**
     * 调整窗口
     */
    private void adjustWindow() {
        int width = windowManager.getDefaultDisplay().getWidth();
        int height = windowManager.getDefaultDisplay().getHeight();

        android.view.WindowManager.LayoutParams winParams = getWindow().getAttributes();
        // Integer math: a 1080 x 1920 display gives an 864 x 480 window.
        winParams.width = width * 4 / 5;
        winParams.height = height * 1 / 4;
        winParams.gravity = Gravity.CENTER;

        getWindow().setAttributes(winParams);
        // A touch outside the window dismisses it without running any button listener.
        setCanceledOnTouchOutside(true);
    }

    /**
     * Must follow onCreate, for example after show(), since every view used here is bound in
     * initViews. The given listener is the whole cancel behavior, so it must call dismiss itself
     * if the dialog should close.
     */
    public void setContent(String title, String okString, String cancelString, View.OnClickListener onClickListener) {
        titleText.setText(title);
        subtitleText.setVisibility(View.GONE);
        okButton.setText(okString);
        centerButton.setVisibility(View.GONE);
        centerImage.setVisibility(View.GONE);
        cancelButton.setText(cancelString);
        cancelButton.setOnClickListener(onClickListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_suiping_warn);
        initViews();
        adjustWindow();
    }
}
