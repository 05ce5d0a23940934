/*
 * Builds Router instances that turn a deeplink RoutingContext into one carrying a "fragment"
 * entry. The legacy shape lists caller scopes, then DebugRoute, FirstScreenPipeline and a
 * catch-all "*" route. The event shape lists caller scopes, then a path route whose staged
 * pipeline runs the event checks ahead of its catch-all. Both catch-alls use routeAction, which
 * builds a fragment from "rawPath" and falls back to "firstScreenUri". The getters at the end
 * build a new Router on every read.
 */
package com.pritelor.routing

import android.net.Uri
import com.pritelor.routing.model.Route
import com.pritelor.routing.model.RoutingContext
import com.pritelor.routing.model.failWith
import com.pritelor.routing.model.succeed
import com.pritelor.routing.debug.DebugRoute
import com.pritelor.routing.debug.FirstScreenPipeline
import com.pritelor.routing.debug.PathRoute
import com.pritelor.routing.error.RouteMatchNotFoundException
import com.selbero.azimov.navigation.Nav

class DeepLinkRouter {

    companion object {

        public fun createLegacyPipeline(
            overrideScopes: List<RoutePipeline>,
            legacyAction: (d: RoutingContext) -> RoutingContext,
        ): Router {
            val legacy = Route("*",
                "Routes all legacy deeplinks to the existing deeplink processor",
                legacyAction)
            var legacyPipeline = PathRoute("", emptyList(), legacy)
            // Caller-supplied scopes come first in the list, ahead of the built-in routes.
            val scopes = (overrideScopes + listOf(DebugRoute(), FirstScreenPipeline(), legacyPipeline)).toList()
            return Router(scopes)
        }

        public fun createEventPipeline(
            overrideScopes: List<RoutePipeline>,
            eventAction: (d: RoutingContext) -> RoutingContext,
        ): Router {
            val eventRoute = Route("*",
                "Routes all event deeplinks to the existing deeplink processor",
                eventAction)

            // The stages are handed to StagedPipeline in this order: event exists, coming soon,
            // login, current event, deselect, select, first screen.
            val eventStagedPipeline = StagedPipeline("Event Selection Pipeline", listOf(
                EventRoutes.checkEventExists(),
                EventRoutes.checkEventComingSoon(),
                EventRoutes.checkLoginRequired(),
                EventRoutes.getCurrentEventAction(),
                EventRoutes.deselectEvent(),
                EventRoutes.selectEventUseCase(),
                EventRoutes.getFirstScreenAction()))

            var eventPipeline = PathRoute("", listOf(eventStagedPipeline),
                eventRoute)

            // Here the caller scopes are followed only by the event path route, with no debug or
            // first-screen routes.
            val scopes = (overrideScopes + listOf(eventPipeline)).toList()
            return Router(scopes)
        }
    }

    private fun routeAction(d: RoutingContext): RoutingContext {
        // "rawPath" must be present and a String, or the cast throws.
        val uri = Uri.parse(d.data["rawPath"] as String)

        val n = Nav(uri)
        // A fragment from rawPath wins; firstScreenUri is only tried when this Nav yields no
        // fragment.
        n.createFragment()?.let {
            return d.withUpdates(mapOf("fragment" to it)).succeed()
        }

        // Fall back to the first screen URI.
        if (d.data.containsKey("firstScreenUri")) {

            val nav = Nav(Uri.parse(d.data["firstScreenUri"] as String))
            if (nav.createFragment() != null) {
                return d.withUpdates(mapOf("fragment" to nav.createFragment())).succeed()
            }
        }

        // Reached when neither URI yields a fragment, so the context comes back failed.
        return d.failWith(RouteMatchNotFoundException("Unrecognized deeplink."))
    }

    /**
     * The override scopes handed to both pipeline builders by the getters below.
     */
    private var scopes: List<RoutePipeline> = mutableListOf()

    val legacyPipeline: Router
        get() {
            // Each read builds a fresh Router, so callers needing one instance should keep the
            // result.
            return createLegacyPipeline(scopes, ::routeAction)
        }

    val eventPipeline: Router
        get() = createEventPipeline(scopes, ::routeAction)
}
