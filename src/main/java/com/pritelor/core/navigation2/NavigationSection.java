/*
 * Holds one navigation section as an immutable value: id, title and a pinned flag. The second
 * constructor takes a mask and passes pinned through unless a bit of the mask says to use the
 * default. equals, hashCode and toString cover all three fields.
 */
package com.pritelor.core.navigation2;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class NavigationSection {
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

    public NavigationSection(int id, String title, boolean pinned) {
        // Only the title is checked; the id may be any int.
        Intrinsics.checkParameterIsNotNull(title, "title");
        this.id = id;
        this.title = title;
        this.pinned = pinned;
    }

    // Default-argument constructor: bit 4 of the mask leaves pinned at false.
    public NavigationSection(int id, String title, boolean pinned, int mask, DefaultConstructorMarker marker) {
        // Only the bit with value 4 matters: mask 6 with pinned true gives false, while mask 2
        // keeps true. The id and title are always passed through as given.
        this(id, title, (mask & 4) != 0 ? false : pinned);
    }

    @Override
    public boolean equals(Object other) {
        boolean same = true;
        boolean result;
        if (this != other) {
            boolean matches;
            label47: {
                result = false;
                if (other instanceof NavigationSection) {
                    NavigationSection section = (NavigationSection) other;
                    if (this.id == section.id) {
                        matches = true;
                    } else {
                        matches = false;
                    }

                    // Equality needs a matching id, the same title content and the same pinned
                    // flag.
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
        // For id 5, a title with hash h and pinned false, the result is (155 + h)·31.
        int hash = this.id * 31;
        int pinnedHash = 0;
        int titleHash;
        if (this.title != null) {
            titleHash = this.title.hashCode();
        } else {
            titleHash = 0;
        }

        hash = (hash + titleHash) * 31;
        if (this.pinned) {
            pinnedHash = 1;
        }

        return hash + pinnedHash;
    }

    @Override
    public String toString() {
        return "NavigationSection(id=" + this.id + ", title=" + this.title + ", pinned=" + this.pinned + ")";
    }
}
