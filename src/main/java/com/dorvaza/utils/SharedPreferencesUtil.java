/*
 * Reads and writes single values in one private preferences file named after the app's package,
 * using Gson for objects, plus a helper that measures hours since a stored timestamp. Each read
 * returns a default when the key is missing: false, 0, 0L or an empty string. Writes use apply,
 * which updates memory at once and saves to disk in the background.
 */
package com.dorvaza.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class SharedPreferencesUtil {

    /**
     * Expects a millisecond time stored with writeLong under key + "date". A value of 0 means none
     * and gives 0. For example, a time stored 90 minutes ago gives 1, because toHours truncates.
     */
    public static long diffInHours(Context context, String key) {

        long diff = 0L;
        long storedDate = SharedPreferencesUtil.readLong(context, key + "date");

        if (storedDate != 0) {
            diff = new Date().getTime() - storedDate;
            diff = TimeUnit.MILLISECONDS.toHours(diff);
        }

        return diff;
    }

    public static <T> T read(Context context, String key, Class<T> clazz) {
        Gson gson = new Gson();
        String json = SharedPreferencesUtil.read(context, key);
        // A missing key reads as an empty string, for which Gson returns null.
        return gson.fromJson(json, clazz);
    }

    public static boolean readBool(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return prefs.getBoolean(key, false);
    }

    public static int readInt(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return prefs.getInt(key, 0);
    }

    public static long readLong(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return prefs.getLong(key, 0);
    }

    public static String read(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }

    /**
     * A String argument picks the String overload below and is stored as is, not as JSON.
     */
    public static void write(Context context, String key, Object value) {
        Gson gson = new Gson();
        String json = gson.toJson(value);
        SharedPreferencesUtil.write(context, key, json);
    }

    public static void writeBool(Context context, String key, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        prefs.edit().putBoolean(key, value).apply();
    }

    public static void writeInt(Context context, String key, int value) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        prefs.edit().putInt(key, value).apply();
    }

    public static void writeLong(Context context, String key, long value) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        prefs.edit().putLong(key, value).apply();
    }

    public static void write(Context context, String key, String value) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        prefs.edit().putString(key, value).apply();
    }
}
