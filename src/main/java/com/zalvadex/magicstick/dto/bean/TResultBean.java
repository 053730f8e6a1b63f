package com.zalvadex.magicstick.dto.bean;

/**
 * A server reply as TParasJson reads it: code, message (msg) and the raw data text. The other
 * fields come from the channel info.
 */
public class TResultBean {

    public int code;
    public String msg;
    public String data;
    public String author;
    public String from;
    public String serial;
    public String time;

}
