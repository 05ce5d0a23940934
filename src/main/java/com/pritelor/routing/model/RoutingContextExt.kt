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
 * This context marked Failed with [error].
 */
fun RoutingContext.failWith(error: Throwable?): RoutingContext = RoutingContextKt.failWith(this, error)

/**
 * This context marked Succeeded, unless it already failed.
 */
fun RoutingContext.succeed(): RoutingContext = RoutingContextKt.succeed(this)

/**
 * This context marked Pending, without a pipeline stage.
 */
fun RoutingContext.pending(): RoutingContext = RoutingContextKt.pending(this)

/**
 * The context marked Cancelled, with the reason under "cancellationReason".
 */
fun cancel(routingContext: RoutingContext, withReason: String): RoutingContext =
        RoutingContextKt.cancel(routingContext, withReason)
