package com.dorvaza.interfaces;

import com.dorvaza.item.ItemAlbums;

import java.util.ArrayList;

/**
 * onStart, then onEnd with a String status, verify status, message and album list.
 */
public interface AlbumsListener {

    void onStart();

    void onEnd(String success, String verifyStatus, String message, ArrayList<ItemAlbums> arrayListAlbums);
}
