/*
 * A named pipeline of stages applied to a stream of routing contexts. pipe checks each context's
 * state with InvalidStateMapper and splits the stream. Failed contexts skip the stages, and the
 * others go through StageChain, which runs every stage in order. The two branches are then merged.
 * The static passing-state set and the applyStage bridge are shared with the predicates and
 * mappers in this package.
 */
package com.pritelor.routing;

import com.pritelor.routing.model.PipelineStage;
import com.pritelor.routing.model.RoutingContext;
import com.pritelor.routing.model.RoutingContextKt;
import com.pritelor.routing.model.RoutingState;

import io.reactivex.Observable;

import java.util.List;
import java.util.Set;

import kotlin.collections.SetsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public class StagedPipeline implements RoutingPipe {

    public static final StagedPipelineCompanion companion = new StagedPipelineCompanion(null);
    private final List<PipelineStage> pipelineStages;
    /**
     * Only these two states count as passing; the predicates and applyStage read this set.
     */
    private static final Set<RoutingState> passingStates = SetsKt.setOf(new RoutingState[]{RoutingState.Matched.INSTANCE, RoutingState.Running.INSTANCE});
    private final String pipelineName;


    public StagedPipeline(String pipelineName, List<PipelineStage> pipelineStages) {
        Intrinsics.checkParameterIsNotNull(pipelineName, "pipelineName");
        Intrinsics.checkParameterIsNotNull(pipelineStages, "pipelineStages");
        this.pipelineName = pipelineName;
        this.pipelineStages = pipelineStages;
    }

    public List<PipelineStage> getPipelineStages() {
        return this.pipelineStages;
    }

    @Override
    public Observable<RoutingContext> pipe(Observable<RoutingContext> parent) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        // With no stages, even the state check is skipped and the parent is returned as is.
        if (getPipelineStages().isEmpty()) {
            return parent;
        }
        // Publishing with autoConnect(2) lets the two filtered branches below share one upstream
        // subscription, so validation runs once per context.
        Observable<RoutingContext> shared = validate(parent)
                .publish()
                .autoConnect(2);
        Intrinsics.checkExpressionValueIsNotNull(shared, "validate(parent).publish().autoConnect(2)");
        Observable<RoutingContext> failedParent = shared.filter(ErrorStatePredicate.instance);
        Observable<RoutingContext> validParent = shared.filter(NonErrorStatePredicate.instance).flatMap(new StageChain(this));
        // Failed and processed contexts are interleaved, so output order need not match input
        // order.
        Observable<RoutingContext> merged = Observable.merge(validParent, failedParent);
        Intrinsics.checkExpressionValueIsNotNull(merged, "Observable.merge(validParent, failedParent)");
        return merged;
    }

    private final Observable<RoutingContext> validate(Observable<RoutingContext> routingContext) {
        Observable<RoutingContext> validated = routingContext.map(InvalidStateMapper.instance);
        Intrinsics.checkExpressionValueIsNotNull(validated, "routingContext.map {\n   …)\n            }\n        }");
        return validated;
    }

    private final RoutingContext applyStage(PipelineStage stage, RoutingContext context) {
        // Only passing contexts record the stage name; any other context is returned unchanged.
        return passingStates.contains(context.getState()) ? RoutingContextKt.withPipelineStage(context, stage.getName()) : context;
    }

    public static final RoutingContext applyStageOf(StagedPipeline pipeline, PipelineStage stage, RoutingContext context) {
        return pipeline.applyStage(stage, context);
    }

    public static final Set getPassingStates() {
        return passingStates;
    }

    public static final class StagedPipelineCompanion {
        private StagedPipelineCompanion() {

        }

        public StagedPipelineCompanion(DefaultConstructorMarker marker) {
            this();
        }

    }
}
