/*
 * Value with final fields holding one recommendation: the recommended object's id and type, a
 * recommendation type, an optional phrase and a list of related ids. RecordToRecommendationMapper
 * builds it from API records, and RecommendationsRepository filters it by object id. equals and
 * hashCode cover all five fields, so equal values collapse in sets and maps. The two copy methods
 * return a changed copy and leave the original as it is.
 */
package com.pritelor.library.feature.recommendation;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class Recommendation {

    private final String objectId;
    private final RecommendationObjectType objectType;
    private final String recommendationType;
    private final String recommendationPhrase;
    private final List<String> recommendationIds;

    /**
     * The phrase is the only field allowed to be null; a null objectId, objectType,
     * recommendationType or recommendationIds makes its check throw before any field is set. The
     * list is stored as given and not copied here, so its owner should not change it afterwards.
     */
    public Recommendation(String objectId,
                          RecommendationObjectType objectType,
                          String recommendationType,
                          String recommendationPhrase,
                          List<String> recommendationIds) {

        Intrinsics.checkParameterIsNotNull(objectId, "objectId");
        Intrinsics.checkParameterIsNotNull(objectType, "objectType");
        Intrinsics.checkParameterIsNotNull(recommendationType, "recommendationType");
        Intrinsics.checkParameterIsNotNull(recommendationIds, "recommendationIds");

        this.objectId = objectId;
        this.objectType = objectType;
        this.recommendationType = recommendationType;
        this.recommendationPhrase = recommendationPhrase;
        this.recommendationIds = recommendationIds;
    }

    /**
     * Builds a new instance purely from its arguments, ignoring this object's fields, and applies
     * the same null rules as the constructor.
     */
    public final Recommendation copy(
            String objectId,
            RecommendationObjectType objectType,
            String recommendationType,
            String recommendationPhrase,
            List<String> recommendationIds
    ) {
        Intrinsics.checkParameterIsNotNull(objectId, "objectId");
        Intrinsics.checkParameterIsNotNull(objectType, "objectType");
        Intrinsics.checkParameterIsNotNull(recommendationType, "recommendationType");
        Intrinsics.checkParameterIsNotNull(recommendationIds, "recommendationIds");
        return new Recommendation(objectId, objectType, recommendationType, recommendationPhrase, recommendationIds);
    }

    // Fields whose bit is set in the mask are taken from the given recommendation.
    public static Recommendation copy(Recommendation recommendation, String objectId, RecommendationObjectType objectType, String recommendationType, String recommendationPhrase, List recommendationIds, int mask, Object marker) {
        // For example, mask 10 (8 + 2) keeps the source's objectType and phrase and takes the
        // other three fields from the arguments, while mask 31 reproduces the source exactly.
        if ((mask & 1) != 0) {
            objectId = recommendation.objectId;
        }

        if ((mask & 2) != 0) {
            objectType = recommendation.objectType;
        }

        if ((mask & 4) != 0) {
            recommendationType = recommendation.recommendationType;
        }

        if ((mask & 8) != 0) {
            recommendationPhrase = recommendation.recommendationPhrase;
        }

        if ((mask & 16) != 0) {
            recommendationIds = recommendation.recommendationIds;
        }

        // The call goes through the instance copy, so the null checks still apply to whatever mix
        // of arguments and source fields the mask produced.
        return recommendation.copy(objectId, objectType, recommendationType, recommendationPhrase, recommendationIds);
    }

    public final String getObjectId() {
        return this.objectId;
    }


    public final RecommendationObjectType getObjectType() {
        return this.objectType;
    }

    public final String getRecommendationType() {
        return this.recommendationType;
    }

    public final String getRecommendationPhrase() {
        return this.recommendationPhrase;
    }

    public final List<String> getRecommendationIds() {
        return this.recommendationIds;
    }

    @Override
    public String toString() {
        return "Recommendation(objectId=" + this.objectId + ", objectType=" + this.objectType + ", recommendationType=" + this.recommendationType + ", recommendationPhrase=" + this.recommendationPhrase + ", recommendationIds=" + this.recommendationIds + ")";
    }

    @Override
    public int hashCode() {
        // Folds the five field hashes as ((((h1*31 + h2)*31 + h3)*31 + h4)*31 + h5), using 0 for a
        // null field such as a missing phrase; this agrees with equals, which compares the same
        // fields.
        String text = this.objectId;
        int result = (text != null ? text.hashCode() : 0) * 31;
        RecommendationObjectType type = this.objectType;
        int next = (result + (type != null ? type.hashCode() : 0)) * 31;
        text = this.recommendationType;
        result = (next + (text != null ? text.hashCode() : 0)) * 31;
        text = this.recommendationPhrase;
        next = (result + (text != null ? text.hashCode() : 0)) * 31;
        List ids = this.recommendationIds;
        return next + (ids != null ? ids.hashCode() : 0);
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof Recommendation) {
                Recommendation other = (Recommendation) o;
                // Fields are compared null-safely, and the id lists compare element by element in
                // order, so the same ids in a different order are not equal.
                if (Intrinsics.areEqual(this.objectId, other.objectId) && Intrinsics.areEqual(this.objectType, other.objectType) && Intrinsics.areEqual(this.recommendationType, other.recommendationType) && Intrinsics.areEqual(this.recommendationPhrase, other.recommendationPhrase) && Intrinsics.areEqual(this.recommendationIds, other.recommendationIds)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
