/*
 * Helpers that move a RoutingContext to a new state; most return a new context whose parent is the
 * given one and whose data is merged through RoutingContext's merger. The keys pipelineStage and
 * cancellationReason record the current stage and the reason for cancelling in the data map.
 */
package com.pritelor.routing.model;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.TuplesKt;

import java.util.Map;

public final class RoutingContextKt {
    public static final RoutingContext pending(RoutingContext routingContext) {
        Intrinsics.checkParameterIsNotNull(routingContext, "receiver$0");
        // A null value makes the merge remove pipelineStage, so the pending context carries no
        // stage name.
        Map data = MapsKt.hashMapOf(TuplesKt.to((Object)"pipelineStage", (Object)null));
        return new RoutingContext(routingContext, RoutingState.Pending.INSTANCE, data);
    }

    public static final RoutingContext withPipelineStage(RoutingContext routingContext, String stageName) {
        Intrinsics.checkParameterIsNotNull(routingContext, "receiver$0");
        Intrinsics.checkParameterIsNotNull(stageName, "stageName");
        Map data = MapsKt.hashMapOf(TuplesKt.to((Object)"pipelineStage", (Object)stageName));
        return new RoutingContext(routingContext, RoutingState.Running.INSTANCE, data);
    }

    public static final RoutingContext failWith(RoutingContext routingContext, Throwable error) {
        Intrinsics.checkParameterIsNotNull(routingContext, "receiver$0");
        // Mask 4 drops the updates, so the data is kept as it is; error may be null.
        return new RoutingContext(routingContext, (RoutingState)(new RoutingState.Failed(error)), (Map)null, 4, (DefaultConstructorMarker)null);
    }

    public static RoutingContext failWith$default(RoutingContext routingContext, Throwable error, int mask, Object unused) {
        // Bit 1 of mask replaces error with null.
        if ((mask & 1) != 0) {
            error = (Throwable)null;
        }

        return failWith(routingContext, error);
    }

    public static final RoutingContext succeed(RoutingContext routingContext) {
        Intrinsics.checkParameterIsNotNull(routingContext, "receiver$0");
        // A Failed context is returned unchanged; every other state, Cancelled included, becomes
        // Succeeded with a new parent link.
        return !(routingContext.getState() instanceof RoutingState.Failed) ? new RoutingContext(routingContext, RoutingState.Succeeded.INSTANCE, (Map)null, 4, (DefaultConstructorMarker)null) : routingContext;
    }

    public static final RoutingContext cancel(RoutingContext routingContext, String withReason) {
        Intrinsics.checkParameterIsNotNull(routingContext, "receiver$0");
        Intrinsics.checkParameterIsNotNull(withReason, "withReason");
        // Sets cancellationReason and leaves any existing pipelineStage entry in place.
        Map data = MapsKt.hashMapOf(TuplesKt.to((Object)"cancellationReason", (Object)withReason));
        return new RoutingContext(routingContext, RoutingState.Cancelled.INSTANCE, data);
    }
}
