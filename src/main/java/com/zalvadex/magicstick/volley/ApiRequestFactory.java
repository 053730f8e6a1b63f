/*
 * Static factory methods that build Volley requests for the app's own server and for two external
 * endpoints, then return them without sending anything, so the caller must add each one to a
 * RequestQueue (for example through RequestManager.addToRequestQueue). Device details such as id,
 * model and manufacturer are read from the MoApplication singleton at build time. Requests that
 * carry a JSON body go out as POST, and those built with a null body go out as GET. Several
 * methods give their requests the same tag string, which lets them be cancelled together.
 */
package com.zalvadex.magicstick.volley;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.cache.ApiConfig;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.utils.LogUtils;
import com.zalvadex.magicstick.utils.MagicStickUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

public class ApiRequestFactory {

    /**
     * 获取Banner
     */
    public static JsonObjectRequest getBannerRequest(final Context context,
                                                     Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        String BANNER_URL = "http://www.appserver.example//api/get_banner_v1";
        String granularity = "小魔贴";
        String location = "我的";

        // The source value is fixed at 1. The version name and the days-since-activation count are
        // each computed twice per call, once here and once again for the log line below.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET,
                BANNER_URL +
                        "?app=" + granularity +
                        "&position=" + location +
                        "&version=" + AndroidUtils.getVersionName(context) +
                        "&activate=" + MagicStickUtils.getDaysSinceActivate(context) +
                        "&source=" + 1 +
                        "&model=" + MoApplication.getInstance().getDeviceModel() +
                        "&brand=" + MoApplication.getInstance().getDeviceManufacturer()
                , listener
                , errorListener);

        // The log repeats the URL concatenation instead of reading the URL back from the request,
        // so any parameter added above must be added here too or the logged URL will differ from
        // the one sent.
        LogUtils.debug("rroe", BANNER_URL +
                "?app=" + granularity +
                "&position=" + location +
                "&version=" + AndroidUtils.getVersionName(context) +
                "&activate=" + MagicStickUtils.getDaysSinceActivate(context) +
                "&source=" + 1 +
                "&model=" + MoApplication.getInstance().getDeviceModel() +
                "&brand=" + MoApplication.getInstance().getDeviceManufacturer());
        return jsObjRequest;
    }

    /**
     * 获取配置信息
     */
    public static JsonObjectRequest getMobileConfigRequest(Response.Listener<JSONObject> listener
            , Response.ErrorListener errorListener) {
        String MOBILE_CONFIG_URL = "http://www.appserver.example/api/mobileconfig";

        // This Volley constructor sends a GET when the body is null. The only query value is the
        // device id taken from MoApplication.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (MOBILE_CONFIG_URL + "?imei=" + MoApplication.getInstance().getDeviceId2(), null, listener
                        , errorListener);

        // The requests from the mobile config, activate, leCheck, statistics, static, set_wq_feed
        // and get_buy_url methods all share this tag, so RequestQueue.cancelAll with it cancels
        // all of them at once.
        jsObjRequest.setTag("ACTIVATE_SERIAL_URL_TAG");
        return jsObjRequest;
    }

    /**
     * 获取激活码，传递数据
     */
    public static JsonObjectRequest getActivateRequest(
            Map<String, Object> data, Response.Listener<JSONObject> listener
            , Response.ErrorListener errorListener) {

        for (Map.Entry<String, Object> entry : data.entrySet()) {
        }

        // Because the JSONObject body is not null, this constructor sends a POST whose body is the
        // map serialized as JSON.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest("http://www.appserver.example/api/activate", new JSONObject(data), listener
                , errorListener);

        jsObjRequest.setTag("ACTIVATE_SERIAL_URL_TAG");
        return jsObjRequest;
    }

    /**
     * 豌豆荚的app列表
     */
    static String appListUrl = "http://api.wandoujia.com/v1/apps?timestamp=1437530874210&id=YOUR_APP_ID&f=phoenix2&v=4.52.1&u=YOUR_USER_ID&token=YOUR_TOKEN&opt_fields=title%2CpackageName%2CappType%2Cicons.px256&vc=8061&from=phoenix&ch=wandoujia_wap&net=WIFI&pns=";

    public static StringRequest getAppSearchRequest(Response.Listener<String> listener
            , Response.ErrorListener errorListener, String name) {

        // The JVM must support UTF-8, so this catch should not run; if it did, the raw name would
        // be appended. URLEncoder turns spaces into '+', so "a b" is sent as "a+b".
        try {
            name = URLEncoder.encode(name, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // appListUrl ends with "pns=", so the encoded name becomes the value of that final query
        // parameter.
        StringRequest stringRequest = new StringRequest(Request.Method.GET
                , appListUrl + name, listener, errorListener);
        return stringRequest;
    }

    /**
     * 获取推荐应用
     */
    public static JsonObjectRequest getRecAppGroupRequest(Response.Listener<JSONObject> listener
            , Response.ErrorListener errorListener) {

        // GET carrying only the device id. It shares the INIT_TOKEN_URL_TAG tag with
        // getLastVersionRequest.
        JsonObjectRequest appGroupRequest = new JsonObjectRequest(
                Request.Method.GET
                , "http://www.appserver.example/api/recappgroup" + "?imei="
                + MoApplication.getInstance().getDeviceId2()
                , listener, errorListener);

        appGroupRequest.setTag("INIT_TOKEN_URL_TAG");
        return appGroupRequest;
    }

    /**
     * 获取最新版本
     */
    public static JsonObjectRequest getLastVersionRequest(Map<String, Object> data
            , Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {

        // Every query value is read at call time from MoApplication and the installed version
        // name. apptype is fixed at "1".
        String url = "http://www.appserver.example//api/query_wq_last_version"
                + "?version=" + AndroidUtils.getVersionName(MoApplication.getInstance())
                + "&apptype=" + "1"
                + "&brands=" + MoApplication.getInstance().getDeviceManufacturer()
                + "&imei=" + MoApplication.getInstance().getDeviceId2()
                + "&phone_type=" + MoApplication.getInstance().getDeviceModel()
                + "&source=空";

        // The null body makes this request a GET.
        JsonObjectRequest appGroupRequest = new JsonObjectRequest(
                url
                , null, listener, errorListener);

        appGroupRequest.setTag("INIT_TOKEN_URL_TAG");
        return appGroupRequest;
    }

    /**
     * 获取搜索建议
     */
    public static StringRequest getSuggestRequest(Response.Listener<String> listener, Response.ErrorListener errorListener, String key) {
        // Same encoding step as getAppSearchRequest. The encoded key becomes the wd value, and the
        // reply is passed to the listener unparsed as a String.
        try {
            key = URLEncoder.encode(key, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringRequest stringRequest = new StringRequest(Request.Method.GET
                , "http://suggestion.baidu.com/su?wd=" + key, listener, errorListener);
        return stringRequest;
    }

    /**
     * 获取应用配置
     */
    public static JsonObjectRequest getConstantUrlRequest(Response.Listener<JSONObject> listener
            , Response.ErrorListener errorListener) {
        // The URL comes from ApiConfig.APP_CONFIG_URL. No tag is set, so cancelling by tag does
        // not reach this request.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET
                , ApiConfig.APP_CONFIG_URL, listener, errorListener);
        return jsObjRequest;
    }


    public static JsonObjectRequest getLeCheckRequest(Map<String, Object> data
            , Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {

        // The map is converted to a JSONObject. Because the body is not null, the request goes out
        // as a POST.
        JSONObject json = new JSONObject(data);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest("http://www.appserver.example/api/leCheck"
                , json, listener, errorListener);

        jsObjRequest.setTag("ACTIVATE_SERIAL_URL_TAG");
        return jsObjRequest;
    }

    public static JsonObjectRequest getStatisticsRequest(Map<String, Object> data
            , Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {

        JSONObject json = new JSONObject(data);
        // Same POST-with-JSON-body pattern as getLeCheckRequest, sent to the statistics_new
        // endpoint.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest("http://www.appserver.example//api/statistics_new"
                , json, listener, errorListener);

        jsObjRequest.setTag("ACTIVATE_SERIAL_URL_TAG");
        return jsObjRequest;
    }

    public static StringRequest getEmojiSearchRequest(Response.Listener<String> listener, Response.ErrorListener errorListener) {

        // The title ends with a space, which URLEncoder sends as a trailing '+', so the server
        // receives the title including that space.
        String stringTitle = "表情搜索热词 ";
        try {
            stringTitle = URLEncoder.encode(stringTitle, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringRequest stringRequest = new StringRequest(Request.Method.GET
                , "http://www.appserver.example/api/get_common?title=" + stringTitle, listener, errorListener);
        // No other request built in this class uses SCAN_URL_TAG.
        stringRequest.setTag("SCAN_URL_TAG");
        // A 3000 ms timeout, 0 retries and a backoff of 1 mean exactly one attempt, which fails
        // with a TimeoutError after about 3 seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 0, 1f));
        return stringRequest;
    }

    public static JsonObjectRequest getStaticRequest(Map<String, Object> data
            , Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        JSONObject json = new JSONObject(data);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest("http://www.appserver.example/api/static"
                , json, listener, errorListener);

        jsObjRequest.setTag("ACTIVATE_SERIAL_URL_TAG");
        return jsObjRequest;
    }

    public static StringRequest getEmojiSwitchRequest(Response.Listener<String> listener, Response.ErrorListener errorListener) {

        String stringTitle = "搜狗表情开关";
        try {
            stringTitle = URLEncoder.encode(stringTitle, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Same get_common lookup as getEmojiSearchRequest, with a different title and no tag.
        StringRequest stringRequest = new StringRequest(Request.Method.GET
                , "http://www.appserver.example/api/get_common?title=" + stringTitle, listener, errorListener);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 0, 1f));
        return stringRequest;
    }

    public static JsonObjectRequest getSetWqFeedRequest(Map<String, Object> data
            , Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        JSONObject json = new JSONObject(data);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest("http://www.appserver.example/api/set_wq_feed"
                , json, listener, errorListener);

        jsObjRequest.setTag("ACTIVATE_SERIAL_URL_TAG");
        return jsObjRequest;
    }


    public static JsonObjectRequest getBuyUrlRequest(Map<String, Object> data, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        JSONObject json = new JSONObject(data);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest("http://www.appserver.example/api/get_buy_url"
                , json, listener, errorListener);

        jsObjRequest.setTag("ACTIVATE_SERIAL_URL_TAG");
        return jsObjRequest;
    }

    /**
     * 微信支付下单：body 为商品描述，totalFee 为金额（分）
     */
    public static JsonObjectRequest getPayOrderRequest(String body, String totalFee
            , Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The body is built by hand. total_fee is sent as the exact string given, an amount in fen
        // according to the doc comment, so "100" means 100 fen.
        JSONObject json = new JSONObject();
        try {
            json.put("body", body);
            json.put("total_fee", totalFee);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The body is not null, so this is a POST. No tag is set.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest("http://www.appserver.example/api/pay_order"
                , json, listener, errorListener);
        return jsObjRequest;
    }
}
