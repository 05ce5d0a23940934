package com.pritelor.library.feature.recommendation;

import a.a.r;

import java.util.List;

public interface RecommendationsDataSource {
    /**
     * Returns a completable that persists the ids of the given recommendations as deleted.
     */
    a.a.b_2 markAsDeleted(List<Recommendation> recommendations);

    /**
     * Emits local results first, then combined remote results.
     */
    r<List<Recommendation>> getRecommendations(String source, List<RecommendationObjectType> objectTypes);

    r<List<Recommendation>> getLocalRecommendations(String source, List<RecommendationObjectType> objectTypes);
}
