package com.zalvadex.magicstick.event;

/**
 * The type Red number event.
 */
public class RedNumberEvent {
    /**
     * Package-private with no setter; outside this package redNumber is read-only.
     */
    int redNumber;

    /**
     * Instantiates a new Red number event.
     *
     * @param redNumber the red number
     */
    public RedNumberEvent(int redNumber) {
        this.redNumber = redNumber;
    }

    /**
     * Gets red number.
     *
     * @return the red number
     */
    public int getRedNumber() {
        return redNumber;
    }

}
