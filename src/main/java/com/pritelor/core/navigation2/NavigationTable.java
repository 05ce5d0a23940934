/*
 * A single INSTANCE gives the table name, column names and column positions. COLUMNS lists serial,
 * section reference, icon, title, link URL and options, and each index getter returns that
 * column's position in the array, from 0 to 5. device and sort_order are given by getters but are
 * not in COLUMNS, so reads by these indexes never include them.
 */
package com.pritelor.core.navigation2;

// Column names and column indexes of the navigation table.
public final class NavigationTable {
    private static String TABLE_NAME = "navigation";
    private static String SERIAL = "serial";
    /**
     * Holds the column that points each navigation row at its section.
     */
    private static String SECTION_REF = "navigation_section_ref";
    private static String ICON = "icon";
    private static String TITLE = "title";
    private static String LINK_URL = "link_url";
    private static String OPTIONS = "options";
    private static String DEVICE = "device";
    private static String SORT_ORDER = "sort_order";
    private static final String[] COLUMNS;
    private static final int SERIAL_INDEX = 0;
    private static int SECTION_REF_INDEX;
    private static int ICON_INDEX;
    private static int TITLE_INDEX;
    private static int LINK_URL_INDEX;
    private static int OPTIONS_INDEX;
    public static final NavigationTable INSTANCE;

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

    public final int getSectionRefIndex() {
        return SECTION_REF_INDEX;
    }

    public final int getIconIndex() {
        return ICON_INDEX;
    }

    public final int getTitleIndex() {
        return TITLE_INDEX;
    }

    public final int getLinkUrlIndex() {
        return LINK_URL_INDEX;
    }

    public final int getOptionsIndex() {
        return OPTIONS_INDEX;
    }

    private NavigationTable() {
    }

    static {
        NavigationTable instance = new NavigationTable();
        INSTANCE = instance;
        TABLE_NAME = "navigation";
        SERIAL = "serial";
        SECTION_REF = "navigation_section_ref";
        ICON = "icon";
        TITLE = "title";
        LINK_URL = "link_url";
        OPTIONS = "options";
        DEVICE = "device";
        SORT_ORDER = "sort_order";
        // Each index set below must match this order: for example, title is at position 3 here,
        // and TITLE_INDEX is 3.
        COLUMNS = new String[]{SERIAL, SECTION_REF, ICON, TITLE, LINK_URL, OPTIONS};
        SECTION_REF_INDEX = 1;
        ICON_INDEX = 2;
        TITLE_INDEX = 3;
        LINK_URL_INDEX = 4;
        OPTIONS_INDEX = 5;
    }
}
