/*
 * Loads recommendations for a RecommendationQuery from the RecommendationsDataSource, keeps only
 * those with a configured phrase mapping, and converts the survivors to RecommendationDTO.
 * isActive on the query picks getRecommendations over getLocalRecommendations, and the query's
 * object types are converted with RecommendationMappingKt first. The phrase mappings are read once
 * from the config in the constructor and looked up for every list the source emits.
 */
package com.pritelor.library.feature.recommendation2;

import com.pritelor.library.feature.recommendations.RecommendationsConfig;
import com.pritelor.library.feature.recommendation.Recommendation;
import com.pritelor.library.feature.recommendation.RecommendationsDataSource;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

public final class RecommendationsLoader implements RecommendationRepository {
    /**
     * Keyed by the object type's type, then ":::", then the recommendation type.
     */
    private final Map<String, String> phraseOverrides;
    private final RecommendationsDataSource matchesRepository;
    private final RecommendationTransformer transformer;

    public RecommendationsLoader(
            @NotNull final RecommendationsConfig config,
            @NotNull final RecommendationsDataSource matchesRepository,
            @NotNull final RecommendationTransformer transformer
    ) {
        this.matchesRepository = matchesRepository;
        this.transformer = transformer;
        this.phraseOverrides = config.getPhraseMappings();
    }

    @Override
    public Observable<List<RecommendationDTO>> fetch(@NotNull final RecommendationQuery request) {
        // Grab the recommendations.
        return (
                request.isActive()
                        ? matchesRepository.getRecommendations(
                        request.getKey(),
                        RecommendationMappingKt.toApiObjectTypes(request.getItems())
                )
                        : matchesRepository.getLocalRecommendations(
                        request.getKey(),
                        RecommendationMappingKt.toApiObjectTypes(request.getItems())
                )
        )
                .map(new Function<List<Recommendation>, List<Recommendation>>() {
                    @Override
                    public List<Recommendation> apply(List<Recommendation> it) {
                        return applyPhraseOverrides(it);
                    }
                })
                .map(new Function<List<Recommendation>, List<RecommendationDTO>>() {
                    @Override
                    public List<RecommendationDTO> apply(List<Recommendation> it) {
                        // Transform to the intermediary structure.
                        return transformer.transformFromRaw(it);
                    }
                });
    }

    // Keeps only recommendations that have an entry in the configured mappings.
    private List<Recommendation> applyPhraseOverrides(final List<Recommendation> recommendations) {
        // New list in input order; an empty input, or a map with no matching keys, yields an empty
        // list.
        final List<Recommendation> result = new ArrayList<>();
        for (final Recommendation input : recommendations) {
            // Example: type "movie" and recommendation type "similar" give the key
            // "movie:::similar"; with no such entry the record is dropped, otherwise a copy made
            // with the mapped string is kept.
            final String mapKey = input.getObjectType().getType()
                    + ":::"
                    + input.getRecommendationType();
            final String phraseOverride = phraseOverrides.get(mapKey);
            final Recommendation value = phraseOverride != null
                    ? Recommendation.copy(input, null, null, phraseOverride, null, null, 27, null)
                    : null;
            if (value != null) {
                result.add(value);
            }
        }
        return result;
    }
}
