/*
 * Kotlin one-argument function that hands back the same RoutingContext it receives; the shared
 * INSTANCE serves as a route transform where no change is wanted.
 */
package com.pritelor.routing.debug;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import com.pritelor.routing.model.RoutingContext;

final class IdentityTransform extends Lambda implements kotlin.jvm.functions.Function1 {
    public static final IdentityTransform INSTANCE = new IdentityTransform();

    IdentityTransform() {
        super(1);
    }

    public final RoutingContext transform(RoutingContext routingContext) {
        Intrinsics.checkParameterIsNotNull(routingContext, "it");
        return routingContext;
    }

    @Override
    public Object invoke(Object o) {
        // Casts the untyped argument, so anything other than a RoutingContext throws
        // ClassCastException here, and null fails the not-null check in transform.
        return transform((RoutingContext) o);
    }
}
