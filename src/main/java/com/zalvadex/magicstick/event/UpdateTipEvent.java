package com.zalvadex.magicstick.event;

/**
 * The type Update tip event.
 */
public class UpdateTipEvent {
    /**
     * Package-private with no getter, so only this package can read visible.
     */
    boolean visible;

    /**
     * Instantiates a new Update tip event.
     *
     * @param visible the visible
     */
    public UpdateTipEvent(boolean visible) {
        this.visible = visible;
    }

}
