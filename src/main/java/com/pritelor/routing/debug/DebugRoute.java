package com.pritelor.routing.debug;

import b.a.h;
import b.f.b.j;

import com.pritelor.routing.StagedPipeline;
import com.pritelor.routing.model.PipelineStage;
import com.pritelor.routing.model.Route;
import com.pritelor.routing.model.RoutingContext;
import com.pritelor.routing.model.RoutingContextKt;
import com.selbero.azimov.Loader;

/**
 * Debug route: matches paths under "/debug" and carries one pipeline whose only stage opens the
 * debug screen.
 */
public final class DebugRoute extends PathRoute {
    public DebugRoute() {
        super("/debug", h.a(new StagedPipeline("Debug screen pipeline",
                h.a(new PipelineStage("Open the full debug screen", OpenDebugAction.INSTANCE)))),
                new Route("*", "Routes to the debug screen", IdentityTransform.INSTANCE));
    }

    @Override
    public RoutingContext transform(RoutingContext routingContext) {
        j.b(routingContext, "routingContext");
        RoutingContext result = super.transform(routingContext);
        // Once the first activity has been routed, the pipeline stage is replaced through
        // withPipelineStage with null, so later "/debug" links match but do not reopen the screen.
        if (Loader.firstActivityRouted) {
            result = RoutingContextKt.withPipelineStage(result, null, 1, null);
        }
        return result;
    }
}
