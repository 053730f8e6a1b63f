package com.zalvadex.magicstick.event;

import android.graphics.drawable.Drawable;

/**
 * The type App icon item.
 */
public class AppIconItem {
    /**
     * Fields are private with no setters, so they are fixed after construction. label is stored
     * but has no getter.
     */
    private Drawable icon;
    private int position;
    private String label;

    /**
     * Instantiates a new App icon item.
     *
     * @param icon     the icon
     * @param position the position
     * @param label    the label
     */
    public AppIconItem(Drawable icon, int position, String label) {
        this.icon = icon;
        this.position = position;
        this.label = label;
    }

    /**
     * Gets icon.
     *
     * @return the icon
     */
    public Drawable getIcon() {
        return icon;
    }

    /**
     * Gets position.
     *
     * @return the position
     */
    public int getPosition() {
        return position;
    }
}
