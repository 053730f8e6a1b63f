/*
 * Lets the user submit a referral code once. If AppPrefs already holds a code, the input area is
 * hidden and a message is shown. Otherwise, submitting non-blank text opens a confirmation dialog.
 * Confirming stores the code in AppPrefs, switches to the submitted view, and reports the code as
 * a TCAgent event.
 */
package com.zalvadex.magicstick.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.BaseActivity;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.utils.AppPrefs;
import com.zalvadex.magicstick.view.PermissionDialog2;
import com.tendcloud.tenddata.TCAgent;

public class RecommendActivity extends BaseActivity {

    private EditText numberInput;//输入框
    private Button submitButton;//按钮
    private LinearLayout repeatLayout, inputLayout;//已提交，输入框
    private TextView messageView;
    private PermissionDialog2 dialog;

    @Override
    protected void initData() {
        addContentView(R.layout.activity_recommend);
        setTitle2("推荐码");
        numberInput = (EditText) findViewById(R.id.et_number);
        submitButton = (Button) findViewById(R.id.btn_submit);
        repeatLayout = (LinearLayout) findViewById(R.id.ll_repeat);
        inputLayout = (LinearLayout) findViewById(R.id.ll_input);
        messageView = (TextView) findViewById(R.id.tv_message);
    }

    @Override
    protected void initViews() {
        // One dialog is created here and reused for every submit attempt.
        dialog = new PermissionDialog2(this);
        String number = AppPrefs.getRecommendNum(this);
        // Any stored code, non-null, means the code was already sent, so only the submitted
        // message is shown.
        if (number != null) {
            repeatLayout.setVisibility(View.VISIBLE);
            inputLayout.setVisibility(View.GONE);
            messageView.setText("推荐码已提交过");
        } else {
            repeatLayout.setVisibility(View.GONE);
            inputLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initListeners() {
        submitButton.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.btn_submit:
                // An empty or whitespace-only field is rejected.
                if (TextUtils.isEmpty(numberInput.getText().toString().trim()))
                    AndroidUtils.showToastOnUiThread("推荐号不能为空！");
                else {
                    // The text is trimmed before the check and before display, so leading and
                    // trailing spaces never reach the stored code.
                    String number = numberInput.getText().toString().trim();
                    dialog.showFullWidth();
                    dialog.setTexts("提交推荐码", "你输入的推荐码为" + number+"，确认提交？提交后无法修改。", "确定", "取消");
                    // The same listener type is passed for both buttons; it branches on the
                    // clicked view's id, btn_ok or btn_cancel.
                    dialog.setButtonListeners(new ConfirmClickListener(number), new ConfirmClickListener(number));

                }
                break;

        }
    }

    /**
     * Handles both confirmation buttons and tells them apart by view id.
     */
    private class ConfirmClickListener implements View.OnClickListener {

        String code = null;

        public ConfirmClickListener(String code) {
            this.code = code;
        }

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            switch (v.getId()) {
                case R.id.btn_ok:
                    if (dialog != null)
                        dialog.dismiss();
                    // The stored value is read and trimmed from the input field again at confirm
                    // time.
                    String number = numberInput.getText().toString().trim();
                    // Once saved, initViews on later launches shows the already-submitted view
                    // instead of the input.
                    AppPrefs.setRecommendNum(RecommendActivity.this, number);
                    repeatLayout.setVisibility(View.VISIBLE);
                    inputLayout.setVisibility(View.GONE);
                    messageView.setText("推荐码已成功提交");
                    TCAgent.onEvent(getApplicationContext(), "推荐码", number);
                    break;
                case R.id.btn_cancel:
                    // Cancel only closes the dialog; nothing is stored, so the user can edit and
                    // submit again.
                    if (dialog != null)
                        dialog.dismiss();
                    break;

            }
        }
    }
}
