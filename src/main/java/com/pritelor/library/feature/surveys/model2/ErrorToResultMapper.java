/*
 * Stateless RxJava function that wraps any Throwable in a SurveyResultDTO.Error. SurveyRepository
 * passes the shared INSTANCE to onErrorReturn, so a failure in the sync chain arrives as one Error
 * item followed by completion instead of an error signal.
 */
package com.pritelor.library.feature.surveys.model2;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

final class ErrorToResultMapper<T, R> implements io.reactivex.functions.Function {
    public static final ErrorToResultMapper INSTANCE;

    @NotNull
    public final SurveyResultDTO.Error toErrorResult(@NotNull Throwable it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        return new SurveyResultDTO.Error(it);
    }

    @Override
    public Object apply(Object value) {
        Throwable error = (Throwable)value;
        return this.toErrorResult(error);
    }

    static {
        INSTANCE = new ErrorToResultMapper();
    }
}
