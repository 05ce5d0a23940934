/*
 * Schema definition for the user_roles table, which keys each row by a text id and stores a text
 * name. Its companion gives SqlRoleStore the table name, the column names and each column's cursor
 * position.
 */
package com.pritelor.core.account;

import com.selbero.azimov.favorites.TableDefinition;

import java.util.ArrayList;
import java.util.List;

public final class UserRolesTable implements TableDefinition {
    @Override
    public int getVersion() {
        return 0;
    }

    @Override
    public String getCreateSql() {
        // Builds CREATE TABLE 'user_roles' ('id' TEXT PRIMARY KEY, 'name' TEXT). The primary key
        // is what lets replace overwrite a role that has the same id.
        return "CREATE TABLE '" + TABLE_NAME + "' " + "('" + COLUMN_ID + "' TEXT PRIMARY KEY, " + "'" + COLUMN_NAME + "' TEXT)";
    }

    @Override
    public List<String> getUpgradeSql(int oldVersion) {
        // An empty list means no upgrade statements run from any older version.
        return new ArrayList<>();
    }

    @Override
    public String getName() {
        return TABLE_NAME;
    }

    public static final class Companion {
        public final String getTableName() {
            return UserRolesTable.TABLE_NAME;
        }

        public final String getIdColumn() {
            return UserRolesTable.COLUMN_ID;
        }

        public final String getNameColumn() {
            return UserRolesTable.COLUMN_NAME;
        }

        public final int getIdIndex() {
            return UserRolesTable.ID_INDEX;
        }

        public final int getNameIndex() {
            return UserRolesTable.NAME_INDEX;
        }

        public final String[] getColumns() {
            return UserRolesTable.COLUMNS;
        }

        private Companion() {
        }
    }

    private static final int ID_INDEX = 0;
    private static int NAME_INDEX;
    private static String TABLE_NAME;
    private static String COLUMN_ID;
    private static String COLUMN_NAME;
    private static final String[] COLUMNS;
    public static final UserRolesTable.Companion COMPANION;

    static {
        COMPANION = new UserRolesTable.Companion();
        TABLE_NAME = "user_roles";
        COLUMN_ID = "id";
        COLUMN_NAME = "name";
        NAME_INDEX = 1;
        // This order fixes the cursor positions: id at ID_INDEX 0 and name at NAME_INDEX 1.
        // Reordering it requires changing both indexes.
        COLUMNS = new String[]{COLUMN_ID, COLUMN_NAME};
    }
}
