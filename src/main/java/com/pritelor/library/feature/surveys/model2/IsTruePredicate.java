/*
 * Stateless RxJava predicate that passes a Boolean item only when it is true. The shared INSTANCE
 * is the first filter in SurveyRepository's sync chain and drops the item when syncing is
 * disabled.
 */
package com.pritelor.library.feature.surveys.model2;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

final class IsTruePredicate<T> implements io.reactivex.functions.Predicate {
    public static final IsTruePredicate INSTANCE = new IsTruePredicate();

    @NotNull
    public final Boolean isTrue(@NotNull Boolean it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        return it == true;
    }

    @Override
    public boolean test(Object value) {
        Boolean flag = (Boolean)value;
        return this.isTrue(flag);
    }
}
