package com.zalvadex.magicstick.event;

/**
 * The type Delay holder.
 */
public class DelayHolder {
    /**
     * The Delay.
     */
    public int delay;

    /**
     * Instantiates a new Delay holder.
     *
     * @param delay the delay
     */
    public DelayHolder(int delay) {
        // delay is public, so callers can change it after construction.
        this.delay = delay;
    }
}
