/*
 * Serializable product record with label, link, icon, price and title, all kept as text.
 */
package com.zalvadex.magicstick.dto.bean;

import java.io.Serializable;

public class GoodsInfoBean implements Serializable{
    public String lable;
    public String url;
    public String icon;
    public String price;
    public String title;
}
