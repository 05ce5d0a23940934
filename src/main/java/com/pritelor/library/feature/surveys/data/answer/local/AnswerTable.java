/*
 * Defines the main answer table, one row per stored answer, which the item and link tables
 * reference by id. Rows move through two flags: saveAnswer writes synced 0 and copies the survey's
 * submitted state, submit sets submitted 1 and synced 0, and markSynced sets synced 1. Only rows
 * with submitted 1 and synced 0 are uploaded.
 */
package com.pritelor.library.feature.surveys.data.answer.local;

import com.pritelor.library.feature.surveys.util.SqlStatementsKt;
import com.selbero.azimov.favorites.TableDefinition;

import java.util.List;

/**
 * One stored answer: its survey, question, the key of the objects it is linked to (see\nLocalAnswerDataSource.linkKey), the kind of value, and whether it was submitted and synced.
 */
public final class AnswerTable implements TableDefinition {
    public static final AnswerTable INSTANCE = new AnswerTable();
    public static final String TABLE_NAME = "survey_answer";
    public static final String ID = "id";
    public static final String SURVEY_ID = "survey_id";
    public static final String QUESTION_ID = "question_id";
    public static final String LINK_KEY = "link_key";
    /**
     * One of text, multi or number, as written by kindOf; it decides how the item rows are turned
     * back into an answer.
     */
    public static final String KIND = "kind";
    /**
     * Both flags hold 0 or 1; the defaults of 0 mean a row inserted without them is neither
     * submitted nor synced.
     */
    public static final String SUBMITTED = "submitted";
    public static final String SYNCED = "synced";

    private AnswerTable() {
    }

    @Override
    public String getCreateSql() {
        return SqlStatementsKt.trimIndent("\n        CREATE TABLE \"" + TABLE_NAME + "\" (\n        \"" + ID + "\" TEXT PRIMARY KEY NOT NULL UNIQUE,\n        \"" + SURVEY_ID + "\" TEXT NOT NULL,\n        \"" + QUESTION_ID + "\" TEXT NOT NULL,\n        \"" + LINK_KEY + "\" TEXT NOT NULL,\n        \"" + KIND + "\" TEXT NOT NULL,\n        \"" + SUBMITTED + "\" INTEGER NOT NULL DEFAULT 0,\n        \"" + SYNCED + "\" INTEGER NOT NULL DEFAULT 0\n        );\n        ");
    }

    @Override
    public List<String> getUpgradeSql(int oldVersion) {
        // Version 0: nothing to upgrade.
        return null;
    }

    @Override
    public String getName() {
        return TABLE_NAME;
    }

    @Override
    public int getVersion() {
        return 0;
    }
}
