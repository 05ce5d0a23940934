/*
 * Sends a positive or negative rating for one recommendation to the RecommendationSource
 * registered under a source name. The DTO is rebuilt as a DefaultRecommendation with its object
 * type converted by RecommendationMappingKt, and the source's toSingle call supplies the returned
 * Completable.
 */
package com.pritelor.library.feature.recommendation2;

import com.pritelor.library.feature.recommendation.source.DefaultRecommendation;
import com.pritelor.library.feature.recommendation.source.ApiRecommendation;
import com.pritelor.library.feature.recommendations.core.data.api.RecommendationApiException;
import com.pritelor.library.feature.recommendation.source.RecommendationManager;
import com.pritelor.library.feature.recommendation.source.RecommendationSource;

import org.jetbrains.annotations.NotNull;

import io.reactivex.Completable;

/**
 * Handler of rating requests to the API.
 */
public class RecommendationRatingService implements RecommendationLoader {

    private final RecommendationManager apiRegistry;

    public RecommendationRatingService(
            @NotNull final RecommendationManager apiRegistry
    ) {
        this.apiRegistry = apiRegistry;
    }

    @Override
    public Completable load(final String source, final RecommendationDTO dto, final boolean positive) {
        // A null source skips the lookup; both a null source and a name the manager maps to null
        // lead to the error branch.
        final RecommendationSource api = source != null ? apiRegistry.getSource(source) : null;
        if (api != null) {
            final ApiRecommendation apiRecommendation = new DefaultRecommendation(
                    dto.getObjectId(),
                    RecommendationMappingKt.toApiObjectType(dto.getObjectType()),
                    dto.getRecommendationType(),
                    dto.getRecommendationPhrase(),
                    dto.getRecommendationIds()
            );
            return api.toSingle(apiRecommendation, positive);
        } else {
            // Failure is returned as an erroring Completable, not thrown, so callers see it only
            // on subscription.
            return Completable.error(new RecommendationApiException(null));
        }
    }
}
