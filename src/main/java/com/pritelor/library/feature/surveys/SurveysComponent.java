/*
 * Contract of the surveys component: the presenters and use case that the feature's screens
 * obtain, on top of the AppComponent lifecycle.
 */
package com.pritelor.library.feature.surveys;

import com.pritelor.core.AppComponent;
import com.pritelor.library.feature.surveys.model2.SurveyUseCase;
import com.pritelor.library.feature.surveys.model2.detail.SurveyDetailPresenter;
import com.pritelor.library.feature.surveys.model2.list.SurveyListPresenter;
import com.pritelor.library.feature.surveys.model2.submit.SurveySubmitPresenter;

public interface SurveysComponent extends AppComponent {
    SurveyDetailPresenter getSurveyDetailPresenter();

    SurveyListPresenter getSurveyListPresenter();

    /**
     * Returns the use case that runs survey syncs, even though the getter calls it a presenter.
     */
    SurveyUseCase getSurveyPresenter();

    SurveySubmitPresenter getSurveySubmitPresenter();
}
