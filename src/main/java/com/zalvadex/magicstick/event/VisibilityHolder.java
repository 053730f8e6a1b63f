package com.zalvadex.magicstick.event;

/**
 * The type Visibility holder.
 */
public class VisibilityHolder {
    /**
     * Package-private with no getter, so only this package can read visible.
     */
    boolean visible;

    /**
     * Instantiates a new Visibility holder.
     *
     * @param visible the visible
     */
    public VisibilityHolder(boolean visible) {
        this.visible = visible;
    }

}
