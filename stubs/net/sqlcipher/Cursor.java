// Stand-in for SQLCipher for Android (net.sqlcipher.Cursor): SQLCipher's native code can't load on
// the JVM, so this stand-in hands every call on to android.database.sqlite (no encryption).
package net.sqlcipher;

/** The cursor type SQLCipher's queries return: a plain android.database.Cursor. */
public interface Cursor extends android.database.Cursor {
}
