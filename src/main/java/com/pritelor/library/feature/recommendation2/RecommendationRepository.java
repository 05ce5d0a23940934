package com.pritelor.library.feature.recommendation2;

import a.a.r;

import java.util.List;

/**
 * Describes a recommendation query repository.
 */

public interface RecommendationRepository {

    /**
     * Fetches the recommendations matching the given query.
     */
    r<List<RecommendationDTO>> fetch(RecommendationQuery query);

}
