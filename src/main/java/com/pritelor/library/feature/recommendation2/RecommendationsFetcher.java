/*
 * Builds the filtered recommendation list for one request by combining a repository fetch with
 * per-user preference filtering. fetchRecommendations takes only the first Preferences value.
 * Then, for every list the RecommendationRepository emits, it creates a fresh
 * RecommendationListFilter, applies the request's showOnNow and allowed object ids to it, filters
 * the list and wraps the outcome in a FilteredResponse. Fields are set once in the constructor and
 * shared by all calls, while filter state lives only in the per-list filter instance.
 */
package com.pritelor.library.feature.recommendation2;

import com.pritelor.library.feature.recommendations.RecommendationsConfig;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.model.EntityType;
import com.selbero.azimov.common.BaseValidator;
import com.selbero.azimov.interfaces.Preferences;

import org.jetbrains.annotations.NotNull;

import java.util.Calendar;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import kotlin.jvm.functions.Function1;

/**
 * Produces a filtered list of results for use with the recommendation screen.
 * <p>
 * This fetcher needs to do three things:
 * <ol>
 * <li>Retrieve recommendations by their object type requirements</li>
 * <li>Filter by the request's {@link RecommendationFilter}</li>
 * <li>Filter by user's preferences, using the {@link RecommendationListFilter}</li>
 * </ol>
 */
public final class RecommendationsFetcher implements FilteredRecommendationsProvider {
    private final RecommendationRepository recommendationsUseCase;
    private final RecommendationsConfig config;
    /**
     * Only its first emission is used per fetchRecommendations call.
     */
    private final Observable<Preferences> preference;
    private final Calendar calendar;
    private final BaseValidator accessRestrictionValidator;
    /**
     * Handed to each RecommendationListFilter to turn a DTO into a DataObject.
     */
    private final Function1<RecommendationDTO, DataObject> mapper;

    @SuppressWarnings("unchecked")
    public RecommendationsFetcher(
            @NotNull final RecommendationRepository recommendationsUseCase,
            @NotNull final RecommendationsConfig config,
            @NotNull final Observable<Preferences> preference,
            @NotNull final Calendar calendar,
            @NotNull final BaseValidator accessRestrictionValidator,
            @NotNull final Function1<? super RecommendationDTO, ? extends DataObject> mapper
    ) {
        this.recommendationsUseCase = recommendationsUseCase;
        this.config = config;
        this.preference = preference;
        this.calendar = calendar;
        this.accessRestrictionValidator = accessRestrictionValidator;
        // Stored as the exact type RecommendationListFilter takes, so the wildcard bounds stop at
        // this constructor.
        this.mapper = (Function1<RecommendationDTO, DataObject>) mapper;
    }

    public RecommendationsFetcher(
            @NotNull final RecommendationRepository recommendationsUseCase,
            @NotNull final RecommendationsConfig config,
            @NotNull final Observable<Preferences> preference,
            @NotNull final Calendar calendar,
            @NotNull final BaseValidator accessRestrictionValidator
    ) {
        this(recommendationsUseCase, config, preference, calendar, accessRestrictionValidator,
                new Function1<RecommendationDTO, DataObject>() {
                    @Override
                    public DataObject invoke(RecommendationDTO input) {
                        // Default mapping: the object type's short type picks an EntityType, which
                        // then resolves the object id into a DataObject.
                        return EntityType.getFromShortType(input.getObjectType().getType())
                                .getDataObjectFromSerial(input.getObjectId());
                    }
                });
    }

    @Override
    public Observable<FilteredResponse> fetchRecommendations(final FilteredRequest request) {


        // firstElement means later preference changes do not restart this stream; if the
        // preference source completes empty, the result completes without emitting anything.
        final Observable<FilteredResponse> result =  preference
                .firstElement()
                .toObservable()
                .flatMap(new Function<Preferences, Observable<? extends FilteredResponse>>() {
                    @Override
                    public Observable<? extends FilteredResponse> apply(Preferences preference) {

                        // The repository is queried only after preferences arrive, and every list
                        // it emits yields one FilteredResponse.
                        return recommendationsUseCase
                                .fetch(request)
                                .map(new Function<List<? extends RecommendationDTO>, FilteredResponse>() {
                                    @Override
                                    public FilteredResponse apply(List<? extends RecommendationDTO> it) {
                                        // A new filter per emitted list keeps the showOnNow and
                                        // allowed-id settings of one pass from carrying into
                                        // another.
                                        final RecommendationListFilter recommendationFilter =
                                                new RecommendationListFilter(request.getKey(), config, preference,
                                                calendar, accessRestrictionValidator, mapper);

                                        // A request showOnNow of null keeps the filter's own
                                        // default, because the setter is called with its current
                                        // value; TRUE or FALSE overrides it.
                                        final Boolean showOnNow = request.getFilter().getShowOnNow();
                                        recommendationFilter.setShowOnNow(
                                                showOnNow != null ? showOnNow : recommendationFilter.getShowOnNow()
                                        );
                                        // Both settings are applied before filter() is called.
                                        recommendationFilter.setAllowedIds(request.getFilter().getObjectIds());

                                        // The cast narrows the wildcard list type to what filter()
                                        // takes; no copy is made.
                                        final List<RecommendationDTO> forList = recommendationFilter.filter((List<RecommendationDTO>) it);
                                        // showOnNow and hasOnNow are read from the filter after
                                        // filter() has run, so they reflect this pass.
                                        return new FilteredResponse(
                                                forList,
                                                recommendationFilter.getShowOnNow(),
                                                recommendationFilter.getHasResults()
                                        );
                                    }
                                });
                    }
                });

        return result;
    }
}
