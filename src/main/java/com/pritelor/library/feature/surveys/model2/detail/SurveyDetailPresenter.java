/*
 * Declares the save call that SurveyPresenterImpl makes for each answer given, and
 * DefaultSurveyDetailPresenter implements it.
 */
package com.pritelor.library.feature.surveys.model2.detail;

import com.pritelor.library.feature.surveys.model2.answer.AnswerDTO;

import io.reactivex.Completable;

/**
 * Stores the answers given on a survey screen.
 */
public interface SurveyDetailPresenter {
    Completable saveAnswer(AnswerDTO<?> answer);
}
