/*
 * Turns a survey list into a Flowable that emits the list once, or completes with nothing when the
 * list is empty.
 */
package com.pritelor.library.feature.websurveys.ui;

import io.reactivex.functions.Function;
import io.reactivex.Flowable;

import java.util.List;

final class NonEmptyListMapper<T, R> implements Function {
    public static final NonEmptyListMapper INSTANCE = new NonEmptyListMapper();

    /**
     * Used with flatMap, so an empty list yields an empty stream and a later defaultIfEmpty can
     * supply the empty-state item.
     */
    public final Flowable<List<WebSurveyListItem.ListModel.Survey>> toOptionalList(List<WebSurveyListItem.ListModel.Survey> it) {
        return it.isEmpty() ? Flowable.empty(): Flowable.just(it);
    }

    public Object apply(Object value) {
        return this.toOptionalList((List)value);
    }
}
