package com.pritelor.library.feature.match.viewmodel;

import java.util.ArrayList;
import java.util.List;

/**
 * Representation of a single row in the horizontal scrollview
 */
public class MatchRow {

    /**
     * The matches
     */
    private final List<MatchViewModel> matches = new ArrayList<>();

    /**
     * The capacity of the row
     */
    private final int capacity;

    /**
     * Constructs a new match row
     *
     * @param isWideMatch is the match wide
     */
    public MatchRow(boolean isWideMatch) {
        this.capacity = isWideMatch ? 4 : 2;
    }


    /**
     * Get the span used in the array
     */
    private int getUsedSpan() {
        int spanUsed = 0;
        for(MatchViewModel mvm : matches) {
            spanUsed += mvm.getSpan();
        }
        return spanUsed;
    }

    /**
     * The number of matches
     */
    public int getSize() {
        return this.matches.size();
    }

    /**
     * Get the match
     *
     * @param position index of the match in the row
     */
    public MatchViewModel getMatch(int position) {
        return matches.get(position);
    }

    /**
     * Add a match
     */
    public boolean addMatch(MatchViewModel match) {
        if((getUsedSpan() + match.getSpan()) <= capacity) {
            this.matches.add(match);
            return true;
        }
        return false;
    }

    /**
     * The capacity of each row
     */
    public int getCapacity() {
        return this.capacity;
    }
}
