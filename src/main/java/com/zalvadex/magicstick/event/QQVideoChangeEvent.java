package com.zalvadex.magicstick.event;

/**
 * The type QQ video change event.
 */
public class QQVideoChangeEvent {
    /**
     * The Code.
     */
    public int code;

    /**
     * Instantiates a new QQ video change event.
     *
     * @param code the code
     */
    public QQVideoChangeEvent(int code) {
        // code is public, so callers can change it after construction.
        this.code = code;
    }
}
