package com.dorvaza.utils;

import android.content.Context;

import com.dorvaza.item.ItemAlbums;
import com.dorvaza.item.ItemArtist;
import com.dorvaza.item.ItemSong;

import java.util.ArrayList;

/**
 * App-wide state shared by the screens and PlayerService.
 */
public class Constant {

    /**
     * The server's base URL, a setting: the system property "onlinemp3.server" points it elsewhere.
     */
    public static String SERVER_URL = System.getProperty("onlinemp3.server", "https://panel.example/");

    public static Context context;

    // The play queue and the position playing in it.
    public static ArrayList<ItemSong> arrayList_play = new ArrayList<>();
    public static int playPos = 0;
    public static String addedFrom = "";

    public static ArrayList<ItemAlbums> arrayListOfflineAlbums = new ArrayList<>();
    public static ArrayList<ItemArtist> arrayListOfflineArtist = new ArrayList<>();

    // "0" means no song was requested by id.
    public static String pushSID = "0";
    public static String search_item = "";

    /**
     * isOnline tells whether arrayList_play holds server songs (true) or device songs (false).
     * isNewAdded is set true whenever a screen replaces the queue.
     */
    public static Boolean isOnline = true, isDownloaded = false, isPlayed = false, isSuffle = false,
            isRepeat = false, isNewAdded = false, isAppOpen = false, isSongDownload = false;

    public static int recentLimit = 10;
    // Milliseconds for one full turn of the cover.
    public static long rotateSpeed = 20000;
    // Milliseconds without a touch before the banner slides in.
    public static long bannerAdShowTime = 10000;
}
