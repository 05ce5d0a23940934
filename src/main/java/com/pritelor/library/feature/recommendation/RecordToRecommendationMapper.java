package com.pritelor.library.feature.recommendation;

import a.a.e.g;

import b.a.h;
import b.f.b.j;

import com.pritelor.library.feature.matches.recommendations.recommendation.source.RecommendationRecord;

import java.util.Collection;
import java.util.List;

/**
 * Converts an API record into a Recommendation, defaulting missing serials to an empty list.
 */
final class RecordToRecommendationMapper<T, R> implements g<T, R> {
    public static final RecordToRecommendationMapper INSTANCE;

    public final Recommendation toRecommendation(RecommendationRecord record) {
        j.b(record, "it");

        String objectId = record.getObjectId();
        RecommendationObjectType objectType = record.getObjectType();
        String recommendationType = record.getRecommendationType();
        String recommendationPhrase = record.getRecommendationPhrase();
        Collection<String> serials = record.getRecommendationSerials();
        List recommendationIds;

        // Null serials give an empty list, so the constructor's non-null check on ids always
        // passes.
        if (serials == null || (recommendationIds = h.b((Iterable) serials)) == null) {
            recommendationIds = h.a();
        }
        return new Recommendation(objectId, objectType, recommendationType, recommendationPhrase, recommendationIds);
    }

    static {
        RecordToRecommendationMapper instance = new RecordToRecommendationMapper();
        INSTANCE = instance;
    }

    @Override
    public Object apply(Object o) {
        return this.toRecommendation((RecommendationRecord) o);
    }
}
