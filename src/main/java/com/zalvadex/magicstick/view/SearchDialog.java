/*
 * Shows a full-width search box dialog at the top of the screen and opens the entered text in
 * WebActivity. onCreate inflates the layout, sets the window size and binds the views. It also
 * registers an on-show callback that toggles the soft keyboard 500 ms after the dialog appears.
 * The search button, the keyboard send action and the Enter key all call search. search trims the
 * text, rejects it with a toast if empty, dismisses the dialog and starts WebActivity 100 ms
 * later. A receiver for ACTION_CLOSE_SYSTEM_DIALOGS is registered in onStart and unregistered in
 * onStop, so it lives only while the dialog is visible.
 */
package com.zalvadex.magicstick.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.collection.GrowingIO;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.activity.WebActivity;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.utils.AndroidUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Description: 搜索框
 */
public class SearchDialog extends Dialog implements View.OnClickListener {

    private EditText searchEdit;
    private TextView searchButton;
    private ImageView clearButton;
    WindowManager windowManager;
    String baseUrl;
    /**
     * Handler() binds to the Looper of the constructing thread, so the dialog must be created on a
     * thread that has one, normally the main thread.
     */
    Handler handler;
    private Context context;
    private BroadcastReceiver mReceiver;

    /**
     * Only stores the context and creates the handler. The views are built later in onCreate.
     */
    protected SearchDialog(Context context) {
        super(context);
        this.context = context;
        handler = new Handler();
    }

    private String buildUrl(String searchContent) {
        // The search text is URL-encoded and appended to baseUrl. baseUrl must therefore end exactly
        // where the query value begins.
        return baseUrl + Uri.encode(searchContent);
    }

    /**
     * Must run after setContentView, because every lookup here reads the inflated float_search
     * layout.
     */
    private void bindViews() {
        searchEdit = (EditText) findViewById(R.id.et_search);
        searchButton = (TextView) findViewById(R.id.tv_search);
        clearButton = (ImageView) findViewById(R.id.iv_search_delete);

        searchButton.setOnClickListener(this);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                searchEdit.setText("");
                clearButton.setVisibility(View.GONE);
            }
        });
        // Registers the edit field with the analytics SDK for text-input tracking.
        GrowingIO.getInstance().trackEditText(searchEdit);
        setListeners();
    }

    private void setListeners() {
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // event is null for plain IME actions, so it is checked before reading the key
                // code. Returning true consumes the action so the keyboard does not handle it as
                // well.
                if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    search();
                    return true;
                }
                return false;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The clear button appears as soon as the text becomes non-empty.
                if (!TextUtils.isEmpty(charSequence)) {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear button hides again once the text becomes empty, for example after
                // deleting the last character.
                if (TextUtils.isEmpty(editable)) {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });
    }

    private void search() {
        // Whitespace-only input trims to "" and is rejected below with a toast.
        final String str = searchEdit.getText().toString().trim();
        if (TextUtils.isEmpty(str)) {
            AndroidUtils.showToast(context, context.getResources().getString(R.string.search_nocontent));
            return;
        }
        // The trimmed text is captured so the delayed start uses the value read now.
        Runnable mShowWeb = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                String searchUrl = buildUrl(str);
                intent.setClass(context.getApplicationContext(), WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                // application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("url", searchUrl);
                intent.putExtra("isShow", MoApplication.getInstance().isResumed());
                context.getApplicationContext().startActivity(intent);
            }
        };
        // dismiss runs first, and the activity starts 100 ms later on the handler's thread.
        handler.postDelayed(mShowWeb, 100);
        dismiss();
    }

    private void setWindowLayout() {
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        Display display = windowManager.getDefaultDisplay();
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = display.getWidth();
        window.setGravity(Gravity.TOP);
        window.setAttributes(layoutParams);
    }

    /**
     * The search button is the only view that uses this listener. The clear button has its own.
     */
    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        search();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutInflater().inflate(R.layout.float_search, null));
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // After 500 ms the task toggles the soft keyboard on the Timer thread, then
                // cancels the Timer so its thread ends. A toggle shows the keyboard when hidden
                // and hides it when already shown.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) SearchDialog.this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        timer.cancel();
                    }
                }, 500);
            }
        });
        // Called after setContentView so that the width and gravity apply to the inflated window.
        setWindowLayout();
        bindViews();
        // Closes the dialog on ACTION_CLOSE_SYSTEM_DIALOGS, which is sent for example when the
        // home key is pressed. The receiver is registered only while the dialog is shown.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                    SearchDialog.this.dismiss();
                }
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Paired with the unregistration in onStop. Each start registers once and each stop
        // removes it once.
        context.registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregistering here matches the registration in onStart, so the receiver does not outlive
        // the visible dialog.
        context.unregisterReceiver(mReceiver);
    }
}
