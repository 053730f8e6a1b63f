package com.zalvadex.magicstick.event;

/**
 * The type Count holder.
 */
public class CountHolder {
    /**
     * The Count.
     */
    public int count;

    /**
     * Instantiates a new Count holder.
     *
     * @param count the count
     */
    public CountHolder(int count) {
        // count is public, so callers can change it after construction.
        this.count = count;
    }
}
