/*
 * Routing contract: routeUrl starts from a url plus extra context data, route from a prepared
 * RoutingContext, and either way the outcome goes to the handler.
 */
package com.pritelor.routing;

import com.pritelor.routing.model.RoutingContext;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Routes a url or a ready context; results reach the handler, including failures.
 */
public interface UrlRouter {
    void routeUrl(String url, Map<String, ? extends Object> contextData, Function1<? super RoutingContext, Unit> handler);

    void route(RoutingContext routingContext, Function1<? super RoutingContext, Unit> handler);
}
