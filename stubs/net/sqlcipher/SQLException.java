/*
 * Stand-in for SQLCipher's SQLException (SQLCipher's native library cannot load under
 * Robolectric's JVM; see database/SQLiteDatabase).
 */
package net.sqlcipher;

public class SQLException extends RuntimeException {
    public SQLException(String error) {
        super(error);
    }
}
