/*
 * Turns a response's "hot" object into a list of Hot entries, reading word and url from the
 * numbered keys "1" to "20".
 */
package com.zalvadex.magicstick.dto;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 热搜数据解析
 */

public class HotSearchPaser {

    public List<Hot> parseJsonObject(JSONObject jsonObject) {
        JSONObject hot = null;
        List<Hot> hots = null;
        try {
            hots = new ArrayList<Hot>();
                hot = jsonObject.optJSONObject("hot");
                if (hot != null) {
                    // Keys run from "1" to "20". A missing key gives a null obj, and the exception
                    // ends the loop. If only keys 1 to 5 exist, five entries come back. With no
                    // "hot" object, the list is empty.
                    for (int i = 0; i < 20; i++) { // 最多20个热搜词条
                        JSONObject obj = hot.optJSONObject((i + 1) + "");
                        Hot hots1 = new Hot();
                        hots1.word = obj.optString("word");
                        hots1.url = obj.optString("url");
                        hots.add(hots1);
                    }
                }
        } catch (Exception e) {
        }

        return hots;
    }

    /**
     * This is an inner class, so new instances need an enclosing parser instance.
     */
    public class Hot {
        // 热词
        String word;
        // 热词对应的链接
        String url;

        public String getUrl() {
            return url;
        }

        public String getWord() {
            return word;
        }

        @Override
        public String toString() {
            return "Hot{" +
                    "word='" + word + '\'' +
                    ", url='" + url + '\'' +
                    '}';
        }
    }
}
