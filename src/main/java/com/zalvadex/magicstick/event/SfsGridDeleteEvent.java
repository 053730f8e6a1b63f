package com.zalvadex.magicstick.event;

import java.util.List;

/**
 * The type Sfs grid delete event.
 */
public class SfsGridDeleteEvent {
    /**
     * The Ids.
     */
    List<Integer> ids;
    /**
     * The grid position.
     */
    int gridPosition;

    /**
     * Instantiates a new Sfs grid delete event.
     *
     * @param ids          the ids
     * @param gridPosition the grid position
     */
    public SfsGridDeleteEvent(List<Integer> ids, int gridPosition) {
        // Same fields as GridDeleteEvent, but with no getters; only this package can read them.
        this.ids = ids;
        this.gridPosition = gridPosition;
    }
}
