/*
 * Static helpers turn JSON text into string arrays, beans and result holders. Each helper swallows
 * errors and returns what it built so far: null for the array and Gson helpers, a partly filled
 * bean for the others.
 */
package com.zalvadex.magicstick.dto.result;

import com.google.gson.Gson;
import com.zalvadex.magicstick.dto.bean.ChannelBean;
import com.zalvadex.magicstick.dto.bean.MobileBean;
import com.zalvadex.magicstick.dto.bean.TResultBean;

import org.json.JSONArray;
import org.json.JSONObject;

public class TParasJson {
    public static String[] getArrByJson(String json) {
        String[] result = null;
        try {
            // Text that is not a JSON array throws here, so null is returned.
            JSONArray jsonArr = new JSONArray(json);
            // The array is created before the loop, so if one element fails, it is still returned
            // with that slot and all later slots null.
            result = new String[jsonArr.length()];
            for (int i = 0; i < jsonArr.length(); i++) {
                result[i] = jsonArr.getString(i);
            }
        } catch (Exception e) {
        }
        return result;
    }

    public static ChannelBean getChannelByJson(String json) {
        ChannelBean bean = new ChannelBean();
        try {
            // Keys are read in order, and the first missing one ends the try, so the fields after
            // it are never set.
            JSONObject object = new JSONObject(json);
            bean.from = object.getString("from");
            bean.serial = object.getString("serial");
            bean.time = object.getString("time");
            bean.author = object.getString("author");
        } catch (Exception e) {
        }
        return bean;
    }

    public static MobileBean getMobileBean(String jsonString) {
        MobileBean mobileBean = new MobileBean();
        try {
            JSONObject json = new JSONObject(jsonString);
            // Each key has its own try, so one missing key does not stop the others from being
            // read.
            try {
                mobileBean.broken = json.getString("broken");
            } catch (Exception e) {
            }
            try {
                mobileBean.points = json.getString("points");
            } catch (Exception e) {
            }
            try {
                mobileBean.floats = json.getString("floats");
            } catch (Exception e) {
            }
            try {
                mobileBean.prompt = json.getString("prompt");
            } catch (Exception e) {
            }
        } catch (Exception e) {
        }
        return mobileBean;
    }

    public static <T> Object getObjectByJson(String jsonString, Class<T> beanClass) {
        Object obj = null;
        try {
            // The return type is Object, so callers must cast it to the requested class.
            obj = new Gson().fromJson(jsonString, beanClass);
        } catch (Exception e) {
        }
        return obj;
    }

    public static TResultBean getResult(String jsonString) {
        TResultBean bean = new TResultBean();
        try {
            JSONObject json = new JSONObject(jsonString);
            // The same stop-at-first-missing rule applies: without code, message and data are
            // never read.
            bean.code = json.getInt("code");
            bean.msg = json.getString("message");
            bean.data = json.getString("data");
        } catch (Exception e) {
        }
        return bean;
    }

    public static TResultBean getResult(JSONObject jsonObject) {
        TResultBean bean = new TResultBean();
        try {
            // Works like the string version but skips the text parsing step.
            bean.code = jsonObject.getInt("code");
            bean.msg = jsonObject.getString("message");
            bean.data = jsonObject.getString("data");
        } catch (Exception e) {
        }
        return bean;
    }
}
