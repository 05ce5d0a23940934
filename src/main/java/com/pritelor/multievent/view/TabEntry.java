package com.pritelor.multievent.view;

/**
 * One pager tab: its visible title and the list type passed to its fragment.
 */
public class TabEntry {

    private final String title;
    private final String type;

    public TabEntry(String title, String type) {
        this.title = title;
        this.type = type;
    }

    String getTitle() {
        return title;
    }

    String getType() {
        return type;
    }
}
