/*
 * Route scope that accepts a routing context when its path begins with the scope prefix and
 * rejects it otherwise. transform either fails the context with a Throwable or returns a new
 * context in the Matched state that carries this scope and the first route. The constructors wrap
 * one Route into the list that RouteScope takes.
 */
package com.pritelor.routing.debug;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.TuplesKt;

import com.pritelor.routing.RouteScope;
import com.pritelor.routing.RoutingPipe;
import com.pritelor.routing.model.Route;
import com.pritelor.routing.model.RoutingContext;
import com.pritelor.routing.model.RoutingContextKt;
import com.pritelor.routing.model.RoutingState;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PathRoute extends RouteScope {

    @Override
    public RoutingContext transform(RoutingContext routingContext) {
        Intrinsics.checkParameterIsNotNull(routingContext, "routingContext");
        // This is a plain case-sensitive prefix test: with prefix "/debug", both "/debug" and
        // "/debugger" match, while "/Debug" and "/settings" fail.
        if (!kotlin.text.StringsKt.startsWith(routingContext.getPath(), getScopePrefix(), false)) {
            return RoutingContextKt.failWith(routingContext, new Throwable("could not find match for path"));
        }
        // The match stores this scope and its route under the shared scope and route keys for
        // later stages and the router's dispatch to read.
        HashMap map = MapsKt.hashMapOf(TuplesKt.to(RouteScope.companion.getScopeKey(), this), TuplesKt.to(RouteScope.companion.getRouteKey(), CollectionsKt.first(getRoutes())));
        return new RoutingContext(routingContext, RoutingState.Matched.INSTANCE, (Map<String, ? extends Object>) map);
    }

    /**
     * When bit 2 of mask is set, the given pipelines are ignored and an empty list is used; other
     * bits have no effect here.
     */
    public PathRoute(String prefix, List pipelines, Route route, int mask, DefaultConstructorMarker marker) {
        this(prefix, (mask & 2) != 0 ? CollectionsKt.emptyList() : pipelines, route);
    }

    public PathRoute(String prefix, List<? extends RoutingPipe> pipelines, Route route) {
        super(prefix, pipelines, CollectionsKt.listOf(route));
        // Java runs the superclass constructor first, so these null checks fire only after
        // RouteScope has already received the arguments.
        Intrinsics.checkParameterIsNotNull(prefix, "prefix");
        Intrinsics.checkParameterIsNotNull(pipelines, "pipelines");
        Intrinsics.checkParameterIsNotNull(route, "route");
    }
}
