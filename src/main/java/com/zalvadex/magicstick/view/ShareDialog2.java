/*
 * Builds a bottom-anchored share sheet on a plain Dialog that it holds instead of subclassing
 * Dialog. The constructor reads the default display, createDialog inflates emoji_share_dialog and
 * wires each item, and setShareAction stores one callback per item number. show displays the sheet
 * and hides items whose package has no launcher activity. createDialog must run before show,
 * because dialog and every view are assigned only there. Actions can be set before or after
 * createDialog, since the listeners read the action fields at click time.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.utils.LogUtils;

public class ShareDialog2 {

    private TextView cancelText;
    private Context context;
    private Dialog dialog;
    private Display display;
    public LinearLayout wechatLayout;
    private LinearLayout lineLayout;
    public LinearLayout qqLayout;
    private LinearLayout weiboLayout;
    private LinearLayout momoLayout;
    private LinearLayout dingLayout;
    public TextView wechatText;
    private TextView lineText;
    public TextView qqText;
    private TextView weiboText;
    private TextView momoText;
    private TextView dingText;
    public TextView extraText;

    /**
     * Callback run when an item is tapped, just before the sheet dismisses.
     */
    public static interface ShareAction {
        void perform();
    }

    /**
     * Filled by setShareAction; each visible item needs its action set before it is tapped,
     * because the listener calls perform() on the field directly.
     */
    private ShareAction wechatAction;
    private ShareAction lineAction;
    private ShareAction qqAction;
    private ShareAction weiboAction;
    private ShareAction momoAction;
    private ShareAction dingAction;
    private ShareAction extraAction;

    /**
     * Only the display is captured here; its width later sets the sheet's minimum width.
     */
    public ShareDialog2(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    @SuppressWarnings("deprecation")
    public ShareDialog2 createDialog() {
        // Inflated with a null parent, so the root's layout params are not applied here; the
        // minimum width makes the sheet at least as wide as the display.
        View view = LayoutInflater.from(context).inflate(R.layout.emoji_share_dialog, null);
        view.setMinimumWidth(display.getWidth());

        cancelText = (TextView) view
                .findViewById(R.id.share_cancel);
        // Cancel closes the sheet without running any action.
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dialog.dismiss();
            }
        });

        wechatLayout = (LinearLayout) view.findViewById(R.id.ll_share_dialog_1);
        wechatText = (TextView) view.findViewById(R.id.tv_share_dialog_1);
        // The action runs before dismiss, so it executes while the sheet is still shown.
        wechatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                wechatAction.perform();
                dialog.dismiss();
            }
        });

        // This item has no package check of its own: show hides or shows it together with
        // wechatLayout.
        lineLayout = (LinearLayout) view.findViewById(R.id.ll_share_dialog_line);
        lineText = (TextView) view.findViewById(R.id.tv_share_dialog_line);
        lineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                lineAction.perform();
                dialog.dismiss();
            }
        });

        qqLayout = (LinearLayout) view.findViewById(R.id.ll_share_dialog_2);
        qqText = (TextView) view.findViewById(R.id.tv_share_dialog_2);
        qqLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                qqAction.perform();
                dialog.dismiss();
            }
        });

        weiboLayout = (LinearLayout) view.findViewById(R.id.ll_share_dialog_weibo);
        weiboText = (TextView) view.findViewById(R.id.tv_share_dialog_weibo);
        weiboLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                weiboAction.perform();
                dialog.dismiss();
            }
        });

        momoLayout = (LinearLayout) view.findViewById(R.id.ll_share_dialog_momo);
        momoText = (TextView) view.findViewById(R.id.tv_share_dialog_momo);
        momoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                momoAction.perform();
                dialog.dismiss();
            }
        });

        dingLayout = (LinearLayout) view.findViewById(R.id.ll_share_dialog_dingding);
        dingText = (TextView) view.findViewById(R.id.tv_share_dialog_ding);
        dingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dingAction.perform();
                dialog.dismiss();
            }
        });

        // The text view itself is the click target, and show never changes its visibility.
        extraText = (TextView) view.findViewById(R.id.tv_share_dialog_3);
        extraText.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                extraAction.perform();
                dialog.dismiss();
            }
        });

        dialog = new Dialog(context, R.style.ActionSheet);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setType(WindowManager.LayoutParams.TYPE_TOAST);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // LEFT|BOTTOM gravity with x and y at 0 pins the sheet to the bottom-left corner; with a
        // minimum width equal to the display width, it spans the bottom edge.
        dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);
        // Returns this so setShareAction and show can be chained after it.
        return this;
    }

    /**
     * 1:wechat, 2:line, 3:qq, 4:weibo, 5:momo, 6:dingding, 7:extra
     * @param action
     * @param itemId
     * @return
     */
    public ShareDialog2 setShareAction(ShareAction action, int itemId) {
        // An itemId outside 1 to 7 stores nothing, and a repeated id replaces the earlier action.
        if (itemId == 1) {
            wechatAction = action;
        } else if (itemId == 2) {
            lineAction = action;
        } else if (itemId == 3) {
            qqAction = action;
        } else if (itemId == 4) {
            weiboAction = action;
        } else if (itemId == 5) {
            momoAction = action;
        } else if (itemId == 6) {
            dingAction = action;
        } else if (itemId == 7) {
            extraAction = action;
        }
        return this;
    }

    /**
     * Needs createDialog first; otherwise dialog and the layouts are null.
     */
    public void show() {
        LogUtils.debug("hlb", "分享弹窗");
        VdsAgent.showDialog(dialog);
        // Visibility is recomputed on every show, after the sheet is displayed. A package whose
        // launcher activity cannot be found through the application context has its item hidden;
        // this first check controls two items.
        if (AndroidUtils.getLauncherActivity("com.tencent.mm", MoApplication.getInstance()) == null) {
            wechatLayout.setVisibility(View.GONE);
            lineLayout.setVisibility(View.GONE);
        } else {
            wechatLayout.setVisibility(View.VISIBLE);
            lineLayout.setVisibility(View.VISIBLE);
        }
        if (AndroidUtils.getLauncherActivity("com.tencent.mobileqq", MoApplication.getInstance()) == null) {
            qqLayout.setVisibility(View.GONE);
        } else {
            qqLayout.setVisibility(View.VISIBLE);
        }
        if (AndroidUtils.getLauncherActivity("com.sina.weibo", MoApplication.getInstance()) == null) {
            weiboLayout.setVisibility(View.GONE);
        } else {
            weiboLayout.setVisibility(View.VISIBLE);
        }
        if (AndroidUtils.getLauncherActivity("com.immomo.momo", MoApplication.getInstance()) == null) {
            momoLayout.setVisibility(View.GONE);
        } else {
            momoLayout.setVisibility(View.VISIBLE);
        }
        if (AndroidUtils.getLauncherActivity("com.alibaba.android.rimet", MoApplication.getInstance()) == null) {
            dingLayout.setVisibility(View.GONE);
        } else {
            dingLayout.setVisibility(View.VISIBLE);
        }
    }
}
