package com.pritelor.multievent.query;

/**
 * Defines the sort order of the users event list.
 */
public class EventSort {
    private final int type;

    /**
     * Constructor
     * @param type the type of sort to perform
     */
    public EventSort(int type) {
        // Type codes: 0 section/start time, 1 distance, 2 title, 3 access time. Others fall back
        // to defaults.
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
