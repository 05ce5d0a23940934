/*
 * Registry of recommendation sources keyed by a source name, plus a lookup that fetches
 * recommendations from the named source as a Maybe.
 */
package com.pritelor.library.feature.recommendation.source;

import io.reactivex.Maybe;

import com.pritelor.library.feature.recommendation.RecommendationObjectType;

import java.util.List;

public interface RecommendationManager {
    Maybe<List<ApiRecommendation>> getRecommendations(String source, List<RecommendationObjectType> categories);

    RecommendationSource<?> getSource(String source);

    void registerSource(String source, RecommendationSource<?> api);
}
