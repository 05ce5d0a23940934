/*
 * Wraps a list of survey models into one ListModel tagged with the category given at construction,
 * as an Rx map step.
 */
package com.pritelor.library.feature.websurveys.ui;

import io.reactivex.functions.Function;

import java.util.List;

final class CategoryMapper<T, R> implements Function<T, R> {
    final String category;

    CategoryMapper(String category) {
        this.category = category;
    }


    public final WebSurveyListItem.ListModel toCategoryModel(List<WebSurveyListItem.ListModel.Survey> it) {
        return new WebSurveyListItem.ListModel(category, it);
    }

    /**
     * The raw cast means any non-List input throws ClassCastException.
     */
    public Object apply(Object value) {
        return this.toCategoryModel((List)value);
    }
}
