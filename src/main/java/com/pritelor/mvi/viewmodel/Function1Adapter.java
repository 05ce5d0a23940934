/*
 * Adapts a Kotlin Function1 to an RxJava Function. apply passes its argument to invoke and casts
 * the result unchecked to R.
 */
package com.pritelor.mvi.viewmodel;

import io.reactivex.functions.Function;

import kotlin.jvm.functions.Function1;

final class Function1Adapter<T, R> implements Function<T, R> {

    private final Function1 function;

    Function1Adapter(Function1 function) {
        this.function = function;
    }

    @Override
    public final R apply(T t) {
        return (R)this.function.invoke(t);
    }
}
