/*
 * Stores the favourite songs as one JSON array, converted by Gson, under the "favs" key of
 * Helper's shared storage. Every method reads and parses the whole list. Changes are made in
 * memory and the whole list is written back.
 */
package com.dorvaza.utils;

import com.dorvaza.item.ItemSong;
import com.dorvaza.request.Helper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourite songs, kept in their order as one JSON list in Shared (Helper.init must have run).
 */
public class FavHelper {

    private static final String KEY_FAVS = "favs";
    private static final Gson gson = new Gson();

    public static boolean checkFav(String id) {
        // A linear scan by id over a freshly parsed copy of the list.
        for (ItemSong song : getFavs()) {
            if (song.getId().equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the song at the end of the list.
     */
    public static void addToFav(ItemSong song) {
        // There is no check for an id that is already present, so adding the same song twice
        // stores it twice.
        ArrayList<ItemSong> favs = getFavs();
        favs.add(song);
        setFavs(favs);
    }

    public static void removeFromFav(String id) {
        ArrayList<ItemSong> favs = getFavs();
        // Walking backwards keeps the indexes of unchecked items valid after a removal. Every
        // entry with that id is dropped, duplicates included.
        for (int i = favs.size() - 1; i >= 0; i--) {
            if (favs.get(i).getId().equals(id)) {
                favs.remove(i);
            }
        }
        setFavs(favs);
    }

    public static ArrayList<ItemSong> getFavs() {
        String json = Helper.getShared().getString(KEY_FAVS);
        ArrayList<ItemSong> favs = json == null ? null
                : gson.<ArrayList<ItemSong>>fromJson(json, new TypeToken<ArrayList<ItemSong>>() {
                }.getType());
        // Both a missing key and JSON that parses to null give an empty list, so callers never
        // receive null.
        return favs == null ? new ArrayList<ItemSong>() : favs;
    }

    public static void setFavs(List<ItemSong> favs) {
        Helper.getShared().newEntry(KEY_FAVS, gson.toJson(favs));
    }
}
