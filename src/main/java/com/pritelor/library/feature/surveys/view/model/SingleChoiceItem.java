/*
 * Represents a question row with no fields of its own. Its equals and hashCode therefore come
 * unchanged from SurveyQuestionViewModel and compare the id, title and
 * SingleChoiceAnswerViewModel.
 */
package com.pritelor.library.feature.surveys.view.model;

/**
 * A text question row: the title and the text answer.
 */
public final class SingleChoiceItem extends SurveyQuestionViewModel<SingleChoiceAnswerViewModel, String> {
    public SingleChoiceItem(String id, String title, SingleChoiceAnswerViewModel answer) {
        super(id, title, answer);
    }

    /**
     * Copies the item; each argument whose bit is set in mask (1 id, 2 title, 4 answer) is taken
     * from the item instead.
     */
    public static SingleChoiceItem copy$default(SingleChoiceItem item, String id, String title, SingleChoiceAnswerViewModel answer, int mask, Object marker) {
        // Example: mask 3 keeps the item's id and title and takes the given answer.
        return new SingleChoiceItem((mask & 1) != 0 ? item.getId() : id, (mask & 2) != 0 ? item.getTitle() : title,
                (mask & 4) != 0 ? item.getAnswer() : answer);
    }

    @Override
    public String toString() {
        return "SingleChoiceItem(id=" + getId() + ", title=" + getTitle() + ", answer=" + getAnswer() + ")";
    }
}
