package com.zalvadex.magicstick.event;

/**
 * The type Delete cache event.
 */
public class DeleteCacheEvent {
    /**
     * Fields are public and also read through getType; size has no getter.
     */
    public String type;
    public long size;

    /**
     * Instantiates a new Delete cache event.
     *
     * @param type the type
     * @param size the size
     */
    public DeleteCacheEvent(String type, long size) {
        this.type = type;
        this.size = size;
    }

    /**
     * Gets type.
     *
     * @return the type
     */
    public String getType() {
        return type;
    }
}
