/*
 * Dispatches URLs to child routers. routeUrl parses the string into a URI and wraps it in a
 * RoutingContext. route then asks each UrlMatcher in map iteration order and forwards the context,
 * updated with the match parameters, to the first matching router. The handler receives a failed
 * context when the URL cannot be parsed or no matcher accepts it.
 */
package com.pritelor.routing;

import com.pritelor.routing.error.RouteMatchNotFoundException;
import com.pritelor.routing.model.RoutingContext;
import com.pritelor.routing.model.RoutingContextKt;
import com.pritelor.routing.model.RoutingState;
import com.pritelor.routing.uri.UrlMatchResult;
import com.pritelor.routing.uri.UrlMatcher;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public class CompositeRouter implements UrlRouter {

    private final Map<UrlMatcher, UrlRouter> routers;
    /**
     * Placeholder URI that routeUrl puts in the context it reports when a URL fails to parse.
     */
    private final static URI errorUri;

    static {
        try {
            // The URI constructor declares a checked exception, so the static initializer catches
            // it and rethrows it unchanged through rethrow.
            errorUri = new URI("app://error");
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public CompositeRouter(Map<UrlMatcher, ? extends UrlRouter> routers) {
        Intrinsics.checkParameterIsNotNull(routers, "routers");
        // The map is stored without a copy; its iteration order decides which matcher wins when
        // several match.
        this.routers = (Map<UrlMatcher, UrlRouter>) routers;
    }

    public static final CompositeRouterCompanion companion = new CompositeRouterCompanion(null);

    @Override
    public void route(RoutingContext routingContext, Function1<? super RoutingContext, Unit> handler) {
        Intrinsics.checkParameterIsNotNull(routingContext, "routingContext");
        Intrinsics.checkParameterIsNotNull(handler, "handler");
        for (Map.Entry<UrlMatcher, UrlRouter> entry : this.routers.entrySet()) {
            UrlMatchResult match = entry.getKey().parse(routingContext.getUrl());
            if (match.getMatched()) {
                entry.getValue().route(routingContext.withUpdates(match.getParams()), handler);
                // Returning here keeps the fallback below from also calling the handler.
                return;
            }
        }
        // With an empty map or no match, the handler is invoked exactly once with a
        // RouteMatchNotFoundException failure.
        handler.invoke(RoutingContextKt.failWith(routingContext, new RouteMatchNotFoundException("No router found to process given route.", null, 2, null)));
    }

    @Override
    public void routeUrl(String url, Map<String, ? extends Object> contextData, Function1<? super RoutingContext, Unit> handler) {
        Intrinsics.checkParameterIsNotNull(url, "url");
        Intrinsics.checkParameterIsNotNull(contextData, "contextData");
        Intrinsics.checkParameterIsNotNull(handler, "handler");
        URI uri;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            // A malformed URL never reaches route; the handler gets a Failed context at errorUri
            // and the contextData is dropped.
            handler.invoke(new RoutingContext(errorUri, null, new RoutingState.Failed(new Throwable("Invalid path")), null, null, 26, null));
            return;
        }
        route(new RoutingContext(uri, null, null, contextData, null, 22, null), handler);
    }

    // Rethrows checked exceptions without wrapping them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class CompositeRouterCompanion {
        private CompositeRouterCompanion() {
        }

        public CompositeRouterCompanion(DefaultConstructorMarker marker) {
            this();
        }

    }
}
