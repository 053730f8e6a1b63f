package com.zalvadex.magicstick.event;

/**
 * The type Sfs change event.
 */
public class SfsChangeEvent {
    /**
     * The Code.
     */
    public int code;

    /**
     * Instantiates a new Sfs change event.
     *
     * @param code the code
     */
    public SfsChangeEvent(int code) {
        // code is public, so callers can change it after construction.
        this.code = code;
    }
}
