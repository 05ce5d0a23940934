/*
 * flatMap function in StagedPipeline that runs one context through every stage in order, each
 * stage's output feeding the next.
 */
package com.pritelor.routing;

import com.pritelor.routing.model.PipelineStage;
import com.pritelor.routing.model.RoutingContext;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import kotlin.jvm.internal.Intrinsics;

final class StageChain<T, R> implements Function {
    final StagedPipeline pipeline;

    StageChain(StagedPipeline stagedPipeline) {
        this.pipeline = stagedPipeline;
    }

    /**
     * For stages A then B, a Matched context is tagged with A, A's action runs, and each context
     * it emits is tagged with B and sent to B. Contexts that are not passing skip each action and
     * flow on unchanged.
     */
    public final Observable<RoutingContext> runStages(RoutingContext routingContext) {
        Intrinsics.checkParameterIsNotNull(routingContext, "context");
        Iterable<PipelineStage> pipelineStages = this.pipeline.getPipelineStages();
        Observable chain = Observable.just(routingContext);
        for (PipelineStage pipelineStage : pipelineStages) {
            // autoConnect(2) waits until both filters below subscribe, so the tagging map runs
            // once per context and its result is shared between the two branches.
            Observable<RoutingContext> shared = chain.map(new StageContextMapper(pipelineStage, this)).publish().autoConnect(2);
            Intrinsics.checkExpressionValueIsNotNull(shared, "chain.map { context -> e….publish().autoConnect(2)");
            Observable<RoutingContext> notPassing = shared.filter(NotPassingStatePredicate.instance);
            // concatMap keeps the order of the action outputs within this branch; merge then
            // interleaves them with the bypassing contexts.
            chain = Observable.merge((ObservableSource) shared.filter(PassingStatePredicate.instance).concatMap(new StageInvoker(pipelineStage)), (ObservableSource) notPassing);
        }
        return chain;
    }

    @Override
    public Object apply(Object obj) {
        return runStages((RoutingContext) obj);
    }
}
