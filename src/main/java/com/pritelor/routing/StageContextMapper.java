/*
 * map function in StageChain that tags a context with the current stage through
 * StagedPipeline.applyStage before the stage's action is chosen.
 */
package com.pritelor.routing;

import com.pritelor.routing.model.PipelineStage;
import com.pritelor.routing.model.RoutingContext;

import io.reactivex.functions.Function;

import kotlin.jvm.internal.Intrinsics;

final class StageContextMapper<T, R> implements Function {
    final PipelineStage $stage;
    final StageChain chain;

    StageContextMapper(PipelineStage pipelineStage, StageChain stageChain) {
        this.chain = stageChain;
        this.$stage = pipelineStage;
    }

    /**
     * Delegates to the pipeline's static bridge, because applyStage is private.
     */
    public final RoutingContext mapContext(RoutingContext routingContext) {
        Intrinsics.checkParameterIsNotNull(routingContext, "context");
        return StagedPipeline.applyStageOf(this.chain.pipeline, this.$stage, routingContext);
    }

    @Override
    public Object apply(Object obj) {
        return mapContext((RoutingContext) obj);
    }
}
