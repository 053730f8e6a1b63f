/*
 * Holds a display name, a Drawable icon and a package name, all set by its only constructor.
 */
package com.zalvadex.magicstick.dto.bean;

import android.graphics.drawable.Drawable;

public class QuickFileBean {

    public String name;
    public Drawable icon;
    public String packName;


    public QuickFileBean(String name, Drawable icon,String packName) {
        this.name = name;
        this.icon = icon;
        this.packName=packName;
    }

}
