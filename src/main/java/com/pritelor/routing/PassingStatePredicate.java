/*
 * RxJava filter keeping contexts whose state is in StagedPipeline's passing set, Matched or
 * Running; only these reach a stage action.
 */
package com.pritelor.routing;

import com.pritelor.routing.model.RoutingContext;

import io.reactivex.functions.Predicate;

import kotlin.jvm.internal.Intrinsics;

final class PassingStatePredicate<T> implements Predicate {
    public static final PassingStatePredicate instance = new PassingStatePredicate();

    /**
     * Exact complement of NotPassingStatePredicate for the same state.
     */
    public final boolean isPassing(RoutingContext routingContext) {
        Intrinsics.checkParameterIsNotNull(routingContext, "it");
        return StagedPipeline.getPassingStates().contains(routingContext.getState());
    }

    @Override
    public boolean test(Object obj) {
        return isPassing((RoutingContext) obj);
    }
}
