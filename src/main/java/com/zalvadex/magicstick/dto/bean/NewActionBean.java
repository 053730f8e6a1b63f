/*
 * Wraps a list of ActionlistBean records, each a set of device and app strings plus an action
 * time.
 */
package com.zalvadex.magicstick.dto.bean;

import java.util.ArrayList;

public class NewActionBean {

    public ArrayList<ActionlistBean> actionlist;

    /**
     * Static nested; every field is a string, including actionTime.
     */
    public static class ActionlistBean {

        public String imei;
        public String version;
        public String brand;
        public String model;
        public String type;
        public String appname;
        public String actionTime;
    }
}
