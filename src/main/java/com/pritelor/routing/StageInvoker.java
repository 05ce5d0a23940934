/*
 * concatMap function in StageChain that runs a stage's action on a passing context and splices the
 * Observable it returns into the chain.
 */
package com.pritelor.routing;

import com.pritelor.routing.model.PipelineStage;
import com.pritelor.routing.model.RoutingContext;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import kotlin.jvm.internal.Intrinsics;

final class StageInvoker<T, R> implements Function {
    final PipelineStage stage;

    StageInvoker(PipelineStage pipelineStage) {
        this.stage = pipelineStage;
    }

    public final Observable<RoutingContext> invokeStage(RoutingContext routingContext) {
        Intrinsics.checkParameterIsNotNull(routingContext, "context");
        // The action's result is cast to an Observable of contexts; every context it emits
        // continues down the chain.
        return (Observable) this.stage.getAction().invoke(routingContext);
    }

    @Override
    public Object apply(Object obj) {
        return invokeStage((RoutingContext) obj);
    }
}
