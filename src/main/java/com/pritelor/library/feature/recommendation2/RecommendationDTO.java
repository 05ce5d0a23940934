/*
 * Immutable carrier for one recommendation's fields, moved between the data-source Recommendation
 * model and the filtering layer. RecommendationTransformer builds it from Recommendation records
 * and back, RecommendationRatingService copies its fields into a DefaultRecommendation, and the
 * list filter used by RecommendationsFetcher receives lists of it. No argument is checked for
 * null, and equals, hashCode and toString all tolerate null fields.
 */
package com.pritelor.library.feature.recommendation2;

import java.util.List;
import java.util.Objects;

/**
 * A simple structure to house existing raw entity information.
 */
public final class RecommendationDTO {
    /**
     * Passed, along with the object type's type, to the default mapper in RecommendationsFetcher
     * to look up a DataObject.
     */
    private final String objectId;
    private final ObjectTypeDTO objectType;
    /**
     * Together with the object type's type, this forms the type:::recommendationType key that
     * RecommendationsLoader looks up in its phrase mappings.
     */
    private final String recommendationType;
    private final String recommendationPhrase;
    /**
     * The list reference is stored and returned as given, so later changes made by the caller show
     * through getRecommendationIds, equals and hashCode.
     */
    private final List<String> recommendationIds;

    public RecommendationDTO(String objectId,
                             ObjectTypeDTO objectType,
                             String recommendationType,
                             String recommendationPhrase,
                             List<String> recommendationIds) {
        this.objectId = objectId;
        this.objectType = objectType;
        this.recommendationType = recommendationType;
        this.recommendationPhrase = recommendationPhrase;
        this.recommendationIds = recommendationIds;
    }

    public String getObjectId() {
        return objectId;
    }

    public ObjectTypeDTO getObjectType() {
        return objectType;
    }

    public String getRecommendationType() {
        return recommendationType;
    }

    public String getRecommendationPhrase() {
        return this.recommendationPhrase;
    }

    public List<String> getRecommendationIds() {
        return recommendationIds;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RecommendationDTO)) {
            return false;
        }
        final RecommendationDTO other = (RecommendationDTO) o;
        return Objects.equals(objectId, other.objectId)
                && Objects.equals(objectType, other.objectType)
                && Objects.equals(recommendationType, other.recommendationType)
                && Objects.equals(recommendationPhrase, other.recommendationPhrase)
                && Objects.equals(recommendationIds, other.recommendationIds);
    }

    @Override
    public int hashCode() {
        int result = objectId != null ? objectId.hashCode() : 0;
        result = result * 31 + (objectType != null ? objectType.hashCode() : 0);
        result = result * 31 + (recommendationType != null ? recommendationType.hashCode() : 0);
        result = result * 31 + (recommendationPhrase != null ? recommendationPhrase.hashCode() : 0);
        result = result * 31 + (recommendationIds != null ? recommendationIds.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "RecommendationDTO(objectId=" + objectId + ", objectType=" + objectType + ", recommendationType="
                + recommendationType + ", recommendationPhrase=" + recommendationPhrase + ", recommendationIds="
                + recommendationIds + ")";
    }
}
