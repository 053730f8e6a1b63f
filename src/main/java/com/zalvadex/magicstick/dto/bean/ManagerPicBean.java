/*
 * Holds a File with a position and a size value; getFile and setFile read and write the field
 * named path.
 */
package com.zalvadex.magicstick.dto.bean;

import java.io.File;

public class ManagerPicBean {
    public int position;
    /**
     * Stays 0 until setPathSize, since the two-argument constructor does not set it.
     */
    public long pathSize;
    public File path;

    /**
     * Leaves path null and position 0.
     */
    public ManagerPicBean(){}

    public ManagerPicBean(int position, File path) {
        this.position = position;
        this.path = path;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public long getPathSize() {
        return pathSize;
    }

    public void setPathSize(long pathSize) {
        this.pathSize = pathSize;
    }

    public File getFile() {
        return path;
    }

    public void setFile(File path) {
        this.path = path;
    }

}
