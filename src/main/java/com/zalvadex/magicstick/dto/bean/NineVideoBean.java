/*
 * Serializable holder of a time string, a url list and a VideoType string, filled from the
 * constructor's third argument.
 */
package com.zalvadex.magicstick.dto.bean;

import java.io.Serializable;
import java.util.List;

public class NineVideoBean  implements Serializable {
    public List<String> urlList;
    public String time;
    public String VideoType;

    public NineVideoBean(String time, List<String> urlList,String type) {
        this.urlList = urlList;
        this.time = time;
        this.VideoType = type;
    }
}
