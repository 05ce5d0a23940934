package com.pritelor.library.feature.recommendation;

import io.reactivex.functions.Function;
import io.reactivex.Observable;

import kotlin.jvm.internal.Intrinsics;

import com.pritelor.library.feature.matches.recommendations.recommendation.source.RecommendationRecord;

import java.util.List;

/**
 * Turns one list of records into a stream of single records, so they can be mapped and filtered
 * one at a time.
 */
final class RecordListFlattener<T, R> implements g {
    public static final RecordListFlattener INSTANCE;

    public final Observable<RecommendationRecord> toObservable(List<? extends RecommendationRecord> records) {
        Intrinsics.checkParameterIsNotNull(records, "it");
        // An empty list gives a stream that completes with no items.
        return Observable.b((Iterable) records);
    }

    static {
        RecordListFlattener instance = new RecordListFlattener();
        INSTANCE = instance;
    }

    @Override
    public Object apply(Object o) {
        return this.toObservable((List) o);
    }
}
