/*
 * Tests the online search screen against the server at Constant.SERVER_URL, which returns fixed
 * results. Before each test, openSearch opens search from the drawer and waits for the first load,
 * which has no query. The helpers submit queries through the toolbar, find screens by tag, tap
 * rows with raw touches and check the SongByCatActivity intent that a tap on an artist or album
 * opens. Results are read as row counts, "(n)" totals and the play queue in
 * Constant.arrayList_play. The last test holds AsyncTask runnables, which lets it choose when each
 * response arrives.
 */
package com.dorvaza.onlinemp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvaza.item.ItemSong;
import com.dorvaza.utils.Constant;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Online search from the drawer, and its "all" lists paged on scroll. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Set fresh by openSearch before each test.
     */
    private MainActivity activity;

    /** Opens the search from the drawer; its first load asks for everything (no query yet). */
    @Before
    public void openSearch() {
        Phone.setUp();
        // setup() runs create through resume, so the drawer menu and the first fragment exist
        // before the search item is chosen.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_search, 0);
        Phone.run(600);
    }

    private void submit(String query) {
        // Expanding the menu item first creates its SearchView; setQuery with submit true takes
        // the same path as pressing search on the keyboard.
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar_offline_music)).getMenu().findItem(R.id.menu_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, true);
        Phone.run(600);
    }

    private View screen(int tag) {
        // Fragments are tagged with the text of a string resource, so callers pass the resource id
        // and it is turned into the tag here.
        return activity.getSupportFragmentManager().findFragmentByTag(activity.getString(tag)).getView();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int count(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    /** A finger's tap on the row at position, as the list's item touch listener sees it. */
    private static void tap(RecyclerView list, int position) {
        // The row must already be laid out, because findViewByPosition returns null for rows that
        // are not attached.
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getX() + row.getWidth() / 2f;
        float y = row.getY() + row.getHeight() / 2f;
        // A down at time 0 and an up at 20 ms on the row's centre, in list coordinates, reach the
        // list's item touch listener as a short tap, which performClick would bypass.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, y, 0));
        Phone.run(100);
    }

    private Intent opened(String type, String id, String name) {
        // Asserts that the next started activity is SongByCatActivity with the given type, id and
        // name extras, and returns the intent so a test can start it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SongByCatActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Arrays.asList(type, id, name), Arrays.asList(intent.getStringExtra("type"),
                intent.getStringExtra("id"), intent.getStringExtra("name")));
        return intent;
    }

    private static List<String> queue() {
        List<String> titles = new ArrayList<>();
        for (ItemSong song : Constant.arrayList_play) {
            titles.add(song.getTitle());
        }
        return titles;
    }

    @Test
    public void searchShowsEachKindWithItsCountAndATapPlaysOrOpens() {
        // An empty query returns three songs, three artists and three albums.
        View search = screen(R.string.search);
        assertEquals(Arrays.asList("(3)", "(3)", "(3)"), Arrays.asList(text(search, R.id.tv_search_songs_tot),
                text(search, R.id.tv_search_artist_tot), text(search, R.id.tv_search_albums_tot)));
        // A height above zero shows the albums list was really laid out and not collapsed.
        assertTrue(search.findViewById(R.id.rv_search_albums).getHeight() > 0);
        tap(search.findViewById(R.id.rv_search_artist), 1);
        opened(activity.getString(R.string.artist), "2", "Mavi Rüzgar");

        // "gece" keeps three songs, hides the artist panel because it matched none, and leaves one
        // album.
        submit("gece");
        assertEquals("(3)", text(search, R.id.tv_search_songs_tot));
        assertEquals(View.GONE, search.findViewById(R.id.ll_search_artist).getVisibility());
        assertEquals("(1)", text(search, R.id.tv_search_albums_tot));

        RecyclerView songs = search.findViewById(R.id.rv_search_songs);
        assertEquals("Sessiz Gece", text(songs.getLayoutManager().findViewByPosition(1), R.id.tv_album_name));
        // Clicking a song queues every song result in its shown order, with playPos on the clicked
        // one (1 here), and playback then starts.
        songs.getLayoutManager().findViewByPosition(1).performClick();
        assertEquals(Arrays.asList("Gece Yarısı", "Sessiz Gece", "Gece Treni"), queue());
        assertEquals(1, Constant.playPos);
        Phone.run(100);
        assertTrue(PlayerService.getIsPlayling());

        tap(search.findViewById(R.id.rv_search_albums), 0);
        Intent album = opened(activity.getString(R.string.albums), "2", "Gece Yolu");
        // Starting the returned album intent loads that album's three songs.
        SongByCatActivity albumSongs = Robolectric.buildActivity(SongByCatActivity.class, album).setup().get();
        Phone.run(600);
        assertEquals(3, count(albumSongs.findViewById(R.id.list)));
    }

    @Test
    public void emptyAndErrorPanelsTellWhyAndRetry() {
        View search = screen(R.string.search);
        // A query with no hits hides the results panel and shows the no-data message.
        submit("zzz");
        assertEquals(View.GONE, search.findViewById(R.id.ll_search).getVisibility());
        assertEquals(activity.getString(R.string.err_no_data_found), text(search, R.id.tv_empty_msg));

        String server = Constant.SERVER_URL;
        // Port 1 on localhost refuses the connection, so the load fails with the server error; the
        // URL is restored afterwards.
        Constant.SERVER_URL = "http://127.0.0.1:1/";
        submit("gece");
        assertEquals(activity.getString(R.string.err_server), text(search, R.id.tv_empty_msg));

        Constant.SERVER_URL = server;
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network, retry shows the not-connected message without any request.
        shadowOf(network).setActiveNetworkInfo(null);
        search.findViewById(R.id.btn_empty_try).performClick();
        assertEquals(activity.getString(R.string.err_internet_not_conn), text(search, R.id.tv_empty_msg));

        // Once the network is back, retry reloads and the results panel reappears.
        shadowOf(network).setActiveNetworkInfo(online);
        search.findViewById(R.id.btn_empty_try).performClick();
        Phone.run(600);
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_search).getVisibility());
        assertEquals("(3)", text(search, R.id.tv_search_songs_tot));
    }

    @Test
    public void allListsPageOnScrollAndATapPlaysOrOpens() {
        View search = screen(R.string.search);
        search.findViewById(R.id.tv_search_artist).performClick();
        Phone.run(600);
        RecyclerView artists = screen(R.string.search_artist).findViewById(R.id.list);
        // All artists lists four rows; the last one opens artist "4".
        assertEquals(4, count(artists));
        tap(artists, 3);
        opened(activity.getString(R.string.artist), "4", "Kuzey Işığı");

        activity.onBackPressed();
        Phone.run(100);
        search.findViewById(R.id.tv_search_albums).performClick();
        Phone.run(600);
        assertEquals(4, count(screen(R.string.search_albums).findViewById(R.id.rv_albums)));

        activity.onBackPressed();
        Phone.run(100);
        search.findViewById(R.id.tv_search_songs_all).performClick();
        Phone.run(600);
        RecyclerView songs = screen(R.string.search_songs).findViewById(R.id.list);
        // Each scroll near the end asks for the next page; after five scrolls the list holds ten
        // songs and stops there.
        for (int i = 0; i < 5; i++) {
            songs.scrollBy(0, 5000);
            Phone.run(300);
        }
        assertEquals(10, count(songs));
        View last = songs.getLayoutManager().findViewByPosition(9);
        assertEquals("Kır Çiçekleri", text(last, R.id.tv_songlist_name));
        // Tapping the last row queues all ten loaded songs with playPos 9.
        last.findViewById(R.id.ll_songlist).performClick();
        Phone.run(300);
        assertEquals(10, Constant.arrayList_play.size());
        assertEquals(9, Constant.playPos);

        // A new query starts paging again from its first page, also after one that filled one page.
        submit("k");
        // "k" gives 3 rows, then "gece" gives 4, not 7, which shows the list was reset and not
        // appended to.
        assertEquals(3, count(songs));
        submit("gece");
        assertEquals(4, count(songs));
        // Row 3 is scrolled into view so it is laid out before its name is read.
        songs.scrollToPosition(3);
        Phone.run(50);
        assertEquals("Gecenin Sonu", text(songs.getLayoutManager().findViewByPosition(3), R.id.tv_songlist_name));
    }

    @Test
    public void aNewQueryDropsTheAlbumsPageStillAwaitedForTheOldOne() {
        // AsyncTask work is collected instead of run, so the test decides when each response
        // arrives.
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        screen(R.string.search).findViewById(R.id.tv_search_albums).performClick();
        Phone.run(100);
        // The first page of all albums arrives; the next one is asked for and still awaited.
        held.remove(0).run();
        Phone.run(100);
        // The new query is submitted while the next-albums request for the empty query is still
        // held.
        submit("gece");
        // Direct execution is restored so later tasks run at once, and the held stale task then
        // runs last; the single "gece" album must remain.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        held.forEach(Runnable::run);
        Phone.run(600);
        assertEquals(1, count(screen(R.string.search_albums).findViewById(R.id.rv_albums)));
    }
}
