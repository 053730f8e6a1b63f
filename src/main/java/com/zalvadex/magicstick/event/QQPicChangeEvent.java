package com.zalvadex.magicstick.event;

/**
 * The type QQ pic change event.
 */
public class QQPicChangeEvent {
    /**
     * The Code.
     */
    public int code;

    /**
     * Instantiates a new QQ pic change event.
     *
     * @param code the code
     */
    public QQPicChangeEvent(int code) {
        // code is public, so callers can change it after construction.
        this.code = code;
    }
}
