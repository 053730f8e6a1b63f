package com.zalvadex.magicstick.event;

/**
 * The type Offset holder.
 */
public class OffsetHolder {
    /**
     * The Offset.
     */
    public int offset;

    /**
     * Instantiates a new Offset holder.
     *
     * @param offset the offset
     */
    public OffsetHolder(int offset) {
        // offset is public, so callers can change it after construction.
        this.offset = offset;
    }
}
