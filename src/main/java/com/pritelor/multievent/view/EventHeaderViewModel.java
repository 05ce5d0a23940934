package com.pritelor.multievent.view;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.jvm.internal.Intrinsics;

/**
 * Header row showing a sort key's text; equality depends on the title alone.
 */
public final class EventHeaderViewModel implements ListItem {

    private final String title;

    public EventHeaderViewModel(@NonNull String title) {

        this.title = title;

    }

    public final String getTitle() {
        return title;
    }

    @Override
    public boolean equals(@Nullable Object p1) {

        if (this != p1) {

            if (p1 instanceof EventHeaderViewModel) {

                EventHeaderViewModel other = (EventHeaderViewModel) p1;
                // Intrinsics.areEqual treats two null titles as equal.
                if (Intrinsics.areEqual(title, other.title)) {

                    return true;
                }

            }

            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        String title = this.title;
        // A null title hashes to 0, matching equals.
        return title != null ? title.hashCode() : 0;
    }

    @NonNull
    @Override
    public String toString() {
        return "EventHeaderViewModel(title=" + title + ")";
    }
}
