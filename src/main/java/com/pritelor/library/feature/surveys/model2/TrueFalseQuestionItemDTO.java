/*
 * Immutable value for a true/false question: id, title, the option list offered for the choice and
 * an AnswerDTO<String> for the selected value. SurveyItemMapper builds it from a
 * TrueFalseQuestionItem, copying each QuestionOption into a SurveyItemOptionDTO and reading the
 * answer as text. Its layout matches SingleSelectQuestionItemDTO, but the two never compare equal,
 * because equals requires the same class.
 */
package com.pritelor.library.feature.surveys.model2;

import kotlin.jvm.internal.Intrinsics;

import com.pritelor.library.feature.surveys.model2.answer.AnswerDTO;
import java.util.List;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Data class to hold the information on True/False Question.
 * [options] hold the list of item that could be chosen/selected.
 * [answer] is instance of [AnswerDTO].
 */
public final class TrueFalseQuestionItemDTO implements QuestionItem<String> {
    private final String id;
    private final String title;
    private final List<SurveyItemOptionDTO> options;
    private final AnswerDTO<String> answer;

    /**
     * Requires all four arguments non-null. The options list is kept by reference rather than
     * copied.
     */
    public TrueFalseQuestionItemDTO(@NotNull String id, @NotNull String title, @NotNull List<SurveyItemOptionDTO> options, @NotNull AnswerDTO<String> answer) {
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
            if (o instanceof TrueFalseQuestionItemDTO) {
                TrueFalseQuestionItemDTO other = (TrueFalseQuestionItemDTO)o;
                // Options compare in order, so the same options in another order make the items
                // unequal.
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
     * The hash is ((id*31 + title)*31 + options)*31 + answer, built from the same fields as
     * equals, so equal items hash alike.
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
        return "TrueFalseQuestionItemDTO(id=" + this.getId() + ", title=" + this.getTitle() + ", options=" + this.options + ", answer=" + this.getAnswer() + ")";
    }
}
