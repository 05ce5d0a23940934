/*
 * Lets a details screen set a section's top margin, save and restore its state, and read its badge
 * text, whether it is countable and whether it is scrollable.
 */
package com.selbero.azimov.interfaces;

import android.os.Bundle;

/**
 * A section of a details screen that embeds other content (a fragment) and so keeps its own
 * state, badge and scrolling.
 */
public interface SectionContent {
    void setTopMargin(int topMargin);

    void saveState(Bundle state);

    void restoreState(Bundle savedInstanceState);

    /** The text of the section's tab badge, or null. */
    String getBadgeText();

    /** Whether the section's items are counted in its badge. */
    boolean isCountable();

    boolean isScrollable();
}
