/*
 * Plain mutable holder of a package name plus two public integer fields.
 */
package com.zalvadex.magicstick.dto;

public class AccelerateBean {
    public String packName;
    public int sorce;
    public int memory;
}
