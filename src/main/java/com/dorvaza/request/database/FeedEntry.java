/*
 * Table and column names shared by the cache database classes; BaseColumns adds the _ID name.
 */
package com.dorvaza.request.database;

import android.provider.BaseColumns;

public interface FeedEntry extends BaseColumns {

    String CACHE_TABLE = "cache";
    String TIME = "_time";
    String GROUP = "_group";
    String KEY = "_key";
    String VALUE = "_value";

}
