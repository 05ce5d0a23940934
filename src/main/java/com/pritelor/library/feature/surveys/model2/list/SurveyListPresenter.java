/*
 * Declares the load that SurveyPresenterImpl switches to for each linked object, and the default
 * implementation emits failures as Error items.
 */
package com.pritelor.library.feature.surveys.model2.list;

import com.pritelor.library.feature.surveys.model2.LinkedObject;
import com.pritelor.library.feature.surveys.model2.SurveyResultDTO;

import io.reactivex.Observable;

/**
 * Loads the surveys linked to an object, with their stored answers.
 */
public interface SurveyListPresenter {
    Observable<SurveyResultDTO> surveysObservable(LinkedObject linkedObject);
}
