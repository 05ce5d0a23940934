// Stand-in for SQLCipher for Android (net.sqlcipher.DatabaseUtils): SQLCipher's native code can't
// load on the JVM, so this stand-in hands every call on to android.database.sqlite (no encryption).
package net.sqlcipher;

import net.sqlcipher.database.SQLiteDatabase;

/** The DatabaseUtils helpers the app calls, handed on to android.database.DatabaseUtils. */
public class DatabaseUtils {
    public static long longForQuery(SQLiteDatabase db, String query, String[] selectionArgs) {
        return SQLiteDatabase.translate(() ->
                android.database.DatabaseUtils.longForQuery(db.getAndroidDatabase(), query, selectionArgs));
    }

    public static String stringForQuery(SQLiteDatabase db, String query, String[] selectionArgs) {
        return SQLiteDatabase.translate(() ->
                android.database.DatabaseUtils.stringForQuery(db.getAndroidDatabase(), query, selectionArgs));
    }

    public static String sqlEscapeString(String value) {
        return android.database.DatabaseUtils.sqlEscapeString(value);
    }
}
