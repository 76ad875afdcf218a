/*
 * Drives MainActivity under Robolectric through each of its drawer screens. The tests check what
 * ends up on disk, in preferences, in FavHelper and in the shared play queue
 * Constant.arrayList_play. Each test calls Phone.setUp first, then starts the activity, opens a
 * screen and acts on its list or on the latest dialog. Dialogs are reached through the
 * latest-dialog records of ShadowDialog and ShadowAlertDialog, so every dialog check reads
 * whatever the step just before it opened. Gestures are fed as raw MotionEvents and followed by
 * waits, and where Robolectric draws no frame the test drives the missing frame by hand.
 */
package com.dorvaza.onlinemp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvaza.Shared;
import com.dorvaza.XRadioSettingManager;
import com.dorvaza.adapter.AdapterFav;
import com.dorvaza.fragment.FragmentFav;
import com.dorvaza.fragment.FragmentMain;
import com.dorvaza.helpers.dialog.ShuffleDialog;
import com.dorvaza.item.ItemSong;
import com.dorvaza.utils.Constant;
import com.dorvaza.utils.FavHelper;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.metadata.icy.IcyInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** The drawer's screens: recordings, themes, favourites, random song, settings. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Reads the AppCompat alert title inside the dialog's decor view, which lets tests tell the
     * landing-page dialog from the rating prompt by their string resources.
     */
    private static String title(Dialog dialog) {
        return Ui.text(dialog.getWindow().getDecorView(), androidx.appcompat.R.id.alertTitle);
    }

    /**
     * Returns whatever fragment sits in the R.id.fragment container at the moment; tests check its
     * type to learn which screen came up first.
     */
    private static Object screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    /**
     * The button id is one of DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL,
     * and it is pressed on the most recent alert dialog, so the step before this call must be the
     * one that opened that dialog.
     */
    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        Phone.run(100);
    }

    @Test
    public void recordingsArePlayedRenamedAndDeleted() throws Exception {
        Application app = Phone.setUp();
        // The recordings screen reads the folder named after the app under external storage, so
        // the mp3 is copied there before the activity starts.
        File folder = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name));
        folder.mkdirs();
        File mp3 = new File(folder, "Ece-Sabah.mp3");
        Files.copy(new File("stubs/server/media/tone.mp3").toPath(), mp3.toPath());
        MainActivity activity = Ui.start();
        Ui.drawer(activity, R.id.nav_record);
        RecyclerView list = Ui.shown(activity).findViewById(R.id.list);

        // Tapping a recording hands the file to another activity, whose data must be that file's
        // Uri.
        Ui.row(list, 0).performClick();
        Phone.run(100);
        assertEquals(Uri.fromFile(mp3), shadowOf(activity).getNextStartedActivity().getData());

        // The edit dialog renames the file to singer-song, so "Can" and "Yol" turn Ece-Sabah.mp3
        // into Can-Yol.mp3, and the old name must be gone.
        Ui.click(list, 0, R.id.edit);
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.singer)).setText("Can");
        ((EditText) edit.findViewById(R.id.song)).setText("Yol");
        edit.findViewById(R.id.ok).performClick();
        Phone.run(300);
        assertFalse(mp3.exists());

        // Confirming the removal with the positive button deletes the renamed file and leaves the
        // list empty.
        Ui.click(list, 0, R.id.remove);
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(folder, "Can-Yol.mp3").exists());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void aTappedThemeIsSavedCheckedAndPaintsPanelAndTabsOnResume() {
        Application app = Phone.setUp();
        // The controller is kept so the same activity can be paused and resumed later, which is
        // when the theme is applied.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Ui.drawer(activity, R.id.nav_theme);
        RecyclerView list = Ui.shown(activity).findViewById(R.id.list);

        // Tapping the second card stores theme id 82 and moves the check mark from row 0 to row 1
        // at once, before any resume.
        Ui.click(list, 1, R.id.card_view);
        assertEquals(82, XRadioSettingManager.getThemId(app));
        assertEquals(View.GONE, Ui.row(list, 0).findViewById(R.id.icon_check).getVisibility());
        assertEquals(View.VISIBLE, Ui.row(list, 1).findViewById(R.id.icon_check).getVisibility());

        // After pause and resume, BaseActivity's last gradient starts with #046766, and that very
        // drawable is the header's background; the tab layout belongs to the home screen, so home
        // is opened to check it too.
        controller.pause().resume();
        assertEquals(Color.parseColor("#046766"), BaseActivity.getLastBackground().getColors()[0]);
        assertSame(BaseActivity.getLastBackground(), activity.findViewById(R.id.rl_min_header).getBackground());
        Ui.drawer(activity, R.id.nav_home);
        assertSame(BaseActivity.getLastBackground(), activity.findViewById(R.id.tab_layout).getBackground());
    }

    @Test
    public void favouritesAreDraggedSwipedUnfavouritedAndPlayedInTheirKeptOrder() {
        Phone.setUp();
        MainActivity activity = Ui.start();
        // Favourites with ids "1", "2" and "3" are stored before the screen opens, so the list
        // shows them in that order.
        for (int i = 1; i <= 3; i++) {
            FavHelper.addToFav(Ui.song(String.valueOf(i), "Favori " + i));
        }
        Ui.drawer(activity, R.id.nav_fav);
        RecyclerView list = Ui.shown(activity).findViewById(R.id.list);

        View row = Ui.row(list, 0);
        View handle = row.findViewById(R.id.drag);
        int[] at = new int[2];
        int[] origin = new int[2];
        handle.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        // The handle's centre is turned from window into list coordinates because the touch events
        // are dispatched to the list itself.
        float x = at[0] - origin[0] + handle.getWidth() / 2f;
        float y = at[1] - origin[1] + handle.getHeight() / 2f;
        Ui.touch(list, MotionEvent.ACTION_DOWN, x, y);
        Ui.touch(list, MotionEvent.ACTION_MOVE, x, y + 1); // the first move hands the gesture to the drag
        // Dragging 1.3 row heights down carries the first row past the second, so the kept order
        // becomes "2,1,3".
        Ui.touch(list, MotionEvent.ACTION_MOVE, x, y + row.getHeight() * 1.3f);
        Ui.touch(list, MotionEvent.ACTION_UP, x, y + row.getHeight() * 1.3f);
        Phone.run(500);
        list.draw(new Canvas()); // the frame that clears the finished drop: Robolectric draws none
        assertEquals("2,1,3", ids(FavHelper.getFavs()));

        // A horizontal swipe from x 100 to 5 px short of the right edge across the first row (now
        // id 2) removes it, leaving "1,3".
        float middle = Ui.row(list, 0).getTop() + 10;
        float end = list.getWidth() - 5;
        Ui.touch(list, MotionEvent.ACTION_DOWN, 100, middle);
        Ui.touch(list, MotionEvent.ACTION_MOVE, 130, middle);
        Ui.touch(list, MotionEvent.ACTION_MOVE, end, middle);
        Ui.touch(list, MotionEvent.ACTION_UP, end, middle);
        Phone.run(1000);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("1,3", ids(FavHelper.getFavs()));

        // The option icon on row 0 (id 1) unfavourites it in FavHelper at once, yet the row stays
        // listed, so playing row 1 still queues "1,3" with playPos 1 and the store then reads only
        // "3".
        Ui.click(list, 0, R.id.iv_songlist_option);
        assertFalse(FavHelper.checkFav("1"));
        Ui.play(list, 1, R.id.ll_songlist);
        assertEquals("1,3", ids(Constant.arrayList_play));
        assertEquals(1, Constant.playPos);
        Phone.run(50);
        assertNotNull(Phone.player());
        assertEquals("3", ids(FavHelper.getFavs()));
    }

    /**
     * Joins the song ids with commas, giving "2,1,3" for three songs and "" for an empty list.
     */
    private static String ids(ArrayList<ItemSong> songs) {
        StringBuilder ids = new StringBuilder();
        for (ItemSong song : songs) {
            ids.append(ids.length() > 0 ? "," : "").append(song.getId());
        }
        return ids.toString();
    }

    @Test
    public void aFilteredFavouritesListKeepsTheOthersWhenARowIsDraggedOrSwiped() {
        Phone.setUp();
        MainActivity activity = Ui.start();
        // The test expects "favori" to match rows 1 and 3 despite the capital letter, and leaves
        // "Şarkı 2" hidden by the filter.
        String[] titles = {"Favori 1", "Şarkı 2", "Favori 3"};
        for (int i = 0; i < 3; i++) {
            FavHelper.addToFav(Ui.song(String.valueOf(i + 1), titles[i]));
        }
        Ui.drawer(activity, R.id.nav_fav);
        RecyclerView list = Ui.shown(activity).findViewById(R.id.list);
        AdapterFav adapter = (AdapterFav) list.getAdapter();
        adapter.getFilter().filter("favori");
        Phone.run(200);
        // Moving filtered position 0 to 1 swaps ids 1 and 3 in the full store while the hidden id
        // 2 keeps its middle place, giving "3,2,1".
        adapter.onItemMove(0, 1);
        Phone.run(200);
        assertEquals("3,2,1", ids(FavHelper.getFavs()));

        // The option view is fetched before the dismiss, so the click lands on the row already
        // removed; the store must read "2,1" with no second removal.
        View option = Ui.row(list, 0).findViewById(R.id.iv_songlist_option);
        adapter.onItemDismiss(0);
        option.performClick(); // a tap on the row being removed
        assertEquals("2,1", ids(FavHelper.getFavs()));
        // Clearing the filter must show both remaining favourites, proving that the hidden id 2
        // survived both edits.
        adapter.getFilter().filter("");
        Phone.run(200);
        assertEquals(2, adapter.getItemCount());
    }

    @Test
    public void favouritesChosenAsLandingPageStayTheFirstScreen() {
        Phone.setUp();
        Ui.start();
        // The first start shows the landing-page choice; list item 1 picks favourites and the
        // positive button saves it for later starts.
        AlertDialog landing = (AlertDialog) ShadowDialog.getLatestDialog();
        landing.getListView().performItemClick(null, 1, 1);
        landing.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(screen(Ui.start()) instanceof FragmentFav);
        MainActivity third = Ui.start();
        assertTrue(screen(third) instanceof FragmentFav);
        Ui.drawer(third, R.id.nav_landing);
        assertEquals(1, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCheckedItemPosition());
    }

    @Test
    public void theRatePromptComesOnTheSeventhStartAndNightModeRecreatesNoStart() {
        Application app = Phone.setUp();
        // With rate_app_count seeded at 5, the next start still shows the landing-page dialog and
        // the start after it shows the rating prompt.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("rate_app_count", 5).commit();
        Ui.start();
        assertEquals(app.getString(R.string.landing_page), title(ShadowDialog.getLatestDialog()));
        ActivityController<MainActivity> seventh = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(app.getString(R.string.rate_title), title(ShadowDialog.getLatestDialog()));

        // The first toggle stores night in Shared and sets MODE_NIGHT_YES; the second sets
        // MODE_NIGHT_NO. The count stays 1 and FragmentMain stays shown, so the recreations count
        // as no new start.
        Ui.drawer(seventh.get(), R.id.nav_night);
        assertTrue(new Shared(app).isNight());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        Ui.drawer(seventh.get(), R.id.nav_night);
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        assertEquals(1, new Shared(app).getInt("rate_app_count"));
        assertTrue(screen(seventh.get()) instanceof FragmentMain);
    }

    @Test
    public void backClosesTheDrawerThenTheExitDialogOffersCancelBackgroundOrExit() {
        Phone.setUp();
        // One queued song gives playPause something to play, so a player exists for the exit
        // choices to keep or release.
        Constant.arrayList_play.add(Ui.song("1", "Bir"));
        MainActivity activity = Ui.start();
        activity.playPause();
        Phone.run(300);
        // The drawer opens without animation, and the first back press must only close it, with no
        // alert dialog shown.
        activity.drawerLayout.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        Phone.run(500);
        activity.drawerLayout.computeScroll(); // the closing slide's last frame: Robolectric draws none
        Phone.run(100);
        assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Negative cancels; neutral moves the task to back and keeps both the activity and the
        // player; positive finishes and releases the player.
        activity.onBackPressed();
        press(DialogInterface.BUTTON_NEGATIVE);
        activity.onBackPressed();
        press(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
        assertNotNull(Phone.player());
        // The player is kept before exit so its metadata listener can still be called once it is
        // released.
        SimpleExoPlayer released = PlayerService.exoPlayer;
        activity.onBackPressed();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertNull(Phone.player());
        // A stream title still queued for the released player.
        ReflectionHelpers.<MetadataOutput>getField(released, "componentListener")
                .onMetadata(new Metadata(new IcyInfo(new byte[0], "Ela Kaya - Gece Yarısı", null)));
        // Metadata that arrives for the released player must leave the playing-song text empty.
        assertEquals("", PlayerService.getPlayingSong());
    }

    @Test
    public void aCallerWithRequestCode1234GetsThePlayingSong() {
        // A caller that passes requestCode 1234 gets the activity finished at once with RESULT_OK
        // and a "radio" extra naming the queued song, "Yedi".
        Application app = Phone.setUp();
        Constant.arrayList_play.add(Ui.song("7", "Yedi"));
        Activity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("requestCode", 1234)).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getStringExtra("radio").contains("Yedi"));
    }

    @Test
    public void theRandomSongPickerPlaysEachPick() {
        Application app = Phone.setUp();
        // Four queued songs give the picker several titles to choose among.
        for (int i = 1; i <= 4; i++) {
            Constant.arrayList_play.add(Ui.song(String.valueOf(i), "Şarkı " + i));
        }
        MainActivity activity = Ui.start();
        // The bar's timer runs in real time and the songs are short: each pick is checked at once.
        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_shuffle, 0);
        ShuffleDialog dialog = (ShuffleDialog) ShadowDialog.getLatestDialog();
        // For each of two picks, the dialog shows the title at Constant.playPos, an ACTION_PLAY
        // service start is recorded, and the next button moves on to another pick.
        for (int pick = 0; pick < 2; pick++) {
            TextView name = dialog.findViewById(R.id.txt_radio_player_radio_name);
            assertEquals(Constant.arrayList_play.get(Constant.playPos).getTitle(), name.getText().toString());
            assertEquals("action.ACTION_PLAY", shadowOf(app).peekNextStartedService().getAction());
            Phone.run(50);
            assertNotNull(Phone.player());
            dialog.findViewById(R.id.img_next_station).performClick();
        }
        // The choose button closes the picker.
        dialog.findViewById(R.id.img_choose_station).performClick();
        assertFalse(dialog.isShowing());
    }
}
