/*
 * Holds a stored rating as a boxed Integer, so the value may be null. SurveyDetailMapper builds it
 * from a NumberAnswerDto and keeps that answer's id or creates one.
 */
package com.pritelor.library.feature.surveys.model.answer;

/**
 * A stored rating answer.
 */
public final class RatingAnswer implements Answer<Integer> {
    private final String id;
    private final String questionId;
    private final Integer value;

    public RatingAnswer(String id, String questionId, Integer value) {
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
    public Integer getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RatingAnswer)) return false;
        RatingAnswer other = (RatingAnswer) o;
        // Objects.equals compares the boxed values by value and not by identity, so two answers
        // holding 200 are equal even when the Integer objects differ.
        return java.util.Objects.equals(id, other.id)
                && java.util.Objects.equals(questionId, other.questionId)
                && java.util.Objects.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal answers share a hash.
        return java.util.Objects.hash(id, questionId, value);
    }

    @Override
    public String toString() {
        return "RatingAnswer(" + "id=" + id + ", " + "questionId=" + questionId + ", " + "value=" + value + ")";
    }
}
