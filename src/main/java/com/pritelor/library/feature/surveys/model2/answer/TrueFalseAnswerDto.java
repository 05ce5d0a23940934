/*
 * Stored like the single choice answer, as a TextAnswer holding the option id, and its class alone
 * keeps it apart from those with the same fields.
 */
package com.pritelor.library.feature.surveys.model2.answer;

import com.pritelor.library.feature.surveys.model2.LinkedObject;

import java.util.List;

/**
 * Answer to a true/false question: the id of the chosen option.
 */
public final class TrueFalseAnswerDto extends AnswerDTO<String> {
    public TrueFalseAnswerDto(String surveyId, List<LinkedObject> linkedObjects, String questionId, String answerId, String value) {
        super(surveyId, linkedObjects, questionId, answerId, value);
    }
}
