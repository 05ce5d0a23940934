package com.pritelor.routing.model

/*
 * Extension forms of the RoutingContextKt helpers (in their own file: the function forms of
 * RoutingContextExt.kt have the same JVM signatures).
 */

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
