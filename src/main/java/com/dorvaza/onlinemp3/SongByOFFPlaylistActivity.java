package com.dorvaza.onlinemp3;

import android.os.Bundle;

import com.dorvaza.item.ItemMyPlayList;

/**
 * The songs of a device playlist (extra "item"); the options menu removes a song from it.
 */
public class SongByOFFPlaylistActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ItemMyPlayList playlist = (ItemMyPlayList) getIntent().getSerializableExtra("item");
        getSupportActionBar().setTitle(playlist.getName());
        // Only the device playlists (online false) are read. An empty one shows the
        // no-playlist-songs message.
        SongByOfflineActivity.showSongs(this, dbHelper.loadDataPlaylist(playlist.getId(), false),
                getString(R.string.playlist), R.string.err_no_playlist_songs_found);
    }
}
