/*
 * Shows a dialog with the myDialogLoading theme and the dialog_loading layout, hiding its message
 * text when created so that only the progress bar is seen.
 */
package com.zalvadex.magicstick.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvadex.magicstick.R;

public class LoadingDialog extends Dialog {

    /**
     * Package-visible and bound only in onCreate, so it is null until the dialog has been created.
     */
    TextView messageText;
    ProgressBar progressBar;
    private Context context;
    WindowManager windowManager;

    public LoadingDialog(Context context) {
        super(context, R.style.myDialogLoading);
        this.context = context;
        if (windowManager == null) {
            windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        messageText = (TextView) findViewById(R.id.tv_content);
        // A caller that wants a message must make this view visible again after creation.
        messageText.setVisibility(View.GONE);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
    }
}
