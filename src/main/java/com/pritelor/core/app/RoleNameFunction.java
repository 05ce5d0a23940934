/*
 * Kotlin function object that maps each Role to its role name; its single INSTANCE is the
 * transform joinToString uses when listing user roles.
 */
package com.pritelor.core.app;

import com.pritelor.core.account.Role;

final class RoleNameFunction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public static final RoleNameFunction INSTANCE = new RoleNameFunction();

    RoleNameFunction() {
        super(1);
    }

    public final String roleName(Role it) {
        return it.getRoleName();
    }

    @Override
    public Object invoke(Object value) {
        return this.roleName((Role) value);
    }
}
