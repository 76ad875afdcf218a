/*
 * Sends one search request and splits the answer into songs, artists and albums with the parsers
 * of LoadSong, LoadArtist and LoadAlbums. Unlike those loaders it reads no status or message, and
 * onEnd gets only the success flag and the three lists.
 */
package com.dorvaza.asyncTask;

import android.os.AsyncTask;

import com.dorvaza.interfaces.SearchListener;
import com.dorvaza.item.ItemAlbums;
import com.dorvaza.item.ItemArtist;
import com.dorvaza.item.ItemSong;

import org.json.JSONObject;

import java.util.ArrayList;

import okhttp3.RequestBody;

/**
 * Loads the combined search from the server's API: songs, artists and albums together.
 */
public class LoadSearch extends AsyncTask<String, String, String> {

    private final SearchListener searchListener;
    private final RequestBody requestBody;
    private final ArrayList<ItemSong> arrayListSong = new ArrayList<>();
    private final ArrayList<ItemArtist> arrayListArtist = new ArrayList<>();
    private final ArrayList<ItemAlbums> arrayListAlbums = new ArrayList<>();

    public LoadSearch(SearchListener searchListener, RequestBody requestBody) {
        this.searchListener = searchListener;
        this.requestBody = requestBody;
    }

    @Override
    protected void onPreExecute() {
        searchListener.onStart();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            JSONObject jsonObject = new JSONObject(LoadSong.post(requestBody));
            // Each array is parsed before any list is filled, so a JSON failure throws before an
            // addAll completes and leaves all three lists empty.
            ArrayList<ItemSong> songs = LoadSong.parseSongs(jsonObject.getJSONArray("songs"));
            ArrayList<ItemArtist> artists = LoadArtist.parseArtists(jsonObject.getJSONArray("artists"));
            arrayListAlbums.addAll(LoadAlbums.parseAlbums(jsonObject.getJSONArray("albums")));
            arrayListSong.addAll(songs);
            arrayListArtist.addAll(artists);
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            // On "0" the listener still receives the three lists, empty.
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String success) {
        // Runs on the main thread after doInBackground, so the listener may touch views.
        searchListener.onEnd(success, arrayListSong, arrayListArtist, arrayListAlbums);
    }
}
