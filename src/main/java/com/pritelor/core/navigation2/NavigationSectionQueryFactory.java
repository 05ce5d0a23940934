/*
 * Builds the SELECT that lazily backs getSectionQuery. Table, columns and ordering come from
 * NavigationSectionTable, and the WHERE clause keeps only sections meant for all devices or for
 * Android.
 */
package com.pritelor.core.navigation2;

import com.selbero.azimov.util.SqlQuery;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NavigationSectionQueryFactory extends Lambda implements Function0 {
    public static final NavigationSectionQueryFactory INSTANCE;

    @Override
    public Object invoke() {
        return this.buildQuery();
    }

    public final SqlQuery buildQuery() {
        // The device match ignores case. "ALL" and "Android, iOS" pass, because LOWER gives "all"
        // or text containing "android", while "web" is excluded.
        String device = "LOWER(" + NavigationSectionTable.INSTANCE.getDevice() + ") = 'all' OR LOWER(" + NavigationSectionTable.INSTANCE.getDevice() + ") LIKE '%android%'";
        SqlQuery query = new com.selbero.azimov.util.SqlQuery.Builder()
                .from(NavigationSectionTable.INSTANCE.getTableName())
                .columns(NavigationSectionTable.INSTANCE.getColumns())
                .where(device)
                .orderBy(NavigationSectionTable.INSTANCE.getSortOrder())
                .build();

        return query;
    }

    static {
        NavigationSectionQueryFactory factory = new NavigationSectionQueryFactory();
        INSTANCE = factory;
    }

    NavigationSectionQueryFactory() {
        super(0);
    }
}
