/*
 * Wraps the header text as a row value that equals and hashCode judge by the title alone.
 */
package com.pritelor.library.feature.surveys.view.model;

/**
 * The title row shown above a survey's questions.
 */
public final class SurveyHeaderItem implements SurveyItem {
    private final String title;

    public SurveyHeaderItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SurveyHeaderItem)) return false;
        SurveyHeaderItem other = (SurveyHeaderItem) o;
        return java.util.Objects.equals(title, other.title);
    }

    @Override
    public int hashCode() {
        // A null title is allowed: it equals another null title and hashes to 31 (31 * 1 + 0).
        return java.util.Objects.hash(title);
    }

    @Override
    public String toString() {
        return "SurveyHeaderItem(" + "title=" + title + ")";
    }
}
