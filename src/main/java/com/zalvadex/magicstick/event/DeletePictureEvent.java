package com.zalvadex.magicstick.event;

/**
 * The type Delete picture event.
 */
public class DeletePictureEvent {

    /**
     * The Position.
     */
    int position;

    /**
     * Instantiates a new Delete picture event.
     *
     * @param position the position
     */
    public DeletePictureEvent(int position) {
        // position is package-private; outside this package it is readable only via getPosition.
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
