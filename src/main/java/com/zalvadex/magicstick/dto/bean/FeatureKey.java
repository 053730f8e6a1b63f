/*
 * Public string fields for one feature key entry; sort_order, status and type are kept as strings.
 */
package com.zalvadex.magicstick.dto.bean;

public class FeatureKey {

    public String name;
    public String name_en;
    public String packname;
    public String icon;
    public String url;
    public String dateline;
    public String id;
    public String sort_order;
    public String status;
    public String type;
}
