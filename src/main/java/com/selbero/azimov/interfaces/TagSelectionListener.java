/*
 * Receives the whole current set of selected tags after each change.
 */
package com.selbero.azimov.interfaces;

import java.util.Set;

/**
 * Told when the set of selected tags changes.
 */
public interface TagSelectionListener {
    void onTagsChanged(Set<Tag> selectedTags);
}
