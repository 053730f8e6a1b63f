package com.zalvadex.magicstick.event;

/**
 * The type Index holder.
 */
public class IndexHolder {
    /**
     * The Index.
     */
    public int index;

    /**
     * Instantiates a new Index holder.
     *
     * @param index the index
     */
    public IndexHolder(int index) {
        // index is public, so callers can change it after construction.
        this.index = index;
    }
}
