/*
 * Opens an SQLite database named after the app's package name and creates the single cache table
 * in it. Any version change, up or down, drops the table and recreates it empty, so cached rows
 * are lost whenever DATABASE_VERSION changes.
 */
package com.dorvaza.request.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FeedReaderDbHelper extends SQLiteOpenHelper implements FeedEntry {

    // If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 2;
    private static final String COMMA_SEP = ",";
    /**
     * IF NOT EXISTS makes this statement do nothing when the table is already there.
     */
    private static final String SQL_CREATE_CACHE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + CACHE_TABLE + " (" +
                    _ID + " LONG PRIMARY KEY, " +
                    TIME + " LONG " +
                    COMMA_SEP + GROUP + " TEXT " +
                    COMMA_SEP + KEY + " TEXT " +
                    COMMA_SEP + VALUE + " TEXT" +
                    ")";
    private static final String SQL_DELETE_CACHE_TABLE =
            "DROP TABLE IF EXISTS " + CACHE_TABLE;

    public FeedReaderDbHelper(Context context) {
        super(context, context.getPackageName(), null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_CACHE_TABLE);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Downgrades reuse the upgrade path, so lowering DATABASE_VERSION also wipes the table.
        onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(SQL_DELETE_CACHE_TABLE);
        onCreate(db);
    }

}
