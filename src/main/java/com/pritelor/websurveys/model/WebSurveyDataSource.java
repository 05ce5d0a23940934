package com.pritelor.websurveys.model;

import a.a.h_2;

/**
 * Source of surveys as a stream; the presenter splits it into pending and completed lists.
 */
public interface WebSurveyDataSource {

    h_2<WebSurvey> getSurveys();
}
