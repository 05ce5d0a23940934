/*
 * Immutable value type for one option of a choice question: an id, the shown text and an external
 * id, compared and hashed over all three.
 */
package com.pritelor.library.feature.surveys.model;

/**
 * One selectable option of a choice question.
 */
public final class QuestionOption {
    private final String id;
    private final String text;
    private final String externalId;

    public QuestionOption(String id, String text, String externalId) {
        this.id = id;
        this.text = text;
        this.externalId = externalId;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getExternalId() {
        return externalId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof QuestionOption)) return false;
        QuestionOption other = (QuestionOption) o;
        // Two options with the same id but different text or external id are unequal, which also
        // changes the equality of the questions holding them.
        return java.util.Objects.equals(id, other.id)
                && java.util.Objects.equals(text, other.text)
                && java.util.Objects.equals(externalId, other.externalId);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(id, text, externalId);
    }

    @Override
    public String toString() {
        return "QuestionOption(" + "id=" + id + ", " + "text=" + text + ", " + "externalId=" + externalId + ")";
    }
}
