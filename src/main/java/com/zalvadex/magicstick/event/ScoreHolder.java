package com.zalvadex.magicstick.event;

/**
 * The type Score holder.
 */
public class ScoreHolder {
    /**
     * The Score.
     */
    public int score;

    /**
     * Instantiates a new Score holder.
     *
     * @param score the score
     */
    public ScoreHolder(int score) {
        // score is public, so callers can change it after construction.
        this.score = score;
    }
}
