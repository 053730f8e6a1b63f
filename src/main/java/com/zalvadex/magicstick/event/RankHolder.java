package com.zalvadex.magicstick.event;

/**
 * The type Rank holder.
 */
public class RankHolder {
    /**
     * The Rank.
     */
    public int rank;

    /**
     * Instantiates a new Rank holder.
     *
     * @param rank the rank
     */
    public RankHolder(int rank) {
        // rank is public, so callers can change it after construction.
        this.rank = rank;
    }
}
