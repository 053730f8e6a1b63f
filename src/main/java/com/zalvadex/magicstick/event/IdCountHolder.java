package com.zalvadex.magicstick.event;

import java.util.List;

/**
 * The type Id count holder.
 */
public class IdCountHolder {
    /**
     * The Ids.
     */
    List<Integer> ids;
    /**
     * The Total.
     */
    int total;

    /**
     * Instantiates a new Id count holder.
     *
     * @param ids   the ids
     * @param total the total
     */
    public IdCountHolder(List<Integer> ids, int total) {
        // Stores the caller's list itself, so later changes to it show through getIds.
        this.ids = ids;
        // total is stored separately and is never checked against the list size.
        this.total = total;
    }

    /**
     * Gets ids.
     *
     * @return the ids
     */
    public List<Integer> getIds() {
        return ids;
    }

    /**
     * Gets total.
     *
     * @return the total
     */
    public int getTotal() {
        return total;
    }
}
