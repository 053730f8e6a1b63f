/*
 * Public string fields for one float configuration entry.
 */
package com.zalvadex.magicstick.dto.bean;

public class FloatConfigBean {
    /**
     * Every new instance starts with usersetting set to "1".
     */
    public String usersetting="1";
    public String name;
    public String packname;
    public String icon;
    public String dateline;
    public String id;
    public String sort_order;
    public String type;
    public String updatetime;

}
