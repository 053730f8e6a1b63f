package com.zalvadex.magicstick.dto.findappbean;

import android.graphics.drawable.Drawable;

/**
 * An app in the find-app list: label, package, icon, and sortLetters, the upper-case first pinyin
 * letter it is grouped under ("#" for other names, "" for the recent-apps row).
 */
public class GroupMemberBean {

    public String name;
    public String packName;
    public Drawable icon;
    public String sortLetters;

}
