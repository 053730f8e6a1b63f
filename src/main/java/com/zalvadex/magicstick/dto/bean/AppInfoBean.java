package com.zalvadex.magicstick.dto.bean;

import android.graphics.drawable.Drawable;

/**
 * An installed launchable app: its label, package name and icon.
 */
public class AppInfoBean {

    public String name;
    public String packageName;
    public Drawable icon;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
