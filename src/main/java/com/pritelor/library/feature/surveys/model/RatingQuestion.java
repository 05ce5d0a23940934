/*
 * Immutable value type for a scale question. Besides the common question fields it holds the scale
 * bounds, the step, an optional default and two display flags. The class checks nothing, so any
 * combination of bounds, step and default is stored as given.
 */
package com.pritelor.library.feature.surveys.model;

/**
 * A question answered with a number on a scale from minValue to maxValue.
 */
public final class RatingQuestion implements QuestionItem {
    private final String id;
    private final String title;
    private final String externalId;
    private final boolean active;
    /**
     * minValue, maxValue and step are kept without checking how they relate, so minValue above
     * maxValue or a step of 0 is accepted.
     */
    private final int minValue;
    private final int maxValue;
    private final int step;
    /**
     * Boxed so it can be null; a default outside minValue to maxValue is not rejected.
     */
    private final Integer defaultValue;
    private final boolean showLabels;
    private final boolean showValue;

    /**
     * Parameters follow the field order, and since several neighbours share a type (four ints,
     * three booleans), swapped arguments still compile.
     */
    public RatingQuestion(String id, String title, String externalId, boolean active, int minValue, int maxValue, int step, Integer defaultValue, boolean showLabels, boolean showValue) {
        this.id = id;
        this.title = title;
        this.externalId = externalId;
        this.active = active;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.step = step;
        this.defaultValue = defaultValue;
        this.showLabels = showLabels;
        this.showValue = showValue;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public String getExternalId() {
        return externalId;
    }

    public boolean isActive() {
        return active;
    }

    public int getMinValue() {
        return minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public int getStep() {
        return step;
    }

    public Integer getDefaultValue() {
        return defaultValue;
    }

    public boolean isShowLabels() {
        return showLabels;
    }

    public boolean isShowValue() {
        return showValue;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RatingQuestion)) return false;
        RatingQuestion other = (RatingQuestion) o;
        // Compares all ten fields; defaultValue goes through Objects.equals, so two null defaults
        // are equal and null differs from any number.
        return java.util.Objects.equals(id, other.id)
                && java.util.Objects.equals(title, other.title)
                && java.util.Objects.equals(externalId, other.externalId)
                && active == other.active
                && minValue == other.minValue
                && maxValue == other.maxValue
                && step == other.step
                && java.util.Objects.equals(defaultValue, other.defaultValue)
                && showLabels == other.showLabels
                && showValue == other.showValue;
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes the int and boolean fields and covers the same fields as equals.
        return java.util.Objects.hash(id, title, externalId, active, minValue, maxValue, step, defaultValue, showLabels, showValue);
    }

    @Override
    public String toString() {
        return "RatingQuestion(" + "id=" + id + ", " + "title=" + title + ", " + "externalId=" + externalId + ", " + "active=" + active + ", " + "minValue=" + minValue + ", " + "maxValue=" + maxValue + ", " + "step=" + step + ", " + "defaultValue=" + defaultValue + ", " + "showLabels=" + showLabels + ", " + "showValue=" + showValue + ")";
    }
}
