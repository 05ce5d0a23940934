/*
 * Value object linking a navigation item id to a role id, along with its own row id. Equality and
 * hashing use all three ints, but only the item id and role id have getters.
 */
package com.pritelor.core.navigation2;

public final class NavigationRole {
    private final int rowId;
    private final int navigationItemId;
    private final int roleId;

    public int getNavigationItemId() {
        return this.navigationItemId;
    }

    public int getRoleId() {
        return this.roleId;
    }

    @Override
    public boolean equals( Object other) {
        if (this != other) {
            if (other instanceof NavigationRole) {
                NavigationRole it = (NavigationRole)other;
                // All three ids must match. Two roles with the same item and role but different
                // row ids are not equal.
                if (this.rowId == it.rowId && this.navigationItemId == it.navigationItemId && this.roleId == it.roleId) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        // For example, rowId 1, navigationItemId 2 and roleId 3 give (1*31+2)*31+3 = 1026.
        return ((this.rowId * 31 + this.navigationItemId) * 31 + this.roleId);
    }


    @Override
    public String toString() {
        // rowId is printed under the label id.
        return "NavigationRole(id=" + this.rowId + ", navigationItemId=" + this.navigationItemId + ", roleId=" + this.roleId + ")";
    }

    public NavigationRole( int rowId, int navigationItemId, int roleId) {
        super();
        this.rowId = rowId;
        this.navigationItemId = navigationItemId;
        this.roleId = roleId;
    }


}
