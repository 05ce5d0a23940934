/*
 * Wraps Kotlin's trimIndent for Java callers.
 */
package com.pritelor.library.feature.surveys.util;

import kotlin.text.StringsKt;

/**
 * Helpers for the SQL text of the survey tables.
 */
public final class SqlStatementsKt {
    private SqlStatementsKt() {
    }

    /**
     * Removes the common indent of the lines and the blank first and last lines, as Kotlin's
     * String.trimIndent does, so the CREATE statements can be written indented.
     */
    public static String trimIndent(String sql) {
        // For example, the lines "    CREATE TABLE t (" and "      id TEXT)" become "CREATE TABLE
        // t (" and "  id TEXT)".
        return StringsKt.trimIndent(sql);
    }
}
