/*
 * Immutable value for one single-select question: its id, title, the selectable options and an
 * AnswerDTO<String> carrying the chosen value. SurveyItemMapper builds it from a
 * SingleSelectQuestion and converts each QuestionOption into a SurveyItemOptionDTO in source
 * order. Equality, hash and text form cover all four fields.
 */
package com.pritelor.library.feature.surveys.model2;

import kotlin.jvm.internal.Intrinsics;

import com.pritelor.library.feature.surveys.model2.answer.AnswerDTO;
import java.util.List;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Data class to hold the information on Single Select Question.
 * [options] hold the list of item that could be chosen/selected.
 * [answer] is instance of [AnswerDTO].
 */
public final class SingleSelectQuestionItemDTO implements QuestionItem<String> {
    private final String id;
    private final String title;
    private final List<SurveyItemOptionDTO> options;
    private final AnswerDTO<String> answer;

    /**
     * All four arguments must be non-null or the checks throw. The options list is stored by
     * reference, so later changes made through the caller's list show in this object.
     */
    public SingleSelectQuestionItemDTO(@NotNull String id, @NotNull String title, @NotNull List<SurveyItemOptionDTO> options, @NotNull AnswerDTO<String> answer) {
        Intrinsics.checkParameterIsNotNull(id, "id");
        Intrinsics.checkParameterIsNotNull(title, "title");
        Intrinsics.checkParameterIsNotNull(options, "options");
        Intrinsics.checkParameterIsNotNull(answer, "answer");
        this.id = id;
        this.title = title;
        this.options = options;
        this.answer = answer;
    }

    @Override
    @NotNull
    public String getId() {
        return this.id;
    }

    @Override
    @NotNull
    public String getTitle() {
        return this.title;
    }

    @NotNull
    public final List<SurveyItemOptionDTO> getOptions() {
        return this.options;
    }

    @NotNull
    public AnswerDTO<String> getAnswer() {
        return this.answer;
    }

    public boolean equals(@Nullable Object o) {
        if (this != o) {
            if (o instanceof SingleSelectQuestionItemDTO) {
                SingleSelectQuestionItemDTO other = (SingleSelectQuestionItemDTO)o;
                // Items are equal only when id, title, options (element by element, in order) and
                // answer all match; the answer's own equals decides the last part.
                if (Intrinsics.areEqual(this.getId(), other.getId()) && Intrinsics.areEqual(this.getTitle(), other.getTitle()) && Intrinsics.areEqual(this.options, other.options) && Intrinsics.areEqual(this.getAnswer(), other.getAnswer())) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Combines the field hashes as ((id*31 + title)*31 + options)*31 + answer, the same fields
     * equals compares, so equal items hash alike. For example, hashes 1, 2, 3 and 4 give
     * ((31+2)*31+3)*31+4 = 31810. The constructor rejects nulls, so the null branches do not
     * apply.
     */
    public int hashCode() {
        String value = this.getId();
        int result = (value != null ? value.hashCode() : 0) * 31;
        value = this.getTitle();
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        List optionList = this.options;
        result = (result + (optionList != null ? optionList.hashCode() : 0)) * 31;
        AnswerDTO answerDTO = this.getAnswer();
        return result + (answerDTO != null ? answerDTO.hashCode() : 0);
    }

    public String toString() {
        return "SingleSelectQuestionItemDTO(id=" + this.getId() + ", title=" + this.getTitle() + ", options=" + this.options + ", answer=" + this.getAnswer() + ")";
    }
}
