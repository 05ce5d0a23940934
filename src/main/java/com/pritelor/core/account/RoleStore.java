/*
 * Storage contract for roles: replace them, delete all of them, and stream the stored ones
 * reactively.
 */
package com.pritelor.core.account;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

public interface RoleStore {
    Flowable<Role> replaceRoles(List<Role> roles);

    Single<Boolean> deleteAllRoles();

    Flowable<Role> getRoles();
}
