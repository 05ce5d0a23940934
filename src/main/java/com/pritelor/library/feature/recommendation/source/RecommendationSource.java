/*
 * Contract for a recommendation provider. canFetch says whether a fetch for the given object types
 * may run, fetchRecommendations reports parsed results asynchronously through Callback, and
 * parseRecommendation turns one raw item of type T into an ApiRecommendation.
 */
package com.pritelor.library.feature.recommendation.source;

import io.reactivex.Completable;

import com.pritelor.library.feature.recommendation.RecommendationObjectType;
import com.selbero.azimov.services.ApiRequest;

import java.util.List;

public interface RecommendationSource<T> {
    Completable toSingle(ApiRecommendation recommendation, boolean useColoredIcon);

    ApiRecommendation parseRecommendation(T json);

    void fetchRecommendations(List<RecommendationObjectType> objectTypes, RecommendationSource.Callback callback);

    boolean canFetch(List<RecommendationObjectType> objectTypes);

    ApiRequest createRequest(List<RecommendationObjectType> objectTypes);

    public interface Callback {
        void onSuccess(List<ApiRecommendation> recommendations);

        void onError(String errorMessage);
    }
}
