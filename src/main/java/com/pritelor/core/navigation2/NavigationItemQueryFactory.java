/*
 * Builds the SELECT that lazily backs getItemQuery. Table, columns and sort order come from
 * NavigationTable, and the WHERE clause keeps only rows meant for all devices or for Android.
 */
package com.pritelor.core.navigation2;

import com.selbero.azimov.util.SqlQuery;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NavigationItemQueryFactory extends Lambda implements Function0 {
    public static final NavigationItemQueryFactory INSTANCE;

    @Override
    public Object invoke() {
        return this.buildQuery();
    }

    public final SqlQuery buildQuery() {
        // The device match ignores case. A value of "All" or "iOS, Android" passes, because LOWER
        // gives "all" or text containing "android", while "iOS" alone is excluded.
        String device = "LOWER(" + NavigationTable.INSTANCE.getDevice() + ") = 'all' OR LOWER(" + NavigationTable.INSTANCE.getDevice() + ") LIKE '%android%'";
        SqlQuery query = new com.selbero.azimov.util.SqlQuery.Builder()
                .from(NavigationTable.INSTANCE.getTableName())
                .columns(NavigationTable.INSTANCE.getColumns())
                .where(device)
                .orderBy(NavigationTable.INSTANCE.getSortOrder())
                .build();

        return query;
    }

    static {
        NavigationItemQueryFactory factory = new NavigationItemQueryFactory();
        INSTANCE = factory;
    }

    NavigationItemQueryFactory() {
        super(0);
    }
}
