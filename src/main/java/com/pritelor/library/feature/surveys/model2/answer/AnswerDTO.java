/*
 * Base of the screen answers. It carries the survey, linked objects and question that locate an
 * answer, its stored id if there is one, and its value. Subclasses only fix the value type, so
 * every behaviour here is shared.
 */
package com.pritelor.library.feature.surveys.model2.answer;

import com.pritelor.library.feature.surveys.model2.LinkedObject;

import java.util.List;
import java.util.Objects;

/**
 * An answer to one question of a survey, for the objects the survey is linked to. The answer id is
 * null until the answer has been stored; T is the type of the value.
 */
public abstract class AnswerDTO<T> {
    private final String surveyId;
    private final List<LinkedObject> linkedObjects;
    private final String questionId;
    private final String answerId;
    private final T value;

    protected AnswerDTO(String surveyId, List<LinkedObject> linkedObjects, String questionId, String answerId, T value) {
        this.surveyId = surveyId;
        this.linkedObjects = linkedObjects;
        this.questionId = questionId;
        this.answerId = answerId;
        this.value = value;
    }

    public String getSurveyId() {
        return surveyId;
    }

    public List<LinkedObject> getLinkedObjects() {
        return linkedObjects;
    }

    public String getQuestionId() {
        return questionId;
    }

    public String getAnswerId() {
        return answerId;
    }

    public T getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass instead of using instanceof keeps subtypes with the same value type
        // apart: a TextAnswerDto never equals a SingleChoiceAnswerDto, even with identical fields.
        if (o == null || o.getClass() != getClass()) return false;
        AnswerDTO<?> other = (AnswerDTO<?>) o;
        return Objects.equals(surveyId, other.surveyId) && Objects.equals(linkedObjects, other.linkedObjects)
                && Objects.equals(questionId, other.questionId) && Objects.equals(answerId, other.answerId)
                && Objects.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        // The class is hashed too, in line with equals, and the linked object list takes part
        // through its elements.
        return Objects.hash(getClass(), surveyId, linkedObjects, questionId, answerId, value);
    }

    @Override
    public String toString() {
        // The simple class name comes first, so a TrueFalseAnswerDto prints as
        // TrueFalseAnswerDto(...) and the subtypes stay apart in logs.
        return getClass().getSimpleName() + "(surveyId=" + surveyId + ", linkedObjects=" + linkedObjects + ", questionId="
                + questionId + ", answerId=" + answerId + ", value=" + value + ")";
    }
}
