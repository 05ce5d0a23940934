/*
 * Predicate that keeps only surveys whose completion flag equals the one given at construction.
 */
package com.pritelor.library.feature.websurveys.ui;

import io.reactivex.functions.Predicate;

import com.pritelor.websurveys.model.WebSurvey;

final class SurveyCompletionFilter<T> implements Predicate {
    final boolean complete;

    SurveyCompletionFilter(boolean complete) {
        this.complete = complete;
    }


    public final boolean matchesCompletion(WebSurvey it) {
        return it.isComplete() == complete;
    }

    /**
     * The raw cast means the value must be a WebSurvey, or it throws.
     */
    public boolean test(Object value) {
        return this.matchesCompletion((WebSurvey)value);
    }
}
