package com.selbero.azimov.favorites;

import java.util.List;

/**
 * Describes a table whose version is tracked in user_table_info
 */
public interface Section {
    /**
     * The table name, also used as the key of the user_table_info row.
     */
    String getName();
    String getCreateSql();
    int getVersion();
    /**
     * Receives the stored version; null or empty entries are skipped.
     */
    List<String> getUpgradeSql(int currentVersion);
}
