/*
 * Saves one screen answer by converting it with SurveyDetailMapper and handing it to the answer
 * repository under the answer's survey id and linked objects.
 */
package com.pritelor.library.feature.surveys.model2.detail;

import com.pritelor.library.feature.surveys.data.answer.AnswerRepository;
import com.pritelor.library.feature.surveys.model2.answer.AnswerDTO;

import io.reactivex.Completable;

/**
 * Saves each answer to the answer repository as the user gives it.
 */
public class DefaultSurveyDetailPresenter implements SurveyDetailPresenter {
    private final AnswerRepository answerRepository;
    private final SurveyDetailMapper mapper;

    public DefaultSurveyDetailPresenter(AnswerRepository answerRepository, SurveyDetailMapper mapper) {
        this.answerRepository = answerRepository;
        this.mapper = mapper;
    }

    @Override
    public Completable saveAnswer(AnswerDTO<?> answer) {
        // The conversion runs before the repository call, so an answer with no id is saved under a
        // freshly generated id.
        return answerRepository.saveAnswer(answer.getSurveyId(), answer.getLinkedObjects(), mapper.toAnswer(answer));
    }
}
