package com.zalvadex.magicstick.event;

/**
 * The type Guide event.
 */
public class GuideEvent {
    /**
     * The Position.
     */
    int position;

    /**
     * Instantiates a new Guide event.
     *
     * @param position the position
     */
    public GuideEvent(int position) {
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
