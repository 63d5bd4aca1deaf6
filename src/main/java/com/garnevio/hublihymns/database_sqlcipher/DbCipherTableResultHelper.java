/*
 * Callers share the one helper that getInstance creates on first call. The database file is built
 * on its first open, when onCreate runs every statement of hymns.sql. A rebuild needs dropDatabase
 * before the next open. onUpgrade is empty, and the version stays 1.
 */
package com.garnevio.hublihymns.database_sqlcipher;

import android.content.Context;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * Opens the hymn database, one helper per process. A new database gets its tables and data from
 * the hymns.sql asset.
 */
public class DbCipherTableResultHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "hymns.db";
    private static final int DATABASE_VERSION = 1;
    private static DbCipherTableResultHelper instance;
    private final Context context;

    private DbCipherTableResultHelper(Context context) {
        super(context, DATABASE_NAME, DATABASE_VERSION);
        this.context = context;
    }

    public static synchronized DbCipherTableResultHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is stored rather than the caller's, so the static instance
            // keeps no activity alive.
            instance = new DbCipherTableResultHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Deletes the database file, so the next open builds it afresh through onCreate.
     */
    public void dropDatabase() {
        close();
        context.deleteDatabase(DATABASE_NAME);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each statement of the asset ends with ";" at the end of a line.
        try (InputStream in = context.getAssets().open("hymns.sql")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // asset as one string.
            String script = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            // A semicolon inside a line stays part of its statement, and the blank piece left
            // after the last statement is skipped.
            for (String statement : script.split(";\\s*\n")) {
                if (!statement.trim().isEmpty()) {
                    db.execSQL(statement);
                }
            }
        } catch (IOException e) {
            throw new SQLException(e.toString());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
