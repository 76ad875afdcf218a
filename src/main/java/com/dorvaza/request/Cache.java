/*
 * Keeps string values under keys with an expiry per entry. Each value is stored through
 * Helper.getShared(), a JSON index of keys and expiry times is stored under "all_caches", and a
 * copy of each value sits in the shared SoftCaches map. Callers set the key field with setKey and
 * then call get, put or remove(). put and remove() clear the key afterwards, and get clears it
 * after a read from storage, so set the key before each call. The index is written by saveCaches
 * and reread by loadCaches, which during construction also drops expired entries and loads the
 * live ones into SoftCaches.
 */
package com.dorvaza.request;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class Cache {

    String tag = "Cache";
    Context context;

    /**
     * otoClear starts true, so the loadCaches run inside the constructor sweeps expired entries.
     * onCache gates get, and softCache makes put stop after writing the memory copy.
     */
    private boolean otoClear = true, onCache = true, softCache = false;
    private final Gson gson = new GsonBuilder().setDateFormat("M/d/yy hh:mm a").create();
    /**
     * Lifetime in minutes. getMinute turns it into milliseconds, so the default of 120 gives
     * 7,200,000 ms.
     */
    private Long minute = 120L;
    private String key = "";
    /**
     * In-memory copy of the persisted index, holding one Entry per key with that key's expiry in
     * epoch milliseconds.
     */
    private List<Entry> cachedEntries = new ArrayList<>();

    public Cache(Context ctx) {
        context = ctx;
        loadCaches();
        // After this, loadCaches calls (such as those after put or remove) only reread the index,
        // without sweeping or filling memory.
        otoClear = false;
    }

    private void loadCaches() {
        // Clearing first makes every call a full reload. A missing or unparsable index leaves the
        // list empty, because both exceptions are only printed.
        cachedEntries.clear();
        try {
            if (Helper.getShared().getString("all_caches") != null) {
                Log.d(tag, "caches: all_caches " + Helper.getShared().getString("all_caches"));
                List<Entry> list = Arrays.asList(getGson().fromJson(Helper.getShared().getString("all_caches"), Entry[].class));
                cachedEntries.addAll(list);
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(tag, "caches: " + cachedEntries.size());
        if (isOtoClear()) {
            List<String> removeEntries = new ArrayList<>();
            for (int i = 0; i < cachedEntries.size(); i++) {
                if (timeIsFinish(cachedEntries.get(i).getTime())) {
                    removeEntries.add(cachedEntries.get(i).getKey());
                } else {
                    setSoftCache(true);
                    setKey(cachedEntries.get(i).getKey());
                    // get() reads the live value from storage and clears the key again, which is
                    // why setKey runs on each pass.
                    SoftCaches.put(cachedEntries.get(i).getKey(), get());
                    setSoftCache(false);
                }
            }

            // Example: with A expired and B live, A's stored value is removed and the index is
            // saved holding only B. The recursive reload is still sweeping, finds nothing expired,
            // and stops.
            if (removeEntries.size() > 0) {
                List<Entry> entries = new ArrayList<>();

                for (int i = 0; i < cachedEntries.size(); i++) {
                    boolean keep = true;
                    for (int j = 0; j < removeEntries.size(); j++) {
                        Helper.getShared().remove(removeEntries.get(j));
                        if (cachedEntries.get(i).getKey().equals(removeEntries.get(j))) {
                            keep = false;
                        }
                    }
                    if (keep) {
                        entries.add(cachedEntries.get(i));
                    }
                }
                saveCaches(entries);
                loadCaches();
            }
        }
    }

    /**
     * Returns the live list, not a copy, so changes made through it reach the next saveCaches.
     */
    public List<Entry> caches() {
        return cachedEntries;
    }

    /**
     * Returns null when caching is off, the key is absent or the entry has expired. The index is
     * checked first, since dropping an expired entry drops its memory copy too.
     */
    public String get() {
        String data;
        if (!isOnCache()) {
            return null;
        }

        List<Entry> cacheEntries = caches();
        boolean found = false;
        boolean removed = false;
        for (int i = 0; i < cacheEntries.size(); i++) {
            // Only the first index entry for the key counts. An expired one is removed from the
            // list, memory and storage, and the index is saved further down.
            if (cacheEntries.get(i).getKey().equals(getKey())) {
                if (timeIsFinish(cacheEntries.get(i).getTime())) {
                    removed = remove(getKey());
                } else {
                    found = true;
                }
                break;
            }
        }

        // A live key found in memory is returned here and the key field stays set; only the
        // storage path clears it.
        if ((data = SoftCaches.get(getKey())) != null) {
            return data;
        }

        String result = null;
        if (found) {
            result = Helper.getShared().getString(getKey());
            setKey(null);
        }

        // remove(String) changed only the list, so the index is persisted and reread here.
        if (removed) {
            saveCaches(cachedEntries);
            loadCaches();
        }

        return result;
    }

    public Long getCacheTime() {
        // Example: with the default lifetime the expiry is now + 7,200,000 ms.
        return getMinute() + getNow();
    }

    public Gson getGson() {
        return gson;
    }

    public String getKey() {
        return key;
    }

    public Long getMinute() {
        return minute * 1000L * 60L;
    }

    public Long getNow() {
        return Calendar.getInstance().getTimeInMillis();
    }

    public boolean isOnCache() {
        return onCache;
    }

    public boolean isOtoClear() {
        return otoClear;
    }

    public boolean isSoftCache() {
        return softCache;
    }

    /**
     * Memory is always written first. In soft mode nothing reaches storage or the index.
     */
    public void put(String value) {
        SoftCaches.put(getKey(), value);

        if (isSoftCache()) {
            setKey(null);
            return;
        }
        boolean isNewKey = true;
        Log.d(tag, "put: " + value);

        // An existing entry gets a fresh expiry instead of a second entry, which keeps one index
        // entry per key.
        for (int i = 0; i < cachedEntries.size(); i++) {
            if (cachedEntries.get(i).getKey().equals(getKey())) {
                cachedEntries.get(i).setTime(getCacheTime());
                isNewKey = false;
                break;
            }
        }

        if (isNewKey) {
            cachedEntries.add(new Entry(getKey(), getCacheTime()));
        }

        Helper.getShared().newEntry(getKey(), value);
        saveCaches(cachedEntries);
        loadCaches();
        setKey(null);
    }

    /**
     * Always drops the memory copy and the stored value, but removes at most one index entry, the
     * last one that matches. Returns true only if an index entry was found. The index is not saved
     * here, so callers must call saveCaches.
     */
    public boolean remove(String key) {
        SoftCaches.remove(key);
        int position = -1;

        for (int i = 0; i < cachedEntries.size(); i++) {
            if (cachedEntries.get(i).getKey().equals(key)) {
                position = i;
            }
        }

        Helper.getShared().remove(key);
        if (position != -1) {
            cachedEntries.remove(position);
            return true;
        }

        return false;
    }

    public void removeAll() {
        // SoftCaches is static, so this also clears the memory copies written by CacherHelper and
        // DatabaseCacherHelper.
        SoftCaches.removeAll();

        List<Entry> entries = caches();
        for (int i = 0; i < entries.size(); i++) {
            Helper.getShared().remove(entries.get(i).getKey());
        }

        saveCaches(new ArrayList<Entry>());
        loadCaches();
    }

    public void saveCaches(List<Entry> data) {
        Log.d(tag, "saveCaches: " + data.size());
        Helper.getShared().newEntry("all_caches", getGson().toJson(data));
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMinute(Long minute) {
        this.minute = minute;
    }

    public void setOnCache(boolean flag) {
        onCache = flag;
    }

    public void setOtoClear(boolean flag) {
        otoClear = flag;
    }

    public void setSoftCache(boolean flag) {
        softCache = flag;
    }

    /**
     * Returns true when time is at or before now. For example, now + 30,000 logs 30 Second and
     * returns false. A null time throws on unboxing, is caught, and counts as expired.
     */
    public boolean timeIsFinish(Long time) {
        boolean flag = true;
        try {
            Log.d(tag, "timeIsFinish: " + String.valueOf((time - getNow()) / 1000) + " Second");

            if (time > getNow()) {
                flag = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    public void remove() {
        if (getKey() == null) {
            return;
        }

        if (remove(getKey())) {
            saveCaches(cachedEntries);
            loadCaches();
        }
        setKey(null);
    }

    /**
     * Gson maps each entry to an object with "key" and "time" fields.
     */
    private class Entry {

        @Expose
        @SerializedName("key")
        String key;
        @Expose
        @SerializedName("time")
        Long time;

        public Entry(String key, Long time) {
            setKey(key);
            setTime(time);
        }

        public String getKey() {
            return key;
        }

        public Long getTime() {
            return time;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setTime(Long time) {
            this.time = time;
        }

    }

}
