package com.zalvadex.magicstick.event;

import java.util.List;

/**
 * The type Grid delete event.
 */
public class GridDeleteEvent {
    /**
     * The Ids.
     */
    List<Integer> ids;
    /**
     * The grid position.
     */
    int gridPosition;

    /**
     * Instantiates a new Grid delete event.
     *
     * @param ids          the ids
     * @param gridPosition the grid position
     */
    public GridDeleteEvent(List<Integer> ids, int gridPosition) {
        // Stores the caller's list itself, so later changes to it show through getIds.
        this.ids = ids;
        this.gridPosition = gridPosition;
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
     * Gets grid position.
     *
     * @return the grid position
     */
    public int getGridPosition() {
        return gridPosition;
    }
}
