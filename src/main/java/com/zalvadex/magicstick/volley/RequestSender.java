package com.zalvadex.magicstick.volley;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.zalvadex.magicstick.base.MoApplication;

import java.util.Map;

/**
 * Name : RequestSender
 * Role : 发送GET请求, 参数拼接到url后, 结果交给BaseResponseListener
 */
public class RequestSender {

    /**
     * @Description: 把参数拼成查询串后用Volley发GET请求
     */
    public static void send(String url, RequestParams params, BaseResponseListener listener) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.getParams().entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        StringRequest request = new StringRequest(Request.Method.GET, builder.build().toString(), listener, listener);
        listener.onStart();
        RequestManager.getInstance(MoApplication.getInstance()).addToRequestQueue(request);
    }
}
