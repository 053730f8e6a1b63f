/*
 * Collects request parameters as strings in a HashMap and accepts only exact boxed number types
 * and String. getParams returns that same map, not a copy.
 */
package com.zalvadex.magicstick.volley;

import java.util.HashMap;
import java.util.Map;

/**
 * Name : RequestParams
 */
public class RequestParams {
    Map<String, String> params;
    Class[] allowedTypes = {Integer.class, Long.class, Short.class, Float.class, Double.class, String.class};
    public RequestParams() {
        params = new HashMap<>();
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void put(String k, Object v) {
        try {
            // A value of any other class, or a null value (which fails on getClass), makes
            // isAllowedType throw. The catch below prints the exception and the key is not stored.
            // put("size", 100) stores "100".
            if (isAllowedType(v)) {
                params.put(k, v + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isAllowedType(Object obj) throws Exception {
        for (Class clazz : allowedTypes) {
            if (obj.getClass() == clazz) {
                return true;
            }
        }
        throw new Exception("param " + obj + " is not allowed.");
    }
}
