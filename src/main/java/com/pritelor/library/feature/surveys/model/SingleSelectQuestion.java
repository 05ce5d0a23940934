/*
 * Immutable value type for a question answered with one option. Its shape matches
 * MultiSelectQuestion, but equals tests for this class, so a single-select and a multi-select
 * question with the same fields are never equal.
 */
package com.pritelor.library.feature.surveys.model;

/**
 * A question answered by choosing one of its options.
 */
public final class SingleSelectQuestion implements QuestionItem {
    private final String id;
    private final String title;
    private final String externalId;
    private final boolean active;
    /**
     * The list is stored as handed in, without a copy; a null list is accepted and equals only
     * another null list.
     */
    private final java.util.List<QuestionOption> options;

    public SingleSelectQuestion(String id, String title, String externalId, boolean active, java.util.List<QuestionOption> options) {
        this.id = id;
        this.title = title;
        this.externalId = externalId;
        this.active = active;
        this.options = options;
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

    public java.util.List<QuestionOption> getOptions() {
        return options;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SingleSelectQuestion)) return false;
        SingleSelectQuestion other = (SingleSelectQuestion) o;
        // Option order counts, because List equality compares position by position.
        return java.util.Objects.equals(id, other.id)
                && java.util.Objects.equals(title, other.title)
                && java.util.Objects.equals(externalId, other.externalId)
                && active == other.active
                && java.util.Objects.equals(options, other.options);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal questions share a hash code.
        return java.util.Objects.hash(id, title, externalId, active, options);
    }

    @Override
    public String toString() {
        return "SingleSelectQuestion(" + "id=" + id + ", " + "title=" + title + ", " + "externalId=" + externalId + ", " + "active=" + active + ", " + "options=" + options + ")";
    }
}
