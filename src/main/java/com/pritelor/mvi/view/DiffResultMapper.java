/*
 * RxJava mapping function that runs DiffUtil.calculateDiff on a diff callback. submitList uses the
 * shared INSTANCE, so the diff runs on the computation scheduler.
 */
package com.pritelor.mvi.view;

import androidx.recyclerview.widget.DiffUtil;

import io.reactivex.functions.Function;

final class DiffResultMapper<T, R> implements Function<T, R> {

    public final DiffUtil.DiffResult calculateDiff(DiffUtil.Callback it) {

        return DiffUtil.calculateDiff(it);
    }

    @Override
    public R apply(T callback) {
        return (R) calculateDiff((DiffUtil.Callback) callback);
    }

    public static final DiffResultMapper INSTANCE = new DiffResultMapper();

}
