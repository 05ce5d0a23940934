/*
 * Base for every question row. It stores the id, title and answer once and defines equality on
 * them. Each subclass adds its own fields by and-ing their comparison onto super.equals and
 * folding their hashes into super.hashCode.
 */
package com.pritelor.library.feature.surveys.view.model;

import java.util.Objects;

/**
 * A question row of the survey screen; A is the answer view model it edits and T that answer's
 * value type. Rows of the same question share the id.
 */
public abstract class SurveyQuestionViewModel<A extends AnswerViewModel<T>, T> implements SurveyItem {
    private final String id;
    private final String title;
    private final A answer;

    protected SurveyQuestionViewModel(String id, String title, A answer) {
        this.id = id;
        this.title = title;
        this.answer = answer;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public A getAnswer() {
        return answer;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is used rather than instanceof, so rows of two different subclasses are never
        // equal, and a subclass's equals may safely cast after calling this.
        if (o == null || o.getClass() != getClass()) return false;
        SurveyQuestionViewModel<?, ?> other = (SurveyQuestionViewModel<?, ?>) o;
        return Objects.equals(id, other.id) && Objects.equals(title, other.title) && Objects.equals(answer, other.answer);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, title, answer);
    }
}
