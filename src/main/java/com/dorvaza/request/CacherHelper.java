/*
 * Static front end over DatabaseCacherHelper and SoftCaches. Reads try memory first and fall back
 * to the database, and writes go to both. setContext must be called before any other method,
 * because only it creates databaseHelper, initialises Helper, and loads unexpired rows into
 * memory.
 */
package com.dorvaza.request;

import android.content.Context;

import com.dorvaza.request.database.DatabaseCacherHelper;
import com.dorvaza.utils.FavHelper;

import java.util.Map;

public class CacherHelper {

    private static Context context;
    private static DatabaseCacherHelper databaseHelper;

    public static void clearAll() {
        databaseHelper.deleteAllCaches();
        SoftCaches.removeAll();
    }

    public static String get(String key) {
        String data = SoftCaches.get(key);
        if (data != null) {
            return data;
        } else {
            return databaseHelper.read(key);
        }
    }

    /**
     * minute is the lifetime in minutes. write already stores the memory copy, so putSoftCache
     * repeats it.
     */
    public static void putCache(String group, String key, Long minute, String data) {
        databaseHelper.write(minute, group, key, data);
        putSoftCache(key, data);
    }

    public static void putSoftCache(String key, String data) {
        SoftCaches.put(key, data);
    }

    public static void remove(String key) {
        databaseHelper.deleteOldCache(key);
    }

    public static void removeGroup(String group) {
        databaseHelper.removeGroup(group);
    }

    public static void setContext(Context context) {
        // Setup happens only while context is still null; later calls just replace the stored
        // context.
        if (CacherHelper.context == null) {
            databaseHelper = new DatabaseCacherHelper(context);
            Helper.init(context);
            syncAll();
            FavHelper.getFavs();
        }
        CacherHelper.context = context;
    }

    public static void syncAll() {
        // deleteOldCaches empties memory and deletes expired rows, then up to 1,000 live rows are
        // copied back in.
        databaseHelper.deleteOldCaches();

        for (Map.Entry<String, String> item : databaseHelper.getAll().entrySet()) {
            putSoftCache(item.getKey(), item.getValue());
        }
    }

}
