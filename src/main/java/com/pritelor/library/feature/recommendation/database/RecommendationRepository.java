/*
 * Declares reactive reads of recommendations for a named source, filtered by object types, with a
 * second variant that also takes a fallback Observable of recommendations.
 */
package com.pritelor.library.feature.recommendation.database;

import io.reactivex.Observable;

import com.pritelor.library.feature.recommendation.Recommendation;
import com.pritelor.library.feature.recommendation.RecommendationObjectType;

import java.util.List;

public interface RecommendationRepository {
    Observable<Recommendation> getRecommendations(String source, List<RecommendationObjectType> objectTypes);

    Observable<Recommendation> getRecommendationsOrDefault(String source, List<RecommendationObjectType> objectTypes, Observable<Recommendation> fallback);
}
