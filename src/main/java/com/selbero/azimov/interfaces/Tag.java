/*
 * A selectable tag with a serial, a display name and a selection state.
 */
package com.selbero.azimov.interfaces;

/**
 * A tag that the user can select (e.g. an attendee interest).
 */
public interface Tag {
    String getSerial();

    String getName();

    boolean isSelected();

    void setSelected(boolean selected);
}
