/*
 * Converts one API record into a Recommendation for getCombinedRecommendations after the record
 * list is flattened; the shared INSTANCE holds no state.
 */
package com.pritelor.library.feature.recommendation;

import io.reactivex.functions.Function;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import com.pritelor.library.feature.recommendation.source.ApiRecommendation;

import java.util.Collection;
import java.util.List;

final class RecordToRecommendationMapper<T, R> implements Function<T, R> {
    public static final RecordToRecommendationMapper INSTANCE;

    public final Recommendation toRecommendation(ApiRecommendation record) {
        Intrinsics.checkParameterIsNotNull(record, "it");

        String objectId = record.getObjectId();
        RecommendationObjectType objectType = record.getObjectType();
        String recommendationType = record.getRecommendationType();
        String recommendationPhrase = record.getRecommendationPhrase();
        Collection<String> serials = record.getRecommendationSerials();
        List recommendationIds;

        // A null serial collection becomes an empty list; otherwise the serials are copied into a
        // new list, so ["a", "b"] gives ids [a, b]. A null object id, object type or
        // recommendation type still makes the Recommendation constructor throw.
        if (serials == null || (recommendationIds = CollectionsKt.toList(serials)) == null) {
            recommendationIds = CollectionsKt.emptyList();
        }
        return new Recommendation(objectId, objectType, recommendationType, recommendationPhrase, recommendationIds);
    }

    static {
        INSTANCE = new RecordToRecommendationMapper();
    }

    @Override
    public Object apply(Object o) {
        return this.toRecommendation((ApiRecommendation) o);
    }
}
