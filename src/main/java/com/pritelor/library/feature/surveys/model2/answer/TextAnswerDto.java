/*
 * Stored as a TextAnswer whose value is this text unchanged, since String.valueOf returns a string
 * as it is.
 */
package com.pritelor.library.feature.surveys.model2.answer;

import com.pritelor.library.feature.surveys.model2.LinkedObject;

import java.util.List;

/**
 * Answer to a text question: the text entered.
 */
public final class TextAnswerDto extends AnswerDTO<String> {
    public TextAnswerDto(String surveyId, List<LinkedObject> linkedObjects, String questionId, String answerId, String value) {
        super(surveyId, linkedObjects, questionId, answerId, value);
    }
}
