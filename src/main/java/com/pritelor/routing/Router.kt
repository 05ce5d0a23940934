/*
 * Routes a URL or an existing RoutingContext through an ordered list of pipelines until one
 * reports a match. It then runs that pipeline's full transformation on the computation scheduler
 * and invokes the matched route's action on the main thread. Already-finished contexts, unparsable
 * URLs, unexpected states and a search with no match are reported to the handler as failed
 * contexts rather than thrown.
 */
package com.pritelor.routing

import io.reactivex.Observable
import com.pritelor.routing.error.InvalidRoutingContextStateException
import com.pritelor.routing.error.RouteMatchNotFoundException
import com.pritelor.routing.model.Route
import com.pritelor.routing.model.RoutingContext
import com.pritelor.routing.model.RoutingState
import com.pritelor.routing.model.failWith
import com.pritelor.routing.model.pending
import com.pritelor.routing.model.succeed
import com.selbero.azimov.util.Util
import java.net.URI
import java.net.URISyntaxException

class Router(private val scopes: List<RoutePipeline>) : UrlRouter {

    companion object {
        /**
         * URI given to contexts that fail before any real URI could be parsed.
         */
        private val errorUri = URI("app://error")
    }

    private fun routeObservable(pipeline: RoutePipeline, ctx: RoutingContext): Observable<RoutingContext> {
        // Wraps the single matched context in a stream so the pipeline's transformAll can apply
        // its operators; each item it emits is dispatched.
        return Observable.just(ctx).let {
            pipeline.transformAll(it)
        }
    }

    // Cancelled or failed contexts go straight to the handler; otherwise the matched route's action runs on the main thread
    private fun dispatch(routingContext: RoutingContext, handler: (RoutingContext) -> Unit) {
        val state = routingContext.state

        if (state is RoutingState.Failed || state == RoutingState.Cancelled.INSTANCE) {
            handler(routingContext)
            return
        }

        val data = routingContext.data
        
        // The pipeline must leave a Route under the "route" key; a missing or wrong-typed value is
        // thrown as an error instead of being sent to the handler.
        if (!data.containsKey("route") || data["route"] == null || data["route"] !is Route) {
            throw AssertionError("expected route in RouterContext object")
        }

        val route = data["route"] as Route

        Util.runOnMainThread(RouteInvoker(handler, route, routingContext))
    }

    override fun route(routingContext: RoutingContext, handler: (RoutingContext) -> Unit) {
        // Only Succeeded and Failed contexts are rejected here; contexts in any other state go on
        // to the pipelines.
        if (routingContext.state == RoutingState.Succeeded.INSTANCE) {
            handler(failWith(routingContext, InvalidRoutingContextStateException("Attempted to route with already-finished context")))
            return
        }

        if (routingContext.state is RoutingState.Failed) {
            handler(failWith(routingContext, InvalidRoutingContextStateException("Attempted to route with already-failed context")))
            return
        }

        // Pipelines are tried in list order: Failed means this scope does not apply and the next
        // is tried, and the first Matched result ends the search.
        scopes.forEach { pipeline ->
            val updated = pipeline.transform(routingContext)

            when(updated.state) {
                is RoutingState.Failed -> return@forEach
                is RoutingState.Matched -> {

                    // This path is asynchronous, so route returns before the handler is called.
                    routeObservable(pipeline, updated)
                            .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                            .subscribe { piped -> dispatch(piped, handler) }

                    return
                }

                else -> {
                    // Any state other than Failed or Matched stops the search at this pipeline
                    // without trying later ones.
                    handler(failWith(updated, InvalidRoutingContextStateException("expected RoutingContext in Matched or Failed state")))
                    return
                }
            }
        }

        // Reached only when every pipeline returned Failed, or when the list is empty.
        handler(failWith(routingContext, RouteMatchNotFoundException("could not find matching route")))
    }

    override fun routeUrl(url: String, contextData: Map<String, Any>, handler: (RoutingContext) -> Unit) {
        val uri = try {
            URI(url)
        } catch (ex: URISyntaxException) {
            // A malformed URL is reported through the handler with errorUri and empty data instead
            // of propagating the exception.
            handler(RoutingContext(errorUri, null, RoutingState.Failed(IllegalArgumentException("Invalid url")), emptyMap<String, Any>(), null))
            return
        }

        val context = RoutingContext(uri, null, RoutingState.Initial.INSTANCE, contextData, null)
        route(context, handler)
    }

    private class RouteInvoker(private val handler: (RoutingContext) -> Unit,
                               private val route: Route,
                               private val context: RoutingContext) : Runnable {

        override fun run() {
            // The action receives the context marked pending, and the context it returns is marked
            // succeeded before reaching the handler.
            val res = route.action(context.pending())
            handler(res.succeed())
        }
    }
}
