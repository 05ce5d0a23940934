/*
 * Keeps the tags a user has picked and offers a cursor loader for searching tags. It tells
 * registered listeners when the selection changes, and it can save the selection.
 */
package com.selbero.azimov.interfaces;

import androidx.loader.content.CursorLoader;

import java.util.Collection;

/**
 * Holds the tags a user selects and saves them.
 */
public interface TagSelector {
    /** A loader of the tags matching the query. */
    CursorLoader createTagSearchCursor(String query);

    void selectTag(Tag tag);

    void deselectTag(Tag tag);

    boolean hasSelection();

    Collection<Tag> getSelectedTags();

    /** Saves the selection. */
    void saveSelection();

    void addListener(TagSelectionListener listener);

    void removeListener(TagSelectionListener listener);

    /** @return whether the user may change the tags; a selector is there to edit them */
    default boolean isEditable() {
        // An implementation returns false to show tags without allowing changes.
        return true;
    }
}
