/*
 * Drives the library screens of the app under Robolectric against the local server and media
 * provider that Phone.setUp registers. The tests cover server songs by artist or album, the
 * device's albums and artists with their songs, actions on a device song, and playlists kept in
 * DBHelper. Each test calls Phone.setUp first so static lists, caches and the server URL start
 * fresh. Helpers open activities and then run the looper for a fixed time, because loads finish on
 * other threads and post back to the main looper.
 */
package com.dorvaza.onlinemp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorvaza.adapter.AdapterAllSongList;
import com.dorvaza.adapter.AdapterOFSongList;
import com.dorvaza.item.ItemSong;
import com.dorvaza.utils.Constant;
import com.dorvaza.utils.DBHelper;
import com.dorvaza.utils.FavHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** An artist's or album's songs, the device's albums, artists and songs, and its playlists. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /**
     * The query is set without submitting, so only the text-change path filters; the 200 ms of
     * looper time lets filter results post back.
     */
    private static void search(MainActivity activity, String text) {
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar_offline_music)).getMenu().findItem(R.id.menu_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(text, false);
        Phone.run(200);
    }

    /**
     * setup takes the activity through creation to resumed, and the 500 ms wait gives server and
     * provider loads time to show.
     */
    private static <T extends BaseActivity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Phone.run(500);
        return activity;
    }

    /**
     * The type extra carries the string resource's text, not its id, and the name becomes the
     * title, so id "1" shows "Ad 1".
     */
    private static SongByCatActivity songsOf(Application app, int type, String id) {
        return open(SongByCatActivity.class, new Intent(app, SongByCatActivity.class)
                .putExtra("type", app.getString(type)).putExtra("id", id).putExtra("name", "Ad " + id));
    }

    @Test
    public void anArtistsSongsComeFromTheServerAndATapPlaysThem() {
        Application app = Phone.setUp();
        Ui.start();
        SongByCatActivity activity = songsOf(app, R.string.artist, "1");
        RecyclerView list = activity.findViewById(R.id.list);
        assertEquals("Ad 1", activity.getSupportActionBar().getTitle());
        // The server returns three songs for artist 1.
        assertEquals(3, list.getAdapter().getItemCount());

        Ui.click(list, 0, R.id.iv_songlist_option);
        assertEquals(Ui.text(Ui.row(list, 0), R.id.tv_songlist_name), FavHelper.getFavs().get(0).getTitle());
        Ui.row(list, 2).findViewById(R.id.ll_songlist).performClick();
        list.getAdapter().notifyDataSetChanged(); // the list refreshes before the ad's outcome
        // Idling the main looper runs the tap's posted work; the play list then holds all three
        // rows and playPos is the tapped row, 2.
        ShadowLooper.idleMainLooper();
        assertEquals(3, Constant.arrayList_play.size());
        assertEquals(2, Constant.playPos);
        // Built with one song plus a null loading row, filtering "yağ" leaves one item: the null
        // row is dropped and "Yağmur" matches despite the capital.
        AdapterAllSongList loading = new AdapterAllSongList(activity, new ArrayList<>(Arrays.asList(Ui.song("9", "Yağmur"), null)), null, "");
        loading.getFilter().filter("yağ");
        Phone.run(100);
        assertEquals(1, loading.getItemCount());
        assertTrue(Constant.isOnline);
        // 50 ms lets Phone deliver the started player service.
        Phone.run(50);
        assertNotNull(Phone.player());
    }

    @Test
    public void albumSongsShowTheServerErrorWithRetryAndTheEmptyPanel() {
        Application app = Phone.setUp();
        String server = Constant.SERVER_URL;
        // Pointing the server URL at an address that refuses the request makes the first load end
        // in the server error.
        Constant.SERVER_URL = "http://127.0.0.1:9/";
        SongByCatActivity activity = songsOf(app, R.string.albums, "2");
        View empty = activity.findViewById(R.id.fl_empty);
        assertEquals(app.getString(R.string.err_server), Ui.text(empty, R.id.tv_empty_msg));

        // The real URL is restored before retry, so the retry loads three songs and hides the
        // empty panel.
        Constant.SERVER_URL = server;
        empty.findViewById(R.id.btn_empty_try).performClick();
        Phone.run(500);
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.list)).getAdapter().getItemCount());
        // Album 99 has no songs on the server, so the empty panel shows the no-songs message
        // rather than the server error.
        empty = songsOf(app, R.string.albums, "99").findViewById(R.id.fl_empty);
        assertEquals(app.getString(R.string.err_no_songs_found), Ui.text(empty, R.id.tv_empty_msg));
    }

    @Test
    public void deviceAlbumsAndArtistsFilterAndOpenTheirSongsWhichPlayFromTheDevice() {
        Application app = Phone.setUp();
        MainActivity activity = Ui.start();
        RecyclerView albums = activity.findViewById(R.id.rv_albums);
        assertEquals(2, albums.getAdapter().getItemCount());
        // The pager destroys the albums' view out of reach and makes it again.
        ViewPager pager = activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(2, false);
        Phone.run(300);
        pager.setCurrentItem(0, false);
        Phone.run(300);
        // The view is looked up again because the pager rebuilt it, and its two rows show the
        // rebuilt list kept the loaded albums.
        albums = activity.findViewById(R.id.rv_albums);
        assertEquals(2, albums.getAdapter().getItemCount());
        Constant.arrayListOfflineAlbums.add(null); // the loading row
        search(activity, "yol");
        // Search "yol" keeps one album and drops the added null row too.
        assertEquals(1, albums.getAdapter().getItemCount());

        Ui.tap(albums, 0);
        // The intent the tap started is replayed into a new activity.
        SongByOfflineActivity songs = open(SongByOfflineActivity.class, shadowOf(activity).getNextStartedActivity());
        assertEquals("Yol Hikâyesi", songs.getSupportActionBar().getTitle());
        RecyclerView list = songs.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getItemCount());
        Ui.play(list, 0, R.id.ll_off_songlist);
        // A device song plays offline from a path that exists as a file.
        assertFalse(Constant.isOnline);
        assertTrue(new File(Constant.arrayList_play.get(Constant.playPos).getUrl()).isFile());
        Phone.run(50);
        assertNotNull(Phone.player());

        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        Phone.run(300);
        RecyclerView artists = activity.findViewById(R.id.rv_cat);
        assertEquals(2, artists.getAdapter().getItemCount());
        Constant.arrayListOfflineArtist.add(null);
        search(activity, "ece");
        assertEquals(1, artists.getAdapter().getItemCount());
        Ui.tap(artists, 0);
        // The artist tap starts an intent whose type is the artist string, and that artist has two
        // device songs.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(app.getString(R.string.artist), intent.getStringExtra("type"));
        assertEquals(2, ((RecyclerView) open(SongByOfflineActivity.class, intent).findViewById(R.id.list)).getAdapter().getItemCount());
    }

    @Test
    public void deviceAlbumsLoadAfterTheirScreenIsLeftAndWithoutAMediaStoreShowTheMessage() {
        Application app = Phone.setUp();
        List<Runnable> held = new ArrayList<>();
        // AsyncTask work is held in this list instead of running, so the query's timing can be
        // chosen.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        MainActivity activity = Ui.start();
        Ui.drawer(activity, R.id.nav_theme);
        // The albums' query runs only once their screen has been left.
        held.get(0).run();
        // Running the held query after leaving still fills the shared list with both albums.
        assertEquals(2, Constant.arrayListOfflineAlbums.size());

        // Cleared so the next load starts empty.
        Constant.arrayListOfflineAlbums.clear();
        // No media store: the query gives no cursor.
        ShadowContentResolver.registerProviderInternal("media", null);
        // From here tasks run at once on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Ui.drawer(activity, R.id.nav_home);
        assertEquals(app.getString(R.string.err_no_albums_found), Ui.text(Ui.shown(activity), R.id.tv_empty_msg));
    }

    /**
     * Returns the latest popup menu Robolectric recorded once the row's option control is used.
     */
    private static PopupMenu options(RecyclerView list, int position) {
        Ui.click(list, position, R.id.iv_off_songlist_option);
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private static void pick(PopupMenu menu, int itemId) {
        // The shadow gives the menu's listener, so the entry is chosen without drawing the popup.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        Phone.run(200);
    }

    @Test
    public void aDeviceSongIsSharedQueuedAddedToPlaylistsSetAsTonesAndDeleted() {
        Application app = Phone.setUp();
        Ui.start();
        SongByOfflineActivity activity = open(SongByOfflineActivity.class, new Intent(app, SongByOfflineActivity.class)
                .putExtra("type", app.getString(R.string.artist)).putExtra("id", "1").putExtra("name", "Ece Yıldız"));
        RecyclerView list = activity.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getItemCount());

        PopupMenu menu = options(list, 0);
        // Before anything has been played, the video and queue entries are hidden.
        assertFalse(menu.getMenu().findItem(R.id.popup_off_youtube).isVisible());
        assertFalse(menu.getMenu().findItem(R.id.popup_off_add_queue).isVisible());
        pick(menu, R.id.popup_off_share);
        // The started intent is a chooser that wraps the send intent in EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/mp3", share.getType());
        File file = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(file.isFile());

        Ui.play(list, 1, R.id.ll_off_songlist);
        pick(options(list, 0), R.id.popup_off_add_queue);
        // Playing row 1 queues the artist's two songs, and adding row 0 again makes three, so
        // duplicates are kept.
        assertEquals(3, Constant.arrayList_play.size());

        pick(options(list, 0), R.id.popup_off_add_song);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        android.app.AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        Ui.find(prompt.getWindow().getDecorView(), EditText.class).setText("Yolculuk");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.run(100);
        pick(options(list, 1), R.id.popup_off_add_song);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertEquals(app.getString(R.string.added_to_playlist), ShadowToast.getTextOfLatestToast());
        DBHelper db = new DBHelper(app);
        assertEquals("Yolculuk", db.loadPlayList(false).get(0).getName());
        // The playlist holds two songs: row 0 added through the prompt and row 1 added directly.
        assertEquals(2, db.loadDataPlaylist(db.loadPlayList(false).get(0).getId(), false).size());

        pick(options(list, 0), R.id.popup_off_setas);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_set_alarm).performClick(); // no duration in its tags
        assertEquals(app.getString(R.string.alarm_set), ShadowToast.getTextOfLatestToast());
        // Once the file reports a 2560 ms duration, each row of the sheet sets its own tone type.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2560");
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        int[] rows = {R.id.ll_set_ring, R.id.ll_set_noti, R.id.ll_set_alarm};
        for (int i = 0; i < 3; i++) {
            pick(options(list, 0), R.id.popup_off_setas);
            Dialog sheet = ShadowDialog.getLatestDialog();
            sheet.findViewById(rows[i]).performClick();
            assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, types[i]));
        }

        AdapterOFSongList adapter = (AdapterOFSongList) list.getAdapter();
        // Filtering to row 0's name keeps that song at filtered position 0 for the delete.
        adapter.getFilter().filter(Ui.text(Ui.row(list, 0), R.id.tv_off_songlist_name));
        Phone.run(200);
        pick(options(list, 0), R.id.popup_off_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.run(200);
        assertFalse(file.exists());
        adapter.getFilter().filter("");
        Phone.run(200);
        // After the filter clears, one of the artist's two songs remains.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void playlistsAreCreatedFilteredRemovedAndOpenedButABlankNameIsIgnored() throws Exception {
        Application app = Phone.setUp();
        MainActivity activity = Ui.start();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2);
        Phone.run(300);
        RecyclerView playlists = activity.findViewById(R.id.rv_myplaylist);
        // A blank name leaves the dialog open; a real name closes it once added.
        for (String name : new String[]{" ", "Yolculuk", "Akşam"}) {
            activity.findViewById(R.id.button_add_myplaylist).performClick();
            Dialog add = ShadowDialog.getLatestDialog();
            ((EditText) add.findViewById(R.id.et_dialog_addplay)).setText(name);
            add.findViewById(R.id.button_addplay_add).performClick();
            Phone.run(100);
            assertEquals(name.trim().isEmpty(), add.isShowing());
        }
        assertEquals(2, playlists.getAdapter().getItemCount());
        search(activity, "akş");
        assertEquals(1, playlists.getAdapter().getItemCount());
        // After the search, row 0 is "Akşam", and the popup's first entry removes it, leaving one
        // playlist in the database.
        Ui.click(playlists, 0, R.id.iv_more_myplaylist);
        Ui.pickFromPopup(0);
        search(activity, "");
        assertEquals(1, playlists.getAdapter().getItemCount());
        DBHelper db = new DBHelper(app);
        assertEquals(1, db.loadPlayList(false).size());
        // A song with a path that does not exist is added straight to the database, so the
        // playlist has one row to remove.
        db.addToPlayList(new ItemSong("5", "", "Kumsal", "Ece", "/yok/kumsal.mp3", "1", "1", "00:02", "", "0", "0", "0"),
                db.loadPlayList(false).get(0).getId(), false);

        Ui.click(playlists, 0, R.id.rl_myplaylist);
        SongByOFFPlaylistActivity songs = open(SongByOFFPlaylistActivity.class, shadowOf(activity).getNextStartedActivity());
        assertEquals("Yolculuk", songs.getSupportActionBar().getTitle());
        RecyclerView list = songs.findViewById(R.id.list);
        PopupMenu menu = options(list, 0);
        // Inside a playlist the add-song entry is titled as remove.
        assertEquals(app.getString(R.string.remove), menu.getMenu().findItem(R.id.popup_off_add_song).getTitle().toString());
        pick(menu, R.id.popup_off_add_song);
        // Removing the only song shows the empty panel with the playlist message and leaves the
        // playlist empty in the database.
        assertEquals(View.VISIBLE, songs.findViewById(R.id.fl_empty).getVisibility());
        assertEquals(app.getString(R.string.err_no_playlist_songs_found), Ui.text(songs.findViewById(R.id.fl_empty), R.id.tv_empty_msg));
        assertTrue(db.loadDataPlaylist(db.loadPlayList(false).get(0).getId(), false).isEmpty());
    }

    @Test
    public void playlistsMadeOrRemovedElsewhereShowOnTheTabAndOnReturn() {
        Application app = Phone.setUp();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Phone.run(300);
        ViewPager pager = main.get().findViewById(R.id.viewpager);
        pager.setCurrentItem(1);
        Phone.run(300);
        DBHelper db = new DBHelper(app);
        // The playlist is added while the artists tab shows, so the playlists tab must pick it up
        // when selected.
        db.addPlayList("Yolculuk", false);
        pager.setCurrentItem(2);
        Phone.run(300);
        View grid = main.get().findViewById(R.id.rv_myplaylist);
        assertEquals(View.VISIBLE, grid.getVisibility());
        db.removePlayList(db.loadPlayList(false).get(0).getId(), false);
        // Pausing and resuming the activity is what makes the grid notice the removal.
        main.pause().resume();
        Phone.run(100);
        assertEquals(View.GONE, grid.getVisibility());
    }
}
