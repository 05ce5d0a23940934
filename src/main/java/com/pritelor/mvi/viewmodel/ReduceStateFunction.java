/*
 * Accumulator for the state pipeline's scan, which applies the partial state's reduce to the
 * previous state. For example, S0 followed by p1 and p2 gives p1.reduce(S0), then p2.reduce of
 * that.
 */
package com.pritelor.mvi.viewmodel;

import io.reactivex.functions.BiFunction;

final class ReduceStateFunction<T1, T2, R> implements BiFunction {

    public final MviState reduceState(MviState previousState, Reducer currentState) {
        return (MviState) currentState.reduce(previousState);
    }

    @Override
    public Object apply(Object previousState, Object currentState) {
        return reduceState((MviState) previousState, (Reducer) currentState);
    }

    public static final ReduceStateFunction INSTANCE = new ReduceStateFunction();

}
