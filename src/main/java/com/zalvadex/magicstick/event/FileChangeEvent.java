package com.zalvadex.magicstick.event;

/**
 * The type File change event.
 */
public class FileChangeEvent {
    /**
     * The Code.
     */
    public int code;

    /**
     * Instantiates a new File change event.
     *
     * @param code the code
     */
    public FileChangeEvent(int code) {
        // code is public, so callers can change it after construction.
        this.code = code;
    }
}
