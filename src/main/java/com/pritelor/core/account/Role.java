/*
 * Immutable value holding a role id and a role name, compared by both fields together.
 */
package com.pritelor.core.account;

import java.util.Objects;

public final class Role {
    private final String roleId;
    private final String roleName;

    public final String getRoleId() {
        return this.roleId;
    }

    public final String getRoleName() {
        return this.roleName;
    }

    public Role(String roleId, String roleName) {

        this.roleId = roleId;
        this.roleName = roleName;
    }

    @Override
    public String toString() {
        return "Role(id=" + this.roleId + ", name=" + this.roleName + ")";
    }

    @Override
    public int hashCode() {
        String id = this.roleId;
        // Combines the two hashes as idHash * 31 + nameHash, with null counting as 0. For example,
        // id "a" (hash 97) and a null name give 3007. This matches equals, which needs both fields
        // to match.
        int result = (id != null ? id.hashCode() : 0) * 31;
        String name = this.roleName;
        return result + (name != null ? name.hashCode() : 0);
    }

    @Override
    public boolean equals(Object o) {
        // The same reference is equal at once. Otherwise o must be a Role whose id and name both
        // match, with two nulls counting as a match.
        if (this != o) {
            if (o instanceof Role) {
                Role other = (Role) o;
                if (Objects.equals(this.roleId, other.roleId) && Objects.equals(this.roleName, other.roleName)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
