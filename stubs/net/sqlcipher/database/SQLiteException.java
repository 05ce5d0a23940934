// Stand-in for SQLCipher for Android (net.sqlcipher.database.SQLiteException): SQLCipher's native
// code can't load on the JVM, so this stand-in hands every call on to android.database.sqlite.
package net.sqlcipher.database;

import net.sqlcipher.SQLException;

/** A SQLite error, as thrown by the stand-in's database for android's SQLiteException. */
public class SQLiteException extends SQLException {
    public SQLiteException() {
        super();
    }

    public SQLiteException(String error) {
        super(error);
    }

    public SQLiteException(String error, Throwable cause) {
        super(error, cause);
    }
}
