/*
 * Holds a stored answer as a string. Besides text and single choice ids, SurveyDetailMapper puts
 * here every screen answer that is neither multi select nor number, converted with String.valueOf,
 * with null kept as null.
 */
package com.pritelor.library.feature.surveys.model.answer;

/**
 * A stored text or single choice answer; value is the text or the chosen option id.
 */
public final class TextAnswer implements Answer<String> {
    private final String id;
    private final String questionId;
    private final String value;

    public TextAnswer(String id, String questionId, String value) {
        this.id = id;
        this.questionId = questionId;
        this.value = value;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getQuestionId() {
        return questionId;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TextAnswer)) return false;
        TextAnswer other = (TextAnswer) o;
        // All three fields may be null; equality and hashCode both cover all three, so equal
        // answers hash alike.
        return java.util.Objects.equals(id, other.id)
                && java.util.Objects.equals(questionId, other.questionId)
                && java.util.Objects.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(id, questionId, value);
    }

    @Override
    public String toString() {
        return "TextAnswer(" + "id=" + id + ", " + "questionId=" + questionId + ", " + "value=" + value + ")";
    }
}
