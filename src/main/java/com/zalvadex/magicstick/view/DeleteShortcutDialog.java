/*
 * Bottom-anchored dialog with a delete and a cancel button. Cancel only dismisses, while a delete
 * tap runs whatever listener the caller passes to setDeleteClickListener.
 */
package com.zalvadex.magicstick.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.dao.MagicStickDao;

/**
 * 删除快捷方式
 */

public class DeleteShortcutDialog extends Dialog {

    WindowManager windowManager = null;
    private TextView deleteText;
    private TextView cancelText;
    private int shortcutIndex;
    MagicStickDao shortcutHelper;

    public DeleteShortcutDialog(Context context, int index) {
        super(context, R.style.myDialog);
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        this.shortcutIndex = index;
        shortcutHelper = new MagicStickDao(context);
    }

    /**
     * Uses the full default display width in pixels and bottom gravity. It is called from onCreate
     * after setContentView.
     */
    private void setupWindowSize() {
        int w = windowManager.getDefaultDisplay().getWidth();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = w;
        params.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(params);
        setCanceledOnTouchOutside(true);
    }

    /**
     * deleteText is assigned only in onCreate, so call this after the dialog has been created, for
     * example after show(). A delete tap runs only this listener, so the dialog stays open unless
     * the listener dismisses it.
     */
    public void setDeleteClickListener(View.OnClickListener listerner) {
        deleteText.setOnClickListener(listerner);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_delete_shorcut);
        setupWindowSize();
        deleteText = (TextView) findViewById(R.id.tv_delete_shortcut);
        cancelText = (TextView) findViewById(R.id.tv_cancel_shortcut);

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dismiss();
            }
        });
    }
}
