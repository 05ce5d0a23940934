/*
 * RxJava filter keeping contexts whose state is outside StagedPipeline's passing set; StageChain
 * uses it to route them around a stage.
 */
package com.pritelor.routing;

import com.pritelor.routing.model.RoutingContext;

import io.reactivex.functions.Predicate;

import kotlin.jvm.internal.Intrinsics;

final class NotPassingStatePredicate<T> implements Predicate {
    public static final NotPassingStatePredicate instance = new NotPassingStatePredicate();

    /**
     * Checks against the shared Matched/Running set; e.g. a Failed context returns true.
     */
    public final boolean isNotPassing(RoutingContext routingContext) {
        Intrinsics.checkParameterIsNotNull(routingContext, "it");
        return !StagedPipeline.getPassingStates().contains(routingContext.getState());
    }

    @Override
    public boolean test(Object obj) {
        return isNotPassing((RoutingContext) obj);
    }
}
