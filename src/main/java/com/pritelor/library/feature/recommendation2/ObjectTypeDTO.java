/*
 * Immutable pair of a required type and an optional subtype that identifies a kind of object.
 * RecommendationMappingKt converts it to and from RecommendationObjectType, and
 * RecommendationsFetcher's default mapper passes its type to EntityType.getFromShortType.
 */
package com.pritelor.library.feature.recommendation2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;

public final class ObjectTypeDTO {
    private final String type;
    private final String subtype;

    public ObjectTypeDTO(@NotNull final String type, @Nullable final String subtype) {
        this.type = type;
        this.subtype = subtype;
    }

    @NotNull
    public final String getType() {
        return this.type;
    }

    @Nullable
    public final String getSubtype() {
        return this.subtype;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ObjectTypeDTO)) {
            return false;
        }
        final ObjectTypeDTO other = (ObjectTypeDTO) o;
        return Objects.equals(type, other.type) && Objects.equals(subtype, other.subtype);
    }

    @Override
    public int hashCode() {
        int result = type != null ? type.hashCode() : 0;
        // A null subtype hashes as 0, so ("a", null) hashes to 97 * 31 = 3007.
        result = result * 31 + (subtype != null ? subtype.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ObjectTypeDTO(type=" + type + ", subtype=" + subtype + ")";
    }
}
