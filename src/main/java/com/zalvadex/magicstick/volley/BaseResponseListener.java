/*
 * Base callback that Volley calls on both success and failure. A string response is first checked
 * for an application error code before it reaches onSuccess, and network failures end in
 * onErrorResponse. Subclasses implement onSuccess and may override onFinish, which runs on both
 * paths and, on success, runs before onSuccess.
 */
package com.zalvadex.magicstick.volley;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.zalvadex.magicstick.base.MoApplication;

/**
 * Name : BaseResponseListener
 * Role : 网络请求的回调基类
 */
public abstract class BaseResponseListener implements Response.ErrorListener, Response.Listener {
    private Context context = MoApplication.getInstance();

    /**
     * @Description: 网络请求返回, 成功后的回调函数
     */
    public abstract void onSuccess(String response);

    /**
     * @Description: 网络请求开始时的回调
     */
    public void onStart() {

    }

    /**
     * @Description: 网络请求结束时的回调
     */
    public void onFinish() {

    }

    /**
     * @param json
     * @Description: 解析服务器传回的返回值
     */
    public void parseResponse(String json) {
        Gson gson = new Gson();
        // Gson fills only the code fields. A null status, as with empty input, skips the check and
        // goes to success. Code 22001, whether it comes from code or from fallbackCode, is turned
        // into a VolleyError so the caller sees it as a failure.
        ResponseStatus status = gson.fromJson(json, ResponseStatus.class);
        if (status != null) {
            switch (status.getCode()) {
                case 22001:
                    VolleyError volleyError = new VolleyError("ERROR CODE:22001");
                    onErrorResponse(volleyError);   // 自定义错误信息
                    return;
            }
        }
        onFinish();
        onSuccess(json);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        volleyError.printStackTrace();
        Log.e("jdoe","error:"+volleyError.getMessage());
        if (volleyError instanceof NoConnectionError) {
            Toast.makeText(context, "网络连接异常", Toast.LENGTH_LONG).show();
        }
        onFinish();
    }

    @Override
    public void onResponse(Object o) {
        // Only String responses work here. Any other response type throws ClassCastException at
        // this cast.
        parseResponse((String) o);
    }
}
