/*
 * Immutable value type for one link table row, tying a survey to an object by type and id.
 * LocalDataSource uses these rows to decide which surveys apply. A survey matches an object when
 * one of its links is active and names that object, or when it has no links at all.
 */
package com.pritelor.library.feature.surveys.model;

/**
 * Links a survey to an object (for example a session or an exhibitor) it is shown for.
 */
public final class SurveyLink {
    private final String id;
    private final String surveyId;
    /**
     * An inactive link still counts as a link: it does not match its object, yet it keeps the
     * survey out of the no-links case.
     */
    private final boolean active;
    private final String objectId;
    private final String objectType;

    public SurveyLink(String id, String surveyId, boolean active, String objectId, String objectType) {
        this.id = id;
        this.surveyId = surveyId;
        this.active = active;
        this.objectId = objectId;
        this.objectType = objectType;
    }

    public String getId() {
        return id;
    }

    public String getSurveyId() {
        return surveyId;
    }

    public boolean isActive() {
        return active;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getObjectType() {
        return objectType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SurveyLink)) return false;
        SurveyLink other = (SurveyLink) o;
        return java.util.Objects.equals(id, other.id)
                && java.util.Objects.equals(surveyId, other.surveyId)
                && active == other.active
                && java.util.Objects.equals(objectId, other.objectId)
                && java.util.Objects.equals(objectType, other.objectType);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(id, surveyId, active, objectId, objectType);
    }

    @Override
    public String toString() {
        return "SurveyLink(" + "id=" + id + ", " + "surveyId=" + surveyId + ", " + "active=" + active + ", " + "objectId=" + objectId + ", " + "objectType=" + objectType + ")";
    }
}
