// Stand-in for SQLCipher for Android (net.sqlcipher.database.SQLiteStatement): SQLCipher's native
// code can't load on the JVM, so this stand-in hands every call on to android.database.sqlite.
package net.sqlcipher.database;

/** A compiled statement: hands each call on to android's SQLiteStatement. */
public class SQLiteStatement implements java.io.Closeable {
    private final android.database.sqlite.SQLiteStatement statement;

    SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
        this.statement = statement;
    }

    public void bindNull(int index) {
        statement.bindNull(index);
    }

    public void bindLong(int index, long value) {
        statement.bindLong(index, value);
    }

    public void bindDouble(int index, double value) {
        statement.bindDouble(index, value);
    }

    public void bindString(int index, String value) {
        statement.bindString(index, value);
    }

    public void bindBlob(int index, byte[] value) {
        statement.bindBlob(index, value);
    }

    public void clearBindings() {
        statement.clearBindings();
    }

    public void execute() {
        SQLiteDatabase.translate(() -> {
            statement.execute();
            return null;
        });
    }

    public long executeInsert() {
        return SQLiteDatabase.translate(statement::executeInsert);
    }

    public int executeUpdateDelete() {
        return SQLiteDatabase.translate(statement::executeUpdateDelete);
    }

    public long simpleQueryForLong() {
        return SQLiteDatabase.translate(statement::simpleQueryForLong);
    }

    public String simpleQueryForString() {
        return SQLiteDatabase.translate(statement::simpleQueryForString);
    }

    @Override
    public void close() {
        statement.close();
    }
}
