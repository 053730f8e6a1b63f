package com.zalvadex.magicstick.volley.api;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情搜索接口的返回: {"datas":[...]}.
 */
public class BQSSApiResponseObject<T> {

    private List<T> datas;

    /**
     * Never null: a reply without "datas" reads as an empty page.
     */
    public List<T> getDatas() {
        if (datas == null) {
            datas = new ArrayList<>();
        }
        return datas;
    }
}
