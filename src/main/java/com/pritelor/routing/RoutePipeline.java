/*
 * Contract for stages that rewrite a RoutingContext, one at a time or as a reactive stream.
 */
package com.pritelor.routing;

import io.reactivex.Observable;

import com.pritelor.routing.model.RoutingContext;

public interface RoutePipeline {
    RoutingContext transform(RoutingContext routingContext);

    Observable<RoutingContext> transformAll(Observable<RoutingContext> upstream);
}
