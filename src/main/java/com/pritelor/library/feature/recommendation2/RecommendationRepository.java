/*
 * Declares a fetch that turns a recommendation query into an observable stream of recommendation
 * lists.
 */
package com.pritelor.library.feature.recommendation2;

import io.reactivex.Observable;

import java.util.List;

/**
 * Describes a recommendation query repository.
 */

public interface RecommendationRepository {

    Observable<List<RecommendationDTO>> fetch(RecommendationQuery query);

}
