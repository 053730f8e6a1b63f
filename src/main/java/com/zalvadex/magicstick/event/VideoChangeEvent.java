package com.zalvadex.magicstick.event;

/**
 * The type Video change event.
 */
public class VideoChangeEvent {
    /**
     * The Code.
     */
    public int code;

    /**
     * Instantiates a new Video change event.
     *
     * @param code the code
     */
    public VideoChangeEvent(int code) {
        // code is public, so callers can change it after construction.
        this.code = code;
    }
}
