/*
 * Holds the table name, column names and column positions of the role table as static values
 * behind one INSTANCE. Positions 0, 1 and 2 are the places of the id, navigation id and role id
 * names in the columns array, and readRole depends on that match.
 */
package com.pritelor.core.navigation2;

public final class NavigationRoleTable {

    public static final NavigationRoleTable INSTANCE;

    private static String tableName = "navigation_roles";

    private static String idColumn = "id";

    private static String navigationIdColumn = "navigation_id";

    private static String roleIdColumn = "role_id";

    private static final int idIndex;

    private static int navigationIdIndex;

    private static int roleIdIndex;

    private static final String columns[];

    public final String getTableName() {
        return tableName;
    }

    public final String[] getColumns() {
        return columns;
    }

    public final int getIdIndex() {
        return idIndex;
    }

    public final int getNavigationIdIndex() {
        return navigationIdIndex;
    }

    public final int getRoleIdIndex() {
        return roleIdIndex;
    }

    private NavigationRoleTable() {
    }

    static {
        idIndex = 0;
        navigationIdIndex = 1;
        roleIdIndex = 2;
        NavigationRoleTable table = new NavigationRoleTable();
        INSTANCE = table;
        tableName = "navigation_roles";
        idColumn = "id";
        navigationIdColumn = "navigation_id";
        roleIdColumn = "role_id";
        // If this array's order changes, the index values must change with it, or readRole will
        // read the wrong columns.
        String[] columnNames = new String[]{idColumn, navigationIdColumn, roleIdColumn};
        columns = columnNames;
        navigationIdIndex = 1;
        roleIdIndex = 2;
    }
}
