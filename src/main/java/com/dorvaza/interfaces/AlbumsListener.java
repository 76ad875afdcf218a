package com.dorvaza.interfaces;

import com.dorvaza.item.ItemAlbums;

import java.util.ArrayList;

/**
 * onStart, then onEnd with a String status, message, type and album list.
 */
public interface AlbumsListener {

    void onStart();

    void onEnd(String success, String msg, String type, ArrayList<ItemAlbums> arrayListAlbums);
}
