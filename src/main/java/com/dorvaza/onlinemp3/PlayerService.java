/*
 * Owns one ExoPlayer for the service's life and plays from the shared static queue. Other
 * components drive it only by start intents: ACTION_PLAY loads Constant.playPos, TOGGLE pauses or
 * resumes, NEXT and PREVIOUS step through move, and SLEEP schedules a pause. Player callbacks feed
 * back in: a finished song repeats or advances, state changes post sticky MessageEvents, and ICY
 * metadata updates the static artist and title. Static fields let other classes read the player,
 * the instance and the stream title without binding, and onDestroy resets them.
 */
package com.dorvaza.onlinemp3;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.dorvaza.helpers.dialog.SleepDialog;
import com.dorvaza.item.ItemSong;
import com.dorvaza.item.MessageEvent;
import com.dorvaza.utils.Constant;
import com.dorvaza.utils.DBHelper;
import com.dorvaza.utils.GlobalBus;
import com.dorvaza.utils.StreamDataSource;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.icy.IcyInfo;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import java.io.File;
import java.util.Random;

/**
 * Plays Constant.arrayList_play at Constant.playPos and reports to the screens over GlobalBus: the
 * playing ItemSong, and MessageEvent "buffer" (loading) or "play" (play state).
 */
public class PlayerService extends Service {

    /**
     * Static so other classes can reach the player; null before onCreate and after onDestroy, so
     * callers must check it.
     */
    public static SimpleExoPlayer exoPlayer;
    private static PlayerService instance;
    /**
     * Mirrors playWhenReady as last reported by the listener; volatile so a read from another
     * thread sees the latest write.
     */
    private static volatile boolean playing = false;
    // The stream's ICY title "Artist - Title", split; "" while the stream sent none.
    private static String playingSong = "", artist = "";

    private DBHelper dbHelper;
    private final Handler sleepHandler = new Handler(Looper.getMainLooper());
    /**
     * The sleep timer only pauses; the service and the queue stay as they are.
     */
    private final Runnable sleepRunnable = () -> setPlaying(false);

    public static PlayerService getInstance() {
        return instance;
    }

    /**
     * False once the service is destroyed, since exoPlayer is then null; otherwise true while
     * playWhenReady is set, buffering included.
     */
    public static boolean getIsPlayling() {
        return exoPlayer != null && playing;
    }

    public static String getPlayingSong() {
        return playingSong;
    }

    public static String getArtist() {
        return artist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        dbHelper = new DBHelper(this);
        exoPlayer = new SimpleExoPlayer.Builder(this).build();
        exoPlayer.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                // Repeat seeks to 0 with playWhenReady still true, so the same song plays again;
                // otherwise move(1) takes the next or a random song.
                if (state == Player.STATE_ENDED) {
                    if (Constant.isRepeat) {
                        exoPlayer.seekTo(0);
                    } else {
                        move(1);
                    }
                } else {
                    // Every other state, such as buffering or ready, is reported through
                    // postState.
                    postState();
                }
            }

            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                // Follows playWhenReady whatever changed it, so pauses from setPlaying or the
                // sleep timer are reflected too.
                playing = playWhenReady;
                postState();
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Toast.makeText(PlayerService.this, "Şarkı çalınamadı", Toast.LENGTH_SHORT).show();
                // Nothing is loaded any more, so the panel's play button starts the song afresh.
                Constant.isPlayed = false;
                // If playWhenReady was true, this also fires onPlayWhenReadyChanged, which sets
                // playing false and posts the state.
                exoPlayer.setPlayWhenReady(false);
            }

            @Override
            public void onMetadata(Metadata metadata) {
                // Titles still queued from the song before arrive while the new one buffers, or after onDestroy.
                for (int i = 0; i < metadata.length() && exoPlayer != null && exoPlayer.getPlaybackState() == Player.STATE_READY; i++) {
                    if (metadata.get(i) instanceof IcyInfo && ((IcyInfo) metadata.get(i)).title != null) {
                        String title = ((IcyInfo) metadata.get(i)).title;
                        // Example: "Artist - Title" gives artist "Artist" and song "Title";
                        // "Jingle" with no " - " gives artist "" and song "Jingle".
                        int dash = title.indexOf(" - ");
                        String newArtist = dash < 0 ? "" : title.substring(0, dash).trim();
                        String newSong = title.substring(dash < 0 ? 0 : dash + 3).trim();
                        // Streams repeat the title every few seconds; the panel is told only of a new one.
                        if (!newSong.equals(playingSong) || !newArtist.equals(artist)) {
                            artist = newArtist;
                            playingSong = newSong;
                            postSong();
                        }
                    }
                }
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Unmatched actions do nothing; START_NOT_STICKY tells the system not to recreate the
        // service after killing it.
        switch (intent.getAction()) {
            case "action.ACTION_PLAY":
                play();
                break;
            case "action.ACTION_TOGGLE":
                // Flips the player's own playWhenReady rather than the playing field.
                setPlaying(!exoPlayer.getPlayWhenReady());
                break;
            case "action.ACTION_NEXT":
                move(1);
                break;
            case "action.ACTION_PREVIOUS":
                move(-1);
                break;
            case "action.ACTION_SLEEP":
                // Any pending timer is cancelled first, so only the last choice counts and a value
                // of 0 or less just cancels. Example: 30 minutes posts the pause 1,800,000 ms
                // later.
                sleepHandler.removeCallbacks(sleepRunnable);
                int minutes = SleepDialog.getSleepMode(this);
                if (minutes > 0) {
                    sleepHandler.postDelayed(sleepRunnable, minutes * 60000L);
                }
                break;
        }
        return START_NOT_STICKY;
    }

    /**
     * Steps playPos by step through the queue, wrapping at the ends, or picks a random song while
     * shuffle is on, and plays it.
     */
    private void move(int step) {
        int size = Constant.arrayList_play.size();
        // Example with 5 songs: playPos 0 and step -1 gives (0 - 1 + 5) % 5 = 4, the last song;
        // playPos 4 and step 1 gives 0. Adding size keeps the sum non-negative. Shuffle may pick
        // the current song again. The queue must not be empty, since both nextInt and % throw on
        // size 0.
        Constant.playPos = Constant.isSuffle ? new Random().nextInt(size) : (Constant.playPos + step + size) % size;
        play();
    }

    private void play() {
        // playPos must be a valid index; callers set it before sending ACTION_PLAY.
        ItemSong song = Constant.arrayList_play.get(Constant.playPos);
        // The previous stream's ICY title is cleared so the new song does not show it.
        playingSong = "";
        artist = "";
        Constant.isPlayed = true;
        // isDownloaded makes every read go through a StreamDataSource built with the song URL;
        // otherwise the default factory handles both http and file URIs.
        DataSource.Factory factory = Constant.isDownloaded ? () -> new StreamDataSource(this, song.getUrl())
                : new DefaultDataSourceFactory(this, new DefaultHttpDataSource.Factory());
        Uri uri = Constant.isOnline ? Uri.parse(song.getUrl()) : Uri.fromFile(new File(song.getUrl()));
        exoPlayer.setMediaSource(new ProgressiveMediaSource.Factory(factory).createMediaSource(MediaItem.fromUri(uri)));
        // setMediaSource replaces whatever was loaded; prepare with playWhenReady true starts
        // playback once enough is buffered.
        exoPlayer.prepare();
        exoPlayer.setPlayWhenReady(true);
        // Each call is recorded as recent, automatic advances from move included; repeats by
        // seekTo are not.
        dbHelper.addToRecent(song, Constant.isOnline);
        postSong();
    }

    /**
     * Pauses or resumes; the song is posted again so the panel's cover stops or turns with it.
     */
    private void setPlaying(boolean play) {
        exoPlayer.setPlayWhenReady(play);
        postSong();
    }

    private void postSong() {
        // Sticky, so a screen that registers later still gets the current song at once.
        GlobalBus.getBus().postSticky(Constant.arrayList_play.get(Constant.playPos));
    }

    /**
     * The loading state, then, when not loading, the play state (the panel shows the pause icon
     * when loading ends).
     */
    private void postState() {
        // Both events are sticky, so the last buffer and play states stay available to screens
        // that register later.
        boolean buffering = exoPlayer.getPlaybackState() == Player.STATE_BUFFERING;
        GlobalBus.getBus().postSticky(new MessageEvent(buffering, "buffer"));
        if (!buffering) {
            GlobalBus.getBus().postSticky(new MessageEvent(playing, "play"));
        }
    }

    @Override
    public void onDestroy() {
        sleepHandler.removeCallbacks(sleepRunnable);
        // After release the static fields are reset, so getIsPlayling reports false, the title
        // getters return "" and isPlayed is false once the service is gone.
        exoPlayer.release();
        dbHelper.close();
        exoPlayer = null;
        instance = null;
        playing = false;
        playingSong = "";
        artist = "";
        Constant.isPlayed = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
