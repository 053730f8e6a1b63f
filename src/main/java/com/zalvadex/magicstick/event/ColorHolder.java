package com.zalvadex.magicstick.event;

/**
 * The type Color holder.
 */
public class ColorHolder {
    /**
     * Private with no setter, so the color is fixed once constructed.
     */
    private int color;

    /**
     * Instantiates a new Color holder.
     *
     * @param color the color
     */
    public ColorHolder(int color) {
        this.color = color;
    }

    /**
     * Gets color.
     *
     * @return the color
     */
    public int getColor() {
        return color;
    }
}
