package com.pritelor.routing.model

/*
 * Kotlin forms of the RoutingContextKt helpers: each returns a new context whose parent is the
 * receiver.
 */

/**
 * The context marked Failed with [error].
 */
fun failWith(routingContext: RoutingContext, error: Throwable?): RoutingContext =
        RoutingContextKt.failWith(routingContext, error)

/**
 * The context marked Cancelled, with the reason under "cancellationReason".
 */
fun cancel(routingContext: RoutingContext, withReason: String): RoutingContext =
        RoutingContextKt.cancel(routingContext, withReason)
