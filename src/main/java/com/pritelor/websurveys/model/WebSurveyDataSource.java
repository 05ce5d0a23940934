/*
 * Supplies surveys as a stream that the presenter caches and filters.
 */
package com.pritelor.websurveys.model;

import io.reactivex.Flowable;

public interface WebSurveyDataSource {

    Flowable<WebSurvey> getSurveys();
}
