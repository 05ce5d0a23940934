package com.pritelor.library.feature.surveys.model2;

import org.jetbrains.annotations.NotNull;

final class IsTruePredicate<T> implements a.a.e.i {
    public static final IsTruePredicate INSTANCE = new IsTruePredicate();

    @NotNull
    public final Boolean isTrue(@NotNull Boolean it) {
        b.f.b.j.b(it, "it");
        // Boxed comparison with true; the null check above rejects null.
        return it == true;
    }

    @Override
    public boolean test(Object value) {
        Boolean flag = (Boolean)value;
        return this.isTrue(flag);
    }
}
