/*
 * Contract for turning a FilteredRequest into a stream of FilteredResponse results.
 */
package com.pritelor.library.feature.recommendation2;

import io.reactivex.Observable;

public interface FilteredRecommendationsProvider {
    Observable<FilteredResponse> fetchRecommendations(FilteredRequest request);
}
