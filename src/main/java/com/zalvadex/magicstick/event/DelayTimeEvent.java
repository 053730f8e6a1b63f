package com.zalvadex.magicstick.event;

/**
 * The type Delay time event.
 */
public class DelayTimeEvent {
    /**
     * The Delay.
     */
    public int delay;

    /**
     * Instantiates a new Delay time event.
     *
     * @param delay the delay
     */
    public DelayTimeEvent(int delay) {
        // delay is public, so callers can change it after construction.
        this.delay = delay;
    }
}
