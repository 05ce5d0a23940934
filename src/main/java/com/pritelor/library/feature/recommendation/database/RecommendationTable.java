/*
 * Describes the recommendations table through the TableDefinition methods: its name, schema
 * version 1, creation SQL and column list. It is a stateless singleton, and the constructor is
 * private, so the single INSTANCE is the only way to get one.
 */
package com.pritelor.library.feature.recommendation.database;

import com.pritelor.library.util.StringDecoder;
import com.selbero.azimov.favorites.TableDefinition;

import java.util.List;

public final class RecommendationTable implements TableDefinition {
    public static final RecommendationTable INSTANCE = new RecommendationTable();

    @Override
    public String getName() {
        return "recommendations";
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public String getCreateSql() {
        return createTableSql;
    }

    @Override
    public List<String> getUpgradeSql(int version) {
        return null;
    }

    public final String[] getColumns() {
        return COLUMNS;
    }

    private RecommendationTable() {
    }

    /**
     * The SQL text keys each row by source, object_id and object_type, so a second row with the
     * same three values conflicts; phrase and recommendation_ids are the only nullable columns.
     */
    private static final String createTableSql = StringDecoder.decode("\n        CREATE TABLE recommendations (\n            source TEXT NOT NULL,\n            object_id TEXT NOT NULL,\n            object_type TEXT NOT NULL,\n            object_subtype TEXT NOT NULL,\n            recommendation_type TEXT NOT NULL,\n            phrase TEXT,\n            recommendation_ids TEXT,\n            PRIMARY KEY(source, object_id, object_type)\n        );\n        ");

    /**
     * Holds the same seven names, in the same order, as the columns in the create SQL; keep both
     * in step when the schema changes.
     */
    private static final String[] COLUMNS = new String[]{"source", "object_id", "object_type", "object_subtype", "recommendation_type", "phrase", "recommendation_ids"};

}
