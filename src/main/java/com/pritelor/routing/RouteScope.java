/*
 * A group of routes sharing a path prefix, plus the pipelines that process matched contexts.
 * transform looks up the route whose prefixed path equals the context path and marks the context
 * Matched, storing this scope and the route under the "scope" and "route" keys. transformAll feeds
 * a context stream through every pipeline and merges their outputs.
 */
package com.pritelor.routing;

import com.pritelor.routing.error.RouteMatchNotFoundException;
import com.pritelor.routing.model.Route;
import com.pritelor.routing.model.RoutingContext;
import com.pritelor.routing.model.RoutingContextKt;
import com.pritelor.routing.model.RoutingState;

import io.reactivex.Observable;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public class RouteScope implements RoutePipeline {

    private final List<Route> routes;
    private final List<RoutingPipe> pipelines;
    private final String scopePrefix;
    /**
     * Keys under which transform stores the scope and route; the companion exposes them to readers
     * of the context.
     */
    private static String scopeKey = "scope";
    private static String routeKey = "route";

    public RouteScope(String scopePrefix, List<? extends RoutingPipe> pipelines, List<Route> routes) {
        Intrinsics.checkParameterIsNotNull(scopePrefix, "scopePrefix");
        Intrinsics.checkParameterIsNotNull(pipelines, "pipelines");
        Intrinsics.checkParameterIsNotNull(routes, "routes");
        this.pipelines = (List<RoutingPipe>) pipelines;
        this.routes = routes;
        this.scopePrefix = scopePrefix;
    }

    public static final RouteScopeCompanion companion = new RouteScopeCompanion(null);

    public static final class RouteScopeCompanion {

        public final String getScopeKey() {
            return RouteScope.scopeKey;
        }

        public final String getRouteKey() {
            return RouteScope.routeKey;
        }

        private RouteScopeCompanion() {
        }

        public RouteScopeCompanion(DefaultConstructorMarker marker) {
            this();
        }

    }

    /**
     * No pipelines means the stream passes through unchanged.
     */
    @Override
    public Observable<RoutingContext> transformAll(Observable<RoutingContext> parent) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        if (this.pipelines.isEmpty()) {
            return parent;
        }
        // flatMap merges the outputs of all pipes, so one input context can yield several results,
        // e.g. two pipes each emitting one context give two. The merge interleaves them without a
        // fixed order.
        Observable<RoutingContext> result = Observable.fromIterable((Iterable) this.pipelines).flatMap(new PipelinePipeMapper(parent));
        Intrinsics.checkExpressionValueIsNotNull(result, "Observable\n             …atMap { it.pipe(parent) }");
        return result;
    }

    /**
     * Linear search for the first route where prefix + path equals the context path exactly. With
     * prefix "/proxy" and path "/surveys", only "/proxy/surveys" matches.
     */
    @Override
    public RoutingContext transform(RoutingContext routingContext) {
        Object found;
        Route candidate;
        Intrinsics.checkParameterIsNotNull(routingContext, "routingContext");
        Iterable<Route> iterable = this.routes;
        Iterator it = iterable.iterator();
        do {
            if (!it.hasNext()) {
                found = null;
                break;
            }
            found = it.next();

            candidate = (Route) found;
        } while (!Intrinsics.areEqual(getScopePrefix() + candidate.getPath(), routingContext.getPath()));
        Route route = (Route) found;
        if (route != null) {
            // A match yields a new Matched context carrying this scope and the route under the
            // static keys.
            return new RoutingContext(routingContext, RoutingState.Matched.INSTANCE, (Map) MapsKt.hashMapOf(TuplesKt.to(scopeKey, this), TuplesKt.to(routeKey, route)));
        }
        // No route, or an empty route list, gives a RouteMatchNotFoundException failure.
        return RoutingContextKt.failWith(routingContext, new RouteMatchNotFoundException("could not find match for path", new Throwable()));
    }

    public String getScopePrefix() {
        return this.scopePrefix;
    }

    public final List<Route> getRoutes() {
        return this.routes;
    }
}
