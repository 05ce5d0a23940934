/*
 * Immutable value holder for one parsed recommendation, with equality, hashing and a text form
 * over all five fields. The constructor requires the first three fields, while phrase and serials
 * may be null, so equals, hashCode and toString handle null for every field.
 */
package com.pritelor.library.feature.recommendation.source;

import kotlin.jvm.internal.Intrinsics;

import com.pritelor.library.feature.recommendation.RecommendationObjectType;

import java.util.Collection;

public final class DefaultRecommendation implements ApiRecommendation {
    @Override
    public String getObjectId() {
        return objectId;
    }

    @Override
    public RecommendationObjectType getObjectType() {
        return objectType;
    }

    @Override
    public String getRecommendationType() {
        return recommendationType;
    }

    @Override
    public String getRecommendationPhrase() {
        return recommendationPhrase;
    }

    @Override
    public Collection<String> getRecommendationSerials() {
        // Returns the same collection given to the constructor, so changing its contents changes
        // this object's equality and hash.
        return recommendationSerials;
    }

    /**
     * Fields are compared with Intrinsics.areEqual, which is also used where phrase or serials may be null.
     */
    @Override
    public boolean equals(Object o) {
        // Identity short-circuits to true. Otherwise only another DefaultRecommendation with all
        // five fields equal matches, so a different ApiRecommendation implementation holding the
        // same values is never equal.
        if (this != o) {
            if (o instanceof DefaultRecommendation) {
                DefaultRecommendation other = (DefaultRecommendation) o;
                if (Intrinsics.areEqual(this.getObjectId(), other.getObjectId()) && Intrinsics.areEqual(this.getObjectType(), other.getObjectType()) && Intrinsics.areEqual(this.getRecommendationType(), other.getRecommendationType()) && Intrinsics.areEqual(this.getRecommendationPhrase(), other.getRecommendationPhrase()) && Intrinsics.areEqual(this.getRecommendationSerials(), other.getRecommendationSerials()))
                    return true;
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        // Uses the 31-multiplier scheme over the fields in the order equals compares them, with 0
        // for a null field, so equal objects hash equally. Example: if objectId hashes to h and
        // the rest are null, the result is h*31^4; with every field null it is 0.
        String text = this.getObjectId();
        int result = (text != null ? text.hashCode() : 0) * 31;
        RecommendationObjectType type = this.getObjectType();
        result = (result + (type != null ? type.hashCode() : 0)) * 31;
        text = this.getRecommendationType();
        result = (result + (text != null ? text.hashCode() : 0)) * 31;
        text = this.getRecommendationPhrase();
        result = (result + (text != null ? text.hashCode() : 0)) * 31;
        Collection<String> serials = this.getRecommendationSerials();
        return result + (serials != null ? serials.hashCode() : 0);
    }

    @Override
    public String toString() {
        // The label reads DefaultApiRecommendation rather than the class name, so log searches
        // must use that text.
        StringBuilder builder = (new StringBuilder()).append("DefaultApiRecommendation(objectId=");
        String value = this.getObjectId();
        builder = builder.append(value).append(", objectType=").append(this.getObjectType()).append(", recommendationType=");
        value = this.getRecommendationType();
        builder = builder.append(value).append(", recommendationPhrase=");
        value = this.getRecommendationPhrase();
        return builder.append(value).append(", recommendationSerials=").append(this.getRecommendationSerials()).append(")").toString();
    }

    /**
     * objectId, objectType and recommendationType are checked with Intrinsics.checkParameterIsNotNull; phrase and serials may be
     * null.
     */
    public DefaultRecommendation(String objectId, RecommendationObjectType objectType, String recommendationType, String recommendationPhrase, Collection<String> recommendationSerials) {
        Intrinsics.checkParameterIsNotNull(objectId, "objectId");
        Intrinsics.checkParameterIsNotNull(objectType, "objectType");
        Intrinsics.checkParameterIsNotNull(recommendationType, "recommendationType");
        this.objectId = objectId;
        this.objectType = objectType;
        this.recommendationType = recommendationType;
        this.recommendationPhrase = recommendationPhrase;
        this.recommendationSerials = recommendationSerials;
    }

    private final String objectId;
    private final RecommendationObjectType objectType;
    private final String recommendationType;
    private final String recommendationPhrase;
    private final Collection<String> recommendationSerials;
}
