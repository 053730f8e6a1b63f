package com.zalvadex.magicstick.dto.bean;

/**
 * One shortcut entry: a label, a drawable resource id for its icon, and the package (or the
 * internal "sc_" key) it opens. class_name is only set for app entries.
 */
public class ShortCutBean {

    private String name;
    private int icon;
    private String pack_name;
    private String class_name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getPack_name() {
        return pack_name;
    }

    public void setPack_name(String pack_name) {
        this.pack_name = pack_name;
    }

    public String getClass_name() {
        return class_name;
    }

}
