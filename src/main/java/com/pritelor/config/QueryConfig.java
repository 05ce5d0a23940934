/*
 * Builds the opening of a group name query for event category links, with a localized fallback
 * name.
 */
package com.pritelor.config;

/**
 * Pieces of SQL built from configured text.
 */
public class QueryConfig {

    /**
     * Start of the event category group name query: events whose link has no group name are
     * listed under the search event header. The caller closes the quoted header and adds the
     * FROM part.
     */
    public static String groupNamesSelect() {
        // Doubling each single quote keeps a header such as O'Neil inside the SQL literal, as
        // O''Neil.
        return "SELECT IFNULL(eecl.group_name,'" + LocalizedStrings.getSearchEventHeader().replace("'", "''");
    }
}
