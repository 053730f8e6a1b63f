/*
 * Holds a header string with a position and a File, behind getters and setters; getFile and
 * setFile map to path, getHearder and setHearder to hearder.
 */
package com.zalvadex.magicstick.dto.bean;

import java.io.File;

public class ManagerPicHeaderBean {
    public String hearder;
    public int position;
    public File path;

    public ManagerPicHeaderBean(){}

    /**
     * Arguments come in the order position, path, header, which differs from the field order.
     */
    public ManagerPicHeaderBean(int position, File path, String hearder) {
        this.position = position;
        this.path = path;
        this.hearder = hearder;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getHearder() {
        return hearder;
    }

    public void setHearder(String hearder) {
        this.hearder = hearder;
    }

    public File getFile() {
        return path;
    }

    public void setFile(File path) {
        this.path = path;
    }

}
