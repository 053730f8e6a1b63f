package com.zalvadex.magicstick.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;

/**
 * 防护修复提醒: the full-width bottom sheet of PermissionDialog2, with its texts filled in. The type
 * names the warning; the only one, 1, says that background protection is off and the shortcuts
 * may stop working (ShortCutHomeFragment). The views exist from the constructor on; both buttons
 * only close the dialog until setButtonListeners replaces them.
 */
public class RepairWarningDialog extends Dialog {

    private TextView titleText;
    private TextView contentText;
    private TextView okButton;
    private TextView cancelButton;

    public RepairWarningDialog(Context context, int type) {
        super(context, R.style.ActionSheetDialogStyle);
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_permission, null);
        titleText = (TextView) rootView.findViewById(R.id.permission_title);
        contentText = (TextView) rootView.findViewById(R.id.permission_content);
        okButton = (TextView) rootView.findViewById(R.id.btn_ok);
        cancelButton = (TextView) rootView.findViewById(R.id.btn_cancel);
        setContentView(rootView);

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = windowManager.getDefaultDisplay().getWidth();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);

        titleText.setText("防护异常");
        contentText.setText("检测到小魔贴的后台防护未生效，可能被系统关闭，导致快捷键无法使用，请立即修复。");
        okButton.setText("立即修复");
        cancelButton.setText("稍后再说");
        View.OnClickListener dismissListener = new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dismiss();
            }
        };
        okButton.setOnClickListener(dismissListener);
        cancelButton.setOnClickListener(dismissListener);
    }

    /**
     * A null cancel listener keeps the closing cancel button.
     */
    public void setButtonListeners(View.OnClickListener okListener, View.OnClickListener cancelListener) {
        okButton.setOnClickListener(okListener);
        if (cancelListener != null) {
            cancelButton.setOnClickListener(cancelListener);
        }
    }
}
