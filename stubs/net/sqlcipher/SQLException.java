// Stand-in for SQLCipher for Android (net.sqlcipher.SQLException): SQLCipher's native code can't
// load on the JVM, so this stand-in hands every call on to android.database.sqlite (no encryption).
package net.sqlcipher;

/** An SQL error; the stand-in's database turns android's SQLExceptions into this type. */
public class SQLException extends android.database.SQLException {
    public SQLException() {
        super();
    }

    public SQLException(String error) {
        super(error);
    }

    public SQLException(String error, Throwable cause) {
        super(error, cause);
    }
}
