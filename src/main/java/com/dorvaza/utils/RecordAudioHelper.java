/*
 * Finds recorded MP3 files under an app-named folder on external storage and turns each into an
 * Audio item for a callback. The constructor sets a static folder path that every instance shares,
 * so the most recently constructed helper decides where all instances look. getRadios walks the
 * folder tree, pairs each MP3 with a same-named JPEG in the top folder, formats its modified time,
 * and passes the finished list to the callback in one call.
 */
package com.dorvaza.utils;

import android.content.Context;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;

import com.dorvaza.onlinemp3.R;
import com.dorvaza.models.Audio;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class RecordAudioHelper {

    private Context context;
    private static String audioFolderPath = null;

    public RecordAudioHelper(Context context) {
        this.context = context;
        audioFolderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + this.context.getString(R.string.app_name) + "/";
    }

    /**
     * Swaps the last three characters for "jpeg", so "song.mp3" becomes "song.jpeg". It searches
     * only the top folder, not subfolders, and returns null when no file matches.
     */
    private String getImagePath(String fileName) {
        String listItem = fileName;
        Log.d("MANRA", "getImagePath: 1 " + fileName);
        try {
            listItem = fileName.substring(0, fileName.length() - 3) + "jpeg";
        } catch (Exception e) {
            Log.d("MANRA", "getImagePath: e " + e.toString());
            e.printStackTrace();
        }
        String jpegPath = null;
        List<File> imgFiles = Arrays.asList(new File(audioFolderPath).listFiles());
        Log.d("MANRA", "getImagePath: 2 " + listItem);
        for (File jpeg : imgFiles) {
            Log.d("MANRA", "getImagePath: 3 " + jpeg.getName());
            if (listItem.equals(jpeg.getName())) {
                jpegPath = audioFolderPath + jpeg.getName();
                break;
            }
        }

        return jpegPath;
    }

    private List<File> collectMp3Files(File rootFolder) {
        List<File> mp3Files = new ArrayList<>();
        File[] files = rootFolder.listFiles();

        // listFiles gives null when the folder is missing or is not a directory, so that case
        // yields an empty list.
        if (files == null) {
            return mp3Files;
        }

        for (File file : files) {
            if (file.isDirectory()) {
                mp3Files.addAll(collectMp3Files(file));
            } else if (file.getName().endsWith(".mp3")) {
                mp3Files.add(file);
            }
        }

        return mp3Files;
    }

    /**
     * Rescans the whole folder tree on each call.
     */
    public int getCount() {
        return collectMp3Files(new File(audioFolderPath)).size();
    }

    public void getRadios(RecordAudioHelperResponse response) {

        /*
         * fill radios array
         */
        List<File> mp3Files = collectMp3Files(new File(audioFolderPath));
        List<Audio> radios = new ArrayList<>();
        Log.d("MANRA", "response2: " + radios.size());
        for (File file : mp3Files) {
            Audio a = new Audio(file.getName(), file.getAbsolutePath(), getImagePath(file.getName()), DateFormat.format("dd-MM-yyyy HH:mm:ss", new Date(file.lastModified())).toString());
            radios.add(a);
        }
        response.response(radios);
    }
}
