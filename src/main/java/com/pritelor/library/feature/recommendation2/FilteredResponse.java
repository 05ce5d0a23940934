/*
 * Immutable result of one filtering pass: the recommendations left after filtering plus two flags.
 * RecommendationsFetcher fills showOnNow from the list filter's showOnNow and hasOnNow from its
 * getHasResults value, both read after filtering. Equality compares the list and both flags.
 */
package com.pritelor.library.feature.recommendation2;

import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.Objects;

public final class FilteredResponse {
    private final List<RecommendationDTO> recommendations;
    private final boolean showOnNow;
    private final boolean hasOnNow;

    public FilteredResponse(@NotNull final List<RecommendationDTO> recommendations,
                            final boolean showOnNow,
                            final boolean hasOnNow) {
        this.recommendations = recommendations;
        this.showOnNow = showOnNow;
        this.hasOnNow = hasOnNow;
    }

    @NotNull
    public final List<RecommendationDTO> getRecommendations() {
        return this.recommendations;
    }

    public final boolean isShowOnNow() {
        return this.showOnNow;
    }

    public final boolean hasOnNow() {
        return this.hasOnNow;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FilteredResponse)) {
            return false;
        }
        final FilteredResponse other = (FilteredResponse) o;
        return Objects.equals(recommendations, other.recommendations)
                && showOnNow == other.showOnNow
                && hasOnNow == other.hasOnNow;
    }

    @Override
    public int hashCode() {
        // Mixes the list hash with each flag as 1 or 0, in the order equals compares them; for
        // example, an empty list (hash 1), true, false gives (1*31+1)*31+0 = 992.
        int result = recommendations != null ? recommendations.hashCode() : 0;
        result = result * 31 + (showOnNow ? 1 : 0);
        result = result * 31 + (hasOnNow ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "FilteredResponse(recommendations=" + recommendations + ", showOnNow=" + showOnNow
                + ", hasOnNow=" + hasOnNow + ")";
    }
}
