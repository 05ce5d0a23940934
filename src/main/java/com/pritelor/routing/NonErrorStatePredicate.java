/*
 * RxJava filter, the complement of ErrorStatePredicate, that keeps every context whose state is
 * not Failed so StagedPipeline can send it into its stages.
 */
package com.pritelor.routing;

import com.pritelor.routing.model.RoutingContext;
import com.pritelor.routing.model.RoutingState;

import io.reactivex.functions.Predicate;

import kotlin.jvm.internal.Intrinsics;

final class NonErrorStatePredicate<T> implements Predicate {
    public static final NonErrorStatePredicate instance = new NonErrorStatePredicate();

    /**
     * Returns true for any state that is not a Failed instance.
     */
    public final boolean isNotErrorState(RoutingContext routingContext) {
        Intrinsics.checkParameterIsNotNull(routingContext, "it");
        return !(routingContext.getState() instanceof RoutingState.Failed);
    }

    @Override
    public boolean test(Object obj) {
        return isNotErrorState((RoutingContext) obj);
    }
}
