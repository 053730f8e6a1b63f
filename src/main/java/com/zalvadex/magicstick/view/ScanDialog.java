/*
 * Shows a singleton, full-width dialog at the top of the screen with three scan options: the app's
 * own CaptureActivity scanner and two external scan shortcuts from ShortcutHelper. The constructor
 * only stores the context. Views are inflated and wired in onCreate, which the framework runs on
 * the first show. Every option closes the dialog after it starts its target.
 */
package com.zalvadex.magicstick.view;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.activity.CaptureActivity;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.utils.ShortcutHelper;

/**
 * Description: 扫码弹框
 */
public class ScanDialog extends Dialog {
    private WindowManager windowManager;
    private final Context context;
    private LinearLayout scanWechatLayout;
    private LinearLayout scanAlipayLayout;
    private LinearLayout scanWebLayout;

    /**
     * Filled by getInstance. It keeps the context passed on the first call.
     */
    private static ScanDialog instance;

    /**
     * Private, so instances come only from getInstance. No views exist until onCreate runs.
     */
    private ScanDialog(Context context) {
        super(context, R.style.myDialog);
        this.context = context;
    }

    /**
     * Synchronized so that concurrent first calls share one dialog. The context of any later call
     * is ignored.
     */
    public static synchronized ScanDialog getInstance(Context context) {
        if (instance == null) {
            instance = new ScanDialog(context);
        }
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutInflater().inflate(R.layout.dialog_scan, null));
        scanWechatLayout = (LinearLayout) findViewById(R.id.ll_wechat_scan);
        scanAlipayLayout = (LinearLayout) findViewById(R.id.ll_alipay_scan);
        scanWebLayout = (LinearLayout) findViewById(R.id.ll_web_scan);
        // Runs after setContentView so that the window attributes apply to the inflated content.
        setWindowLayout();
        // Must follow the findViewById calls above, since the listeners are attached to those
        // views.
        setClickListeners();
    }

    private void setClickListeners() {
        //扫一扫
        scanWebLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Intent intent = new Intent();
                intent.setClass(context, CaptureActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // "isShow" passes whether the application reports itself resumed, and "type" 1
                // selects the scanner mode of CaptureActivity.
                intent.putExtra("isShow", MoApplication.getInstance().isResumed());
                intent.putExtra("type", 1);
                // Request code 5 with FLAG_UPDATE_CURRENT replaces the extras of any matching
                // earlier PendingIntent.
                PendingIntent pi = PendingIntent.getActivity(MoApplication.getInstance(), 5, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    pi.send();
                } catch (Exception e) {
                    // If send fails, the same intent is started directly. Its NEW_TASK flag allows
                    // starting from a non-activity context.
                    context.startActivity(intent);
                }
                dismiss();
            }
        });
        scanWechatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                ShortcutHelper.openWeChatScan();
                dismiss();
            }
        });
        scanAlipayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                ShortcutHelper.openAlipayScan(context);
                dismiss();
            }
        });
    }

    private void setWindowLayout() {
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        Display display = windowManager.getDefaultDisplay();
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Only the width is set, to the full display width. The height keeps the window's existing
        // value.
        layoutParams.width = display.getWidth();
        window.setGravity(Gravity.TOP);
        window.setAttributes(layoutParams);
    }
}
