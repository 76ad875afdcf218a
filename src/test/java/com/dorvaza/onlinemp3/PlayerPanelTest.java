package com.dorvaza.onlinemp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dorvaza.item.ItemSong;
import com.dorvaza.utils.Constant;
import com.dorvaza.utils.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** J2 player controls, J4 sleep timer, J5 recording, and PlayerService's song sources and ICY titles. */
@RunWith(RobolectricTestRunner.class)
public class PlayerPanelTest {

    private static final File TONE = new File("stubs/server/media/tone.mp3");
    private MainActivity activity;

    private static ItemSong song(String id, String url) {
        return new ItemSong(id, "Pop", "Şarkı " + id, "Sanatçı " + id, url, "1", "1", "0:02", "", "4", "0", "0");
    }

    private static String online(String file) {
        return Constant.SERVER_URL + "media/" + file;
    }

    private void start(ItemSong... queue) {
        Constant.arrayList_play.addAll(Arrays.asList(queue));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void click(int id, long ms) {
        activity.findViewById(id).performClick();
        Phone.run(ms);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int icon(int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Runs the looper until the condition holds (songs end after a varying time here), at most 5 s. */
    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue(i < 500);
            Phone.run(10);
        }
    }

    private void sleepMinutes(int minutes) {
        activity.findViewById(R.id.iv_music_add2sleep).performClick();
        NumberPicker picker = ShadowDialog.getLatestDialog().findViewById(R.id.minute);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 0, minutes);
        ShadowDialog.getLatestDialog().dismiss();
        Phone.run(20);
    }

    @Test
    public void playNextPreviousEndOfSongShuffleAndToggle() {
        Phone.setUp();
        start(song("1", online("tone.mp3")), song("2", online("tone.mp3")), song("3", online("tone.mp3")));
        Constant.isRepeat = true;
        click(R.id.iv_music_play, 0);
        waitFor(() -> PlayerService.exoPlayer.isPlaying());
        assertTrue(PlayerService.getIsPlayling());
        assertEquals("Şarkı 1", text(R.id.tv_min_title));
        assertEquals("1/3", text(R.id.tv_music_song_count));
        assertEquals(R.drawable.pause, icon(R.id.iv_music_play));
        DBHelper db = new DBHelper(activity);
        assertEquals("1", db.loadDataRecent(true, 10).get(0).getId());
        db.close();

        click(R.id.iv_music_previous, 20);
        assertEquals("3/3", text(R.id.tv_music_song_count));
        click(R.id.iv_min_next, 20);
        assertEquals("1/3", text(R.id.tv_music_song_count));
        click(R.id.iv_music_next, 20);
        assertEquals("Şarkı 2", text(R.id.tv_min_title));

        long[] last = {0};
        // The position falls back when the song starts again.
        waitFor(() -> last[0] > (last[0] = PlayerService.exoPlayer.getCurrentPosition()));
        assertEquals(1, Constant.playPos);
        assertTrue(PlayerService.getIsPlayling());
        Constant.isRepeat = false;
        waitFor(() -> Constant.playPos == 2);
        assertEquals("3/3", text(R.id.tv_music_song_count));

        Constant.isRepeat = true;
        click(R.id.iv_music_shuffle, 0);
        boolean jumped = false;
        for (int i = 0; i < 20 && !jumped; i++) {
            int from = Constant.playPos;
            click(R.id.iv_music_next, 20);
            jumped = Constant.playPos != (from + 1) % 3;
        }
        assertTrue(jumped);

        waitFor(() -> PlayerService.exoPlayer.isPlaying());
        click(R.id.iv_music_play, 100);
        assertFalse(PlayerService.getIsPlayling());
        assertEquals(R.drawable.play, icon(R.id.iv_music_play));
        long at = PlayerService.exoPlayer.getCurrentPosition();
        Phone.run(300);
        assertEquals(at, PlayerService.exoPlayer.getCurrentPosition());
        click(R.id.iv_min_play, 100);
        assertTrue(PlayerService.getIsPlayling());
        assertEquals(R.drawable.pause, icon(R.id.iv_music_play));
    }

    @Test
    public void sleepTimerPausesPlaybackAndZeroCancelsIt() {
        Phone.setUp();
        start(song("1", online("tone.mp3")));
        Constant.isRepeat = true;
        click(R.id.iv_music_play, 300);
        sleepMinutes(1);
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        Phone.run(100);
        assertFalse(PlayerService.getIsPlayling());

        click(R.id.iv_music_play, 300);
        sleepMinutes(1);
        sleepMinutes(0);
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        Phone.run(100);
        assertTrue(PlayerService.getIsPlayling());
    }

    @Test
    public void recordingWritesThePlayingStreamUntilStopped() {
        Phone.setUp();
        start(song("1", online("tone.mp3")));
        Constant.isRepeat = true;
        click(R.id.iv_music_play, 0);
        waitFor(() -> !PlayerService.getArtist().isEmpty());
        click(R.id.iv_music_record, 1100);
        assertNotEquals("00:00", text(R.id.iv_music_record_time));
        File file = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_name) + "/Ela Kaya-Gece Yarısı.mp3");
        assertEquals(TONE.length(), file.length());

        click(R.id.iv_music_record, 1100);
        assertEquals(View.GONE, activity.findViewById(R.id.iv_music_record_time).getVisibility());
        assertEquals(activity.getString(R.string.record_finished_successfully), ShadowToast.getTextOfLatestToast());
    }

    /** An ICY title shows, a device file and a downloaded (encrypted) file play without one, a bad file is an error. */
    @Test
    public void songSourcesTitlesAndPlaybackError() throws Exception {
        Phone.setUp();
        File dir = Files.createTempDirectory("songs").toFile();
        File device = new File(dir, "tone.mp3");
        Files.copy(TONE.toPath(), device.toPath());
        File downloaded = new File(dir, "tone.enc");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("SHA-256")
                .digest("mp3download".getBytes(StandardCharsets.UTF_8)), "AES"), new IvParameterSpec(new byte[16]));
        try (OutputStream out = new FileOutputStream(downloaded)) {
            out.write(new byte[16]);
            out.write(cipher.doFinal(Files.readAllBytes(TONE.toPath())));
        }
        start(song("1", online("tone.mp3")), song("2", device.getPath()), song("3", downloaded.getPath()),
                song("4", online("red.png")));
        Constant.isRepeat = true;

        click(R.id.iv_music_play, 0);
        waitFor(() -> !PlayerService.getArtist().isEmpty());
        assertEquals("Gece Yarısı", PlayerService.getPlayingSong());
        assertEquals("Ela Kaya", PlayerService.getArtist());
        assertEquals("Gece Yarısı", text(R.id.tv_music_title));
        assertEquals("Ela Kaya", text(R.id.tv_music_artist));

        Constant.isOnline = false;
        click(R.id.iv_music_next, 0);
        waitFor(() -> PlayerService.exoPlayer.isPlaying());
        assertEquals("", PlayerService.getPlayingSong());
        assertEquals("Şarkı 2", text(R.id.tv_music_title));

        Constant.isDownloaded = true;
        click(R.id.iv_music_next, 0);
        waitFor(() -> PlayerService.exoPlayer.isPlaying());
        assertEquals("3/4", text(R.id.tv_music_song_count));

        Constant.isOnline = true;
        Constant.isDownloaded = false;
        click(R.id.iv_music_next, 0);
        waitFor(() -> !Constant.isPlayed);
        assertEquals("Şarkı çalınamadı", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.rl_music_loading).getVisibility());
        assertFalse(PlayerService.getIsPlayling());
    }
}
