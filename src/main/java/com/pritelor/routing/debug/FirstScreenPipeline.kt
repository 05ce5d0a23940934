/*
 * A PathRoute for "/first-screen" that runs a staged pipeline holding the first-screen action,
 * then a catch-all route that turns "firstScreenUri" into a fragment. The companion values feed
 * the superclass constructor and are shared by every instance.
 */
package com.pritelor.routing.debug

import android.net.Uri
import com.pritelor.routing.EventRoutes
import com.pritelor.routing.StagedPipeline
import com.pritelor.routing.model.Route
import com.pritelor.routing.model.RoutingContext
import com.pritelor.routing.model.failWith
import com.pritelor.routing.model.succeed
import com.pritelor.routing.error.RouteMatchNotFoundException
import com.selbero.azimov.navigation.Nav

class FirstScreenPipeline : PathRoute("/first-screen", listOf(pipeline), route) {

    companion object {

        private val pipeline = StagedPipeline(
            "Get First Screen Pipeline",
            listOf(
                EventRoutes.getFirstScreenAction()
            )
        )

        private val route = Route("*", "First Screen Route", ::firstScreenAction)

        /**
         * Returns a success holding a "fragment" entry, or a RouteMatchNotFoundException failure
         * when the key is absent or its Nav yields no fragment; a non-String value makes the cast
         * throw.
         */
        private fun firstScreenAction(d: RoutingContext): RoutingContext {

            if (d.data.containsKey("firstScreenUri")) {

                val nav = Nav(Uri.parse(d.data["firstScreenUri"] as String))
                if (nav.createFragment() != null) {
                    return d.withUpdates(mapOf("fragment" to nav.createFragment())).succeed()
                }
            }

            return d.failWith(RouteMatchNotFoundException("Could not find first screen."))
        }
    }
}
