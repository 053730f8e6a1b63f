/*
 * Builds endpoint URLs and parameter sets for a public music web API. Each parameter set, along
 * with its endpoint and the caller's BaseResponseListener, is handed to RequestSender.send.
 */
package com.zalvadex.magicstick.volley;

/**
 * 功能：百度音乐api
 */
public class BaiduMusicApi {

    // 获取歌曲链接的请求地址
    public static String getSongLinksUrl(String ids){
        return "http://ting.baidu.com/data/music/links?songIds=" + ids;
    }

    // 请求百度音乐排行榜
    public static void requestBillboard(String songId, BaseResponseListener listener){
        // Numeric values such as size 100 pass through RequestParams.put, which stores them as
        // strings, for example "100".
        RequestParams rp = new RequestParams();
        rp.put("format", "json");
        rp.put("calback", "");
        rp.put("from", "webapp_music");
        rp.put("method", "baidu.ting.billboard.billList");
        rp.put("type", 1);
        rp.put("size", 100);
        rp.put("offset", 0);
        RequestSender.send("http://tingapi.ting.baidu.com/v1/restserver/ting", rp, listener);
    }

    // 请求音乐的下载链接
    public static void requestSongPlay(String songId, BaseResponseListener listener){
        RequestParams rp = new RequestParams();
        rp.put("format", "json");
        rp.put("method", "baidu.ting.song.play");
        rp.put("songid", songId);
        rp.put("bit", "128");
        RequestSender.send("http://tingapi.ting.baidu.com/v1/restserver/ting", rp, listener);
    }

}
