/*
 * apply hands the upstream Flowable to the stored function and casts its result to a Publisher, so
 * the function must return one or apply fails with a ClassCastException.
 */
package com.pritelor.core.navigation.menu;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.reactivestreams.Publisher;

// Wraps a Kotlin function as a FlowableTransformer.
final class FlowableFunctionAdapter implements FlowableTransformer {
    private final Function1 function;

    FlowableFunctionAdapter(Function1 function) {
        this.function = function;
    }

    @Override
    public final Publisher apply(Flowable upstream) {
        // A null upstream fails at once with the parameter name "p0".
        Intrinsics.checkParameterIsNotNull(upstream, "p0");
        return (Publisher) this.function.invoke(upstream);
    }
}
