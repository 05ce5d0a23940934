/*
 * Contract for a stage that turns a stream of routing contexts into another stream.
 */
package com.pritelor.routing;

import com.pritelor.routing.model.RoutingContext;

import io.reactivex.Observable;

public interface RoutingPipe {
    Observable<RoutingContext> pipe(Observable<RoutingContext> parent);
}
