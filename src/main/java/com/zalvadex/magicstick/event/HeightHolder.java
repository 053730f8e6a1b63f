package com.zalvadex.magicstick.event;

/**
 * The type Height holder.
 */
public class HeightHolder {
    /**
     * The Height.
     */
    public int height;

    /**
     * Instantiates a new Height holder.
     *
     * @param height the height
     */
    public HeightHolder(int height) {
        // height is public, so callers can change it after construction.
        this.height = height;
    }
}
