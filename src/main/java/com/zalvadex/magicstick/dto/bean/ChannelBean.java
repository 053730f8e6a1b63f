/*
 * Plain holder of four strings: serial, from, author and time.
 */
package com.zalvadex.magicstick.dto.bean;

public class ChannelBean {

    public String serial;
    public String from;
    public String author;
    public String time;

}
