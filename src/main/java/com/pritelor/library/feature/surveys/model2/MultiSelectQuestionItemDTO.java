/*
 * Holds one multi select question for the screen: its id, title, option list and current answer.
 * Equality covers all four fields, so replacing a row's answer makes it unequal to the old row.
 * Option order matters too, because List equality is ordered.
 */
package com.pritelor.library.feature.surveys.model2;

import com.pritelor.library.feature.surveys.model2.answer.AnswerDTO;

/**
 * Data class to hold the information on Multi Select Question: [options] may be chosen in any
 * number and [answer] holds the chosen option ids.
 */
public final class MultiSelectQuestionItemDTO implements QuestionItem<java.util.List<String>> {
    private final String id;
    private final String title;
    private final java.util.List<SurveyItemOptionDTO> options;
    /**
     * Typed as AnswerDTO of a list of ids; of the shown answer types only MultiSelectAnswerDTO
     * fits it.
     */
    private final AnswerDTO<java.util.List<String>> answer;

    public MultiSelectQuestionItemDTO(String id, String title, java.util.List<SurveyItemOptionDTO> options, AnswerDTO<java.util.List<String>> answer) {
        this.id = id;
        this.title = title;
        // The option list is kept as passed in, so later changes to it show through getOptions,
        // equals and hashCode.
        this.options = options;
        this.answer = answer;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public java.util.List<SurveyItemOptionDTO> getOptions() {
        return options;
    }

    public AnswerDTO<java.util.List<String>> getAnswer() {
        return answer;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MultiSelectQuestionItemDTO)) return false;
        MultiSelectQuestionItemDTO other = (MultiSelectQuestionItemDTO) o;
        return java.util.Objects.equals(id, other.id)
                && java.util.Objects.equals(title, other.title)
                && java.util.Objects.equals(options, other.options)
                && java.util.Objects.equals(answer, other.answer);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(id, title, options, answer);
    }

    @Override
    public String toString() {
        return "MultiSelectQuestionItemDTO(" + "id=" + id + ", " + "title=" + title + ", " + "options=" + options + ", " + "answer=" + answer + ")";
    }
}
