package com.pritelor.routing.debug;

import b.f.b.j;
import b.f.b.k;

import com.pritelor.routing.model.RoutingContext;

/**
 * Pass-through transform used as the catch-all "*" route's mapping; it returns the context
 * unchanged.
 */
final class IdentityTransform extends k implements b.f.a.b_2 {
    public static final IdentityTransform INSTANCE = new IdentityTransform();

    IdentityTransform() {
        super(1);
    }

    /**
     * Returns the same instance it was given, so the route adds nothing to the context.
     */
    public final RoutingContext transform(RoutingContext routingContext) {
        j.b(routingContext, "it");
        return routingContext;
    }

    @Override
    public Object invoke(Object o) {
        return transform((RoutingContext) o);
    }
}
