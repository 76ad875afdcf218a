package com.dorvaza.interfaces;

import com.dorvaza.item.ItemArtist;

import java.util.ArrayList;

/**
 * onStart, then onEnd with a String status, verify status, message and artist list.
 */
public interface ArtistListener {

    void onStart();

    void onEnd(String success, String verifyStatus, String message, ArrayList<ItemArtist> arrayListArtist);
}
