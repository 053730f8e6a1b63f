package com.zalvadex.magicstick.event;

/**
 * The type Clear emoji event.
 */
public class ClearEmojiEvent {
    /**
     * The Code.
     */
    public int code;

    /**
     * Instantiates a new Clear emoji event.
     *
     * @param code the code
     */
    public ClearEmojiEvent(int code) {
        // code is public, so callers can change it after construction.
        this.code = code;
    }
}
