/*
 * Holds one choice question row for the survey list. The base class keeps the id, title and
 * answer, and this class adds the option list, which also counts in equals, hashCode and toString.
 */
package com.pritelor.library.feature.surveys.view.model;

import java.util.List;
import java.util.Objects;

/**
 * A true/false question row: the title, the two options and the chosen one.
 */
public final class DateItem extends SurveyQuestionViewModel<DateAnswerViewModel, String> {
    private final List<ChoiceViewModel> options;

    public DateItem(String id, String title, List<ChoiceViewModel> options, DateAnswerViewModel answer) {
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
    public static DateItem copy$default(DateItem item, String id, String title, List<ChoiceViewModel> options, DateAnswerViewModel answer, int mask, Object marker) {
        // Example: mask 7 (1+2+4) keeps the item's id, title and options and takes the given
        // answer, while mask 0 uses every argument as passed.
        return new DateItem((mask & 1) != 0 ? item.getId() : id, (mask & 2) != 0 ? item.getTitle() : title,
                (mask & 4) != 0 ? item.options : options, (mask & 8) != 0 ? item.getAnswer() : answer);
    }

    @Override
    public boolean equals(Object o) {
        // super.equals has already rejected null and other classes, so the cast only ever runs on
        // a DateItem.
        return super.equals(o) && Objects.equals(options, ((DateItem) o).options);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Objects.hashCode(options);
    }

    @Override
    public String toString() {
        return "DateItem(id=" + getId() + ", title=" + getTitle() + ", options=" + options + ", answer=" + getAnswer() + ")";
    }
}
