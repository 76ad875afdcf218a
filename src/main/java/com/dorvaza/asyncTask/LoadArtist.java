/*
 * Fetches artists the same way as the album loader: the listener's onStart runs on the main
 * thread, the request and parsing run in the background, and onEnd receives "1" or "0" with
 * whatever was read. LoadSearch reuses parseArtists.
 */
package com.dorvaza.asyncTask;

import android.os.AsyncTask;

import com.dorvaza.interfaces.ArtistListener;
import com.dorvaza.item.ItemArtist;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import okhttp3.RequestBody;

/**
 * Loads artists from the server's API; onEnd gets the status, the verify status, the message and the artists.
 */
public class LoadArtist extends AsyncTask<String, String, String> {

    private final ArtistListener artistListener;
    private final RequestBody requestBody;
    private final ArrayList<ItemArtist> arrayList = new ArrayList<>();
    /**
     * Left as "" if the call or the JSON fails first.
     */
    private String verifyStatus = "", message = "";

    public LoadArtist(ArtistListener artistListener, RequestBody requestBody) {
        this.artistListener = artistListener;
        this.requestBody = requestBody;
    }

    @Override
    protected void onPreExecute() {
        artistListener.onStart();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            JSONObject jsonObject = new JSONObject(LoadSong.post(requestBody));
            verifyStatus = jsonObject.getString("status");
            message = jsonObject.getString("message");
            // addAll runs only after the whole array parsed, so arrayList holds either every
            // artist or none.
            arrayList.addAll(parseArtists(jsonObject.getJSONArray("artists")));
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            // A missing "status", "message" or "artists" key lands here, as does a failed call.
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String success) {
        artistListener.onEnd(success, verifyStatus, message, arrayList);
    }

    static ArrayList<ItemArtist> parseArtists(JSONArray jsonArray) throws JSONException {
        ArrayList<ItemArtist> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.getJSONObject(i);
            // Every field is required: one entry lacking "thumb", say, throws and fails the whole
            // page.
            list.add(new ItemArtist(obj.getString("id"), obj.getString("name"), obj.getString("image"),
                    obj.getString("thumb")));
        }
        return list;
    }
}
