package com.pritelor.library.feature.surveys.model2.submit;

import io.reactivex.Single;

/**
 * Submits a survey's answers.
 */
public interface SurveySubmitPresenter {
    /**
     * Emits the submit state after the survey was submitted.
     */
    Single<SubmitDto> submit(SubmitDto submit);
}
