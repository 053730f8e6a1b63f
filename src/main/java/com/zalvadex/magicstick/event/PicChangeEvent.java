package com.zalvadex.magicstick.event;

/**
 * The type Pic change event.
 */
public class PicChangeEvent {
    /**
     * The Code.
     */
    public int code;

    /**
     * Instantiates a new Pic change event.
     *
     * @param code the code
     */
    public PicChangeEvent(int code) {
        // code is public, so callers can change it after construction.
        this.code = code;
    }
}
