/*
 * Submits a survey in the answer repository, then emits the same submit state with submitted set,
 * using SurveySubmitMapper.
 */
package com.pritelor.library.feature.surveys.model2.submit;

import com.pritelor.library.feature.surveys.data.answer.AnswerRepository;
import com.pritelor.library.feature.surveys.model2.SurveyUseCase;
import com.selbero.azimov.util.Logger;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * Marks the survey's answers submitted, then starts a sync in the background so the server gets
 * them; the submit itself does not wait for the sync.
 */
public class DefaultSurveySubmitPresenter implements SurveySubmitPresenter {
    private final SurveyUseCase useCase;
    private final AnswerRepository answerRepository;
    private final SurveySubmitMapper mapper;

    public DefaultSurveySubmitPresenter(SurveyUseCase useCase, AnswerRepository answerRepository, SurveySubmitMapper mapper) {
        this.useCase = useCase;
        this.answerRepository = answerRepository;
        this.mapper = mapper;
    }

    @Override
    public Single<SubmitDto> submit(SubmitDto submit) {
        // If the repository submit fails, doOnComplete never runs, so no sync starts and the
        // Single fails with that error.
        return answerRepository.submit(submit.getSurveyId(), submit.getLinkedObjects())
                .doOnComplete(() -> useCase.getSyncResult().subscribeOn(Schedulers.io()).subscribe(
                        error -> Logger.warn("DefaultSurveySubmitPresenter", "Survey sync after submit failed: " + error.getReason()),
                        throwable -> Logger.warn("DefaultSurveySubmitPresenter", "Survey sync after submit failed: " + throwable)))
                .toSingle(() -> mapper.toSubmitted(submit));
    }
}
