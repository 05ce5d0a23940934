package com.pritelor.routing.debug;

import b.a.h;
import b.a.x;
import b.f.b.g;
import b.f.b.j;
import b.n;

import com.pritelor.routing.RouteScope;
import com.pritelor.routing.RoutingPipeline;
import com.pritelor.routing.model.Route;
import com.pritelor.routing.model.RoutingContext;
import com.pritelor.routing.model.RoutingContextKt;
import com.pritelor.routing.model.RoutingState;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Route scope that matches by path prefix and, on a match, hands its routes on in the context.
 */
public class PathRoute extends RouteScope {

    @Override
    public RoutingContext transform(RoutingContext routingContext) {
        j.b(routingContext, "routingContext");
        // Prefix test with case sensitivity on; a path that does not start with the scope prefix
        // fails the context instead of throwing.
        if (!b.j.e.a(routingContext.getPath(), getScopePrefix(), false, 2, null)) {
            return RoutingContextKt.failWith(routingContext, new Throwable("could not find match for path"));
        }
        // The match stores this scope and a copy of its routes under the shared scope and route
        // keys for later stages to read.
        HashMap map = x.c(n.a(RouteScope.Companion.getScopeKey(), this), n.a(RouteScope.Companion.getRouteKey(), h.c(getRoutes())));
        return new RoutingContext(routingContext, RoutingState.Matched.INSTANCE, (Map<String, ? extends Object>) map);
    }

    /**
     * Default-argument bridge: when bit 2 of the mask is set the pipelines argument is ignored and
     * an empty list is used.
     */
    public PathRoute(String prefix, List pipelines, Route route, int mask, g marker) {
        this(prefix, (mask & 2) != 0 ? h.a() : pipelines, route);
    }

    /**
     * All three arguments must be non-null; the single route is wrapped into a one-element list
     * for the scope.
     */
    public PathRoute(String prefix, List<? extends RoutingPipeline> pipelines, Route route) {
        j.b(prefix, "prefix");
        j.b(pipelines, "pipelines");
        j.b(route, "route");
        super(prefix, pipelines, h.a(route));
    }
}
