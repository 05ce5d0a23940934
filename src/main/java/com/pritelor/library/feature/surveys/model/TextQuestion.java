/*
 * Holds a free-text question as an immutable value of id, title, external id and active flag, with
 * id and title readable through QuestionItem. Equality and hashing use all four fields, so two
 * questions with the same id but a different title or active flag are unequal.
 */
package com.pritelor.library.feature.surveys.model;

/**
 * A question answered with free text.
 */
public final class TextQuestion implements QuestionItem {
    private final String id;
    private final String title;
    private final String externalId;
    private final boolean active;

    public TextQuestion(String id, String title, String externalId, boolean active) {
        this.id = id;
        this.title = title;
        this.externalId = externalId;
        this.active = active;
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

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TextQuestion)) return false;
        TextQuestion other = (TextQuestion) o;
        // Objects.equals lets any of the three strings be null, so two questions with null
        // external ids are equal when the other fields match.
        return java.util.Objects.equals(id, other.id)
                && java.util.Objects.equals(title, other.title)
                && java.util.Objects.equals(externalId, other.externalId)
                && active == other.active;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(id, title, externalId, active);
    }

    @Override
    public String toString() {
        return "TextQuestion(" + "id=" + id + ", " + "title=" + title + ", " + "externalId=" + externalId + ", " + "active=" + active + ")";
    }
}
