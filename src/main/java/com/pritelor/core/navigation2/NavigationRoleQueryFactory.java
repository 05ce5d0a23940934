/*
 * Builds the query that lazily backs getRoleQuery: every column of the role table, with no WHERE
 * or ORDER BY, so all rows come back in whatever order the database returns them.
 */
package com.pritelor.core.navigation2;

import com.selbero.azimov.util.SqlQuery;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NavigationRoleQueryFactory extends Lambda implements Function0 {
    public static final NavigationRoleQueryFactory INSTANCE;

    @Override
    public Object invoke() {
        return this.buildQuery();
    }

    public final SqlQuery buildQuery() {
        SqlQuery query = new com.selbero.azimov.util.SqlQuery.Builder()
                .from(NavigationRoleTable.INSTANCE.getTableName())
                .columns(NavigationRoleTable.INSTANCE.getColumns())
                .build();

        return query;
    }

    static {
        // The repository hands this single shared instance to LazyKt.lazy.
        NavigationRoleQueryFactory factory = new NavigationRoleQueryFactory();
        INSTANCE = factory;
    }

    NavigationRoleQueryFactory() {
        super(0);
    }
}
