/*
 * Enumerates the favorite toggle states; each constant also carries a mutable rank, and because a
 * constant is a single instance, every holder of that constant sees the same rank.
 */
package com.selbero.azimov.enums;

/**
 * The state of a favorite toggle: set, cleared, not known yet, waiting on the server, or not shown.
 */
public enum FavoriteStatus {
    UNSET,
    FAVORITED,
    UNFAVORITED,
    PENDING,
    HIDDEN;

    /** The rank of a ranked favorite (RankedFavoriteAction); set on the shared constant. */
    private int rank;

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
