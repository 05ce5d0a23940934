/*
 * Holds whether one survey was submitted for a list of linked objects. DefaultSurveyFetcher fills
 * it from the stored flag, and SurveySubmitMapper makes the submitted copy. Equality covers all
 * three fields, with linked objects compared element by element in order, which
 * SurveyPresenterImpl relies on to find the row to replace.
 */
package com.pritelor.library.feature.surveys.model2.submit;

import com.pritelor.library.feature.surveys.model2.LinkedObject;

/**
 * Submit state of one survey for a set of linked objects.
 */
public final class SubmitDto {
    private final String surveyId;
    private final java.util.List<LinkedObject> linkedObjects;
    private final boolean submitted;

    public SubmitDto(String surveyId, java.util.List<LinkedObject> linkedObjects, boolean submitted) {
        this.surveyId = surveyId;
        // The list is kept as passed in and not copied.
        this.linkedObjects = linkedObjects;
        this.submitted = submitted;
    }

    public String getSurveyId() {
        return surveyId;
    }

    public java.util.List<LinkedObject> getLinkedObjects() {
        return linkedObjects;
    }

    public boolean isSubmitted() {
        return submitted;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SubmitDto)) return false;
        SubmitDto other = (SubmitDto) o;
        return java.util.Objects.equals(surveyId, other.surveyId)
                && java.util.Objects.equals(linkedObjects, other.linkedObjects)
                && submitted == other.submitted;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(surveyId, linkedObjects, submitted);
    }

    @Override
    public String toString() {
        return "SubmitDto(" + "surveyId=" + surveyId + ", " + "linkedObjects=" + linkedObjects + ", " + "submitted=" + submitted + ")";
    }
}
