/*
 * Has no branch of its own in SurveyDetailMapper, so it is stored as a TextAnswer. It never equals
 * a TextAnswerDto with the same fields, because equality compares classes.
 */
package com.pritelor.library.feature.surveys.model2.answer;

import com.pritelor.library.feature.surveys.model2.LinkedObject;

import java.util.List;

/**
 * Answer to a single select question: the id of the chosen option.
 */
public final class SingleChoiceAnswerDto extends AnswerDTO<String> {
    public SingleChoiceAnswerDto(String surveyId, List<LinkedObject> linkedObjects, String questionId, String answerId, String value) {
        super(surveyId, linkedObjects, questionId, answerId, value);
    }
}
