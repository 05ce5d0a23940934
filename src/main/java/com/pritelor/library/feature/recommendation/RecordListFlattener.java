/*
 * Turns one list of API records into a stream that emits each record in list order, and completes
 * at once for an empty list. getCombinedRecommendations flatMaps the registry result through the
 * shared INSTANCE before mapping records to recommendations.
 */
package com.pritelor.library.feature.recommendation;

import io.reactivex.functions.Function;
import io.reactivex.Observable;

import kotlin.jvm.internal.Intrinsics;

import com.pritelor.library.feature.recommendation.source.ApiRecommendation;

import java.util.List;

final class RecordListFlattener<T, R> implements Function {
    public static final RecordListFlattener INSTANCE;

    public final Observable<ApiRecommendation> toObservable(List<? extends ApiRecommendation> records) {
        Intrinsics.checkParameterIsNotNull(records, "it");
        return Observable.fromIterable(records);
    }

    static {
        INSTANCE = new RecordListFlattener();
    }

    @Override
    public Object apply(Object o) {
        return this.toObservable((List) o);
    }
}
