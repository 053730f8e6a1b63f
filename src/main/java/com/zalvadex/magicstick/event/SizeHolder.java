package com.zalvadex.magicstick.event;

/**
 * The type Size holder.
 */
public class SizeHolder {

    /**
     * The Size.
     */
    int size;

    /**
     * Instantiates a new Size holder.
     *
     * @param size the size
     */
    public SizeHolder(int size) {
        // size is package-private; outside this package it is readable only via getSize.
        this.size = size;
    }

    /**
     * Gets size.
     *
     * @return the size
     */
    public int getSize() {
        return size;
    }

}
