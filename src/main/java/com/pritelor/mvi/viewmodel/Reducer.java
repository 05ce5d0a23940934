package com.pritelor.mvi.viewmodel;

/**
 * A reducer returns a new view state based on an existing view state.
 *
 * @param <S> the types of view states to modify
 */
public abstract class Reducer<S> {

    /**
     * Must return a new state derived from the given one; it is applied to each partial state in
     * arrival order.
     */
    public abstract S reduce(S state);

}
