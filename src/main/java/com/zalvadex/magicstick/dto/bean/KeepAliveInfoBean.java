package com.zalvadex.magicstick.dto.bean;

/**
 * One keep-alive check entry: what was checked or restarted (type) and when (time, as text).
 */
public class KeepAliveInfoBean {

    public String type;
    public String time;
}
