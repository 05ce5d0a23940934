/*
 * Holds one menu section as an immutable value: id, title and a pinned flag. The presenter keys
 * item groups by it and checks isPinned() to decide whether a group goes to the main list or the
 * pinned list. equals and hashCode cover all three fields, so two sections that differ only in
 * pinned are not equal.
 */
package com.pritelor.core.navigation.menu;

import kotlin.jvm.internal.Intrinsics;

public final class NavMenuSection {
    private final int id;
    private final String title;
    private final boolean pinned;

    public final int getId() {
        return this.id;
    }

    public final String getTitle() {
        return this.title;
    }

    public final boolean isPinned() {
        return this.pinned;
    }

    public NavMenuSection(int id, String title, boolean pinned) {
        // Only the title is checked; the id may be any int.
        Intrinsics.checkParameterIsNotNull(title, "title");
        this.id = id;
        this.title = title;
        this.pinned = pinned;
    }

    @Override
    public boolean equals(Object other) {
        boolean same = true;
        boolean result;
        if (this != other) {
            label47:
            {
                result = false;
                if (other instanceof NavMenuSection) {
                    NavMenuSection section = (NavMenuSection) other;
                    boolean matches;
                    if (this.id == section.id) {
                        matches = true;
                    } else {
                        matches = false;
                    }

                    // The title is compared by content; pinned is compared last.
                    if (matches && Intrinsics.areEqual(this.title, section.title)) {
                        if (this.pinned == section.pinned) {
                            matches = same;
                        } else {
                            matches = false;
                        }

                        if (matches) {
                            break label47;
                        }
                    }
                }

                return result;
            }
        }

        result = true;
        return result;
    }

    @Override
    public int hashCode() {
        // For id 2, a title with hash h and pinned true, the result is (2·31 + h)·31 + 1, that is
        // (62 + h)·31 + 1; pinned adds 1 or 0.
        int hash = this.id * 31;
        int titleHash;
        if (this.title != null) {
            titleHash = this.title.hashCode();
        } else {
            titleHash = 0;
        }

        hash = (hash + titleHash) * 31;
        byte pinnedHash;
        if (this.pinned) {
            pinnedHash = 1;
        } else {
            pinnedHash = 0;
        }

        return hash + pinnedHash;
    }

    @Override
    public String toString() {
        return "NavMenuSection(id=" + this.id + ", title=" + this.title + ", pinned=" + this.pinned + ")";
    }
}
