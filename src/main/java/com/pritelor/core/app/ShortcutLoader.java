/*
 * Reads every row of the application_shortcut table into ShortcutItem objects and returns them in
 * query order. With no database or no such table the result is an empty list, never null.
 */
package com.pritelor.core.app;

import android.database.Cursor;

import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads shortcuts from the database
 */
public class ShortcutLoader {

  private final SqliteDB database;

  public ShortcutLoader(SqliteDB db) {
    super();
    this.database = db;
  }

  /**
   * Builds the shortcut query
   */
  private SqlQuery buildQuery() {
    // Order is sort_order, then title ignoring case, then serial as a tie-breaker, so "apple"
    // sorts before "Banana" when both share a sort_order.
    return new SqlQuery(
        "SELECT ")
        .append("serial, ")
        .append("title, ")
        .append("subtitle, ")
        .append("picture_url, ")
        .append("link_url")
        .append(" FROM ")
        .append("application_shortcut")
        .append(" ORDER BY sort_order, title COLLATE NOCASE, serial");
  }

  public List<ShortcutItem> loadShortcuts() {
    List<ShortcutItem> shortcuts = new ArrayList<>();
    // make sure the database exists!
    if (database != null &&
        SqliteDB.tableExistsUncached(database, "application_shortcut")) {
      SqlQuery query = this.buildQuery();
      Cursor cursor = database.query(query);
      try {
        // Indexes are looked up by name once, before the loop, and match the five columns in the
        // select list.
        int serialColIndex = cursor.getColumnIndex("serial");
        int titleColIndex = cursor.getColumnIndex("title");
        int descColIndex = cursor.getColumnIndex("subtitle");
        int picColIndex = cursor.getColumnIndex("picture_url");
        int urlColIndex = cursor.getColumnIndex("link_url");

        while (cursor.moveToNext()) {
          long serial = cursor.getLong(serialColIndex);
          String title = cursor.getString(titleColIndex);
          String desc = cursor.getString(descColIndex);
          String pic = cursor.getString(picColIndex);
          String url = cursor.getString(urlColIndex);
          shortcuts.add(new ShortcutItem(serial, title, desc, pic, url));
        }
      } finally {
        // The finally block closes the cursor even if a read or a ShortcutItem constructor throws
        // partway through.
        cursor.close();
      }

    }

    return shortcuts;
  }
}
