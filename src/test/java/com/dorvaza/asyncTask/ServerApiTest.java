/*
 * Robolectric tests that run the app's AsyncTask loaders against the server at Constant.SERVER_URL
 * and check what reaches their listeners. They cover search results, paging until an empty page, a
 * "0" success when the server cannot be reached, a cached single song answering despite that, and
 * a verify status of -1. Each task goes through run, which starts the task and steps Phone.run
 * until onEnd has filled the end field. run then returns onEnd's arguments as an array. Request
 * bodies come from Methods.getAPIRequest, with only a few fields set.
 */
package com.dorvaza.asyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.os.AsyncTask;

import com.dorvaza.interfaces.AlbumsListener;
import com.dorvaza.interfaces.ArtistListener;
import com.dorvaza.interfaces.SearchListener;
import com.dorvaza.interfaces.SongListener;
import com.dorvaza.item.ItemAlbums;
import com.dorvaza.item.ItemArtist;
import com.dorvaza.item.ItemSong;
import com.dorvaza.onlinemp3.Phone;
import com.dorvaza.utils.Constant;
import com.dorvaza.utils.Methods;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.RequestBody;

/** The loaders against the server's stand-in: search, paging, failures, the cache and verify status. */
@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {

    /**
     * The tests expect nothing to answer at this URL, so any request made while SERVER_URL points
     * here fails.
     */
    private static final String DOWN = "http://127.0.0.1:1/";

    private Application app;
    private Methods methods;
    /**
     * Holds the arguments of whichever onEnd ran last. run clears it before each task and waits
     * until it is set.
     */
    private Object[] end;

    @Before
    public void setUp() {
        app = Phone.setUp();
        methods = new Methods(app);
    }

    @Test
    public void combinedSearchFindsWhatMatchesAndNothingElse() {
        // The mixed-case query "dEnIz" must find exactly one song, one artist and one album, with
        // success "1". Entries 1 to 3 of r are the songs, artists and albums, in onEnd's order.
        Object[] r = run(new LoadSearch(new SearchListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(String success, ArrayList<ItemSong> songs, ArrayList<ItemArtist> artists, ArrayList<ItemAlbums> albums) {
                end = new Object[]{success, songs, artists, albums};
            }
        }, request("song_search", 1, "", "dEnIz", "")));
        assertEquals("1", r[0]);
        assertEquals(Arrays.asList("Deniz Kızı"), names(r[1]));
        assertEquals(Arrays.asList("Deniz Akın"), names(r[2]));
        assertEquals(Arrays.asList("Deniz Feneri"), names(r[3]));
        // The song must carry its artist, its album as the category name, and a URL that begins
        // with SERVER_URL.
        ItemSong song = ((List<ItemSong>) r[1]).get(0);
        assertEquals("Deniz Akın", song.getArtist());
        assertEquals("Deniz Feneri", song.getCatName());
        assertEquals(Constant.SERVER_URL + "media/tone2.mp3", song.getUrl());
        assertEquals("Deniz Akın", ((List<ItemAlbums>) r[3]).get(0).getArtist());
    }

    @Test
    public void nextPageContinuesTheFirstAndAnEmptyPageEndsPaging() {
        List<String> titles = new ArrayList<>();
        // Pages 1 and 2 together hold four titles containing "gece". Page 3 must come back empty
        // but still with success "1", which is how the end of paging shows.
        for (int page = 1; page <= 3; page++) {
            Object[] r = run(new LoadSong(null, songs(), request("song_search", page, "", "GECE", "song"), null));
            assertEquals("1", r[0]);
            assertEquals(page == 3, names(r[3]).isEmpty());
            titles.addAll(names(r[3]));
        }
        assertEquals(Arrays.asList("Gece Yarısı", "Sessiz Gece", "Gece Treni", "Gecenin Sonu"), titles);
    }

    @Test
    public void withTheServerDownTheListenerGetsZero() {
        // With the server unreachable, the loader still ends, with success "0" and an empty,
        // non-null list.
        Constant.SERVER_URL = DOWN;
        Object[] r = run(new LoadArtist(new ArtistListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(String success, String verifyStatus, String message, ArrayList<ItemArtist> artists) {
                end = new Object[]{success, verifyStatus, message, artists};
            }
        }, request("song_search", 1, "", "a", "artist")));
        assertEquals("0", r[0]);
        assertEquals(0, names(r[3]).size());
    }

    @Test
    public void cachedSingleSongAnswersWithTheServerDown() {
        // The first load, with a context and the cache key single_song-5, stores the answer. Once
        // the server is down, the same key still answers from the cache with "1", while song 6,
        // never cached, ends with "0".
        assertEquals(Arrays.asList("Gece Treni"), names(run(new LoadSong(
                app, songs(), request("single_song", 0, "5", "", ""), "single_song-5"))[3]));
        Constant.SERVER_URL = DOWN;
        Object[] r = run(new LoadSong(app, songs(), request("single_song", 0, "5", "", ""), "single_song-5"));
        assertEquals("1", r[0]);
        assertEquals(Arrays.asList("Gece Treni"), names(r[3]));
        assertEquals("0", run(new LoadSong(app, songs(), request("single_song", 0, "6", "", ""), "single_song-6"))[0]);
    }

    @Test
    public void verifyStatusMinusOneReachesTheListener() {
        // The user_login method must end with success "1", verify status "-1" and a non-empty
        // message.
        Object[] r = run(new LoadAlbums(new AlbumsListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(String success, String verifyStatus, String message, ArrayList<ItemAlbums> albums) {
                end = new Object[]{success, verifyStatus, message, albums};
            }
        }, request("user_login", 1, "", "", "")));
        assertEquals("1", r[0]);
        assertEquals("-1", r[1]);
        assertFalse(((String) r[2]).isEmpty());
    }

    /**
     * Only the method, page, song id, search text and type vary between tests. The device value is
     * fixed, the other strings are empty, and the last argument is null.
     */
    private RequestBody request(String method, int page, String songId, String searchText, String type) {
        return methods.getAPIRequest(method, page, "device", songId, searchText, type, "", "", "", "", "", "", "",
                "", "", "", "", null);
    }

    private SongListener songs() {
        return new SongListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(String success, String verifyStatus, String message, ArrayList<ItemSong> songs) {
                end = new Object[]{success, verifyStatus, message, songs};
            }
        };
    }

    /** Runs the task until its listener ends; gives onEnd's arguments. */
    private Object[] run(AsyncTask<String, String, String> task) {
        // end is cleared so that a result left from an earlier task cannot stop the wait early.
        end = null;
        task.execute();
        // Up to 500 steps of Phone.run(10) are allowed. If onEnd never runs, assertNotNull fails
        // the test instead of returning null.
        for (int i = 0; i < 500 && end == null; i++) {
            Phone.run(10);
        }
        assertNotNull(end);
        return end;
    }

    /**
     * Songs give their titles, and artists and albums give their names. Anything else is cast to
     * ItemAlbums.
     */
    private static List<String> names(Object items) {
        List<String> names = new ArrayList<>();
        for (Object item : (List<?>) items) {
            names.add(item instanceof ItemSong ? ((ItemSong) item).getTitle()
                    : item instanceof ItemArtist ? ((ItemArtist) item).getName() : ((ItemAlbums) item).getName());
        }
        return names;
    }
}
