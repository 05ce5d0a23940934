/*
 * Describes the SQLite table that links a survey to another object, as a single TableDefinition
 * instance giving the table name, column names and CREATE TABLE statement. Each row carries its
 * own text id, the owning survey's id, an active flag stored as an integer, and the linked
 * object's id and type. The statement is built once in the static initializer and reads
 * SurveyTable.INSTANCE, so SurveyTable is initialized before this class finishes.
 */
package com.pritelor.library.feature.surveys.model.db;

import com.pritelor.library.feature.surveys.util.SqlStatementsKt;
import com.selbero.azimov.favorites.TableDefinition;

import java.util.List;

public final class LinkTable implements TableDefinition {
    /**
     * The constructor is private so INSTANCE is the only object, and that object holds no state of
     * its own.
     */
    private LinkTable() {
    }

    @Override
    public String getCreateSql() {
        return CREATE_TABLE_SQL;
    }

    @Override
    public List<String> getUpgradeSql(int oldVersion) {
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

    public final String getTableName() {
        return TABLE_NAME;
    }

    public final String getIdColumn() {
        return ID_COLUMN;
    }

    public final String getSurveyIdColumn() {
        return SURVEY_ID_COLUMN;
    }

    public final String getActiveColumn() {
        return ACTIVE_COLUMN;
    }

    public final String getObjectIdColumn() {
        return OBJECT_ID_COLUMN;
    }

    public final String getObjectTypeColumn() {
        return OBJECT_TYPE_COLUMN;
    }

    private static String TABLE_NAME = "link";
    private static String ID_COLUMN = "id";
    private static String SURVEY_ID_COLUMN = "survey_id";
    private static String ACTIVE_COLUMN = "active";
    private static String OBJECT_ID_COLUMN = "object_id";
    private static String OBJECT_TYPE_COLUMN = "object_type";
    /**
     * These are positions in COLUMNS order: id sits at 0, so survey_id is 1 and object_type is 4.
     */
    private static final int SURVEY_ID_INDEX = 1;
    private static final int ACTIVE_INDEX = 2;
    private static final int OBJECT_ID_INDEX = 3;
    private static final int OBJECT_TYPE_INDEX = 4;

    static {
        String tn = "link";
        TABLE_NAME = tn;
        String idc = "id";
        ID_COLUMN = idc;
        String sic = "survey_id";
        SURVEY_ID_COLUMN = sic;
        String ac = "active";
        ACTIVE_COLUMN = ac;
        String oidc = "object_id";
        OBJECT_ID_COLUMN = oidc;
        String otc = "object_type";
        OBJECT_TYPE_COLUMN = otc;
        INSTANCE = new LinkTable();
        TABLE_NAME = tn;
        ID_COLUMN = idc;
        SURVEY_ID_COLUMN = sic;
        ACTIVE_COLUMN = ac;
        OBJECT_ID_COLUMN = oidc;
        OBJECT_TYPE_COLUMN = otc;
        // The array order must stay in step with the index constants above.
        COLUMNS = new String[]{ID_COLUMN, SURVEY_ID_COLUMN, ACTIVE_COLUMN, OBJECT_ID_COLUMN, OBJECT_TYPE_COLUMN};
        // survey_id references survey.id with ON DELETE CASCADE, so deleting a survey row deletes
        // its links, provided foreign keys are enabled on the connection as SQLite requires. All
        // five columns are NOT NULL.
        CREATE_TABLE_SQL = SqlStatementsKt.trimIndent("\n        CREATE TABLE \"" + TABLE_NAME + "\" (\n        \"" + ID_COLUMN + "\" TEXT PRIMARY KEY NOT NULL UNIQUE,\n        \"" + SURVEY_ID_COLUMN + "\" TEXT REFERENCES \"" + SurveyTable.INSTANCE.getTableName() + "\"(\"" + SurveyTable.INSTANCE.getIdColumn() + "\") ON DELETE CASCADE NOT NULL,\n        \"" + ACTIVE_COLUMN + "\" INTEGER NOT NULL,\n        \"" + OBJECT_ID_COLUMN + "\" TEXT NOT NULL,\n        \"" + OBJECT_TYPE_COLUMN + "\" TEXT NOT NULL\n        );\n        ");
    }

    public static final LinkTable INSTANCE;

    private static final String[] COLUMNS;

    /**
     * SQL that creates the link table.
     */
    private static final String CREATE_TABLE_SQL;
}
