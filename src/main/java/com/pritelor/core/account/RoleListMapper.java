/*
 * RxJava mapper that ignores its Boolean input and returns the role list given to its constructor,
 * the same list instance on every call.
 */
package com.pritelor.core.account;

import io.reactivex.functions.Function;

import java.util.List;

final class RoleListMapper implements Function<Boolean, List<Role>> {
    final List<Role> roles;

    @Override
    public final List<Role> apply(Boolean it) {
        return this.roles;
    }

    RoleListMapper(List<Role> roles) {
        this.roles = roles;
    }
}
