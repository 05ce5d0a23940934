/*
 * Defines the link table that lists each object a stored answer is linked to, as a type and id
 * pair. saveAnswer writes one row per LinkedObject, and getUnsynced reads the rows back to rebuild
 * the linked objects sent to the server. Lookups by survey use the link_key column of
 * survey_answer instead.
 */
package com.pritelor.library.feature.surveys.data.answer.local;

import com.pritelor.library.feature.surveys.util.SqlStatementsKt;
import com.selbero.azimov.favorites.TableDefinition;

import java.util.List;

/**
 * The objects (type and id) a stored answer is linked to.
 */
public final class AnswerLinkTable implements TableDefinition {
    public static final AnswerLinkTable INSTANCE = new AnswerLinkTable();
    public static final String TABLE_NAME = "survey_answer_link";
    public static final String ANSWER_ID = "answer_id";
    public static final String OBJECT_TYPE = "object_type";
    public static final String OBJECT_ID = "object_id";

    private AnswerLinkTable() {
    }

    @Override
    public String getCreateSql() {
        // There is no uniqueness constraint, so the same object listed twice gives two rows,
        // matching the list that was passed in.
        return SqlStatementsKt.trimIndent("\n        CREATE TABLE \"" + TABLE_NAME + "\" (\n        \"" + ANSWER_ID + "\" TEXT REFERENCES \"" + AnswerTable.TABLE_NAME + "\"(\"" + AnswerTable.ID + "\") ON DELETE CASCADE NOT NULL,\n        \"" + OBJECT_TYPE + "\" TEXT NOT NULL,\n        \"" + OBJECT_ID + "\" TEXT NOT NULL\n        );\n        ");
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
