package com.zalvadex.magicstick.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.BaseActivity;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.volley.ApiRequestFactory;
import com.zalvadex.magicstick.volley.RequestManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Feedback form, opened from the help screen and the float-ball settings. The message and an
 * optional contact go to /api/set_wq_feed together with the device id, model and version; a reply
 * with ret 0 counts as received and closes the screen.
 */
public class FeedBackActivity extends BaseActivity {
    private EditText contentInput;
    private EditText contactInput;
    private Button submitButton;

    @Override
    protected void initData() {
        addContentView(R.layout.activity_feed_back);
        setTitle2("意见反馈");
        contentInput = (EditText) findViewById(R.id.et_feedback_content);
        contactInput = (EditText) findViewById(R.id.et_feedback_contact);
        submitButton = (Button) findViewById(R.id.btn_feedback_submit);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {
        submitButton.setOnClickListener(this);
    }

    private void sendFeedback(String content, String contact) {
        // The button stays disabled while the request runs, so one message is sent once.
        submitButton.setEnabled(false);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("content", content);
        params.put("contact", contact);
        params.put("imei", MoApplication.getInstance().getDeviceId2());
        params.put("model", MoApplication.getInstance().getDeviceModel());
        params.put("version", AndroidUtils.getVersionName(this));
        JsonObjectRequest request = ApiRequestFactory.getSetWqFeedRequest(params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response.optInt("ret", -1) == 0) {
                            AndroidUtils.showToast(FeedBackActivity.this, "提交成功，感谢您的反馈");
                            finish();
                        } else {
                            submitButton.setEnabled(true);
                            AndroidUtils.showToast(FeedBackActivity.this, "提交失败，请稍后再试");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        submitButton.setEnabled(true);
                        AndroidUtils.showToast(FeedBackActivity.this, "提交失败，请检查网络");
                    }
                });
        RequestManager.getInstance(this).addToRequestQueue(request);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.btn_feedback_submit:
                String content = contentInput.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    AndroidUtils.showToast(this, "请输入反馈内容");
                } else {
                    sendFeedback(content, contactInput.getText().toString().trim());
                }
                break;
            default:
                break;
        }
    }
}
