/*
 * Describes a question row where several options can be chosen. The options list lives here, while
 * the answer is a TextAnswerViewModel whose selectedOptions holds the chosen ids. The options join
 * the inherited id, title and answer in equals, hashCode and toString.
 */
package com.pritelor.library.feature.surveys.view.model;

import java.util.List;
import java.util.Objects;

/**
 * A multi select question row: the title, the options and the chosen options.
 */
public final class SurveyMultiSelectQuestionViewModel extends SurveyQuestionViewModel<TextAnswerViewModel, java.util.List<? extends String>> {
    private final List<ChoiceViewModel> options;

    public SurveyMultiSelectQuestionViewModel(String id, String title, List<ChoiceViewModel> options, TextAnswerViewModel answer) {
        super(id, title, answer);
        this.options = options;
    }

    public List<ChoiceViewModel> getOptions() {
        return options;
    }

    /**
     * Copies the item; each argument whose bit is set in mask (1 id, 2 title, 4 options, 8 answer)
     * is taken from the item instead.
     */
    public static SurveyMultiSelectQuestionViewModel copy$default(SurveyMultiSelectQuestionViewModel item, String id, String title, List<ChoiceViewModel> options, TextAnswerViewModel answer, int mask, Object marker) {
        // Example: mask 12 (4+8) keeps the options and answer from item and takes the given id and
        // title.
        return new SurveyMultiSelectQuestionViewModel((mask & 1) != 0 ? item.getId() : id, (mask & 2) != 0 ? item.getTitle() : title,
                (mask & 4) != 0 ? item.options : options, (mask & 8) != 0 ? item.getAnswer() : answer);
    }

    @Override
    public boolean equals(Object o) {
        // Like the other choice rows, this relies on super.equals checking the exact class before
        // the cast.
        return super.equals(o) && Objects.equals(options, ((SurveyMultiSelectQuestionViewModel) o).options);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Objects.hashCode(options);
    }

    @Override
    public String toString() {
        return "SurveyMultiSelectQuestionViewModel(id=" + getId() + ", title=" + getTitle() + ", options=" + options + ", answer=" + getAnswer() + ")";
    }
}
