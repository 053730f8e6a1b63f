/*
 * Process-wide holder for one lazily created Volley RequestQueue. getInstance keeps the first
 * Context it receives, and the queue is built from that Context on the first call to
 * getRequestQueue or addToRequestQueue.
 */
package com.zalvadex.magicstick.volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Name : RequestManager
 * Role : 请求管理类
 */
public class RequestManager {
    private RequestQueue requestQueue;                      // 请求队列
    private static RequestManager instance;
    private Context context;

    public RequestManager(Context context) {
        this.context = context;
    }

    /**
     * Once the instance exists, later calls ignore their context argument.
     */
    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context);
        }
        return instance;
    }

    /**
     * @return RequestQueue
     * @Description: 获取请求队列
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // This overwrites any tag the request already carries, such as those set by
        // ApiRequestFactory, so requests added here can only be cancelled under "VolleyPatterns".
        req.setTag("VolleyPatterns");
        getRequestQueue().add(req);
    }
}
