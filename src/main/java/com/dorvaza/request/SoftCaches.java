/*
 * Process-wide static key-to-string map that Cache, CacherHelper and DatabaseCacherHelper share as
 * their memory layer; a missing key yields null.
 */
package com.dorvaza.request;

import java.util.HashMap;

public class SoftCaches {

    private static HashMap<String, String> map = new HashMap<>();

    public static String get(String key) {
        String data = null;
        try {
            data = map.get(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public static HashMap<String, String> getSoftCaches() {
        // Returns the live map itself, so changes made through it affect every user.
        return map;
    }

    public static void put(String key, String value) {
        map.put(key, value);
    }

    public static void remove(String key) {
        map.remove(key);
    }

    public static void removeAll() {
        map.clear();
    }

}
