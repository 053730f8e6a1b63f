/*
 * Shows a full-width sheet at the bottom of the screen for choosing one of six people rows, and
 * keeps that choice in PrefsHelper under "camouflags_people". The constructor sets up the window,
 * binds the rows and their check images, sends every click to this dialog and lights the row for
 * the saved value, which defaults to "家人". updateSelection turns a label string into the one check
 * image that gets the light drawable. A row click refreshes the checks, saves the label, posts a
 * ChangePeopleEvent and closes the dialog. The number button only closes it.
 */
package com.zalvadex.magicstick.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.event.ChangePeopleEvent;
import com.zalvadex.magicstick.utils.PrefsHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * Everything is built in the constructor rather than in onCreate, so the views and the saved
 * selection are ready before show() is called.
 */
public class CamouflagePeopleDialog extends Dialog implements View.OnClickListener {
    /**
     * The row suffixes 0 to 5 fix which label a row stands for: 0 "无", 1 "老板", 2 "朋友", 3 "家人", 4
     * "男朋友", 5 "女朋友", both in onClick and in updateSelection.
     */
    private final RelativeLayout rowPeople0, rowPeople1, rowPeople2, rowPeople3, rowPeople4, rowPeople5;
    /**
     * These are parallel to the rows. After any updateSelection call, exactly one of them shows
     * icon_apps_number_checkbox_light.
     */
    private final ImageView checkPeople0, checkPeople1, checkPeople2, checkPeople3, checkPeople4, checkPeople5;
    private final TextView numberButton;

    public CamouflagePeopleDialog(Context context) {
        super(context, R.style.ActionSheetDialogStyle);

         // The gravity is set here before the content is inflated, and again after the attributes
         // are applied below.
         getWindow().setGravity(Gravity.BOTTOM);
        setContentView(R.layout.dialog_camouflags_people);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The cast means the constructor needs an Activity context; any other Context throws
        // ClassCastException. The width is the display width in pixels, so the sheet spans the
        // screen.
        params.width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.x = 0;
        params.y = 0;
        params.format = PixelFormat.RGBA_8888;
        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM);
        // The decor view's padding is zeroed so the content reaches both screen edges instead of
        // sitting inside the theme's inset.
        window.getDecorView().setPadding(0, 0, 0, 0);
        // A touch outside the sheet closes it without saving anything or posting an event.
        setCanceledOnTouchOutside(true);

        // These lookups have to come after setContentView, because the views do not exist in the
        // window before that.
        rowPeople0 = findViewById(R.id.rl_sidebar_people_0);
        rowPeople1 = findViewById(R.id.rl_sidebar_people_1);
        rowPeople2 = findViewById(R.id.rl_sidebar_people_2);
        rowPeople3 = findViewById(R.id.rl_sidebar_people_3);
        rowPeople4 = findViewById(R.id.rl_sidebar_people_4);
        rowPeople5 = findViewById(R.id.rl_sidebar_people_5);
        checkPeople0 = findViewById(R.id.iv_sidebar_people_0);
        checkPeople1 = findViewById(R.id.iv_sidebar_people_1);
        checkPeople2 = findViewById(R.id.iv_sidebar_people_2);
        checkPeople3 = findViewById(R.id.iv_sidebar_people_3);
        checkPeople4 = findViewById(R.id.iv_sidebar_people_4);
        checkPeople5 = findViewById(R.id.iv_sidebar_people_5);
        numberButton = findViewById(R.id.btn_sidebar_number);
        rowPeople0.setOnClickListener(this);
        rowPeople1.setOnClickListener(this);
        rowPeople2.setOnClickListener(this);
        rowPeople3.setOnClickListener(this);
        rowPeople4.setOnClickListener(this);
        rowPeople5.setOnClickListener(this);
        numberButton.setOnClickListener(this);

        // The cast assumes that only a String was ever stored under this key. On first run nothing
        // is stored, the default "家人" comes back and row 3 is lit.
        String stringRes = (String) PrefsHelper.getValue(MoApplication.getInstance(), "camouflags_people", "家人");
        updateSelection(stringRes);
    }

    /**
     * Each branch sets all six images, so the row lit before is always cleared. Any string that
     * matches no branch, "无" among them, takes the else branch and lights row 0. For example, "朋友"
     * lights only checkPeople2. A null argument throws at the first equals call.
     */
    private void updateSelection(String camouflags) {
        if (camouflags.equals("老板")) {
            checkPeople0.setImageResource(R.drawable.icon_apps_number_checkbox);
            checkPeople1.setImageResource(R.drawable.icon_apps_number_checkbox_light);
            checkPeople2.setImageResource(R.drawable.icon_apps_number_checkbox);
            checkPeople3.setImageResource(R.drawable.icon_apps_number_checkbox);
            checkPeople4.setImageResource(R.drawable.icon_apps_number_checkbox);
            checkPeople5.setImageResource(R.drawable.icon_apps_number_checkbox);
        }
        else if (camouflags.equals("朋友")) {
            checkPeople0.setImageResource(R.drawable.icon_apps_number_checkbox);
            checkPeople1.setImageResource(R.drawable.icon_apps_number_checkbox);
            checkPeople2.setImageResource(R.drawable.icon_apps_number_checkbox_light);
            checkPeople3.setImageResource(R.drawable.icon_apps_number_checkbox);
            checkPeople4.setImageResource(R.drawable.icon_apps_number_checkbox);
            checkPeople5.setImageResource(R.drawable.icon_apps_number_checkbox);
        }
        else if (camouflags.equals("家人")) {
            checkPeople0.setImageResource(R.drawable.icon_apps_number_checkbox);
            checkPeople1.setImageResource(R.drawable.icon_apps_number_checkbox);
            checkPeople2.setImageResource(R.drawable.icon_apps_number_checkbox);
            checkPeople3.setImageResource(R.drawable.icon_apps_number_checkbox_light);
            checkPeople4.setImageResource(R.drawable.icon_apps_number_checkbox);
            checkPeople5.setImageResource(R.drawable.icon_apps_number_checkbox);
        }
        else if (camouflags.equals("男朋友")) {
            checkPeople0.setImageResource(R.drawable.icon_apps_number_checkbox);
            checkPeople1.setImageResource(R.drawable.icon_apps_number_checkbox);
            checkPeople2.setImageResource(R.drawable.icon_apps_number_checkbox);
            checkPeople3.setImageResource(R.drawable.icon_apps_number_checkbox);
            checkPeople4.setImageResource(R.drawable.icon_apps_number_checkbox_light);
            checkPeople5.setImageResource(R.drawable.icon_apps_number_checkbox);
        }
        else if (camouflags.equals("女朋友")) {
            checkPeople0.setImageResource(R.drawable.icon_apps_number_checkbox);
            checkPeople1.setImageResource(R.drawable.icon_apps_number_checkbox);
            checkPeople2.setImageResource(R.drawable.icon_apps_number_checkbox);
            checkPeople3.setImageResource(R.drawable.icon_apps_number_checkbox);
            checkPeople4.setImageResource(R.drawable.icon_apps_number_checkbox);
            checkPeople5.setImageResource(R.drawable.icon_apps_number_checkbox_light);
        } else {
            // This is the fallback for "无" and for any unknown stored value: only row 0 is lit.
            checkPeople0.setImageResource(R.drawable.icon_apps_number_checkbox_light);
            checkPeople1.setImageResource(R.drawable.icon_apps_number_checkbox);
            checkPeople2.setImageResource(R.drawable.icon_apps_number_checkbox);
            checkPeople3.setImageResource(R.drawable.icon_apps_number_checkbox);
            checkPeople4.setImageResource(R.drawable.icon_apps_number_checkbox);
            checkPeople5.setImageResource(R.drawable.icon_apps_number_checkbox);
        }
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        // The click is reported to the GrowingIO agent first, and then it is handled.
        VdsAgent.onClick(this, view);
        // Each row runs the same steps in this order: refresh the checkmarks, persist the choice,
        // pass a ChangePeopleEvent to EventBus.getDefault().d, then close. The string must be identical
        // in all three places. It must also match an updateSelection branch, or for row 0 fall to
        // its default branch, so that a reused dialog lights the right row.
        switch (view.getId()) {
            // "无" has no branch of its own in updateSelection and reaches it through the default.
            // Changing the default branch would change what row 0 shows.
            case R.id.rl_sidebar_people_0:
                updateSelection("无");
                PrefsHelper.putValue(MoApplication.getInstance(), "camouflags_people", "无");
                EventBus.getDefault().post(new ChangePeopleEvent("无"));
                // The dialog closes only after the preference is written and the event is posted,
                // so subscribers see the new value already saved.
                dismiss();
                break;
            case R.id.rl_sidebar_people_1:
                updateSelection("老板");
                PrefsHelper.putValue(MoApplication.getInstance(), "camouflags_people", "老板");
                EventBus.getDefault().post(new ChangePeopleEvent("老板"));
                dismiss();
                break;
            case R.id.rl_sidebar_people_2:
                updateSelection("朋友");
                PrefsHelper.putValue(MoApplication.getInstance(), "camouflags_people", "朋友");
                EventBus.getDefault().post(new ChangePeopleEvent("朋友"));
                dismiss();
                break;
            case R.id.rl_sidebar_people_3:
                updateSelection("家人");
                PrefsHelper.putValue(MoApplication.getInstance(), "camouflags_people", "家人");
                EventBus.getDefault().post(new ChangePeopleEvent("家人"));
                dismiss();
                break;
            case R.id.rl_sidebar_people_4:
                updateSelection("男朋友");
                PrefsHelper.putValue(MoApplication.getInstance(), "camouflags_people", "男朋友");
                EventBus.getDefault().post(new ChangePeopleEvent("男朋友"));
                dismiss();
                break;
            case R.id.rl_sidebar_people_5:
                updateSelection("女朋友");
                PrefsHelper.putValue(MoApplication.getInstance(), "camouflags_people", "女朋友");
                EventBus.getDefault().post(new ChangePeopleEvent("女朋友"));
                dismiss();
                break;
            // This button closes the dialog without touching the saved choice or posting an event.
            case R.id.btn_sidebar_number:
                dismiss();
                break;
        }

    }
}
