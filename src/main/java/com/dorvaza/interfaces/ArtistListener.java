package com.dorvaza.interfaces;

import com.dorvaza.item.ItemArtist;

import java.util.ArrayList;

/**
 * onStart, then onEnd with a String status, message, type and artist list.
 */
public interface ArtistListener {

    void onStart();

    void onEnd(String success, String msg, String type, ArrayList<ItemArtist> arrayListArtist);
}
