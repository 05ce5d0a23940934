/*
 * A drawer row that carries only a title and always reports the header view type, which the view
 * holder factory maps to the header row. A null title is stored as the empty string.
 */
package com.pritelor.core.menu.drawer.model;

/**
 * A drawer section entry: only a title, shown as a header row.
 */
public class DrawerMenuTitledEntry implements DrawerMenuEntry {

    /**
     * The view type of section header rows.
     */
    public static final String VIEW_TYPE_HEADER = "header";

    private final String title;

    public DrawerMenuTitledEntry(String title) {
        this.title = title == null ? "" : title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String getViewType() {
        return VIEW_TYPE_HEADER;
    }

    @Override
    public String toString() {
        return "DrawerMenuTitledEntry(title=" + title + ")";
    }
}
