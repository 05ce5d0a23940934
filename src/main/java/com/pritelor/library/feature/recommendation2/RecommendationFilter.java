/*
 * Immutable filter settings carried by a FilteredRequest and applied by RecommendationsFetcher
 * before it runs the list filter. Both fields are optional; showOnNow is a boxed Boolean so that
 * null can mean no preference.
 */
package com.pritelor.library.feature.recommendation2;

import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.Objects;

public final class RecommendationFilter {
    /**
     * When null, RecommendationsFetcher keeps the list filter's own showOnNow value; TRUE or FALSE
     * replaces it.
     */
    private final Boolean showOnNow;
    /**
     * Passed unchanged, null included, to the list filter's setAllowedIds.
     */
    private final List<String> objectIds;

    public RecommendationFilter(@Nullable final Boolean showOnNow) {
        // Leaves objectIds null.
        this(showOnNow, null);
    }

    public RecommendationFilter(@Nullable final Boolean showOnNow,
                                @Nullable final List<String> objectIds
    ) {
        this.showOnNow = showOnNow;
        this.objectIds = objectIds;
    }

    @Nullable
    public final Boolean getShowOnNow() {
        return showOnNow;
    }

    @Nullable
    public final List<String> getObjectIds() {
        return objectIds;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RecommendationFilter)) {
            return false;
        }
        final RecommendationFilter other = (RecommendationFilter) o;
        return Objects.equals(showOnNow, other.showOnNow) && Objects.equals(objectIds, other.objectIds);
    }

    @Override
    public int hashCode() {
        int result = showOnNow != null ? showOnNow.hashCode() : 0;
        result = result * 31 + (objectIds != null ? objectIds.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Filter(showOnNow=" + showOnNow + ", objectIds=" + objectIds + ")";
    }
}
