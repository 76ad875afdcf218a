/*
 * onStart, then onEnd with a String status and four lists for the home screen: banners, latest
 * albums, latest artists and latest songs, all in one call.
 */
package com.dorvaza.interfaces;

import com.dorvaza.item.ItemAlbums;
import com.dorvaza.item.ItemArtist;
import com.dorvaza.item.ItemHomeBanner;
import com.dorvaza.item.ItemSong;

import java.util.ArrayList;

public interface HomeListener {

    void onStart();

    void onEnd(String success, ArrayList<ItemHomeBanner> arrayListHomeBanner, ArrayList<ItemAlbums> arrayListLatestAlbums,
               ArrayList<ItemArtist> arrayListLatestArtist, ArrayList<ItemSong> arrayListLatestSong);
}
