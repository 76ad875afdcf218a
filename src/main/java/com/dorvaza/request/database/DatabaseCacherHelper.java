/*
 * Keeps cache rows in the SQLite "cache" table, each with a key, group, value and an expiry time
 * in epoch milliseconds, and mirrors values in SoftCaches. Every method builds a new
 * FeedReaderDbHelper, opens the database, runs one operation, and closes it. Errors are printed
 * and turn into a zero count, an empty map or null. write replaces any earlier row for its key,
 * and reads accept only rows whose expiry is later than the current time.
 */
package com.dorvaza.request.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dorvaza.request.SoftCaches;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseCacherHelper implements FeedEntry{

    private FeedReaderDbHelper dbHelper;
    private Context context;
    private final String tag = "DatabaseCacherHelper";

    public DatabaseCacherHelper(Context ctx) {
        context = ctx;
    }

    public int deleteAllCaches() {
        // Empties all of memory, not only the keys that have rows.
        SoftCaches.removeAll();
        int result = 0;

        try {
            dbHelper = new FeedReaderDbHelper(context);
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getReadableDatabase();
                // Matches every row whose time is zero or more; a row with a NULL time does not
                // match.
                String sql = TIME + ">=0";
                String[] selectionArgs = new String[]{};
                result = db.delete(CACHE_TABLE, sql, selectionArgs);
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
                // Closing here covers failures after the database opened; if opening itself
                // failed, db is still null.
                if (db != null) {
                    db.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(tag, "deleteAllCaches: " + result);
        return result;
    }

    public int deleteOldCache(String key) {
        SoftCaches.remove(key);
        int result = 0;

        try {
            dbHelper = new FeedReaderDbHelper(context);
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getReadableDatabase();
                String sql = KEY + "=? ";
                String[] selectionArgs = new String[]{key};
                result = db.delete(CACHE_TABLE, sql, selectionArgs);
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
                if (db != null) {
                    db.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(tag, "deleteOldCache: " + result);
        return result;
    }

    public int deleteOldCaches() {
        // The whole memory map is emptied, live values included; CacherHelper.syncAll refills it
        // from getAll straight afterwards.
        SoftCaches.removeAll();
        int result = 0;

        try {
            dbHelper = new FeedReaderDbHelper(context);
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getReadableDatabase();
                // Deletes rows whose expiry is before now. A row expiring exactly now survives
                // this delete, but getAll and read skip it because they require an expiry after
                // now.
                String sql = TIME + "<" + Calendar.getInstance().getTimeInMillis();
                String[] selectionArgs = new String[]{};
                result = db.delete(CACHE_TABLE, sql, selectionArgs);
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
                if (db != null) {
                    db.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(tag, "deleteOldCaches: " + result);
        return result;
    }

    public Map<String, String> getAll() {
        Map<String, String> map = new HashMap<>();

        try {
            dbHelper = new FeedReaderDbHelper(context);
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getReadableDatabase();
                // Loads at most 1,000 unexpired rows, latest expiry first, as key-to-value pairs.
                Cursor cursor = db.query(
                        CACHE_TABLE,
                        new String[]{KEY, VALUE}, // columns
                        TIME + ">" + Calendar.getInstance().getTimeInMillis(),
                        new String[]{},
                        null,
                        null,
                        TIME + " DESC",
                        "1000"
                );
                while (cursor.moveToNext()) {
                    map.put(
                            cursor.getString(cursor.getColumnIndexOrThrow(KEY)),
                            cursor.getString(cursor.getColumnIndexOrThrow(VALUE))
                    );
                }
                cursor.close();
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
                if (db != null) {
                    db.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    public String read(String key) {
        Log.d(tag, "read: key = " + key);
        // Memory is checked first. A value found in the database is returned without being copied
        // into memory.
        String data = SoftCaches.get(key);

        if (data != null) {
            return data;
        } else {
            try {
                dbHelper = new FeedReaderDbHelper(context);
                SQLiteDatabase db = null;
                try {
                    db = dbHelper.getReadableDatabase();
                    // With descending time and a limit of 1, a key that has several live rows
                    // yields the one with the latest expiry.
                    Cursor cursor = db.query(
                            CACHE_TABLE,
                            new String[]{VALUE}, // columns
                            KEY + "=? AND " + TIME + ">" + Calendar.getInstance().getTimeInMillis(),
                            new String[]{key},
                            null,
                            null,
                            TIME + " DESC",
                            "1"
                    );
                    List<String> values = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        values.add(cursor.getString(cursor.getColumnIndexOrThrow(VALUE)));
                    }
                    cursor.close();
                    db.close();

                    data = null;
                    if (values.size() > 0) {
                        data = values.get(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (db != null) {
                        db.close();
                    }
                    // Any failure gives null, the same result as a missing or expired key.
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            Log.d(tag, "read: " + data);
        }
        return data;
    }

    public int removeGroup(String group) {
        int result = 0;

        try {
            dbHelper = new FeedReaderDbHelper(context);
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getReadableDatabase();
                String sql = GROUP + "=? ";
                String[] selectionArgs = new String[]{group};
                // The group's memory copies go with its rows.
                Cursor cursor = db.query(CACHE_TABLE, new String[]{KEY}, sql, selectionArgs, null, null, null);
                while (cursor.moveToNext()) {
                    SoftCaches.remove(cursor.getString(cursor.getColumnIndexOrThrow(KEY)));
                }
                cursor.close();
                // Uses the same selection as the query, so it deletes exactly the rows whose keys
                // were just removed from memory.
                result = db.delete(CACHE_TABLE, sql, selectionArgs);
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
                if (db != null) {
                    db.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(tag, "deleteGroup: " + result);
        return result;
    }

    public void write(Long time, String group, String key, String data) {
        Log.d(tag, "write: key = " + key);
        // Deleting first keeps one row per key. It also drops the memory copy, which the next line
        // sets again.
        deleteOldCache(key);
        SoftCaches.put(key, data);

        try {
            dbHelper = new FeedReaderDbHelper(context);
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put(KEY, key);
                values.put(GROUP, group);
                values.put(VALUE, data);
                // time is a lifetime in minutes, so 5 stores now + 300,000 ms. A null time throws
                // on unboxing and the catch skips the insert, leaving the memory copy set but no
                // row.
                values.put(TIME, Calendar.getInstance().getTimeInMillis() + (time * 1000 * 60));
                long newRowId = db.insert(CACHE_TABLE, null, values);
                db.close();
                Log.d(tag, "write: " + newRowId);
            } catch (Exception e) {
                if (db != null) {
                    db.close();
                }
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
