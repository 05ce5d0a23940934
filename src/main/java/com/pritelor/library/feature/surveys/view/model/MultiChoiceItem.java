/*
 * Describes a choice question row whose answer is a MultiChoiceAnswerViewModel holding one
 * selected value. The options list sits beside the inherited id, title and answer and is part of
 * the row's identity in equals and hashCode.
 */
package com.pritelor.library.feature.surveys.view.model;

import java.util.List;
import java.util.Objects;

/**
 * A single select question row: the title, the options and the chosen option.
 */
public final class MultiChoiceItem extends SurveyQuestionViewModel<MultiChoiceAnswerViewModel, String> {
    private final List<ChoiceViewModel> options;

    public MultiChoiceItem(String id, String title, List<ChoiceViewModel> options, MultiChoiceAnswerViewModel answer) {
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
    public static MultiChoiceItem copy$default(MultiChoiceItem item, String id, String title, List<ChoiceViewModel> options, MultiChoiceAnswerViewModel answer, int mask, Object marker) {
        // Example: mask 11 (1+2+8) keeps the item's id, title and answer and swaps in the options
        // argument.
        return new MultiChoiceItem((mask & 1) != 0 ? item.getId() : id, (mask & 2) != 0 ? item.getTitle() : title,
                (mask & 4) != 0 ? item.options : options, (mask & 8) != 0 ? item.getAnswer() : answer);
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && Objects.equals(options, ((MultiChoiceItem) o).options);
    }

    @Override
    public int hashCode() {
        // Extends the base hash by one step of 31, so two rows that equals accepts, which also
        // compares options, always hash alike.
        return 31 * super.hashCode() + Objects.hashCode(options);
    }

    @Override
    public String toString() {
        return "MultiChoiceItem(id=" + getId() + ", title=" + getTitle() + ", options=" + options + ", answer=" + getAnswer() + ")";
    }
}
