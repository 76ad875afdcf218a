/*
 * Fetches the songs of one artist or album from the server and shows one of three things: a
 * loading spinner, the song list, or an error panel with a retry button. loadSongs checks the
 * network and then runs LoadSong with a request built by appMethods.getAPIRequest. Its callbacks
 * switch between the views, and setEmpty chooses between list and panel using the songs list and
 * the message field. A tap copies the whole list into the shared play queue in Constant and asks
 * PlayerService to play from the tapped position.
 */
package com.dorvaza.onlinemp3;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvaza.adapter.AdapterAllSongList;
import com.dorvaza.asyncTask.LoadSong;
import com.dorvaza.interfaces.ClickListenerPlayList;
import com.dorvaza.interfaces.SongListener;
import com.dorvaza.item.ItemSong;
import com.dorvaza.utils.Constant;

import java.util.ArrayList;

/**
 * The server's songs of an artist or album (extras "type", "id", "name"); a tap plays them.
 */
public class SongByCatActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private FrameLayout emptyContainer;
    /**
     * Filled only by a successful load and only ever appended to. A retry is offered only while it
     * is empty, so a reload never doubles its contents.
     */
    private final ArrayList<ItemSong> songs = new ArrayList<>();
    /**
     * Text of the last outcome. setEmpty compares it with the string resources to pick the panel
     * layout, so it must be set before every setEmpty call.
     */
    private String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(getIntent().getStringExtra("name"));
        // The list layout is inflated into the base screen's R.id.fragment container before the
        // lookups below, which find their views inside it.
        getLayoutInflater().inflate(R.layout.fragment_category_list, findViewById(R.id.fragment), true);
        recyclerView = findViewById(R.id.list);
        progressBar = findViewById(R.id.progress_bar);
        emptyContainer = findViewById(R.id.fl_empty);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        loadSongs();
    }

    private void loadSongs() {
        // Without a network no request is made. The no-internet message makes setEmpty show the
        // internet panel, whose retry button calls this method again.
        if (!appMethods.isNetworkAvailable()) {
            message = getString(R.string.err_internet_not_conn);
            setEmpty();
            return;
        }
        String id = getIntent().getStringExtra("id");
        // A type extra equal to the artist string selects the artist request. Any other value,
        // including a missing extra, is treated as an album.
        boolean isArtist = getString(R.string.artist).equals(getIntent().getStringExtra("type"));
        new LoadSong(this, new SongListener() {
            @Override
            public void onStart() {
                // Both the list and the panel are hidden while the request runs, so only the
                // spinner is visible.
                emptyContainer.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onEnd(String success, String verifyStatus, String message1, ArrayList<ItemSong> arrayList) {
                progressBar.setVisibility(View.GONE);
                // A failed call and an unverified app both end on the server-error panel; the
                // unverified case first shows a dialog with the server's text. On success the
                // no-songs message is set first, so an empty result still falls through to the
                // no-data panel.
                if (!success.equals("1")) {
                    message = getString(R.string.err_server);
                } else if (verifyStatus.equals("-1")) {
                    appMethods.getVerifyDialog(getString(R.string.error_unauth_access), message1);
                    message = getString(R.string.err_server);
                } else {
                    message = getString(R.string.err_no_songs_found);
                    songs.addAll(arrayList);
                    recyclerView.setAdapter(new AdapterAllSongList(SongByCatActivity.this, songs, new ClickListenerPlayList() {
                        @Override
                        public void onClick(int pos) {
                            // The whole list becomes the queue, not just the tapped song, and
                            // playPos points at the tapped row. isOnline and isNewAdded are set
                            // before the service is started.
                            Constant.isOnline = true;
                            Constant.arrayList_play.clear();
                            Constant.arrayList_play.addAll(songs);
                            Constant.isNewAdded = true;
                            Constant.playPos = pos;
                            startService(new Intent(SongByCatActivity.this, PlayerService.class).setAction("action.ACTION_PLAY"));
                        }

                        @Override
                        public void onItemZero() {
                        }
                    }, getIntent().getStringExtra("type")));
                }
                // Runs in every branch, so the list appears only when songs were actually added,
                // and the panel appears otherwise.
                setEmpty();
            }
        }, appMethods.getAPIRequest(isArtist ? "artist_songs" : "album_songs", 0, "", "", "", "", "",
                isArtist ? "" : id, isArtist ? id : "", "", "", "", "", "", "", "", "", null), null).execute();
    }

    /**
     * The list, or the panel that message names with its retry button.
     */
    private void setEmpty() {
        recyclerView.setVisibility(songs.isEmpty() ? View.GONE : View.VISIBLE);
        emptyContainer.setVisibility(songs.isEmpty() ? View.VISIBLE : View.GONE);
        // Old panels are cleared on each call, so repeated failures never stack panels on top of
        // each other.
        emptyContainer.removeAllViews();
        if (songs.isEmpty()) {
            // The no-internet and server-error texts each have their own layout. Any other
            // message, such as the no-songs text, gets the no-data layout.
            int layout = message.equals(getString(R.string.err_internet_not_conn)) ? R.layout.layout_err_internet
                    : message.equals(getString(R.string.err_server)) ? R.layout.layout_err_server : R.layout.layout_err_nodata;
            View panel = getLayoutInflater().inflate(layout, emptyContainer, false);
            ((TextView) panel.findViewById(R.id.tv_empty_msg)).setText(message);
            panel.findViewById(R.id.btn_empty_try).setOnClickListener(v -> loadSongs());
            emptyContainer.addView(panel);
        }
    }
}
