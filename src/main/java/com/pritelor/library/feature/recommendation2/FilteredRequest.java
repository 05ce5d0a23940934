/*
 * Immutable request value that names a source, the object types to fetch, a RecommendationFilter,
 * and whether to read remote or local data. It is the RecommendationQuery that
 * RecommendationsLoader reads: getKey gives the source, getItems gives the types, and isActive
 * picks getRecommendations over getLocalRecommendations. RecommendationsFetcher also reads
 * getFilter to configure list filtering. Equality and hashing cover all four fields, so two
 * requests built from equal parts are interchangeable as map keys.
 */
package com.pritelor.library.feature.recommendation2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.Objects;

public final class FilteredRequest implements RecommendationQuery {
    private final String source;
    private final List<ObjectTypeDTO> objectTypes;
    private final RecommendationFilter filter;
    private final boolean useRemote;

    public FilteredRequest(@Nullable final String source, @NotNull final List<ObjectTypeDTO> objectTypes, @NotNull final RecommendationFilter filter) {
        // Defaults to remote data; pass false to the four-argument constructor to read only local
        // recommendations.
        this(source, objectTypes, filter, true);
    }

    public FilteredRequest(@Nullable final String source, @NotNull final List<ObjectTypeDTO> objectTypes, @NotNull final RecommendationFilter filter, final boolean useRemote) {
        this.source = source;
        this.objectTypes = objectTypes;
        this.filter = filter;
        this.useRemote = useRemote;
    }

    @Override
    public String getKey() {
        // May be null, since the constructor accepts a null source.
        return this.source;
    }

    @Override
    public List<ObjectTypeDTO> getItems() {
        return this.objectTypes;
    }

    public final RecommendationFilter getFilter() {
        return this.filter;
    }

    @Override
    public boolean isActive() {
        return useRemote;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FilteredRequest)) {
            return false;
        }
        final FilteredRequest other = (FilteredRequest) o;
        return Objects.equals(getKey(), other.getKey())
                && Objects.equals(getItems(), other.getItems())
                && Objects.equals(filter, other.filter)
                && isActive() == other.isActive();
    }

    @Override
    public int hashCode() {
        final String key = getKey();
        // Null-safe 31-multiplier hash that follows equals field by field; a null source
        // contributes 0.
        int result = key != null ? key.hashCode() : 0;
        final List<ObjectTypeDTO> items = getItems();
        result = result * 31 + (items != null ? items.hashCode() : 0);
        result = result * 31 + (filter != null ? filter.hashCode() : 0);
        result = result * 31 + (isActive() ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "FilteredRequest(source=" + getKey() + ", objectTypes=" + getItems() + ", filter=" + filter
                + ", useRemote=" + isActive() + ")";
    }
}
