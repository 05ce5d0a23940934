/*
 * Runs the survey sync and then the answer sync, and turns any failure into a single Error item.
 */
package com.pritelor.library.feature.surveys.model2;

import com.pritelor.library.feature.surveys.data.answer.AnswerRepository;
import com.pritelor.library.feature.surveys.data.survey.SurveyRepository;

import io.reactivex.Flowable;

/**
 * Syncs with the server: downloads the surveys, then uploads the submitted answers. Success ends
 * the stream without an item; a failure is emitted as an Error result.
 */
public class DefaultSurveyUseCase implements SurveyUseCase {
    private final SurveyRepository surveyRepository;
    private final AnswerRepository answerRepository;

    public DefaultSurveyUseCase(SurveyRepository surveyRepository, AnswerRepository answerRepository) {
        this.surveyRepository = surveyRepository;
        this.answerRepository = answerRepository;
    }

    @Override
    public Flowable<SurveyResultDTO.Error> getSyncResult() {
        // andThen starts the answer sync only after the survey sync completes. If the survey sync
        // fails, the answers are not synced and the Error carries the survey sync's throwable.
        return surveyRepository.sync()
                .andThen(answerRepository.sync())
                .<SurveyResultDTO.Error>toFlowable()
                .onErrorReturn(SurveyResultDTO.Error::new);
    }
}
