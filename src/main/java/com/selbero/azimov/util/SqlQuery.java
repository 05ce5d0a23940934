package com.selbero.azimov.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Util for creating an SQL statements
 */
public class SqlQuery {

    private StringBuilder sql;
    private ArrayList<String> args;

    public SqlQuery() {
        this("");
    }

    public SqlQuery(String q) {
        this.sql = new StringBuilder(q);
        this.args = new ArrayList<String>();
    }

    private SqlQuery(StringBuilder q, ArrayList<String> arguments) {
        this.sql = q;
        this.args = arguments;
    }

    /**
     * Appends the text followed by a space
     */
    public SqlQuery appendLine(String text) {

        // The trailing space lets consecutive calls be concatenated without fusing words.
        this.sql.append(text).append(" ");
        return this;
    }

    /**
     * Appends the text as it is
     */
    public SqlQuery append(String text) {
        this.sql.append(text);
        return this;
    }

    public String getSql() {
        return this.sql.toString();
    }

    /**
     * Append text with formatting
     */
    public void appendFormat(String format, Object... params) {
        // Formatted values are put straight into the SQL text; use addArg for bound values.
        appendLine(String.format(format, params));
    }

    /**
     * Add an argument
     */
    public void addArg(String argument) {
        this.args.add(argument);
    }

    /**
     * Add an argument (the same as addArg)
     */
    public void addArgument(String argument) {
        addArg(argument);
    }

    /**
     * Replaces the SQL text; the arguments stay
     */
    public void setQuery(String q) {
        this.sql = new StringBuilder(q);
    }

    public String[] getArgs() {
        // Returns a new array each call, in the order arguments were added.
        return this.args.toArray(new String[this.args.size()]);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("SQL: ").append(getSql()).append("\n");
        sb.append("Args: ").append(Arrays.toString(getArgs()));

        return sb.toString();
    }

    public static class Builder {

        private String table = "";
        private boolean distinct = false;
        private String[] columns = null;
        private StringBuilder where = null;
        private ArrayList<String> args = new ArrayList<>();
        private String limit = null;
        private String groupBy = null;
        private String having = null;
        private String orderBy = null;

        /**
         * Appends a string to the given {@link StringBuilder} only if the
         * given String is not empty.
         *
         * @param sql    the {@link StringBuilder} to which to append
         * @param prefix a String to indicate that this data should be
         *               prepended before
         * @param str    the String to append, or {@code null}
         */
        private void appendIfNotEmpty(StringBuilder sql, String prefix, String str) {
            if (!TextUtils.isEmpty(str)) {
                sql.append(prefix);
                sql.append(str);
            }
        }

        /**
         * Appends a comma-separated list of column names to the given
         * {@link StringBuilder} passed as the first parameter.
         *
         * @param sql The {@link StringBuilder} to append the list of column names to.
         * @param columns A list of columns.
         */
        private void appendColumns(StringBuilder sql, String[] columns) {

            final int n = columns.length;
            for (int i = 0; i < n; i++) {
                final String column = columns[i];

                // Empty entries are skipped, but a comma is still written before any later column
                // whenever i > 0, so an empty first column leaves a leading comma.
                if (!TextUtils.isEmpty(column)) {
                    if (i > 0) {
                        sql.append(", ");
                    }
                    sql.append(column);
                }
            }
            sql.append(" ");
        }


        /**
         * Append text to the WHERE clause
         */
        public Builder where(final CharSequence where) {
            if (this.where == null) {
                // Successive where calls are joined with no separator, so callers must supply
                // AND/OR and spacing.
                this.where = new StringBuilder(where.length());
            }
            this.where.append(where);
            return this;
        }

        /**
         * Append text to the WHERE clause and add its arguments
         */
        public Builder whereArgs(final CharSequence where, final Object... args) {
            where(where);
            // Convert Object... to String[]
            if (args != null && args.length > 0) {
                for (Object argument : args) {
                    // Arguments are stored as strings in call order, and must line up with the ?
                    // placeholders across all where calls.
                    this.args.add(String.valueOf(argument));
                }
            }
            return this;
        }

        /**
         * Selects a table to build the SQL statement from.
         *
         * @param table A single table.
         */
        public Builder from(final String table) {
            this.table = table;
            return this;
        }

        /**
         * Include only one of each value.
         *
         * @param distinct True to only include unique rows in the result set.
         */
        public Builder distinct(final boolean distinct) {
            this.distinct = distinct;
            return this;
        }

        /**
         * Set the columns that should appear in the resulting row(s).
         */
        public Builder columns(String[] columns) {
            this.columns = columns;
            return this;
        }

        /**
         * Builds the final SQL select statement with its arguments.
         *
         * @throws IllegalArgumentException if a {@link #having} clause is set
         *                                  without a {@link #groupBy}
         */
        public SqlQuery build() {
            // groupBy and having have no setters here, so this check and their clauses only matter
            // if they are set elsewhere.
            if (TextUtils.isEmpty(groupBy) && !TextUtils.isEmpty(having)) {
                throw new IllegalArgumentException("HAVING clause without a GROUP BY");
            }

            final StringBuilder sql = new StringBuilder();
            sql.append("SELECT ");
            if (distinct) {
                sql.append("DISTINCT ");
            }

            if (columns != null && columns.length > 0) {
                appendColumns(sql, columns);
            } else {
                sql.append("* ");
            }

            sql.append("FROM ");
            // An unset table leaves an empty name after FROM, producing invalid SQL.
            sql.append(table);

            if (this.where != null) {
                appendIfNotEmpty(sql, " WHERE ", this.where.toString());
            }

            appendIfNotEmpty(sql, " GROUP BY ", this.groupBy);
            appendIfNotEmpty(sql, " HAVING ", this.having);
            appendIfNotEmpty(sql, " ORDER BY ", this.orderBy);
            appendIfNotEmpty(sql, " LIMIT ", this.limit);

            // The built query shares this builder's argument list, so later whereArgs calls also
            // change its args.
            return new SqlQuery(sql, this.args);
        }

        /**
         * Set the order by value
         */
        public Builder orderBy(String order) {
            this.orderBy = order;
            return this;
        }
    }
}
