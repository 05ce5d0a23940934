/*
 * Contract for removing a batch of recommendations, reporting only completion or failure.
 */
package com.pritelor.library.feature.recommendation2;

import java.util.List;

import io.reactivex.Completable;

public interface RecommendationHider {
    Completable hideRecommendations(List<RecommendationDTO> recommendations);
}
