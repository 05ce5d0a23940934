/*
 * Carries a list of option ids, which SurveyDetailMapper stores as a MultiSelectAnswer with the
 * same list, keeping or creating the answer id.
 */
package com.pritelor.library.feature.surveys.model2.answer;

import com.pritelor.library.feature.surveys.model2.LinkedObject;

import java.util.List;

/**
 * Answer to a multi select question: the ids of the chosen options.
 */
public final class MultiSelectAnswerDTO extends AnswerDTO<List<String>> {
    public MultiSelectAnswerDTO(String surveyId, List<LinkedObject> linkedObjects, String questionId, String answerId, List<String> value) {
        super(surveyId, linkedObjects, questionId, answerId, value);
    }
}
