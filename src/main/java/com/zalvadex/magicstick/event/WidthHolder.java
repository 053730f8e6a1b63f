package com.zalvadex.magicstick.event;

/**
 * The type Width holder.
 */
public class WidthHolder {
    /**
     * The Width.
     */
    public int width;

    /**
     * Instantiates a new Width holder.
     *
     * @param width the width
     */
    public WidthHolder(int width) {
        // width is public, so callers can change it after construction.
        this.width = width;
    }
}
