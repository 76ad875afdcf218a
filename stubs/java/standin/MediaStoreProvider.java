/*
 * Stands in for the phone's media store ("media" authority): MediaStore audio albums, artists and
 * songs (filtered by album or artist id) over three copies of stubs/server/media/tone.mp3 in
 * external storage's Music folder, and insert/delete of audio rows, e.g. by _data path.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {

    /** title, artist id, artist, album id, album: the device's songs. */
    private static final String[][] SONGS = {
            {"Sabah Yeli", "1", "Ece Yıldız", "1", "İlk Bahar"},
            {"Kumsal", "1", "Ece Yıldız", "1", "İlk Bahar"},
            {"Uzak Şehir", "2", "Can Toprak", "2", "Yol Hikâyesi"},
    };

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, volume TEXT, _data TEXT, title TEXT,"
                + " _size INTEGER, mime_type TEXT, artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER,"
                + " duration INTEGER, is_ringtone INTEGER, is_notification INTEGER, is_alarm INTEGER, is_music INTEGER)");
        db.execSQL("CREATE VIEW albums AS SELECT volume, album_id AS _id, album, artist, NULL AS album_art,"
                + " COUNT(*) AS numsongs FROM audio WHERE album_id IS NOT NULL GROUP BY volume, album_id");
        db.execSQL("CREATE VIEW artists AS SELECT volume, artist_id AS _id, artist, COUNT(DISTINCT album_id) AS"
                + " number_of_albums, COUNT(*) AS number_of_tracks FROM audio WHERE artist_id IS NOT NULL"
                + " GROUP BY volume, artist_id");
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        music.mkdirs();
        for (String[] song : SONGS) {
            File file = new File(music, song[0] + ".mp3");
            try {
                Files.copy(new File("stubs/server/media/tone.mp3").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            ContentValues values = new ContentValues();
            values.put("volume", "external");
            values.put("_data", file.getAbsolutePath());
            values.put("title", song[0]);
            values.put("_size", file.length());
            values.put("mime_type", "audio/mpeg");
            values.put("artist_id", song[1]);
            values.put("artist", song[2]);
            values.put("album_id", song[3]);
            values.put("album", song[4]);
            values.put("duration", 2560);
            values.put("is_music", 1);
            db.insert("audio", null, values);
        }
        return true;
    }

    private static String volume(Uri uri) {
        return uri.getPathSegments().get(0).startsWith("external") ? "external" : "internal";
    }

    /** content://media/VOLUME/audio/{media,albums,artists}[/ID] */
    private static String table(Uri uri) {
        String table = uri.getPathSegments().get(2);
        return table.equals("media") ? "audio" : table;
    }

    private static String where(Uri uri, String selection) {
        String where = uri.getPathSegments().size() > 3 ? "volume=? AND _id=?" : "volume=?";
        return selection == null ? where : where + " AND (" + selection + ")";
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        args.add(volume(uri));
        if (uri.getPathSegments().size() > 3) {
            args.add(uri.getLastPathSegment());
        }
        if (selectionArgs != null) {
            Collections.addAll(args, selectionArgs);
        }
        return args.toArray(new String[0]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put("volume", volume(uri));
        return ContentUris.withAppendedId(uri, db.insert("audio", null, row));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        return uri.getPathSegments().size() > 3 ? "audio/mpeg" : "vnd.android.cursor.dir/audio";
    }
}
