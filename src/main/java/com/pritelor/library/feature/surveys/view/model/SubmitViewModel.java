/*
 * Models the row that holds a survey's submit button. It carries a survey id, the linked objects,
 * the button text and a submitted flag, and two rows are equal only when all four values match.
 */
package com.pritelor.library.feature.surveys.view.model;

/**
 * The submit button row below a survey's questions; the label depends on whether it was submitted.
 */
public final class SubmitViewModel implements SurveyItem {
    private final String surveyId;
    private final java.util.List<LinkedObjectViewModel> linkedObjects;
    private final String buttonText;
    private final boolean submitted;

    public SubmitViewModel(String surveyId, java.util.List<LinkedObjectViewModel> linkedObjects, String buttonText, boolean submitted) {
        this.surveyId = surveyId;
        this.linkedObjects = linkedObjects;
        this.buttonText = buttonText;
        this.submitted = submitted;
    }

    public String getSurveyId() {
        return surveyId;
    }

    public java.util.List<LinkedObjectViewModel> getLinkedObjects() {
        return linkedObjects;
    }

    public String getButtonText() {
        return buttonText;
    }

    public boolean isSubmitted() {
        return submitted;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The class is final, so instanceof admits only SubmitViewModel itself; it also turns null
        // into false.
        if (!(o instanceof SubmitViewModel)) return false;
        SubmitViewModel other = (SubmitViewModel) o;
        // Example: two rows with the same survey id and button text, one with submitted false and
        // one with true, are unequal.
        return java.util.Objects.equals(surveyId, other.surveyId)
                && java.util.Objects.equals(linkedObjects, other.linkedObjects)
                && java.util.Objects.equals(buttonText, other.buttonText)
                && submitted == other.submitted;
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal rows hash alike.
        return java.util.Objects.hash(surveyId, linkedObjects, buttonText, submitted);
    }

    @Override
    public String toString() {
        return "SubmitViewModel(" + "surveyId=" + surveyId + ", " + "linkedObjects=" + linkedObjects + ", " + "buttonText=" + buttonText + ", " + "submitted=" + submitted + ")";
    }
}
