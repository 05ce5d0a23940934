/*
 * RxJava filter that keeps only routing contexts whose state is Failed; StagedPipeline uses it to
 * let failures bypass the stages.
 */
package com.pritelor.routing;

import com.pritelor.routing.model.RoutingContext;
import com.pritelor.routing.model.RoutingState;

import io.reactivex.functions.Predicate;

import kotlin.jvm.internal.Intrinsics;

final class ErrorStatePredicate<T> implements Predicate {
    public static final ErrorStatePredicate instance = new ErrorStatePredicate();

    /**
     * A state of any other kind, including a null state, returns false.
     */
    public final boolean isErrorState(RoutingContext routingContext) {
        Intrinsics.checkParameterIsNotNull(routingContext, "it");
        return routingContext.getState() instanceof RoutingState.Failed;
    }

    @Override
    public boolean test(Object obj) {
        return isErrorState((RoutingContext) obj);
    }
}
