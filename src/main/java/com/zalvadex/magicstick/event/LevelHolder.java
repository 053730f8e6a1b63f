package com.zalvadex.magicstick.event;

/**
 * The type Level holder.
 */
public class LevelHolder {
    /**
     * The Level.
     */
    public int level;

    /**
     * Instantiates a new Level holder.
     *
     * @param level the level
     */
    public LevelHolder(int level) {
        // level is public, so callers can change it after construction.
        this.level = level;
    }
}
