package com.zalvadex.magicstick.event;

/**
 * The type Change people event.
 */
public class ChangePeopleEvent {
    /**
     * The Name.
     */
    public String name;

    /**
     * Instantiates a new Change people event.
     *
     * @param name the name
     */
    public ChangePeopleEvent(String name) {
        // name is public and may be null if null is passed.
        this.name = name;
    }
}
