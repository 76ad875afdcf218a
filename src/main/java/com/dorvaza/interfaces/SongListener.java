package com.dorvaza.interfaces;

import com.dorvaza.item.ItemSong;

import java.util.ArrayList;

/**
 * onEnd carries a String status, verify status and message, plus the songs.
 */
public interface SongListener {

    void onStart();

    void onEnd(String success, String verifyStatus, String message, ArrayList<ItemSong> arrayListSong);
}
