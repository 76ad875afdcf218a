/*
 * onStart, then onEnd with a String status and separate lists of songs, artists and albums,
 * delivered together in one call.
 */
package com.dorvaza.interfaces;

import com.dorvaza.item.ItemAlbums;
import com.dorvaza.item.ItemArtist;
import com.dorvaza.item.ItemSong;

import java.util.ArrayList;

public interface SearchListener {

    void onStart();

    void onEnd(String success, ArrayList<ItemSong> arrayListSong, ArrayList<ItemArtist> arrayListArtist,
               ArrayList<ItemAlbums> arrayListAlbums);
}
