package com.zalvadex.magicstick.event;

import java.util.List;

/**
 * The type Id list entry.
 */
public class IdListEntry {
    /**
     * The Ids.
     */
    List<Integer> ids;
    /**
     * The Total.
     */
    int total;

    /**
     * Instantiates a new Id list entry.
     *
     * @param ids   the ids
     * @param total the total
     */
    public IdListEntry(List<Integer> ids, int total) {
        // Same fields as IdCountHolder, but with no getters; only this package can read them.
        this.ids = ids;
        this.total = total;
    }
}
