/*
 * Runs one album request as an AsyncTask: onPreExecute tells the listener it started,
 * doInBackground posts the body with LoadSong.post and parses the JSON, and onPostExecute hands
 * the result back on the main thread. parseAlbums is shared with LoadSearch.
 */
package com.dorvaza.asyncTask;

import android.os.AsyncTask;

import com.dorvaza.interfaces.AlbumsListener;
import com.dorvaza.item.ItemAlbums;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import okhttp3.RequestBody;

/**
 * Loads albums from the server's API; onEnd gets the status, the verify status, the message and the albums.
 */
public class LoadAlbums extends AsyncTask<String, String, String> {

    private final AlbumsListener albumsListener;
    private final RequestBody requestBody;
    private final ArrayList<ItemAlbums> arrayList = new ArrayList<>();
    /**
     * Stay "" unless the answer is parsed far enough to read them.
     */
    private String verifyStatus = "", message = "";

    public LoadAlbums(AlbumsListener albumsListener, RequestBody requestBody) {
        this.albumsListener = albumsListener;
        this.requestBody = requestBody;
    }

    @Override
    protected void onPreExecute() {
        albumsListener.onStart();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            JSONObject jsonObject = new JSONObject(LoadSong.post(requestBody));
            verifyStatus = jsonObject.getString("status");
            message = jsonObject.getString("message");
            // The albums are parsed into a separate list first, so a bad entry leaves arrayList
            // empty rather than half filled; status and message may already be set.
            arrayList.addAll(parseAlbums(jsonObject.getJSONArray("albums")));
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, whether the network, a non-success HTTP code or a missing key, gives
            // "0".
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String success) {
        albumsListener.onEnd(success, verifyStatus, message, arrayList);
    }

    static ArrayList<ItemAlbums> parseAlbums(JSONArray jsonArray) throws JSONException {
        ArrayList<ItemAlbums> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.getJSONObject(i);
            list.add(new ItemAlbums(obj.getString("id"), obj.getString("name"), obj.getString("image"),
                    obj.getString("thumb"), obj.getString("artist"), obj.getString("total_songs")));
        }
        return list;
    }
}
