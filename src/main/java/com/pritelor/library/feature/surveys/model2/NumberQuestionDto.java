/*
 * Holds a number question for the screen: the scale bounds and step, the display flags, an
 * optional initial value and the current answer. It is an immutable value whose equality covers
 * all nine fields, so any change to the answer or a setting makes a new, unequal row.
 */
package com.pritelor.library.feature.surveys.model2;

import com.pritelor.library.feature.surveys.model2.answer.AnswerDTO;

/**
 * Data class to hold the information on a rating question: a number from [min] to [max] in
 * steps of [step]; [initialValue] is the default clamped into that range.
 */
public final class NumberQuestionDto implements QuestionItem<Integer> {
    private final String id;
    private final String title;
    private final AnswerDTO<Integer> answer;
    private final int min;
    private final int step;
    private final int max;
    private final boolean showLabels;
    /**
     * This field is boxed so it may be null when no initial value is given, while min, step and
     * max are plain ints and always set.
     */
    private final Integer initialValue;
    private final boolean showValue;

    public NumberQuestionDto(String id, String title, AnswerDTO<Integer> answer, int min, int step, int max, boolean showLabels, Integer initialValue, boolean showValue) {
        this.id = id;
        this.title = title;
        this.answer = answer;
        this.min = min;
        this.step = step;
        this.max = max;
        this.showLabels = showLabels;
        this.initialValue = initialValue;
        this.showValue = showValue;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public AnswerDTO<Integer> getAnswer() {
        return answer;
    }

    public int getMin() {
        return min;
    }

    public int getStep() {
        return step;
    }

    public int getMax() {
        return max;
    }

    public boolean isShowLabels() {
        return showLabels;
    }

    public Integer getInitialValue() {
        return initialValue;
    }

    public boolean isShowValue() {
        return showValue;
    }

    /**
     * The scale's end labels are the end values themselves, shown only when showLabels is set.
     */
    public String getMinLabel() {
        // For min 1 and max 5 with showLabels set, the labels are "1" and "5". With showLabels
        // cleared, both getters return null.
        return showLabels ? String.valueOf(min) : null;
    }

    public String getMaxLabel() {
        // Follows the same rule as getMinLabel, so a negative max such as -3 gives "-3".
        return showLabels ? String.valueOf(max) : null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NumberQuestionDto)) return false;
        NumberQuestionDto other = (NumberQuestionDto) o;
        // min, step, max and the flags compare with ==, while the boxed initialValue and the
        // reference fields use Objects.equals, so a null initialValue equals only null.
        return java.util.Objects.equals(id, other.id)
                && java.util.Objects.equals(title, other.title)
                && java.util.Objects.equals(answer, other.answer)
                && min == other.min
                && step == other.step
                && max == other.max
                && showLabels == other.showLabels
                && java.util.Objects.equals(initialValue, other.initialValue)
                && showValue == other.showValue;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal rows hash alike.
        return java.util.Objects.hash(id, title, answer, min, step, max, showLabels, initialValue, showValue);
    }

    @Override
    public String toString() {
        return "NumberQuestionDto(" + "id=" + id + ", " + "title=" + title + ", " + "answer=" + answer + ", " + "min=" + min + ", " + "step=" + step + ", " + "max=" + max + ", " + "showLabels=" + showLabels + ", " + "initialValue=" + initialValue + ", " + "showValue=" + showValue + ")";
    }
}
