/*
 * Converts lists between the data-source Recommendation model and RecommendationDTO in both
 * directions by copying the five fields of each item. Object types go through
 * RecommendationMappingKt, and each method returns a new list with the same size and order as its
 * input. RecommendationsLoader uses the raw-to-DTO direction; RecommendationHidingService uses the
 * reverse before marking records deleted.
 */
package com.pritelor.library.feature.recommendation2;

import com.pritelor.library.feature.recommendation.Recommendation;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Basic transformer of recommendation information into
 * some intermediary model.
 */
public class RecommendationTransformer {
    public List<RecommendationDTO> transformFromRaw(@NotNull final List<Recommendation> recommendations) {
        // A null element in the input list causes a NullPointerException when its getters are
        // called.
        final List<RecommendationDTO> result = new ArrayList<>(recommendations.size());
        for (final Recommendation input : recommendations) {
            result.add(new RecommendationDTO(
                    input.getObjectId(),
                    RecommendationMappingKt.toObjectTypeDto(input.getObjectType()),

                    input.getRecommendationType(),
                    input.getRecommendationPhrase(),
                    input.getRecommendationIds()
            ));
        }
        return result;
    }

    public List<Recommendation> toRecommendationRecords(@NotNull final List<RecommendationDTO> recommendations) {
        final List<Recommendation> result = new ArrayList<>(recommendations.size());
        for (final RecommendationDTO input : recommendations) {
            result.add(new Recommendation(
                    input.getObjectId(),
                    RecommendationMappingKt.toApiObjectType(input.getObjectType()),
                    input.getRecommendationType(),
                    input.getRecommendationPhrase(),
                    input.getRecommendationIds()
            ));
        }
        return result;
    }
}
