package com.zalvadex.magicstick.volley.api;

/**
 * 表情搜索结果回调.
 */
public interface StickerCallback<T> {

    void onSuccess(BQSSApiResponseObject<T> response);

    void onError(String message);
}
