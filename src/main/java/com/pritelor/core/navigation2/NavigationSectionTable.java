/*
 * A single INSTANCE gives the table name, column names and column positions. COLUMNS lists serial,
 * name and pinned in that order, so the indexes 0, 1 and 2 are positions in that array. device and
 * sort_order have getters but are not part of COLUMNS.
 */
package com.pritelor.core.navigation2;

// Column names and column indexes of the navigation_section table.
public final class NavigationSectionTable {
    private static String TABLE_NAME = "navigation_section";
    private static String SERIAL = "serial";
    private static String NAME = "name";
    private static String DEVICE = "device";
    private static String SORT_ORDER = "sort_order";
    private static String PINNED = "pinned";
    private static final String[] COLUMNS;
    private static final int SERIAL_INDEX = 0;
    private static int NAME_INDEX;
    private static int PINNED_INDEX;
    public static final NavigationSectionTable INSTANCE;

    public final String getTableName() {
        return TABLE_NAME;
    }

    public final String getDevice() {
        return DEVICE;
    }

    public final String getSortOrder() {
        return SORT_ORDER;
    }

    public final String[] getColumns() {
        return COLUMNS;
    }

    public final int getSerialIndex() {
        return SERIAL_INDEX;
    }

    public final int getNameIndex() {
        return NAME_INDEX;
    }

    public final int getPinnedIndex() {
        return PINNED_INDEX;
    }

    private NavigationSectionTable() {
    }

    static {
        NavigationSectionTable instance = new NavigationSectionTable();
        INSTANCE = instance;
        TABLE_NAME = "navigation_section";
        SERIAL = "serial";
        NAME = "name";
        DEVICE = "device";
        SORT_ORDER = "sort_order";
        PINNED = "pinned";
        // Reordering this array means updating NAME_INDEX and PINNED_INDEX to match, since callers
        // read values by those positions.
        COLUMNS = new String[]{SERIAL, NAME, PINNED};
        NAME_INDEX = 1;
        PINNED_INDEX = 2;
    }
}
