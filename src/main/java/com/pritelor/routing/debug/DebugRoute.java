package com.pritelor.routing.debug;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import com.pritelor.routing.StagedPipeline;
import com.pritelor.routing.model.PipelineStage;
import com.pritelor.routing.model.Route;
import com.pritelor.routing.model.RoutingContext;
import com.pritelor.routing.model.RoutingState;
import com.pritelor.routing.model.RoutingContextKt;
import com.selbero.azimov.Loader;

/**
 * Debug route: matches paths under "/debug" and carries one pipeline whose only stage opens the
 * debug screen.
 */
public final class DebugRoute extends PathRoute {
    public DebugRoute() {
        super("/debug", CollectionsKt.listOf(new StagedPipeline("Debug screen pipeline",
                CollectionsKt.listOf(new PipelineStage("Open the full debug screen", OpenDebugAction.INSTANCE)))),
                new Route("*", "Routes to the debug screen", IdentityTransform.INSTANCE));
    }

    @Override
    public RoutingContext transform(RoutingContext routingContext) {
        Intrinsics.checkParameterIsNotNull(routingContext, "routingContext");
        RoutingContext result = super.transform(routingContext);
        // Once the first activity has been routed, the pipeline stage of a matched "/debug" link is
        // replaced through withPipelineStage with an empty name, so it does not reopen the screen;
        // other links stay unmatched here and go on to the next scopes.
        if (Loader.firstActivityRouted && result.getState() == RoutingState.Matched.INSTANCE) {
            result = RoutingContextKt.withPipelineStage(result, "");
        }
        return result;
    }
}
