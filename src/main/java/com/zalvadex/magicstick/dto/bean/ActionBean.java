/*
 * Plain mutable record of one stored action plus an integer position.
 */
package com.zalvadex.magicstick.dto.bean;

public class ActionBean {

    /*记录存储时间*/
    public String actionTime;
    /*记录类型*/
    public int actionCategory;
    /*记录执行功能*/
    public String actionFunc;
    public int actionPosition;

}
