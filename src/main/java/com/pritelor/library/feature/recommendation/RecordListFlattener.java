package com.pritelor.library.feature.recommendation;

import a.a.e.g;
import a.a.r;

import b.f.b.j;

import com.pritelor.library.feature.matches.recommendations.recommendation.source.RecommendationRecord;

import java.util.List;

/**
 * Turns one list of records into a stream of single records, so they can be mapped and filtered
 * one at a time.
 */
final class RecordListFlattener<T, R> implements g {
    public static final RecordListFlattener INSTANCE;

    public final r<RecommendationRecord> toObservable(List<? extends RecommendationRecord> records) {
        j.b(records, "it");
        // An empty list gives a stream that completes with no items.
        return r.b((Iterable) records);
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
