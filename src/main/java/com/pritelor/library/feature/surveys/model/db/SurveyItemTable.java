/*
 * Defines the SQLite table of survey items as a single TableDefinition instance: table name,
 * column names, each column's position in COLUMNS, and the CREATE TABLE statement. SurveyMappersKt
 * writes rows with the column-name getters and reads them back by position with the index getters.
 * Any query whose rows it reads must therefore select columns in COLUMNS order. Each item belongs
 * to one survey through survey_id, which points at SurveyTable's id column, and building the
 * statement in the static initializer first initializes SurveyTable.
 */
package com.pritelor.library.feature.surveys.model.db;

import com.pritelor.library.feature.surveys.util.SqlStatementsKt;
import com.selbero.azimov.favorites.TableDefinition;

import java.util.List;

public final class SurveyItemTable implements TableDefinition {
    /**
     * The constructor is private so INSTANCE is the only object; all values live in static fields.
     */
    private SurveyItemTable() {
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

    public final String getTitleColumn() {
        return TITLE_COLUMN;
    }

    public final String getTypeColumn() {
        return TYPE_COLUMN;
    }

    public final String getQuestionTypeColumn() {
        return QUESTION_TYPE_COLUMN;
    }

    public final String getActiveColumn() {
        return ACTIVE_COLUMN;
    }

    public final String getPositionColumn() {
        return POSITION_COLUMN;
    }

    public final String getExternalIdColumn() {
        return EXTERNAL_ID_COLUMN;
    }

    public final String getSurveyIdColumn() {
        return SURVEY_ID_COLUMN;
    }

    public final String getOptionsColumn() {
        return OPTIONS_COLUMN;
    }

    public final String getParametersColumn() {
        return PARAMETERS_COLUMN;
    }

    /**
     * The index getters return zero-based cursor positions, which hold only when the projection is
     * getColumns() or follows the same order.
     */
    public final int getIdIndex() {
        return ID_INDEX;
    }

    public final int getTitleIndex() {
        return TITLE_INDEX;
    }

    public final int getTypeIndex() {
        return TYPE_INDEX;
    }

    public final int getQuestionTypeIndex() {
        return QUESTION_TYPE_INDEX;
    }

    public final int getActiveIndex() {
        return ACTIVE_INDEX;
    }

    public final int getPositionIndex() {
        return POSITION_INDEX;
    }

    public final int getExternalIdIndex() {
        return EXTERNAL_ID_INDEX;
    }

    public final int getSurveyIdIndex() {
        return SURVEY_ID_INDEX;
    }

    public final int getOptionsIndex() {
        return OPTIONS_INDEX;
    }

    public final int getParametersIndex() {
        return PARAMETERS_INDEX;
    }

    /**
     * Returns the shared array itself, so writing into it changes the projection for every caller.
     */
    public final String[] getColumns() {
        return COLUMNS;
    }

    private static String TABLE_NAME = "survey_item";
    private static String ID_COLUMN = "id";
    private static String TITLE_COLUMN = "title";
    private static String TYPE_COLUMN = "type";
    private static String QUESTION_TYPE_COLUMN = "question_type";
    private static String ACTIVE_COLUMN = "active";
    private static String POSITION_COLUMN = "position";
    private static String EXTERNAL_ID_COLUMN = "external_id";
    private static String SURVEY_ID_COLUMN = "survey_id";
    private static String OPTIONS_COLUMN = "options";
    private static String PARAMETERS_COLUMN = "parameters";
    /**
     * Index values mirror COLUMNS: position is the sixth entry, so POSITION_INDEX is 5.
     */
    private static final int ID_INDEX = 0;
    private static int TITLE_INDEX = 1;
    private static int TYPE_INDEX = 2;
    private static int QUESTION_TYPE_INDEX = 3;
    private static int ACTIVE_INDEX = 4;
    private static int POSITION_INDEX = 5;
    private static int EXTERNAL_ID_INDEX = 6;
    private static int SURVEY_ID_INDEX = 7;
    private static int OPTIONS_INDEX = 8;
    /**
     * This is the last column; COLUMNS has ten entries, with indices 0 through 9.
     */
    private static int PARAMETERS_INDEX = 9;

    public static final SurveyItemTable INSTANCE;

    private static final String[] COLUMNS;

    /**
     * SQL that creates the survey item table.
     */
    private static final String CREATE_TABLE_SQL;

    static {
        String tn = "survey_item";
        TABLE_NAME = tn;
        String idc = "id";
        ID_COLUMN = idc;
        String tc = "title";
        TITLE_COLUMN = tc;
        String typec = "type";
        TYPE_COLUMN = typec;
        String qtc = "question_type";
        QUESTION_TYPE_COLUMN = qtc;
        String ac = "active";
        ACTIVE_COLUMN = ac;
        String pc = "position";
        POSITION_COLUMN = pc;
        String eic = "external_id";
        EXTERNAL_ID_COLUMN = eic;
        String sic = "survey_id";
        SURVEY_ID_COLUMN = sic;
        String oc = "options";
        OPTIONS_COLUMN = oc;
        String pc2 = "parameters";
        PARAMETERS_COLUMN = pc2;
        // INSTANCE exists before COLUMNS and CREATE_TABLE_SQL are assigned. Its getters read the
        // statics at call time, so after class initialization they return the final values.
        INSTANCE = new SurveyItemTable();
        TABLE_NAME = tn;
        ID_COLUMN = idc;
        TITLE_COLUMN = tc;
        TYPE_COLUMN = typec;
        QUESTION_TYPE_COLUMN = qtc;
        ACTIVE_COLUMN = ac;
        POSITION_COLUMN = pc;
        EXTERNAL_ID_COLUMN = eic;
        SURVEY_ID_COLUMN = sic;
        OPTIONS_COLUMN = oc;
        PARAMETERS_COLUMN = pc2;
        // These are the same values as the declarations; change both together, along with COLUMNS.
        TITLE_INDEX = 1;
        TYPE_INDEX = 2;
        QUESTION_TYPE_INDEX = 3;
        ACTIVE_INDEX = 4;
        POSITION_INDEX = 5;
        EXTERNAL_ID_INDEX = 6;
        SURVEY_ID_INDEX = 7;
        OPTIONS_INDEX = 8;
        PARAMETERS_INDEX = 9;
        // The order here fixes the index constants: id 0, title 1, type 2, question_type 3, active
        // 4, position 5, external_id 6, survey_id 7, options 8, parameters 9.
        COLUMNS = new String[]{ID_COLUMN, TITLE_COLUMN, TYPE_COLUMN, QUESTION_TYPE_COLUMN, ACTIVE_COLUMN, POSITION_COLUMN, EXTERNAL_ID_COLUMN, SURVEY_ID_COLUMN, OPTIONS_COLUMN, PARAMETERS_COLUMN};
        // title, type, active, position and survey_id are NOT NULL, so a row missing any of them
        // fails to insert. question_type, external_id, options and parameters default to NULL.
        // active holds the integer from booleanToInt. survey_id cascades on delete, so removing a
        // survey removes its items when SQLite foreign keys are on.
        CREATE_TABLE_SQL = SqlStatementsKt.trimIndent("\n        CREATE TABLE \"" + TABLE_NAME + "\" (\n        \"" + ID_COLUMN + "\" TEXT PRIMARY KEY NOT NULL UNIQUE,\n        \"" + TITLE_COLUMN + "\" TEXT NOT NULL,\n        \"" + TYPE_COLUMN + "\" TEXT NOT NULL,\n        \"" + QUESTION_TYPE_COLUMN + "\" TEXT DEFAULT NULL,\n        \"" + ACTIVE_COLUMN + "\" INTEGER NOT NULL,\n        \"" + POSITION_COLUMN + "\" INTEGER NOT NULL,\n        \"" + EXTERNAL_ID_COLUMN + "\" TEXT DEFAULT NULL,\n        \"" + SURVEY_ID_COLUMN + "\" TEXT REFERENCES \"" + SurveyTable.INSTANCE.getTableName() + "\"(\"" + SurveyTable.INSTANCE.getIdColumn() + "\") ON DELETE CASCADE NOT NULL,\n        \"" + OPTIONS_COLUMN + "\" TEXT DEFAULT NULL,\n        \"" + PARAMETERS_COLUMN + "\" TEXT DEFAULT NULL\n        );\n        ");
    }
}
