/*
 * Stateless RxJava predicate that lets a Boolean through only when it is true; the shared INSTANCE
 * can serve every caller.
 */
package com.pritelor.core.account;

import io.reactivex.functions.Predicate;

final class RoleSuccessFilter implements Predicate<Boolean> {
    public static final RoleSuccessFilter INSTANCE = new RoleSuccessFilter();

    @Override
    public final boolean test(Boolean success) {
        return success;
    }

    RoleSuccessFilter() {
    }
}
