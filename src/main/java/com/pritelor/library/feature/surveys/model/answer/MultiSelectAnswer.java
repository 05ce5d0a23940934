/*
 * Holds a stored multiple choice answer, which SurveyDetailMapper builds from a
 * MultiSelectAnswerDTO. The list is kept as passed in and not copied, so later changes to that
 * list show through getValue, equals and hashCode.
 */
package com.pritelor.library.feature.surveys.model.answer;

/**
 * A stored multiple choice answer; value holds the chosen option ids.
 */
public final class MultiSelectAnswer implements Answer<java.util.List<String>> {
    private final String id;
    private final String questionId;
    private final java.util.List<String> value;

    public MultiSelectAnswer(String id, String questionId, java.util.List<String> value) {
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
    public java.util.List<String> getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MultiSelectAnswer)) return false;
        MultiSelectAnswer other = (MultiSelectAnswer) o;
        // List equality is ordered, so a value of [a, b] does not equal [b, a] although the same
        // options were chosen; a null list equals only another null list.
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
        return "MultiSelectAnswer(" + "id=" + id + ", " + "questionId=" + questionId + ", " + "value=" + value + ")";
    }
}
