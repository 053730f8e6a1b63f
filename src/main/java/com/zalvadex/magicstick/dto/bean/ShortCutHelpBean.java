package com.zalvadex.magicstick.dto.bean;

/**
 * Help text of one shortcut: its name, a long description, an icon resource and a one-line tip.
 */
public class ShortCutHelpBean {

    public String name;
    public String detail;
    public int icon;
    public String msg;

}
