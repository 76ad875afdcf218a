package com.dorvaza.item;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A playlist kept on the device. arrayListUrl holds four art entries: album ids for device songs,
 * image URLs for online ones.
 */
public class ItemMyPlayList implements Serializable {

    private String id, name;
    /**
     * The list is kept as passed. Changes made through the caller's reference or the getter change
     * this playlist.
     */
    private ArrayList<String> arrayListUrl;

    public ItemMyPlayList(String id, String name, ArrayList<String> arrayListUrl) {
        this.id = id;
        this.name = name;
        this.arrayListUrl = arrayListUrl;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the held list itself, not a copy.
     */
    public ArrayList<String> getArrayListUrl() {
        return arrayListUrl;
    }
}
