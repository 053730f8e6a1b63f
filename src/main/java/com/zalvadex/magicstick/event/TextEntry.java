package com.zalvadex.magicstick.event;

/**
 * The type Text entry.
 */
public class TextEntry {
    /**
     * Fields are public and also read through getText; timestamp has no getter.
     */
    public String text;
    public long timestamp;

    /**
     * Instantiates a new Text entry.
     *
     * @param text      the text
     * @param timestamp the timestamp
     */
    public TextEntry(String text, long timestamp) {
        this.text = text;
        this.timestamp = timestamp;
    }

    /**
     * Gets text.
     *
     * @return the text
     */
    public String getText() {
        return text;
    }
}
