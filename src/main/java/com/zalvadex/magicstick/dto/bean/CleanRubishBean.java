/*
 * Holds one junk-cleaning entry: app name and icon, description, size as text and as a number,
 * path, package, version and list position.
 */
package com.zalvadex.magicstick.dto.bean;

import android.graphics.drawable.Drawable;

public class CleanRubishBean {
    public String appName;
    public Drawable appIcon;
    public String rubishDesc;
    // 文件的实际大小
    public String appLength;
    // 文件路径 。如果是目录，保存的是文件名。
    public String apkPath;
    public String packgeName;
    public String apkVersion;

    public long pathSize;

    public int postion;
}
