/*
 * Holds the status code parsed from a server response. getCode treats 0 as absent and falls back
 * to fallbackCode, so code 0 with fallbackCode 22001 returns 22001.
 */
package com.zalvadex.magicstick.volley;

/**
 * Name : ResponseStatus
 * Role : 请求状态类
 */
public class ResponseStatus {
    public int code;
    public int fallbackCode;

    public int getCode(){
        if(code != 0){
            return code;
        }else{
            return fallbackCode;
        }
    }
}
