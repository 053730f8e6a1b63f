package com.zalvadex.magicstick.event;

/**
 * The type Red point event.
 */
public class RedPointEvent {
    /**
     * Private with no setter, so the type is fixed once constructed.
     */
    private int type;

    /**
     * Instantiates a new Red point event.
     *
     * @param type the type
     */
    public RedPointEvent(int type) {
        this.type = type;
    }

    /**
     * Gets type.
     *
     * @return the type
     */
    public int getType() {
        return type;
    }
}
