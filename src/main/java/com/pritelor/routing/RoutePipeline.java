package com.pritelor.routing;

import a.a.r;

import com.pritelor.routing.model.RoutingContext;

/**
 * transform handles one context; transformAll applies the pipeline to a whole upstream stream of
 * contexts.
 */
public interface RoutePipeline {
    RoutingContext transform(RoutingContext routingContext);

    r<RoutingContext> transformAll(r<RoutingContext> upstream);
}
