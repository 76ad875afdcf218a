/*
 * Lists the device's songs for one album or artist, read from the MediaStore, and shows them as a
 * tap-to-play list. onCreate queries the audio table, turns each row into an ItemSong, and hands
 * the list to showSongs. showSongs builds the list, the empty panel and the click handling, and
 * the device-playlist screen reuses it. A tap copies the list into Constant's play queue with
 * isOnline false, then starts PlayerService.
 */
package com.dorvaza.onlinemp3;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvaza.adapter.AdapterOFSongList;
import com.dorvaza.interfaces.ClickListenerPlayList;
import com.dorvaza.item.ItemSong;
import com.dorvaza.utils.Constant;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The device's songs of an album or artist (extras "type", "id", "name"); a tap plays them.
 */
public class SongByOfflineActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(getIntent().getStringExtra("name"));
        // A type equal to the artist string filters by ARTIST_ID; any other type filters by
        // ALBUM_ID. The id extra is bound to the ? placeholder rather than joined into the SQL.
        String column = getString(R.string.artist).equals(getIntent().getStringExtra("type"))
                ? MediaStore.Audio.Media.ARTIST_ID : MediaStore.Audio.Media.ALBUM_ID;
        ArrayList<ItemSong> songs = new ArrayList<>();
        Cursor c = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM_ID,
                        MediaStore.Audio.Media.ALBUM},
                column + "=?", new String[]{getIntent().getStringExtra("id")}, MediaStore.Audio.Media.TITLE);
        // A null cursor leaves the list empty, and showSongs then shows the empty panel.
        if (c != null) {
            while (c.moveToNext()) {
                long ms = c.getLong(4);
                // Minutes are not folded into hours. For example, 185000 ms gives 3 minutes and
                // 185 % 60 = 5 seconds, so "03:05"; 3700000 ms gives "61:40".
                String duration = String.format(Locale.US, "%02d:%02d", ms / 60000, ms / 1000 % 60);
                // The arguments follow DBHelper's column order. The album name fills cat_name, the
                // file path fills url, and the album id fills both image fields; the remaining
                // fields are empty or "0".
                songs.add(new ItemSong(c.getString(0), c.getString(6), c.getString(1), c.getString(2), c.getString(3),
                        c.getString(5), c.getString(5), duration, "", "0", "0", "0"));
            }
            c.close();
        }
        showSongs(this, songs, "", R.string.err_no_songs_found);
    }

    /**
     * Shows the songs in R.id.fragment with AdapterOFSongList, a tap playing them from the device,
     * or the empty panel with the message, also once the last one is removed.
     */
    static void showSongs(BaseActivity activity, ArrayList<ItemSong> songs, String source, int emptyMessage) {
        activity.getLayoutInflater().inflate(R.layout.fragment_category_list, activity.findViewById(R.id.fragment), true);
        // Nothing loads here, so the shared layout's spinner is hidden at once.
        activity.findViewById(R.id.progress_bar).setVisibility(View.GONE);
        RecyclerView recyclerView = activity.findViewById(R.id.list);
        FrameLayout emptyContainer = activity.findViewById(R.id.fl_empty);
        View emptyView = activity.getLayoutInflater().inflate(R.layout.layout_err_nodata, emptyContainer, false);
        ((TextView) emptyView.findViewById(R.id.tv_empty_msg)).setText(emptyMessage);
        // Device lists have nothing to retry, so the panel's button is hidden. The panel is added
        // once here, and later only its visibility changes.
        emptyView.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
        emptyContainer.addView(emptyView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(new AdapterOFSongList(activity, songs, new ClickListenerPlayList() {
            @Override
            public void onClick(int pos) {
                Constant.isOnline = false;
                Constant.arrayList_play.clear();
                // The list passed to showSongs is copied into the queue, with playPos set to the
                // tapped row.
                Constant.arrayList_play.addAll(songs);
                Constant.isNewAdded = true;
                Constant.playPos = pos;
                activity.startService(new Intent(activity, PlayerService.class).setAction("action.ACTION_PLAY"));
            }

            @Override
            public void onItemZero() {
                // The adapter calls this when its last row is removed. It switches to the empty
                // panel that is already in place.
                recyclerView.setVisibility(View.GONE);
                emptyContainer.setVisibility(View.VISIBLE);
            }
        }, source));
        // An empty list shows the panel from the start.
        recyclerView.setVisibility(songs.isEmpty() ? View.GONE : View.VISIBLE);
        emptyContainer.setVisibility(songs.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
