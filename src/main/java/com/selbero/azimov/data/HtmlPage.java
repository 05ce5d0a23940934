/*
 * Reads one row of the html table by serial. closeCursor fills the name through a shared
 * CursorLoader query, and getContent reads the content column through DataObject's
 * getLoadedColumn.
 */
package com.selbero.azimov.data;

import android.database.Cursor;

import net.sqlcipher.SQLException;

/**
 * A page of HTML stored in the event database (the "html" table: serial, name, content), shown by
 * the web screen for a navigation with a "page" parameter.
 */
public class HtmlPage extends DataObject {

    private static final CursorLoader HYDRATOR = new CursorLoader("SELECT name FROM html WHERE serial = ?1") {
        @Override
        protected void readRow(DataObject object, Cursor cursor) throws SQLException {
            // Index 0 is the only column the query selects, which is name.
            object.name = cursor.getString(0);
        }
    };

    public HtmlPage(long serial) {
        super(serial);
    }

    @Override
    protected void closeCursor() {
        // Loads only the name here; the content is read on its own by getContent.
        HYDRATOR.load(this);
    }

    @Override
    public String getTableName() {
        return "html";
    }

    @Override
    public String getTypeName() {
        return "html";
    }

    @Override
    public String getDescription() {
        return "/html";
    }

    /**
     * @return the page's HTML, null when there is none
     */
    public String getContent() {
        return getLoadedColumn("content", null);
    }
}
