package com.zalvadex.magicstick.event;

/**
 * The type Position holder.
 */
public class PositionHolder {
    /**
     * The Position.
     */
    int position;

    /**
     * Instantiates a new Position holder.
     *
     * @param position the position
     */
    public PositionHolder(int position) {
        // position is package-private, so code outside this package must read it through
        // getPosition.
        this.position = position;
    }

    /**
     * Gets position.
     *
     * @return the position
     */
    public int getPosition() {
        return position;
    }
}
