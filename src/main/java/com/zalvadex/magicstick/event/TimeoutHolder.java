package com.zalvadex.magicstick.event;

/**
 * The type Timeout holder.
 */
public class TimeoutHolder {
    /**
     * Package-private with no setter; outside this package timeout is read-only.
     */
    int timeout;

    /**
     * Instantiates a new Timeout holder.
     *
     * @param timeout the timeout
     */
    public TimeoutHolder(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Gets timeout.
     *
     * @return the timeout
     */
    public int getTimeout() {
        return timeout;
    }

}
