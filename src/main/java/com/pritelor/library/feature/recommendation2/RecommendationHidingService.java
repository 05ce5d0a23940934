/*
 * Hides recommendations by converting them to data-source records and marking those records
 * deleted in the RecommendationsDataSource. The returned Completable is cold: nothing is converted
 * or written until it is subscribed, and each subscription repeats both steps.
 */
package com.pritelor.library.feature.recommendation2;

import com.pritelor.library.feature.recommendation.Recommendation;
import com.pritelor.library.feature.recommendation.RecommendationsDataSource;

import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.functions.Function;

public final class RecommendationHidingService implements RecommendationHider {
    private final RecommendationsDataSource recommendationsRepository;
    private final RecommendationTransformer transformer;

    public RecommendationHidingService(
            @NotNull final RecommendationsDataSource recommendationsRepository,
            @NotNull final RecommendationTransformer transformer
    ) {
        this.recommendationsRepository = recommendationsRepository;
        this.transformer = transformer;
    }

    @Override
    public Completable hideRecommendations(final List<RecommendationDTO> recommendations) {
        // Deferring means the list is read at subscription; a null list then surfaces as an
        // onError from Observable.just instead of an exception thrown from this call.
        return Observable.defer(new Callable<Observable<List<RecommendationDTO>>>() {
            @Override
            public Observable<List<RecommendationDTO>> call() {
                return Observable.just(recommendations);
            }
        })
                .map(new Function<List<RecommendationDTO>, List<Recommendation>>() {
                    @Override
                    public List<Recommendation> apply(List<RecommendationDTO> it) {
                        return transformer.toRecommendationRecords(it);
                    }
                })
                .flatMapCompletable(new Function<List<Recommendation>, Completable>() {
                    @Override
                    public Completable apply(List<Recommendation> it) {
                        return recommendationsRepository.markAsDeleted(it);
                    }
                });
    }
}
