/*
 * Fetches a page of songs, optionally through a cache: doInBackground tries CacherHelper.get for
 * the key, falls back to an HTTP POST, parses the JSON and stores only fresh successful answers.
 * The static post and parseSongs are the network and song-parsing helpers that LoadAlbums,
 * LoadArtist and LoadSearch also call. The listener gets onStart before the work and onEnd after
 * it, both on the main thread.
 */
package com.dorvaza.asyncTask;

import android.content.Context;
import android.os.AsyncTask;

import com.dorvaza.interfaces.SongListener;
import com.dorvaza.item.ItemSong;
import com.dorvaza.request.CacherHelper;
import com.dorvaza.utils.Constant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Loads songs from the server's API. With a cache key the answer comes from CacherHelper when it
 * holds one, and a fresh answer is stored there; a null key means no caching.
 */
public class LoadSong extends AsyncTask<String, String, String> {

    /**
     * One client serves the requests of all four loaders, so they share its connection pool.
     */
    private static final OkHttpClient client = new OkHttpClient();

    private final Context context;
    private final SongListener songListener;
    private final RequestBody requestBody;
    private final String cacheKey;
    private final ArrayList<ItemSong> arrayList = new ArrayList<>();
    private String verifyStatus = "", message = "";

    public LoadSong(Context context, SongListener songListener, RequestBody requestBody, String cacheKey) {
        this.context = context;
        this.songListener = songListener;
        this.requestBody = requestBody;
        this.cacheKey = cacheKey;
    }

    @Override
    protected void onPreExecute() {
        if (cacheKey != null) {
            // Given before doInBackground reads the cache.
            CacherHelper.setContext(context);
        }
        songListener.onStart();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            String json = cacheKey == null ? null : CacherHelper.get(cacheKey);
            // fresh records whether the network was used, so a cached answer is not written back.
            boolean fresh = json == null;
            if (fresh) {
                json = post(requestBody);
            }
            JSONObject jsonObject = new JSONObject(json);
            verifyStatus = jsonObject.getString("status");
            message = jsonObject.getString("message");
            arrayList.addAll(parseSongs(jsonObject.getJSONArray("songs")));
            // Only a network answer whose status is "1" is cached, with "song" and 60 as given;
            // answers with any other status are fetched again next time.
            if (fresh && cacheKey != null && verifyStatus.equals("1")) {
                CacherHelper.putCache("song", cacheKey, 60L, json);
            }
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String success) {
        songListener.onEnd(success, verifyStatus, message, arrayList);
    }

    /** Posts the body to the server's API and gives the answer's text; a failed call throws. */
    static String post(RequestBody requestBody) throws IOException {
        Request request = new Request.Builder().url(Constant.SERVER_URL + "api.php").post(requestBody).build();
        // try-with-resources closes the response once the body is read or the status check throws.
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                // A non-2xx reply, e.g. 404, throws "HTTP 404", which the caller's catch turns
                // into "0".
                throw new IOException("HTTP " + response.code());
            }
            return response.body().string();
        }
    }

    static ArrayList<ItemSong> parseSongs(JSONArray jsonArray) throws JSONException {
        ArrayList<ItemSong> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.getJSONObject(i);
            // Twelve fields, read in the order of ItemSong's constructor; a missing key throws
            // JSONException and aborts the whole array.
            list.add(new ItemSong(obj.getString("id"), obj.getString("cat_name"), obj.getString("title"),
                    obj.getString("artist"), obj.getString("url"), obj.getString("image"), obj.getString("thumb"),
                    obj.getString("duration"), obj.getString("description"), obj.getString("rate_avg"),
                    obj.getString("views"), obj.getString("downloads")));
        }
        return list;
    }
}
