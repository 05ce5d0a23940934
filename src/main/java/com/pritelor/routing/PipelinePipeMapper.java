/*
 * flatMap function that runs each RoutingPipe against one shared parent Observable; RouteScope
 * uses it to fan a stream out to all its pipelines.
 */
package com.pritelor.routing;

import com.pritelor.routing.model.RoutingContext;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import kotlin.jvm.internal.Intrinsics;

final class PipelinePipeMapper<T, R> implements Function {
    final Observable parent;

    PipelinePipeMapper(Observable parent) {
        this.parent = parent;
    }

    /**
     * Each pipe receives the same parent, so every pipe builds its own chain over it.
     */
    public final Observable<RoutingContext> runPipeline(RoutingPipe routingPipe) {
        Intrinsics.checkParameterIsNotNull(routingPipe, "it");
        return routingPipe.pipe(this.parent);
    }

    @Override
    public Object apply(Object obj) {
        return runPipeline((RoutingPipe) obj);
    }
}
