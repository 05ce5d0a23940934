package com.pritelor.library.feature.websurveys.ui;

import a.a.e.g;
import a.a.h_2;

import java.util.List;

/**
 * Maps an empty list to an empty result so the caller's default empty-state item takes its place.
 */
final class NonEmptyListMapper<T, R> implements g {
    public static final NonEmptyListMapper INSTANCE = new NonEmptyListMapper();

    public final h_2<List<WebSurveyListItem.ListModel.Survey>> toOptionalList(List<WebSurveyListItem.ListModel.Survey> it) {
        return it.isEmpty() ? h_2.b(): h_2.a(it);
    }

    public Object apply(Object value) {
        return this.toOptionalList((List)value);
    }
}
