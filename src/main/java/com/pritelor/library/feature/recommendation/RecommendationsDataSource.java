/*
 * Contract that RecommendationsRepository implements: mark recommendations deleted, and stream
 * recommendation lists for a source and object types, either in full or local only.
 */
package com.pritelor.library.feature.recommendation;

import io.reactivex.Observable;

import java.util.List;

public interface RecommendationsDataSource {
    io.reactivex.Completable markAsDeleted(List<Recommendation> recommendations);

    Observable<List<Recommendation>> getRecommendations(String source, List<RecommendationObjectType> objectTypes);

    Observable<List<Recommendation>> getLocalRecommendations(String source, List<RecommendationObjectType> objectTypes);
}
