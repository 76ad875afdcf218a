package com.dorvaza.interfaces;

import com.dorvaza.item.ItemSong;

import java.util.ArrayList;

/**
 * onEnd carries a String status, message and result, plus the songs.
 */
public interface SongListener {

    void onStart();

    void onEnd(String success, String message, String result, ArrayList<ItemSong> arrayListSong);
}
