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
     * The GridPosition.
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
        // gridPosition is stored separately and is never checked against the list size.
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
     * Gets gridPosition.
     *
     * @return the gridPosition
     */
    public int getGridPosition() {
        return gridPosition;
    }
}
