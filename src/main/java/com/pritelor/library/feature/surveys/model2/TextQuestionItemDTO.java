/*
 * Immutable value for a free-text question: id, title and an AnswerDTO<String> holding the typed
 * text, with no options. SurveyItemMapper builds it from a TextQuestion with a TextAnswerDto.
 */
package com.pritelor.library.feature.surveys.model2;

import kotlin.jvm.internal.Intrinsics;

import com.pritelor.library.feature.surveys.model2.answer.AnswerDTO;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Data class to hold the information on Text Question.
 * Answer is instance of [AnswerDTO].
 */
public final class TextQuestionItemDTO implements QuestionItem<String> {
    private final String id;
    private final String title;
    private final AnswerDTO<String> answer;

    /**
     * All three arguments are required. SurveyItemMapper passes an answer DTO even when no answer
     * exists, with a null answer id and value inside it.
     */
    public TextQuestionItemDTO(@NotNull String id, @NotNull String title, @NotNull AnswerDTO<String> answer) {
        Intrinsics.checkParameterIsNotNull(id, "id");
        Intrinsics.checkParameterIsNotNull(title, "title");
        Intrinsics.checkParameterIsNotNull(answer, "answer");
        this.id = id;
        this.title = title;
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
    public AnswerDTO<String> getAnswer() {
        return this.answer;
    }

    public boolean equals(@Nullable Object o) {
        if (this != o) {
            if (o instanceof TextQuestionItemDTO) {
                TextQuestionItemDTO other = (TextQuestionItemDTO)o;
                // Equality covers id, title and answer, so the same question with a different
                // typed answer is a different value.
                if (Intrinsics.areEqual(this.getId(), other.getId()) && Intrinsics.areEqual(this.getTitle(), other.getTitle()) && Intrinsics.areEqual(this.getAnswer(), other.getAnswer())) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * The hash is (id*31 + title)*31 + answer, matching equals. For example, hashes 1, 2 and 3
     * give (31+2)*31+3 = 1026.
     */
    public int hashCode() {
        String value = this.getId();
        int result = (value != null ? value.hashCode() : 0) * 31;
        value = this.getTitle();
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        AnswerDTO answerDTO = this.getAnswer();
        return result + (answerDTO != null ? answerDTO.hashCode() : 0);
    }

    public String toString() {
        return "TextQuestionItemDTO(id=" + this.getId() + ", title=" + this.getTitle() + ", answer=" + this.getAnswer() + ")";
    }
}
