package com.zalvadex.magicstick.dto.findappbean;

import android.graphics.drawable.Drawable;

/**
 * A launchable app as the dial-pad search holds it: icon, label and package name.
 */
public class KeyBoardBean {

    public Drawable icon;
    public String name;
    public String packagName;

    public KeyBoardBean(Drawable icon, String name) {
        this.icon = icon;
        this.name = name;
    }
}
