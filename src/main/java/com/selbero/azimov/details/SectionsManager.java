/*
 * Contract for splitting a details screen's rows into pages. Rows arrive through setItems, and
 * loadSections adds action sections below a parent. The pages are then read by index for their
 * count, views, titles and cached views, with -1 standing for a display section that no page
 * shows.
 */
package com.selbero.azimov.details;

import android.content.Context;
import android.view.View;

import com.selbero.azimov.interfaces.DetailsRow;

import java.util.List;

/**
 * The paged sections of a details screen (implemented by data/ActionSection): the rows of each
 * page, the page views and titles, and the selected page.
 */
public interface SectionsManager {

    /** The number of pages. */
    int getCount();

    /** The view of a page, with room for a header of the given height. */
    View getView(Context ctx, int position, int headerHeight);

    /**
     * The tab title of the page at the given index.
     */
    String getTitle(int position);

    /** Loads the action sections below the given parent. */
    void loadSections(String parentUuid);

    /** Sets the rows that the pages are built from. */
    void setItems(List<DetailsRow> items);

    /** The page that shows the given display section, or -1. */
    int findSectionIndex(String display);

    /** The view built for a page, or null if it has not been built. */
    View getCachedView(int position);

    void clear();

    /**
     * Makes the page at the given index the selected one.
     */
    void selectTab(int position);
}
