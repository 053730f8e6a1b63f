/*
 * Serializable holder for an app entry's name, icon, desc, url and isAdd flag.
 */
package com.zalvadex.magicstick.dto.bean;

import java.io.Serializable;

public class AddAppBean  implements Serializable {
    public String name;
    public String icon;
    public String desc;
    public String url;
    public boolean isAdd;
}
