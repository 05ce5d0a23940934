/*
 * Carries a rating question row: the inherited id, title and NumberAnswerViewModel, plus the
 * slider range and its settings. min and max are plain ints and always present, while step and
 * defaultValue are nullable Integers. equals and hashCode take all six of these values into
 * account.
 */
package com.pritelor.library.feature.surveys.view.model;

import java.util.Objects;

/**
 * A rating question row: a slider from min to max with a label at each end, starting at the
 * default value when there is no answer yet.
 */
public final class NumberItem extends SurveyQuestionViewModel<NumberAnswerViewModel, Integer> {
    private final int min;
    private final String leftLabel;
    private final int max;
    private final String rightLabel;
    /**
     * step and defaultValue may be null, and equals compares them with Objects.equals, so two
     * nulls match.
     */
    private final Integer step;
    private final Integer defaultValue;

    public NumberItem(String id, String title, NumberAnswerViewModel answer, int min, String leftLabel, int max, String rightLabel, Integer step, Integer defaultValue) {
        super(id, title, answer);
        this.min = min;
        this.leftLabel = leftLabel;
        this.max = max;
        this.rightLabel = rightLabel;
        this.step = step;
        this.defaultValue = defaultValue;
    }

    public int getMin() {
        return min;
    }

    public String getLeftLabel() {
        return leftLabel;
    }

    public int getMax() {
        return max;
    }

    public String getRightLabel() {
        return rightLabel;
    }

    public Integer getStep() {
        return step;
    }

    public Integer getDefaultValue() {
        return defaultValue;
    }

    /**
     * Copies the item; each argument whose bit is set in mask (bit 0 id ... bit 8 defaultValue, in
     * constructor order) is taken from the item instead.
     */
    public static NumberItem copy$default(NumberItem item, String id, String title, NumberAnswerViewModel answer, int min, String leftLabel, int max, String rightLabel, Integer step, Integer defaultValue, int mask, Object marker) {
        // The answer is the third constructor argument, so here it is bit 4, not bit 8 as in the
        // choice rows. Example: mask 40 (8+32) keeps the item's min and max and takes every other
        // value from the arguments. Mask 511 sets all nine bits and yields a row equal to item.
        return new NumberItem((mask & 1) != 0 ? item.getId() : id, (mask & 2) != 0 ? item.getTitle() : title,
                (mask & 4) != 0 ? item.getAnswer() : answer, (mask & 8) != 0 ? item.min : min,
                (mask & 16) != 0 ? item.leftLabel : leftLabel, (mask & 32) != 0 ? item.max : max,
                (mask & 64) != 0 ? item.rightLabel : rightLabel, (mask & 128) != 0 ? item.step : step,
                (mask & 256) != 0 ? item.defaultValue : defaultValue);
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) return false;
        NumberItem other = (NumberItem) o;
        return min == other.min && max == other.max && Objects.equals(leftLabel, other.leftLabel)
                && Objects.equals(rightLabel, other.rightLabel) && Objects.equals(step, other.step)
                && Objects.equals(defaultValue, other.defaultValue);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), min, leftLabel, max, rightLabel, step, defaultValue);
    }

    @Override
    public String toString() {
        // leftLabel, rightLabel, step and defaultValue are not printed here, although equals still
        // compares them.
        return "NumberItem(id=" + getId() + ", title=" + getTitle() + ", answer=" + getAnswer() + ", min=" + min + ", max=" + max + ")";
    }
}
