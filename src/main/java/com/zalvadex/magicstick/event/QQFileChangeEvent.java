package com.zalvadex.magicstick.event;

/**
 * The type QQ file change event.
 */
public class QQFileChangeEvent {
    /**
     * The Code.
     */
    public int code;

    /**
     * Instantiates a new QQ file change event.
     *
     * @param code the code
     */
    public QQFileChangeEvent(int code) {
        // code is public, so callers can change it after construction.
        this.code = code;
    }
}
