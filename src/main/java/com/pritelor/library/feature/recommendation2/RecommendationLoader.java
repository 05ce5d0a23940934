package com.pritelor.library.feature.recommendation2;

/**
 * Describes the interface used to load a feedback for an item.
 */

public interface RecommendationLoader {

    /**
     * Loads feedback for one recommendation, with liked carrying the user's rating.
     */
    io.reactivex.Completable load(String recommendationId,
                    RecommendationDTO recommendationDTO,
                    boolean liked);

}
