/*
 * Defines the item table that holds an answer's values, one row per value, keyed to the answer row
 * by answer_id. LocalAnswerDataSource writes the rows with positions 0, 1, 2 and so on and reads
 * them back sorted by position, so a multiple choice answer keeps its order.
 */
package com.pritelor.library.feature.surveys.data.answer.local;

import com.pritelor.library.feature.surveys.util.SqlStatementsKt;
import com.selbero.azimov.favorites.TableDefinition;

import java.util.List;

/**
 * The values of a stored answer: one row for a text or number answer, one row per chosen option\nfor a multiple choice answer.
 */
public final class AnswerItemTable implements TableDefinition {
    public static final AnswerItemTable INSTANCE = new AnswerItemTable();
    public static final String TABLE_NAME = "survey_answer_item";
    public static final String ANSWER_ID = "answer_id";
    public static final String POSITION = "position";
    public static final String VALUE = "value";

    private AnswerItemTable() {
    }

    @Override
    public String getCreateSql() {
        // Rows reference survey_answer.id with ON DELETE CASCADE, yet saveAnswer still deletes the
        // item rows itself before rewriting them; VALUE may be null.
        return SqlStatementsKt.trimIndent("\n        CREATE TABLE \"" + TABLE_NAME + "\" (\n        \"" + ANSWER_ID + "\" TEXT REFERENCES \"" + AnswerTable.TABLE_NAME + "\"(\"" + AnswerTable.ID + "\") ON DELETE CASCADE NOT NULL,\n        \"" + POSITION + "\" INTEGER NOT NULL,\n        \"" + VALUE + "\" TEXT\n        );\n        ");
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
