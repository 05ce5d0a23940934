/*
 * Defines the SQLite survey table as a single TableDefinition instance: table name, column names,
 * their positions, and the CREATE TABLE statement. Survey rows are the parents that link and
 * survey_item rows reference through survey_id. QUALIFIED_COLUMNS prefixes every column with the
 * table name, such as survey.title, so a query that also reads another table with id, title, type
 * or active columns can name the survey's own. It keeps the same order as COLUMNS, which the index
 * getters and SurveyMappersKt.cursorToSurveyWithItems rely on.
 */
package com.pritelor.library.feature.surveys.model.db;

import com.pritelor.library.feature.surveys.util.SqlStatementsKt;
import com.selbero.azimov.favorites.TableDefinition;

import java.util.List;

public final class SurveyTable implements TableDefinition {
    /**
     * The constructor is private so INSTANCE is the only object.
     */
    private SurveyTable() {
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

    public final String getActiveColumn() {
        return ACTIVE_COLUMN;
    }

    public final String getExternalIdColumn() {
        return EXTERNAL_ID_COLUMN;
    }

    public final String getVersionColumn() {
        return VERSION_COLUMN;
    }

    public final String getTypeColumn() {
        return TYPE_COLUMN;
    }

    public final String getLinkTypeColumn() {
        return LINK_TYPE_COLUMN;
    }

    public final String getLinkParentColumn() {
        return LINK_PARENT_COLUMN;
    }

    public final String getVisibleColumn() {
        return VISIBLE_COLUMN;
    }

    /**
     * These are zero-based cursor positions, valid only for a projection in COLUMNS or
     * QUALIFIED_COLUMNS order.
     */
    public final int getIdIndex() {
        return ID_INDEX;
    }

    public final int getTitleIndex() {
        return TITLE_INDEX;
    }

    public final int getActiveIndex() {
        return ACTIVE_INDEX;
    }

    public final int getExternalIdIndex() {
        return EXTERNAL_ID_INDEX;
    }

    public final int getVersionIndex() {
        return VERSION_INDEX;
    }

    public final int getTypeIndex() {
        return TYPE_INDEX;
    }

    public final int getLinkTypeIndex() {
        return LINK_TYPE_INDEX;
    }

    public final int getLinkParentIndex() {
        return LINK_PARENT_INDEX;
    }

    public final int getVisibleIndex() {
        return VISIBLE_INDEX;
    }

    private static String TABLE_NAME = "survey";

    private static String ID_COLUMN = "id";

    private static String TITLE_COLUMN = "title";

    private static String ACTIVE_COLUMN = "active";

    private static String EXTERNAL_ID_COLUMN = "external_id";

    private static String VERSION_COLUMN = "version";

    private static String TYPE_COLUMN = "type";

    private static String LINK_TYPE_COLUMN = "link_type";

    private static String LINK_PARENT_COLUMN = "link_parent";

    private static String VISIBLE_COLUMN = "visible";
    private static final String[] COLUMNS;
    /**
     * Same order as COLUMNS, with each entry prefixed by the table name.
     */
    private static final String[] QUALIFIED_COLUMNS;
    /**
     * SQL that creates the survey table.
     */
    private static final String CREATE_TABLE_SQL;
    /**
     * These are positions in COLUMNS: link_parent is the eighth column, so LINK_PARENT_INDEX is 7,
     * and visible, the ninth and last, is 8.
     */
    private static final int ID_INDEX = 0;
    private static int TITLE_INDEX = 1;
    private static int ACTIVE_INDEX = 2;
    private static int EXTERNAL_ID_INDEX = 3;
    private static int VERSION_INDEX = 4;
    private static int TYPE_INDEX = 5;
    private static int LINK_TYPE_INDEX = 6;
    private static int LINK_PARENT_INDEX = 7;
    private static int VISIBLE_INDEX = 8;

    public static final SurveyTable INSTANCE;

    /**
     * Returns the shared array itself, so changes made by one caller are seen by all later
     * callers.
     */
    public final String[] getQualifiedColumns() {
        return QUALIFIED_COLUMNS;
    }

    static {
        String tn = "survey";
        TABLE_NAME = tn;
        String idc = "id";
        ID_COLUMN = idc;
        String tc = "title";
        TITLE_COLUMN = tc;
        String ac = "active";
        ACTIVE_COLUMN = ac;
        String eic = "external_id";
        EXTERNAL_ID_COLUMN = eic;
        String vc = "version";
        VERSION_COLUMN = vc;
        String typec = "type";
        TYPE_COLUMN = typec;
        String ltc = "link_type";
        LINK_TYPE_COLUMN = ltc;
        String lpc = "link_parent";
        LINK_PARENT_COLUMN = lpc;
        String vc2 = "visible";
        VISIBLE_COLUMN = vc2;
        // Created before COLUMNS, QUALIFIED_COLUMNS and CREATE_TABLE_SQL are assigned. Its getters
        // read the statics when called, so they see the final values once initialization ends.
        INSTANCE = new SurveyTable();
        TABLE_NAME = tn;
        ID_COLUMN = idc;
        TITLE_COLUMN = tc;
        ACTIVE_COLUMN = ac;
        EXTERNAL_ID_COLUMN = eic;
        VERSION_COLUMN = vc;
        TYPE_COLUMN = typec;
        LINK_TYPE_COLUMN = ltc;
        LINK_PARENT_COLUMN = lpc;
        VISIBLE_COLUMN = vc2;
        // These are the same values as the declarations; keep them matched to COLUMNS.
        TITLE_INDEX = 1;
        ACTIVE_INDEX = 2;
        EXTERNAL_ID_INDEX = 3;
        VERSION_INDEX = 4;
        TYPE_INDEX = 5;
        LINK_TYPE_INDEX = 6;
        LINK_PARENT_INDEX = 7;
        VISIBLE_INDEX = 8;
        COLUMNS = new String[]{ID_COLUMN, TITLE_COLUMN, ACTIVE_COLUMN, EXTERNAL_ID_COLUMN, VERSION_COLUMN, TYPE_COLUMN, LINK_TYPE_COLUMN, LINK_PARENT_COLUMN, VISIBLE_COLUMN};
        // For example, TABLE_NAME survey and column version give survey.version at index 4.
        QUALIFIED_COLUMNS = new String[]{TABLE_NAME + "." + ID_COLUMN, TABLE_NAME + "." + TITLE_COLUMN, TABLE_NAME + "." + ACTIVE_COLUMN, TABLE_NAME + "." + EXTERNAL_ID_COLUMN, TABLE_NAME + "." + VERSION_COLUMN, TABLE_NAME + "." + TYPE_COLUMN, TABLE_NAME + "." + LINK_TYPE_COLUMN, TABLE_NAME + "." + LINK_PARENT_COLUMN, TABLE_NAME + "." + VISIBLE_COLUMN};
        // Identifiers are single-quoted here, unlike the double quotes in the link and survey_item
        // statements. title, active, version, type, link_type and visible are NOT NULL, while
        // external_id and link_parent default to NULL. active and visible hold integers from
        // booleanToInt, and id is the key that the child tables' foreign keys point at.
        CREATE_TABLE_SQL = SqlStatementsKt.trimIndent("\n        CREATE TABLE '" + TABLE_NAME + "' (\n        '" + ID_COLUMN + "' TEXT PRIMARY KEY NOT NULL UNIQUE,\n        '" + TITLE_COLUMN + "' TEXT NOT NULL,\n        '" + ACTIVE_COLUMN + "' INTEGER NOT NULL,\n        '" + EXTERNAL_ID_COLUMN + "' TEXT DEFAULT NULL,\n        '" + VERSION_COLUMN + "' TEXT NOT NULL,\n        '" + TYPE_COLUMN + "' TEXT NOT NULL,\n        '" + LINK_TYPE_COLUMN + "' TEXT NOT NULL,\n        '" + LINK_PARENT_COLUMN + "' TEXT DEFAULT NULL,\n        '" + VISIBLE_COLUMN + "' INTEGER NOT NULL\n        );\n        ");
    }
}
