/*
 * Plain holder for a name, a number kept as a string, and an id.
 */
package com.zalvadex.magicstick.dto.bean;

public class DialBean {
    public String name;
    public String number;
    public int id;

}
