/*
 * Static converters between ObjectTypeDTO and the data-source RecommendationObjectType that copy
 * type and subtype field for field in both directions.
 */
package com.pritelor.library.feature.recommendation2;

import com.pritelor.library.feature.recommendation.RecommendationObjectType;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public final class RecommendationMappingKt {
    @NotNull
    public static final RecommendationObjectType toApiObjectType(@NotNull final ObjectTypeDTO receiver) {
        return new RecommendationObjectType(
                receiver.getType(),
                receiver.getSubtype()
        );
    }

    @NotNull
    public static final ObjectTypeDTO toObjectTypeDto(@NotNull final RecommendationObjectType receiver) {
        return new ObjectTypeDTO(
                receiver.getType(),
                receiver.getSubtype()
        );
    }

    @NotNull
    public static final List<RecommendationObjectType> toApiObjectTypes(@NotNull final List<ObjectTypeDTO> receiver) {
        // Sized to the input, and the loop keeps input order, so element i of the result
        // corresponds to element i of the input; an empty list gives an empty list.
        final List<RecommendationObjectType> result = new ArrayList<>(receiver.size());
        for (final ObjectTypeDTO input : receiver) {
            result.add(new RecommendationObjectType(input.getType(), input.getSubtype()));
        }
        return result;
    }
}
