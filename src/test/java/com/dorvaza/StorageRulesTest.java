/*
 * Robolectric tests for local storage and settings. They cover DBHelper's recent and playlist
 * tables, favourite order through FavHelper and AdapterFav, the XRadio theme settings and colour
 * parsing, and recordings found on external storage and their renaming. They also cover
 * StreamDataSource reading an AES-encrypted file, expiry in Cache and CacherHelper, and
 * PermissionHelper's callbacks. setUp takes the Application from Phone.setUp and passes it to
 * Helper.init; the favourites and cache checks read storage back through Helper. Each test builds
 * its input through the public calls and checks what those calls return or store.
 */
package com.dorvaza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvaza.adapter.AdapterFav;
import com.dorvaza.adapter.EditItemTouchHelperCallback;
import com.dorvaza.item.ItemMyPlayList;
import com.dorvaza.item.ItemSong;
import com.dorvaza.models.Audio;
import com.dorvaza.models.ThemeModel;
import com.dorvaza.onlinemp3.Phone;
import com.dorvaza.onlinemp3.R;
import com.dorvaza.request.Cache;
import com.dorvaza.request.CacherHelper;
import com.dorvaza.request.Helper;
import com.dorvaza.utils.DBHelper;
import com.dorvaza.utils.FavHelper;
import com.dorvaza.utils.RecordAudioHelper;
import com.dorvaza.utils.RecordAudioHelperResponse;
import com.dorvaza.utils.StreamDataSource;
import com.dorvaza.utils.permission.PermissionHelper;
import com.google.android.exoplayer2.upstream.DataSpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The storage and settings rules the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class StorageRulesTest {

    private Application app;

    @Before
    public void setUp() {
        app = Phone.setUp();
        Helper.init(app);
    }

    /** A song whose album id / image is its id. */
    private static ItemSong song(String id) {
        // The twelve arguments follow the getter order checked when a recent song is read back:
        // id, category, title, artist, url, big image, small image, duration, description, rating,
        // views, downloads. The Turkish letters check that text passes through storage unchanged.
        return new ItemSong(id, "Pop", "Şarkı " + id, "Sanatçı", "http://s/" + id + ".mp3", id, id, "3:05", "açıklama", "4", "10", "2");
    }

    private static List<String> ids(List<ItemSong> songs) {
        List<String> ids = new ArrayList<>();
        for (ItemSong s : songs) {
            ids.add(s.getId());
        }
        return ids;
    }

    @Test
    public void recentIsNewestFirstWithoutDuplicatesWithinLimitAndKind() {
        DBHelper db = new DBHelper(app);
        // Song 1 is added twice. The second add is expected to move it to the front rather than
        // add a second row, giving the order 1, 3, 2.
        for (String id : new String[]{"1", "2", "3", "1"}) {
            db.addToRecent(song(id), true);
        }
        // Song 9 is added with the other flag value, so it must appear only in the false list and
        // never in the true one.
        db.addToRecent(song("9"), false);
        // A limit of 2 keeps the two newest songs. A limit of 10, above the count, returns all
        // three.
        assertEquals(Arrays.asList("1", "3"), ids(db.loadDataRecent(true, 2)));
        assertEquals(Arrays.asList("1", "3", "2"), ids(db.loadDataRecent(true, 10)));
        assertEquals(Collections.singletonList("9"), ids(db.loadDataRecent(false, 10)));
        // The newest song is read back whole so that every field can be compared with what was
        // stored.
        ItemSong back = db.loadDataRecent(true, 1).get(0);
        assertEquals(Arrays.asList("1", "Pop", "Şarkı 1", "Sanatçı", "http://s/1.mp3", "1", "1", "3:05", "açıklama", "4", "10", "2"),
                Arrays.asList(back.getId(), back.getCatName(), back.getTitle(), back.getArtist(), back.getUrl(), back.getImageBig(),
                        back.getImageSmall(), back.getDuration(), back.getDescription(), back.getAverageRating(), back.getViews(), back.getDownloads()));
    }

    @Test
    public void playlistsHoldSongsAndFourArtEntriesPerKind() {
        DBHelper db = new DBHelper(app);
        // addPlayList returns every playlist of that kind in creation order, so the second call
        // already holds both.
        db.addPlayList("Yolda", false);
        ArrayList<ItemMyPlayList> lists = db.addPlayList("Gece", false);
        assertEquals(Arrays.asList("Yolda", "Gece"), Arrays.asList(lists.get(0).getName(), lists.get(1).getName()));
        // A new playlist of the false kind reports four "0" art entries, while one of the true
        // kind reports four nulls. The two kinds are kept apart, as the count of 1 for each kind
        // later shows.
        assertEquals(Arrays.asList("0", "0", "0", "0"), lists.get(1).getArrayListUrl());
        assertEquals(Arrays.asList(null, null, null, null), db.addPlayList("Ağ", true).get(0).getArrayListUrl());
        String yolda = lists.get(0).getId(), gece = lists.get(1).getId();

        // Art entries fill in the order songs are added and are padded to four. Songs 7 and 8,
        // whose small image is their id, give 7, 8, 0, 0.
        db.addToPlayList(song("7"), gece, false);
        db.addToPlayList(song("8"), gece, false);
        db.addToPlayList(song("7"), yolda, false);
        assertEquals(Arrays.asList("7", "8", "0", "0"), db.loadPlayList(false).get(1).getArrayListUrl());
        assertEquals(Arrays.asList("7", "8"), ids(db.loadDataPlaylist(gece, false)));

        // removeFromPlayList takes only a song id. It is expected to remove the song from every
        // playlist of that kind, which leaves Yolda empty.
        db.removeFromPlayList("7", false);
        assertEquals(Collections.singletonList("8"), ids(db.loadDataPlaylist(gece, false)));
        assertTrue(db.loadDataPlaylist(yolda, false).isEmpty());

        // Removing a playlist must also drop its songs, and must leave the playlist of the true
        // kind in place.
        db.removePlayList(gece, false);
        assertEquals(1, db.loadPlayList(false).size());
        assertTrue(db.loadDataPlaylist(gece, false).isEmpty());
        assertEquals(1, db.loadPlayList(true).size());
    }

    @Test
    public void favouritesKeepTheirOrderAcrossAReload() {
        for (String id : new String[]{"a", "b", "c"}) {
            FavHelper.addToFav(song(id));
        }
        // The adapter is built on the current favourites with empty drag callbacks. Moving item 2
        // to position 0 turns a, b, c into c, a, b, and that order must be written back.
        new AdapterFav(app, FavHelper.getFavs(), null, "", new EditItemTouchHelperCallback.OnStartDragListener() {
            @Override
            public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
            }

            @Override
            public void onFinishDrag() {
            }
        }).onItemMove(2, 0);
        // After b is removed and Helper.init runs again, the favourites must come back as c, a, in
        // the moved order and without b.
        FavHelper.removeFromFav("b");
        Helper.init(app);
        assertEquals(Arrays.asList("c", "a"), ids(FavHelper.getFavs()));
        assertTrue(FavHelper.checkFav("a"));
        assertFalse(FavHelper.checkFav("b"));
    }

    @Test
    public void themeIsSavedAndReadBackAndBadColoursParseToZero() {
        // Before any save, the theme id is 0 and the end colour is the default constant.
        assertEquals(0, XRadioSettingManager.getThemId(app));
        assertEquals(IXRadioSettingConstants.DEFAULT_END_COLOR, XRadioSettingManager.getEndColor(app));
        // The ThemeModel arguments used here are id 76, a name, a start colour, an end colour and
        // an angle. The getters checked next confirm the id and the two colours.
        XRadioSettingManager.saveThemes(app, new ThemeModel(76, "Tema 2", "#641e59", "#9d318d", 135), "https://panel.example/admin/");
        assertEquals(76, XRadioSettingManager.getThemId(app));
        int start = XRadioSettingManager.parseColor(XRadioSettingManager.getStartColor(app));
        int end = XRadioSettingManager.parseColor(XRadioSettingManager.getEndColor(app));
        // "#641e59" parses to rgb(100, 30, 89). Text that is not a colour, and null, are expected
        // to give 0 rather than throw.
        assertEquals(Color.rgb(0x64, 0x1e, 0x59), start);
        assertEquals(Color.BLACK, XRadioSettingManager.parseColor("#000000"));
        assertEquals(0, XRadioSettingManager.parseColor("mavi"));
        assertEquals(0, XRadioSettingManager.parseColor(null));

        // With a middle colour of 0, only start and end remain as stops. An angle of 135 gives
        // BR_TL, from bottom right to top left.
        GradientDrawable two = XRadioSettingManager.getGradientDrawable(start, 0, end, 135);
        assertEquals(GradientDrawable.Orientation.BR_TL, two.getOrientation());
        assertArrayEquals(new int[]{start, end}, two.getColors());
        // The three-colour form keeps all three stops, even when the middle equals the start.
        assertArrayEquals(new int[]{start, start, end}, XRadioSettingManager.getGradientDrawable(start, start, end).getColors());
    }

    @Test
    public void recordingSplitsIntoSingerAndSongAndRenamesWithItsCover() throws Exception {
        // Recordings are looked for in a folder named after the app under external storage. The
        // test creates an empty mp3 and a jpeg with the same base name there.
        File dir = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name));
        dir.mkdirs();
        new FileOutputStream(new File(dir, "Sezen Aksu-Git-Gel.mp3")).close();
        new FileOutputStream(new File(dir, "Sezen Aksu-Git-Gel.jpeg")).close();
        // The text before the first hyphen becomes the singer and the rest becomes the song, so a
        // title with its own hyphen keeps it: "Git-Gel".
        Audio audio = recordings().get(0);
        assertEquals("Sezen Aksu", audio.getSinger());
        assertEquals("Git-Gel", audio.getSong());

        // Renaming must move both the audio file and its jpeg cover to the new singer-song base
        // name.
        audio.reName(app, "Tarkan", "Kuzu Kuzu");
        assertEquals(Arrays.asList("Tarkan-Kuzu Kuzu.jpeg", "Tarkan-Kuzu Kuzu.mp3"), sorted(dir.list()));
        Audio renamed = recordings().get(0);
        assertEquals("Kuzu Kuzu", renamed.getSong());
        // The renamed recording's cover path must point at the renamed jpeg.
        assertEquals(new File(dir, "Tarkan-Kuzu Kuzu.jpeg").getPath(), renamed.getImagePath());
    }

    /**
     * Collects the audios that getRadios hands to response. The list is read as soon as getRadios
     * returns, so these tests rely on it reporting before returning.
     */
    private List<Audio> recordings() {
        final List<Audio> found = new ArrayList<>();
        new RecordAudioHelper(app).getRadios(new RecordAudioHelperResponse() {
            @Override
            public void response(List<Audio> audios) {
                found.addAll(audios);
            }

            @Override
            public void failure(String reason) {
            }
        });
        return found;
    }

    private static List<String> sorted(String[] names) {
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    @Test
    public void streamDataSourceReadsTheDecryptedDownload() throws Exception {
        // Fixed seeds make the 5000 plain bytes and the 16-byte IV the same on every run.
        byte[] plain = new byte[5000], iv = new byte[16];
        new Random(3).nextBytes(plain);
        new Random(4).nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The file is written as the IV followed by AES-CBC ciphertext, keyed with the SHA-256 of
        // a fixed phrase. StreamDataSource is expected to read back exactly this layout.
        byte[] key = MessageDigest.getInstance("SHA-256").digest("mp3download".getBytes(StandardCharsets.UTF_8));
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        File file = new File(app.getCacheDir(), "song.enc");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(iv);
            out.write(cipher.doFinal(plain));
        }

        StreamDataSource source = new StreamDataSource(app, file.getPath());
        source.open(new DataSpec(Uri.fromFile(file)));
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        byte[] buffer = new byte[1000];
        // Reading until read returns -1 must give back exactly the 5000 plain bytes, without the
        // padding.
        for (int n; (n = source.read(buffer, 0, buffer.length)) != -1; ) {
            read.write(buffer, 0, n);
        }
        assertArrayEquals(plain, read.toByteArray());

        source.close(); // a seek opens the same source again at a position, for a length
        // Position 1200 with length 1500 must give plain bytes 1200 to 2699. The range starts on a
        // block boundary (1200 = 75 × 16) but ends inside a block (2700 = 168 × 16 + 12), so the
        // source must stop partway through a decrypted block.
        source.open(new DataSpec(Uri.fromFile(file), 1200, 1500));
        read.reset();
        for (int n; (n = source.read(buffer, 0, buffer.length)) != -1; ) {
            read.write(buffer, 0, n);
        }
        assertArrayEquals(Arrays.copyOfRange(plain, 1200, 2700), read.toByteArray());

        File broken = new File(app.getCacheDir(), "broken.enc");
        // Five bytes are fewer than the 16-byte IV, and open is expected to throw an IOException.
        Files.write(broken.toPath(), new byte[5]);
        StreamDataSource failed = new StreamDataSource(app, broken.getPath());
        assertThrows(IOException.class, () -> failed.open(new DataSpec(Uri.fromFile(broken))));
    }

    @Test
    public void cacheDropsExpiredEntriesOnReadAndOnLoadAndRemovedKeys() {
        // live and gone are put with the default lifetime. setMinute(-1) then makes the later puts
        // of old and older expire at once. gone is removed by key afterwards.
        Cache cache = new Cache(app);
        put(cache, "live", "1");
        put(cache, "gone", "2");
        cache.setMinute(-1L);
        put(cache, "old", "3");
        put(cache, "older", "4");
        cache.setKey("gone");
        cache.remove();

        cache.setKey("old"); // still in memory, but expired
        // Reading an expired key returns null and, as the next check shows, also deletes its
        // stored copy.
        assertNull(cache.get());
        assertNull(Helper.getShared().getString("old"));
        // A new Cache loading from storage must drop older, which was never read. Only live may
        // remain: the removed entry, the one expired on read and the one expired on load are all
        // gone.
        Cache reloaded = new Cache(app);
        assertNull(Helper.getShared().getString("older"));
        assertEquals(1, reloaded.caches().size());
        reloaded.setKey("live");
        assertEquals("1", reloaded.get());
        reloaded.setKey("gone");
        assertNull(reloaded.get());

        CacherHelper.setContext(app);
        // removeGroup must drop the keys put under that group name, here song1 under "songs".
        CacherHelper.putCache("songs", "song1", 60L, "a");
        CacherHelper.removeGroup("songs");
        assertNull(CacherHelper.get("song1"));
    }

    private static void put(Cache cache, String key, String value) {
        cache.setKey(key);
        cache.put(value);
    }

    @Test
    public void permissionSucceedsOnlyWhenItsRequestIsGranted() {
        // With RECORD_AUDIO denied, the helper must ask the system instead of calling success. The
        // recorded request must carry the code 202 that was passed in.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionHelper helper = new PermissionHelper(activity);
        final int[] successes = {0};
        helper.requestPermissionForRecordAudio(202, () -> successes[0]++);
        assertEquals(0, successes[0]);
        assertEquals(202, shadowOf(activity).getLastRequestedPermission().requestCode);

        String[] permissions = {Manifest.permission.RECORD_AUDIO};
        // Of the three results, only the one with a matching code and a granted first entry may
        // call success. The count goes from 0 to 1.
        helper.onRequestPermissionsResult(202, permissions, new int[]{PackageManager.PERMISSION_DENIED}, 202, () -> successes[0]++);
        helper.onRequestPermissionsResult(1, permissions, new int[]{PackageManager.PERMISSION_GRANTED}, 202, () -> successes[0]++);
        helper.onRequestPermissionsResult(202, permissions, new int[]{PackageManager.PERMISSION_GRANTED}, 202, () -> successes[0]++);
        assertEquals(1, successes[0]);
        // Here success is expected at once, so this permission already counts as granted and no
        // request is made.
        helper.requestPermissionForWriteExternalStorage(200, () -> successes[0]++);
        assertEquals(2, successes[0]);
    }
}
