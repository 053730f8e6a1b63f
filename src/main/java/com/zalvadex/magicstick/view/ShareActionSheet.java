/*
 * A chainable wrapper around a Dialog that shows share rows and a cancel row at the bottom of the
 * screen. The calls must come in order: the constructor, then build(), which inflates the view,
 * wires every row and creates the dialog, then the setters, then show(). Every setter except
 * setCallback uses views or the dialog created in build(). A share row runs the callback stored
 * for it and then closes the dialog. setCallback picks the slot by an int code, and the setters
 * return this so calls can be chained.
 */
package com.zalvadex.magicstick.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;

public class ShareActionSheet {

    private Context context;
    private Dialog dialog;
    /**
     * The display is taken once in the constructor, and build() reads its width from it.
     */
    private Display display;

    private TextView wechatText, qqText, systemText, cancelText, wechatTwoText;
    private ShareCallback wechatCallback;
    private ShareCallback qqCallback;
    private ShareCallback systemCallback;
    private ShareCallback wechatTwoCallback;

    private View wechatTwoDivider;

    public ShareActionSheet(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public ShareActionSheet build() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The view is inflated with no parent; the dialog created below becomes its container.
        View view = inflater.inflate(R.layout.toast_view_cache_actionsheet, null);
        // 填充为最大宽度
        view.setMinimumWidth(display.getWidth());

        cancelText = (TextView) view.findViewById(R.id.txt_cancel);
        cancelText.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // dialog is assigned later in build(), but it is set before any row can be
                // clicked, because the sheet is shown only after build() returns.
                dialog.dismiss();
            }
        });

        wechatText = (TextView) view.findViewById(R.id.share_wechat);
        wechatText.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // A callback with code 1 must be set before this row is clicked, or the call on a
                // null callback throws.
                wechatCallback.onShare();
                dialog.dismiss();
            }

        });

        wechatTwoText = (TextView) view.findViewById(R.id.share_wechat_two);
        // The divider is kept with its row so that showWechatTwo can make both visible together.
        wechatTwoDivider = view.findViewById(R.id.view_wechat_two);
        wechatTwoText.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // This row needs the callback stored with code 4.
                wechatTwoCallback.onShare();
                dialog.dismiss();
            }

        });

        qqText = (TextView) view.findViewById(R.id.share_qq);
        qqText.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // This row needs the callback stored with code 2.
                qqCallback.onShare();
                dialog.dismiss();
            }

        });

        systemText = (TextView) view.findViewById(R.id.share_system);
        systemText.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // This row needs the callback stored with code 3.
                systemCallback.onShare();
                dialog.dismiss();
            }

        });

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.ActionSheet);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // Bottom-left gravity with x and y at 0 pins the sheet to the bottom-left corner. The
        // minimum width set on the view makes it span the screen.
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);

        return this;
    }

    /**
     * 设置callback
     */
    public ShareActionSheet setCallback(ShareCallback callback,
                                        int sheetItemColor) {
        // The code picks the slot: 1 wechat, 2 qq, 3 system, 4 wechatTwo. Any other value stores
        // nothing. For example, setCallback(cb, 2) makes the QQ row call cb.
        if (sheetItemColor == 1) {
            wechatCallback = callback;
        } else if (sheetItemColor == 2) {
            qqCallback = callback;
        } else if (sheetItemColor == 3) {
            systemCallback = callback;
        } else if (sheetItemColor == 4) {
            wechatTwoCallback = callback;
        }
        return this;
    }

    /**
     * 设置按钮上的字
     */
    public ShareActionSheet setLabels(String wechat, String wechatTwo, String qq, String system) {
        // The arguments are in the order wechat, wechatTwo, qq, system, which differs from the
        // order of the callback codes. This must follow build(), or the text views are still null.
        wechatText.setText(wechat);
        wechatTwoText.setText(wechatTwo);
        qqText.setText(qq);
        systemText.setText(system);
        return this;
    }

    public ShareActionSheet setCancelable(boolean cancel) {
        // Clearing this stops the back key from closing the sheet; only the rows and the cancel
        // row can close it then.
        dialog.setCancelable(cancel);
        return this;
    }

    public ShareActionSheet showWechatTwo() {
        wechatTwoText.setVisibility(View.VISIBLE);
        wechatTwoDivider.setVisibility(View.VISIBLE);
        return this;
    }


    public ShareActionSheet setCanceledOnTouchOutside(boolean isOutside) {
        dialog.setCanceledOnTouchOutside(isOutside);
        return this;
    }

    public void show() {
        // The dialog is passed to VdsAgent.showDialog to display it, instead of calling
        // dialog.show() directly.
        VdsAgent.showDialog(dialog);
    }

    public interface ShareCallback {
        void onShare();
    }


}
