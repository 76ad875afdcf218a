/*
 * Tests the player panel of MainActivity and PlayerService under Robolectric. Each test fills
 * Constant.arrayList_play, builds the activity through start, then clicks panel views and lets
 * Phone.run deliver the player service and advance time. Songs are served from the local server's
 * media folder or read from temporary files, and waitFor polls conditions because playback and
 * network threads run at real speed. Covered: next, previous, repeat, shuffle and pause; the song
 * pager; favourite, share and other panel extras; the sleep timer; stream recording; and online,
 * device, encrypted and unplayable sources.
 */
package com.dorvaza.onlinemp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dorvaza.item.ItemSong;
import com.dorvaza.utils.Constant;
import com.dorvaza.utils.DBHelper;
import com.dorvaza.utils.FavHelper;
import com.dorvaza.utils.PausableRotateAnimation;
import com.dorvaza.utils.RecordStreamUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Player controls and extras, the sleep timer, recording, and PlayerService's song sources and ICY titles. */
@RunWith(RobolectricTestRunner.class)
public class PlayerPanelTest {

    /**
     * The server started in Phone.setUp serves this same file as online("tone.mp3"), so recorded
     * lengths can be compared with it.
     */
    private static final File TONE = new File("stubs/server/media/tone.mp3");
    /**
     * Both fields are set by start, which each test calls once.
     */
    private MainActivity activity;
    private ActivityController<MainActivity> controller;

    /**
     * Title and artist follow the id, for example "Şarkı 2" and "Sanatçı 2" for id "2".
     */
    private static ItemSong song(String id, String url) {
        return new ItemSong(id, "Pop", "Şarkı " + id, "Sanatçı " + id, url, "1", "1", "0:02", "", "4", "0", "0");
    }

    /**
     * online("tone.mp3") yields SERVER_URL followed by "media/tone.mp3".
     */
    private static String online(String file) {
        return Constant.SERVER_URL + "media/" + file;
    }

    /**
     * The queue is filled before the activity is built so setup shows it; Phone.setUp must run
     * first, as it clears this list.
     */
    private void start(ItemSong... queue) {
        Constant.arrayList_play.addAll(Arrays.asList(queue));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * With ms of 0, Phone.run still delivers started services once.
     */
    private void click(int id, long ms) {
        activity.findViewById(id).performClick();
        Phone.run(ms);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int icon(int id) {
        // Gives the resource id the drawable came from, to compare icons by R id.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Runs the looper until the condition holds (songs end after a varying time here), at most 5 s. */
    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            // It fails on the 501st check, after about 5 s of 10 ms steps.
            assertTrue(i < 500);
            Phone.run(10);
        }
    }

    private void sleepMinutes(int minutes) {
        activity.findViewById(R.id.iv_music_add2sleep).performClick();
        NumberPicker picker = ShadowDialog.getLatestDialog().findViewById(R.id.minute);
        // The picker's value-change listener is called directly; zero minutes cancels the timer.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 0, minutes);
        ShadowDialog.getLatestDialog().dismiss();
        Phone.run(20);
    }

    @Test
    public void playNextPreviousEndOfSongShuffleAndToggle() {
        Phone.setUp();
        start(song("1", online("tone.mp3")), song("2", online("tone.mp3")), song("3", online("tone.mp3")));
        // Repeat is turned on first so the first song replays at its end.
        click(R.id.iv_music_repeat, 0);
        assertEquals(R.mipmap.ic_repeat_hover, icon(R.id.iv_music_repeat));
        click(R.id.iv_music_play, 0);
        waitFor(() -> PlayerService.exoPlayer.isPlaying());
        assertTrue(PlayerService.getIsPlayling());
        assertEquals("Şarkı 1", text(R.id.tv_min_title));
        assertEquals("1/3", text(R.id.tv_music_song_count));
        assertEquals(R.drawable.pause, icon(R.id.iv_music_play));
        DBHelper db = new DBHelper(activity);
        // Playing a song records it first in the recent list.
        assertEquals("1", db.loadDataRecent(true, 10).get(0).getId());
        db.close();

        // Previous from the first song wraps to the last, and next from the last wraps back to the
        // first.
        click(R.id.iv_music_previous, 20);
        assertEquals("3/3", text(R.id.tv_music_song_count));
        click(R.id.iv_min_next, 20);
        assertEquals("1/3", text(R.id.tv_music_song_count));
        click(R.id.iv_music_next, 20);
        assertEquals("Şarkı 2", text(R.id.tv_min_title));

        long[] last = {0};
        // The position falls back when the song starts again.
        waitFor(() -> last[0] > (last[0] = PlayerService.exoPlayer.getCurrentPosition()));
        // Still at index 1 after the restart, so repeat replayed the same song.
        assertEquals(1, Constant.playPos);
        assertTrue(PlayerService.getIsPlayling());
        click(R.id.iv_music_repeat, 0);
        assertEquals(R.mipmap.ic_repeat, icon(R.id.iv_music_repeat));
        // With repeat off, the end of the song moves on to index 2.
        waitFor(() -> Constant.playPos == 2);
        assertEquals("3/3", text(R.id.tv_music_song_count));

        Constant.isRepeat = true;
        click(R.id.iv_music_shuffle, 0);
        boolean jumped = false;
        for (int i = 0; i < 20 && !jumped; i++) {
            int from = Constant.playPos;
            click(R.id.iv_music_next, 20);
            // A step counts as a jump when it is not the plain next index; from 2 the plain next
            // is (2 + 1) % 3 = 0.
            jumped = Constant.playPos != (from + 1) % 3;
        }
        assertTrue(jumped);

        waitFor(() -> PlayerService.exoPlayer.isPlaying());
        click(R.id.iv_music_play, 100);
        assertFalse(PlayerService.getIsPlayling());
        assertEquals(R.drawable.play, icon(R.id.iv_music_play));
        long at = PlayerService.exoPlayer.getCurrentPosition();
        Phone.run(300);
        // While paused the position does not move over 300 ms.
        assertEquals(at, PlayerService.exoPlayer.getCurrentPosition());
        click(R.id.iv_min_play, 100);
        assertTrue(PlayerService.getIsPlayling());
        assertEquals(R.drawable.pause, icon(R.id.iv_music_play));
    }

    /** Swiping the song pager previews a page, its play button plays it, the cover spins, the seek bar moves. */
    @Test
    public void aSwipedPageIsPlayedWithSpinningCoverAndMovingSeekBar() {
        Phone.setUp();
        ItemSong[] queue = new ItemSong[12];
        for (int i = 0; i < queue.length; i++) {
            queue[i] = song(String.valueOf(i + 1), online("tone.mp3"));
        }
        start(queue);
        Constant.isRepeat = true;
        ViewPager pager = activity.findViewById(R.id.viewPager_song);
        // i from 1 to 11 sets pages 1 to 11, then 22 - i sets 10 down to 1, so the pager ends on
        // page 1, shown as "2/12".
        for (int i = 1; i < 22; i++) { // swipes to the last page and back to the second
            pager.setCurrentItem(i < 12 ? i : 22 - i);
            Phone.run(20);
        }
        assertEquals("2/12", text(R.id.tv_music_song_count));
        assertEquals("Sanatçı 2", text(R.id.tv_music_artist));
        int copies = 0; // pages out of the offscreen limit were removed, so none is there twice
        for (int i = 0; i < pager.getChildCount(); i++) {
            copies += "myview1".equals(pager.getChildAt(i).getTag()) ? 1 : 0;
        }
        assertEquals(1, copies);

        View page = pager.findViewWithTag("myview1");
        // The play control on the swiped page plays index 1, starts the cover's rotation and moves
        // the mini seek bar.
        page.findViewById(R.id.iv_vp_play).performClick();
        Phone.run(20);
        waitFor(() -> PlayerService.exoPlayer.isPlaying());
        assertEquals(1, Constant.playPos);
        assertEquals("Şarkı 2", text(R.id.tv_min_title));
        assertTrue(page.findViewById(R.id.image).getAnimation() instanceof PausableRotateAnimation);
        SeekBar seekBar = activity.findViewById(R.id.seekbar_min);
        waitFor(() -> seekBar.getProgress() > 0);
    }

    /** Favourite, share, description sheet, volume popup, keep awake, rate link and the song's web link. */
    @Test
    public void panelExtrasActOnThePlayingSong() {
        Phone.setUp();
        // This song also carries a web link and an HTML description for the extras below.
        start(new ItemSong("5", "Pop", "Gece Treni", "Kuzey Işığı", online("tone.mp3"), "1", "1",
                "https://example.com/gece-treni", "<p>Trenin sayfası</p>", "4", "0", "0"));
        click(R.id.iv_max_fav, 0);
        assertTrue(FavHelper.checkFav("5"));
        assertEquals(R.mipmap.ic_fav_hover, icon(R.id.iv_max_fav));
        click(R.id.iv_max_fav, 0);
        assertFalse(FavHelper.checkFav("5"));
        assertEquals(R.mipmap.ic_fav, icon(R.id.iv_max_fav));

        click(R.id.iv_music_share, 0);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Gece Treni"));

        click(R.id.iv_max_option, 10);
        ((ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
        Phone.run(10);
        assertEquals("Gece Treni", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_desc_title)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        click(R.id.iv_music_volume, 10);
        ((SeekBar) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.seekbar_volume)).setProgress(3);
        // A seek bar value of 3 sets the music stream volume to 3.
        assertEquals(3, ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));

        click(R.id.iv_music_download, 0);
        // The download control here toggles the window's keep-screen-on flag and swaps the lock
        // icons.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(R.drawable.ic_lock, icon(R.id.iv_music_download));
        click(R.id.iv_music_download, 0);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals(R.drawable.ic_unlock, icon(R.id.iv_music_download));

        click(R.id.iv_music_rate, 0);
        // Rating opens the store link built from the package name.
        assertEquals("market://details?id=com.dorvaza.onlinemp3", shadowOf(activity).getNextStartedActivity().getDataString());
        click(R.id.iv_music_internet, 0);
        assertEquals("https://example.com/gece-treni", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void sleepTimerPausesPlaybackAndZeroCancelsIt() {
        Phone.setUp();
        start(song("1", online("tone.mp3")));
        Constant.isRepeat = true;
        // Repeat keeps the song playing, so only the timer can pause it.
        click(R.id.iv_music_play, 300);
        sleepMinutes(1);
        // 61 s of looper time passes the one-minute timer.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        Phone.run(100);
        assertFalse(PlayerService.getIsPlayling());

        click(R.id.iv_music_play, 300);
        sleepMinutes(1);
        // Setting zero after one minute cancels the timer, so playback continues past 61 s.
        sleepMinutes(0);
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        Phone.run(100);
        assertTrue(PlayerService.getIsPlayling());
    }

    @Test
    public void recordingWritesThePlayingStreamUntilStopped() throws Exception {
        Application app = Phone.setUp();
        start(song("1", online("tone.mp3")));
        Constant.isRepeat = true;
        click(R.id.iv_music_record, 100); // nothing plays: the panel shows no recording
        // With nothing playing, recording only shows a toast and no timer.
        assertEquals("Kaydetmek istediğiniz radyo kanalına tıklayınız", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_music_record_time).getVisibility());
        click(R.id.iv_music_play, 0);
        // An artist read from the stream's ICY title means playback has begun.
        waitFor(() -> !PlayerService.getArtist().isEmpty());

        List<Runnable> waiting = new ArrayList<>(); // stopped before the background task begins
        ShadowPausedAsyncTask.overrideExecutor(waiting::add);
        click(R.id.iv_music_record, 0);
        click(R.id.iv_music_record, 0);
        // The held task runs on its own thread after both clicks, and the file it leaves holds one
        // byte.
        Thread task = new Thread(waiting.get(0));
        task.start();
        task.join();
        ShadowPausedAsyncTask.overrideExecutor(null);
        Phone.run(100);
        // The file sits in a folder named after the app and is named artist, hyphen, title from
        // the ICY data.
        File file = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_name) + "/Ela Kaya-Gece Yarısı.mp3");
        assertEquals(1, file.length());

        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        shadowOf(app).denyPermissions(storage);
        click(R.id.iv_music_record, 0);
        for (String permission : storage) { // each grant goes on to the next step of the chain
            shadowOf(app).grantPermissions(permission);
            // Each grant is answered with the last request code, and each answer moves the chain
            // to the next permission request.
            activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                    new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
        }
        // After 1100 ms the timer has left 00:00 and the whole tone has been copied.
        Phone.run(1100);
        assertNotEquals("00:00", text(R.id.iv_music_record_time));
        assertEquals(TONE.length(), file.length());

        // Stopping hides the timer and shows the success toast.
        click(R.id.iv_music_record, 1100);
        assertEquals(View.GONE, activity.findViewById(R.id.iv_music_record_time).getVisibility());
        assertEquals(activity.getString(R.string.record_finished_successfully), ShadowToast.getTextOfLatestToast());
        click(R.id.iv_music_record, 1100);
        // A second recording shows 00:01 after 1100 ms.
        assertEquals("00:01", text(R.id.iv_music_record_time));
        click(R.id.iv_music_record, 0);
        ShadowToast.reset();
        controller.destroy(); // no recording is running: no message
        assertEquals(0, ShadowToast.shownToastCount());

        // With the second and third arguments null, the saved name is just a hyphen and the title,
        // in the same folder.
        new RecordStreamUtil(app, null, null, "Şarkı").record(online("tone.mp3"));
        assertEquals(TONE.length(), new File(file.getParent(), "-Şarkı.mp3").length());
    }

    /** An ICY title shows, a device file and a downloaded (encrypted) file play without one, a bad file is an error. */
    @Test
    public void songSourcesTitlesAndPlaybackError() throws Exception {
        Phone.setUp();
        File dir = Files.createTempDirectory("songs").toFile();
        File device = new File(dir, "tone.mp3");
        Files.copy(TONE.toPath(), device.toPath());
        File downloaded = new File(dir, "tone.enc");
        // The downloaded file is a 16-byte block followed by the tone encrypted with AES/CBC/PKCS5
        // under a key hashed from a passphrase with SHA-256.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("SHA-256")
                .digest("mp3download".getBytes(StandardCharsets.UTF_8)), "AES"), new IvParameterSpec(new byte[16]));
        try (OutputStream out = new FileOutputStream(downloaded)) {
            out.write(new byte[16]);
            out.write(cipher.doFinal(Files.readAllBytes(TONE.toPath())));
        }
        start(song("1", online("tone.mp3")), song("2", device.getPath()), song("3", downloaded.getPath()),
                song("4", online("red.png")));
        // Repeat keeps each song playing, so only next changes song.
        Constant.isRepeat = true;

        click(R.id.iv_music_play, 0);
        waitFor(() -> !PlayerService.getArtist().isEmpty());
        // The online song shows the ICY title and artist instead of its queue title.
        assertEquals("Gece Yarısı", PlayerService.getPlayingSong());
        assertEquals("Ela Kaya", PlayerService.getArtist());
        assertEquals("Gece Yarısı", text(R.id.tv_music_title));
        assertEquals("Ela Kaya", text(R.id.tv_music_artist));

        // Marked offline, the next song plays from its device path with no ICY title, so the queue
        // title shows.
        Constant.isOnline = false;
        click(R.id.iv_music_next, 0);
        waitFor(() -> PlayerService.exoPlayer.isPlaying());
        assertEquals("", PlayerService.getPlayingSong());
        assertEquals("Şarkı 2", text(R.id.tv_music_title));

        // Marked downloaded, the third song plays from the encrypted file.
        Constant.isDownloaded = true;
        click(R.id.iv_music_next, 0);
        waitFor(() -> PlayerService.exoPlayer.isPlaying());
        assertEquals("3/4", text(R.id.tv_music_song_count));

        Constant.isOnline = true;
        Constant.isDownloaded = false;
        click(R.id.iv_music_next, 0);
        // An image is not playable: isPlayed clears, a toast reports it, loading hides and nothing
        // plays.
        waitFor(() -> !Constant.isPlayed);
        assertEquals("Şarkı çalınamadı", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.rl_music_loading).getVisibility());
        assertFalse(PlayerService.getIsPlayling());
    }
}
