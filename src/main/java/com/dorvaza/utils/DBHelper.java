/*
 * Keeps the app's own SQLite tables: recently played songs, playlists with their songs, and
 * downloads. Songs are stored as twelve text columns in SONG_COLUMNS order; songValues turns an
 * ItemSong into a row and readSongs turns rows back into ItemSongs, so both rely on that shared
 * order. Every table except download has an online column, written as "1" or "0" by flag, and
 * queries filter on it so online and device songs stay apart. Playlist songs link to their
 * playlist through pid, which holds the playlist's _id.
 */
package com.dorvaza.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.dorvaza.item.ItemMyPlayList;
import com.dorvaza.item.ItemSong;

import java.util.ArrayList;

/**
 * The app's own songs database: recently played songs, playlists with their songs and downloads.
 * Songs keep every ItemSong field; the "online" column tells online songs from device songs.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String TABLE_RECENT = "recent", TABLE_PLAYLIST = "playlist",
            TABLE_PLAYLIST_SONG = "playlist_song", TABLE_DOWNLOAD = "download";
    /**
     * This order must match the constructor arguments in readSongs and the getters in songValues.
     * Changing one of the three means changing all three.
     */
    private static final String[] SONG_COLUMNS = {"sid", "cat_name", "title", "artist", "url", "image_big",
            "image_small", "duration", "description", "average_rating", "views", "downloads"};

    public DBHelper(Context context) {
        super(context, "songs.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Produces "sid TEXT, cat_name TEXT, ..., downloads TEXT". The separator only puts a type
        // after every name except the last, so the final " TEXT" is appended separately.
        String songColumns = TextUtils.join(" TEXT, ", SONG_COLUMNS) + " TEXT";
        db.execSQL("CREATE TABLE " + TABLE_RECENT + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, online INTEGER, " + songColumns + ")");
        db.execSQL("CREATE TABLE " + TABLE_PLAYLIST + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, online INTEGER, name TEXT)");
        // pid stores the playlist _id as text, in the form callers pass it in.
        db.execSQL("CREATE TABLE " + TABLE_PLAYLIST_SONG + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, online INTEGER, pid TEXT, " + songColumns + ")");
        // This table has no online column, and downloads are removed by sid alone.
        db.execSQL("CREATE TABLE " + TABLE_DOWNLOAD + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + songColumns + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only schema so far.
    }

    /**
     * The newest songs first, at most limit of them.
     */
    public ArrayList<ItemSong> loadDataRecent(Boolean isOnline, int limit) {
        // Newest-first order comes from descending _id, which addToRecent renews on every play. A
        // limit of 10 returns at most 10 rows.
        return readSongs(getReadableDatabase().query(TABLE_RECENT, SONG_COLUMNS, "online=?",
                new String[]{flag(isOnline)}, null, null, "_id DESC", String.valueOf(limit)));
    }

    /**
     * A song already there moves to the newest place.
     */
    public void addToRecent(ItemSong song, Boolean isOnline) {
        SQLiteDatabase db = getWritableDatabase();
        // Deleting before inserting keeps one row per song and kind. Replaying a song drops its
        // old row, and the insert below gives it the highest _id.
        db.delete(TABLE_RECENT, "sid=? AND online=?", new String[]{song.getId(), flag(isOnline)});
        ContentValues values = songValues(song);
        values.put("online", flag(isOnline));
        db.insert(TABLE_RECENT, null, values);
    }

    /**
     * Returns all playlists of that kind, the new one last.
     */
    public ArrayList<ItemMyPlayList> addPlayList(String name, Boolean isOnline) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("online", flag(isOnline));
        getWritableDatabase().insert(TABLE_PLAYLIST, null, values);
        // The list is ordered by _id, so the row just inserted comes last. openPlaylists depends
        // on this to find the new playlist's id.
        return loadPlayList(isOnline);
    }

    /**
     * Each playlist gets four art entries from its first songs: album ids of device songs ("0" when
     * missing), image URLs of online ones (null when missing).
     */
    public ArrayList<ItemMyPlayList> loadPlayList(Boolean isOnline) {
        ArrayList<ItemMyPlayList> playlists = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_PLAYLIST, new String[]{"_id", "name"}, "online=?",
                new String[]{flag(isOnline)}, null, null, "_id");
        while (cursor.moveToNext()) {
            String id = cursor.getString(0);
            ArrayList<String> art = new ArrayList<>();
            // The "4" is the LIMIT, so only a playlist's first four songs by insertion order
            // supply art.
            Cursor songs = db.query(TABLE_PLAYLIST_SONG, new String[]{"image_small"}, "pid=? AND online=?",
                    new String[]{id, flag(isOnline)}, null, null, "_id", "4");
            while (songs.moveToNext()) {
                art.add(songs.getString(0));
            }
            songs.close();
            // Padding to exactly four entries lets callers read four entries without checking the
            // size. For example, a playlist with one song gets one real entry and three fillers.
            while (art.size() < 4) {
                art.add(isOnline ? null : "0");
            }
            playlists.add(new ItemMyPlayList(id, cursor.getString(1), art));
        }
        cursor.close();
        return playlists;
    }

    /**
     * Removes the playlist and its songs.
     */
    public void removePlayList(String playlistId, Boolean isOnline) {
        SQLiteDatabase db = getWritableDatabase();
        // Removes by pid and kind, so every song row of the playlist goes with it.
        db.delete(TABLE_PLAYLIST_SONG, "pid=? AND online=?", new String[]{playlistId, flag(isOnline)});
        db.delete(TABLE_PLAYLIST, "_id=? AND online=?", new String[]{playlistId, flag(isOnline)});
    }

    public void addToPlayList(ItemSong song, String playlistId, Boolean isOnline) {
        ContentValues values = songValues(song);
        values.put("pid", playlistId);
        values.put("online", flag(isOnline));
        getWritableDatabase().insert(TABLE_PLAYLIST_SONG, null, values);
    }

    public ArrayList<ItemSong> loadDataPlaylist(String playlistId, Boolean isOnline) {
        return readSongs(getReadableDatabase().query(TABLE_PLAYLIST_SONG, SONG_COLUMNS, "pid=? AND online=?",
                new String[]{playlistId, flag(isOnline)}, null, null, "_id"));
    }

    /**
     * Removes the song from every playlist of that kind.
     */
    public void removeFromPlayList(String songId, Boolean isOnline) {
        // Matches on sid and kind but not pid, which is why the song leaves every playlist of that
        // kind.
        getWritableDatabase().delete(TABLE_PLAYLIST_SONG, "sid=? AND online=?", new String[]{songId, flag(isOnline)});
    }

    public void removeFromDownload(String id) {
        getWritableDatabase().delete(TABLE_DOWNLOAD, "sid=?", new String[]{id});
    }

    private static String flag(Boolean isOnline) {
        // Unboxing the Boolean means a null isOnline throws NullPointerException.
        return isOnline ? "1" : "0";
    }

    private static ContentValues songValues(ItemSong song) {
        String[] fields = {song.getId(), song.getCatName(), song.getTitle(), song.getArtist(), song.getUrl(),
                song.getImageBig(), song.getImageSmall(), song.getDuration(), song.getDescription(),
                song.getAverageRating(), song.getViews(), song.getDownloads()};
        ContentValues values = new ContentValues();
        // Columns and fields are paired by index, so fields must list the getters in SONG_COLUMNS
        // order.
        for (int i = 0; i < SONG_COLUMNS.length; i++) {
            values.put(SONG_COLUMNS[i], fields[i]);
        }
        return values;
    }

    private static ArrayList<ItemSong> readSongs(Cursor cursor) {
        ArrayList<ItemSong> songs = new ArrayList<>();
        while (cursor.moveToNext()) {
            // Values are read by position, so the cursor's projection must be SONG_COLUMNS in that
            // order, as it is in both callers.
            songs.add(new ItemSong(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7),
                    cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11)));
        }
        // The cursor is closed here, so each caller passes a fresh query and must not use the
        // cursor afterwards.
        cursor.close();
        return songs;
    }
}
