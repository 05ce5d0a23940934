/*
 * Maps a WebSurvey to the UI Survey model, keeping title and URL and dropping the completion flag.
 */
package com.pritelor.library.feature.websurveys.ui;

import io.reactivex.functions.Function;

import com.pritelor.websurveys.model.WebSurvey;

final class SurveyToModelMapper<T, R> implements Function<T, R> {
    /**
     * Holds no state, so one shared instance serves every pipeline.
     */
    public static final SurveyToModelMapper INSTANCE = new SurveyToModelMapper();

    public final WebSurveyListItem.ListModel.Survey toSurveyModel(WebSurvey it) {
        return new WebSurveyListItem.ListModel.Survey(it.getTitle(), it.getUrl());
    }

    public Object apply(Object value) {
        return this.toSurveyModel((WebSurvey)value);
    }
}
