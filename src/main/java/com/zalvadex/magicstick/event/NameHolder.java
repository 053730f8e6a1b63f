package com.zalvadex.magicstick.event;

/**
 * The type Name holder.
 */
public class NameHolder {
    /**
     * The Name.
     */
    public String name;

    /**
     * Instantiates a new Name holder.
     *
     * @param name the name
     */
    public NameHolder(String name) {
        // name is public and may be null if null is passed.
        this.name = name;
    }
}
