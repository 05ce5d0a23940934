/*
 * Converts a screen answer into the stored answer type, choosing the type by the answer's runtime
 * class.
 */
package com.pritelor.library.feature.surveys.model2.detail;

import com.pritelor.library.feature.surveys.model.answer.Answer;
import com.pritelor.library.feature.surveys.model.answer.MultiSelectAnswer;
import com.pritelor.library.feature.surveys.model.answer.RatingAnswer;
import com.pritelor.library.feature.surveys.model.answer.TextAnswer;
import com.pritelor.library.feature.surveys.model2.answer.AnswerDTO;
import com.pritelor.library.feature.surveys.model2.answer.MultiSelectAnswerDTO;
import com.pritelor.library.feature.surveys.model2.answer.NumberAnswerDto;

import java.util.UUID;

/**
 * Turns an answer of the screen into the answer that is stored; an answer without an id gets a new
 * one.
 */
public class SurveyDetailMapper {

    public Answer<?> toAnswer(AnswerDTO<?> answer) {
        // A random UUID is drawn on each call, so two saves of the same answer that has no id get
        // two different ids.
        String id = answer.getAnswerId() != null ? answer.getAnswerId() : UUID.randomUUID().toString();
        if (answer instanceof MultiSelectAnswerDTO) {
            return new MultiSelectAnswer(id, answer.getQuestionId(), ((MultiSelectAnswerDTO) answer).getValue());
        }
        if (answer instanceof NumberAnswerDto) {
            return new RatingAnswer(id, answer.getQuestionId(), ((NumberAnswerDto) answer).getValue());
        }
        // Every other subtype, such as text, single choice and true/false, becomes a TextAnswer.
        // String.valueOf leaves a string as it is, and a null value stays null instead of becoming
        // the text "null".
        Object value = answer.getValue();
        return new TextAnswer(id, answer.getQuestionId(), value == null ? null : String.valueOf(value));
    }
}
