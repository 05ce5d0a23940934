/*
 * Declares what a survey screen exposes: a listener setter, plus RxJava Observable streams of the
 * submit-enabled state, linked objects, typed answers and submit requests.
 */
package com.pritelor.library.feature.surveys.view;

import io.reactivex.Observable;

import com.pritelor.core.view.BaseView;
import com.pritelor.library.feature.surveys.view.listener.SurveyViewListener;
import com.pritelor.library.feature.surveys.view.model.AnswerViewModel;
import com.pritelor.library.feature.surveys.view.model.LinkedObjectViewModel;
import com.pritelor.library.feature.surveys.view.model.SubmitViewModel;

public interface SurveyView extends BaseView {

    void setListener(SurveyViewListener home);

    Observable<Boolean> getSubmitEnabled();

    Observable<LinkedObjectViewModel> getOptions();

    Observable<AnswerViewModel<?>> getAnswers();

    Observable<SubmitViewModel> getSubmitRequests();
}
