/*
 * App component that routes urls and contexts through one composite router. start() builds that
 * router from one registry's legacy pipeline, the other registry's event pipeline and the custom
 * matcher-to-router entries, then stores it. route and routeUrl forward to the stored router and
 * throw until start() has run, so start must be called first. The shared factory merges custom and
 * built-in routers so that built-in entries win on equal matchers.
 */
package com.pritelor.routing;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.TuplesKt;
import kotlin.Unit;
import com.pritelor.core.AppComponent;
import com.pritelor.routing.model.RoutingContext;
import com.pritelor.routing.uri.EventUrlMatcher;
import com.pritelor.routing.uri.GenericUrlMatcher;
import com.pritelor.routing.uri.UrlMatcher;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Routes by delegating to a router built in start(); route and routeUrl throw
 * IllegalStateException until start() has run.
 */
public class RouterComponent implements AppComponent, UrlRouter {
    /**
     * The factory keeps no state of its own, so every instance uses this one.
     */
    public static final RouterFactory factory = new RouterFactory(null);

    /**
     * Null until start(); each start replaces it with a newly built router.
     */
    private UrlRouter activeRouter;
    /**
     * Only this registry's legacy pipeline is used.
     */
    private final RouteRegistry legacyRegistry = new RouteRegistry();
    /**
     * Only this registry's event pipeline is used.
     */
    private final RouteRegistry eventRegistry = new RouteRegistry();
    /**
     * Insertion-ordered, so custom routers keep the order they were added in when copied into the
     * merged map.
     */
    private final Map<UrlMatcher, UrlRouter> customRouters = new LinkedHashMap();

    @Override
    public void route(RoutingContext routingContext, kotlin.jvm.functions.Function1<? super RoutingContext, Unit> handler) {
        // Null arguments are rejected here, before the started check.
        Intrinsics.checkParameterIsNotNull(routingContext, "routingContext");
        Intrinsics.checkParameterIsNotNull(handler, "handler");
        // Checked before delegating so a call made before start() fails loudly instead of silently
        // dropping the handler.
        if(activeRouter == null) {
            throw new IllegalStateException("Calling route before RouterComponent has been initialized.");
        } else {
            // Read into a local so the call uses a single router even if start() replaces the
            // field meanwhile.
            UrlRouter router = activeRouter;
            if(router != null) {
                router.route(routingContext, handler);
            }

        }
    }

    @Override
    public void routeUrl(String url, java.util.Map<String, ? extends Object> contextData, kotlin.jvm.functions.Function1<? super RoutingContext, Unit> handler) {
        Intrinsics.checkParameterIsNotNull(url, "url");
        Intrinsics.checkParameterIsNotNull(contextData, "contextData");
        Intrinsics.checkParameterIsNotNull(handler, "handler");
        // Same started check and message as route.
        if(activeRouter == null) {
            throw new IllegalStateException("Calling route before RouterComponent has been initialized.");
        } else {
            UrlRouter router = activeRouter;
            if(router != null) {
                router.routeUrl(url, contextData, handler);
            }

        }
    }

    /**
     * Rebuilding replaces the active router, so entries added to the registries or customRouters
     * after this call are not seen until start() runs again.
     */
    @Override
    public void start() { activeRouter = factory.createRouter(legacyRegistry.legacyRouter(), eventRegistry.eventRouter(), this.customRouters); }

    public static final class RouterFactory {
        private RouterFactory() {
        }

        /**
         * The marker argument is ignored and the call only chains to the private constructor; the
         * static field passes null.
         */
        public RouterFactory(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Custom routers come first in iteration order because the merge starts from their
         * LinkedHashMap copy; the two built-in matchers are added last.
         */
        public final UrlRouter createRouter(UrlRouter legacyRouter, UrlRouter eventRouter, Map<UrlMatcher, ? extends UrlRouter> customRouters) {
            Intrinsics.checkParameterIsNotNull(legacyRouter, "legacyRouter");
            Intrinsics.checkParameterIsNotNull(eventRouter, "eventRouter");
            Intrinsics.checkParameterIsNotNull(customRouters, "customRouters");
            // Fresh matcher instances on every call; a custom key is overridden only when its
            // equals matches one of these.
            final Map builtInRouters = MapsKt.mapOf(TuplesKt.to((Object)(new GenericUrlMatcher()), legacyRouter), TuplesKt.to((Object)(new EventUrlMatcher()), eventRouter));
            // toMutableMap copies into a new map, so the caller's map is left unchanged. Example:
            // custom {A→r1, Generic→r2} merges to {A→r1, Generic→legacyRouter, Event→eventRouter}.
            final Map merged = MapsKt.toMutableMap(customRouters);
            // Built-in routers replace custom entries registered under an equal matcher.
            merged.putAll(builtInRouters);
            // The composite receives the merged map, so a custom matcher equal to a built-in one
            // never reaches it.
            return (UrlRouter)(new CompositeRouter(MapsKt.toMap(merged)));
        }
    }
}
