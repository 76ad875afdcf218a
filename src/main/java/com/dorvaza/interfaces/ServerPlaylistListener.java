/*
 * onStart, then onEnd with a String status, message, result and the list of server playlists.
 */
package com.dorvaza.interfaces;

import com.dorvaza.item.ItemServerPlayList;

import java.util.ArrayList;

public interface ServerPlaylistListener {

    void onStart();

    void onEnd(String success, String message, String result, ArrayList<ItemServerPlayList> arrayListServerPlayList);
}
