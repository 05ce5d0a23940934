/*
 * Labels a group of events with display text and a numeric order; ordering uses only the number,
 * while equality uses both.
 */
package com.pritelor.multievent.query;

/**
 * Class to help sorting groups of events; allows grouping by (for example) first letter.
 *
 */
public class SortKey implements Comparable {
    private final String key;
    private final int order;
    public SortKey(String key) {
        this.key = key;
        this.order = 0;
    }
    public SortKey(String key, int order) {
        this.key = key;
        this.order = order;
    }
    public int compareKey(SortKey key)
    {
        // Keys with equal order compare as 0 even when their text differs, e.g. letter keys "A"
        // and "B".
        return Integer.compare(this.order, key.order);
    }
    public String getKey() { return key; }
    @Override
    public int compareTo(Object anotherObject)
    {
        return this.compareKey((SortKey)anotherObject);
    }
    @Override
    public boolean equals(Object o) {

        if (this == o)
            return true;

        if (o == null || getClass() != o.getClass())
            return false;

        SortKey sortKey = (SortKey) o;

        return order == sortKey.order && key.equals(sortKey.key);
    }
    @Override
    public int hashCode() {
        // Hashes only the text; equal keys share text, so they hash alike.
        return key != null ? key.hashCode() : 0;
    }
}
