/*
 * SurveyDetailMapper stores it as a RatingAnswer, and because equality compares classes it never
 * equals another answer type holding the same number.
 */
package com.pritelor.library.feature.surveys.model2.answer;

import com.pritelor.library.feature.surveys.model2.LinkedObject;

import java.util.List;

/**
 * Answer to a rating question: the number chosen.
 */
public final class NumberAnswerDto extends AnswerDTO<Integer> {
    public NumberAnswerDto(String surveyId, List<LinkedObject> linkedObjects, String questionId, String answerId, Integer value) {
        super(surveyId, linkedObjects, questionId, answerId, value);
    }
}
