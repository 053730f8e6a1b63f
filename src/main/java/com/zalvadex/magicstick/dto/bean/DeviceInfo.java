/*
 * Bean for one device record: activation code and id, device id and model, device and OS type,
 * register time and two screen dimensions. Each private field has one getter and one setter, and
 * setters store values as given, including null or negative numbers.
 */
package com.zalvadex.magicstick.dto.bean;

public class DeviceInfo {

    private String activeCode;
    private String activeId;
    private String devId;
    private String devModel;
    private String deviceType;
    private String osType;
    /**
     * Kept as a string; no date format is checked here.
     */
    private String registerTime;
    /**
     * Both screen ints are 0 until set, so an unset record reports a 0 by 0 screen.
     */
    private int screenHeight;
    private int screenWidth;

    public String getActiveCode() {
        return activeCode;
    }

    public String getActiveId() {
        return activeId;
    }

    public String getDevId() {
        return devId;
    }

    public String getDevModel() {
        return devModel;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getOsType() {
        return osType;
    }

    public String getRegisterTime() {
        return registerTime;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setActiveCode(String activeCode) {
        this.activeCode = activeCode;
    }

    public void setActiveId(String activeId) {
        this.activeId = activeId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setDevModel(String devModel) {
        this.devModel = devModel;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public void setRegisterTime(String registerTime) {
        this.registerTime = registerTime;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }
}
