/*
 * A reusable bottom sheet whose layout and clickable view ids are given by the caller. onCreate
 * inflates layoutId, stretches the window to the display width and attaches this dialog to each id
 * in viewIds. A click closes the dialog and then passes the dialog and the clicked view to the
 * ChoiceListener, if one is set; the listener tells the choices apart by view id.
 */
package com.zalvadex.magicstick.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;

public class ChoiceDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private ChoiceListener listener;
    private int layoutId;
    private int[] viewIds;

    /**
     * The context must be an Activity, because onCreate casts it. Every id in viewIds must exist
     * in the layout, or findViewById returns null and the loop in onCreate throws.
     */
    public ChoiceDialog(Context context, int layoutId, int[] viewIds) {
        super(context, R.style.ActionSheetDialogStyle_chuizi);
        this.context = context;
        this.layoutId = layoutId;
        this.viewIds = viewIds;
    }

    /**
     * This can be set at any time before a click. With no listener, clicks only close the dialog.
     */
    public void setListener(ChoiceListener listener) {
        this.listener = listener;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // The dialog is closed before the callback, so the listener always receives an
        // already-dismissed dialog.
        dismiss();
        if (listener != null) {
            listener.onChoice(this, view);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setGravity(Gravity.BOTTOM);
        setContentView(layoutId);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.x = 0;
        params.y = 0;
        params.format = PixelFormat.RGBA_8888;
        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        setCanceledOnTouchOutside(true);

        for (int viewId: viewIds) {
            // Every listed view shares this one handler, so adding an option only means adding its
            // id to the array.
            findViewById(viewId).setOnClickListener(this);
        }
    }


    public interface ChoiceListener {
        public void onChoice(ChoiceDialog dialog, View view);
    }
}
