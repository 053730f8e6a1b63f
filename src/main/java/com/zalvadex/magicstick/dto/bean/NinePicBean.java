/*
 * Serializable pair of a time string and a list of url strings; the constructor takes time first.
 */
package com.zalvadex.magicstick.dto.bean;

import java.io.Serializable;
import java.util.List;

public class NinePicBean implements Serializable {
    public List<String> urlList;
    public String time;

    public NinePicBean(String time, List<String> urlList) {
        this.urlList = urlList;
        this.time = time;
    }
}
