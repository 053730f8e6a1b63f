package com.zalvadex.magicstick.volley.api;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.dto.bqssbean.BQSSWebSticker;
import com.zalvadex.magicstick.volley.RequestManager;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;

/**
 * Name : StickerApi
 * Role : 按标签分页搜索表情 (GET /stickers?tag=&page=&size=, 返回 {"datas":[{"main":图片地址}]})
 */
public class StickerApi {

    private static final String STICKER_URL = "http://api.sticker.example/stickers";

    public static void getStickers(String tag, int page, int size, final StickerCallback<BQSSWebSticker> callback) {
        String url;
        try {
            url = STICKER_URL + "?tag=" + URLEncoder.encode(tag == null ? "" : tag, "UTF-8") + "&page=" + page + "&size=" + size;
        } catch (UnsupportedEncodingException e) {
            callback.onError(e.getMessage());
            return;
        }
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                BQSSApiResponseObject<BQSSWebSticker> result;
                try {
                    Type type = new TypeToken<BQSSApiResponseObject<BQSSWebSticker>>() {
                    }.getType();
                    result = new Gson().fromJson(response, type);
                } catch (Exception e) {
                    callback.onError("解析失败: " + e.getMessage());
                    return;
                }
                if (result == null) {
                    callback.onError("返回为空");
                } else {
                    callback.onSuccess(result);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(String.valueOf(error));
            }
        });
        RequestManager.getInstance(MoApplication.getInstance()).addToRequestQueue(request);
    }
}
