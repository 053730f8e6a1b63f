package com.zalvadex.magicstick.event;

import java.util.List;

/**
 * The type Name list entry.
 */
public class NameListEntry {

    /**
     * The Names.
     */
    public List<String> names;
    /**
     * The Count.
     */
    public int count;

    /**
     * Instantiates a new Name list entry.
     *
     * @param names the names
     * @param count the count
     */
    public NameListEntry(List<String> names, int count) {
        this.names = names;
        // count is stored apart from names and is never checked against names.size().
        this.count = count;
    }
}
