/*
 * Plain holder of four strings: prompt, floats, points and broken.
 */
package com.zalvadex.magicstick.dto.bean;

public class MobileBean {

    public String prompt;
    public String floats;
    public String points;
    public String broken;
}
