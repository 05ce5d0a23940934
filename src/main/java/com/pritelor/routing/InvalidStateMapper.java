/*
 * RxJava mapper that StagedPipeline applies before its stages to check context state. Contexts in
 * Matched or Running pass through untouched, and any other state is turned into a failure carrying
 * an InvalidRoutingContextStateException.
 */
package com.pritelor.routing;

import com.pritelor.routing.error.InvalidRoutingContextStateException;
import com.pritelor.routing.model.RoutingContext;
import com.pritelor.routing.model.RoutingContextKt;
import com.pritelor.routing.model.RoutingState;

import io.reactivex.functions.Function;

import kotlin.jvm.internal.Intrinsics;

final class InvalidStateMapper<T, R> implements Function {
    public static final InvalidStateMapper instance = new InvalidStateMapper();

    public final RoutingContext mapToError(RoutingContext routingContext) {
        Intrinsics.checkParameterIsNotNull(routingContext, "it");
        RoutingState state = routingContext.getState();
        // Only these two states may enter a pipeline; anything else, a Failed context included,
        // goes through failWith.
        if (Intrinsics.areEqual(state, RoutingState.Matched.INSTANCE) || Intrinsics.areEqual(state, RoutingState.Running.INSTANCE)) {
            return routingContext;
        }
        return RoutingContextKt.failWith(routingContext, new InvalidRoutingContextStateException("Cannot execute pipeline with RoutingContext in invalid state.", new Throwable()));
    }

    @Override
    public Object apply(Object obj) {
        return mapToError((RoutingContext) obj);
    }
}
