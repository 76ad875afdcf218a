package com.dorvaza.models;

import android.content.Context;
import android.os.Environment;

import com.dorvaza.onlinemp3.R;

import java.io.File;

/**
 * A recording "singer-song.mp3" in the app-name folder, with its ".jpeg" cover when there is one.
 */
public class Audio {

    private String name, path, imagePath, date;

    public Audio(String name, String path, String imagePath, String date) {
        this.name = name;
        this.path = path;
        this.imagePath = imagePath;
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getDate() {
        return date;
    }

    /**
     * The part before the first "-"; empty when the name has none.
     */
    public String getSinger() {
        // Only the first dash splits: "Ada-Blue-Sky.mp3" gives "Ada", and "Blue.mp3" gives "".
        String base = baseName();
        int dash = base.indexOf('-');
        return dash < 0 ? "" : base.substring(0, dash);
    }

    /**
     * The part after the first "-", without ".mp3".
     */
    public String getSong() {
        String base = baseName();
        // With no dash, indexOf gives -1 and the whole base is kept: "Blue.mp3" gives "Blue", and
        // "Ada-Blue-Sky.mp3" gives "Blue-Sky".
        return base.substring(base.indexOf('-') + 1);
    }

    public String getFullPath(Context context) {
        // Built from name, not path, so it points into the app-name folder whatever folder path
        // names.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getString(R.string.app_name) + "/" + name;
    }

    /**
     * Renames the mp3 and its cover in their folders to "singer-song".
     */
    public void reName(Context context, String singer, String song) {
        String newBase = singer + "-" + song;
        File mp3 = new File(path);
        File newMp3 = new File(mp3.getParentFile(), newBase + ".mp3");
        // When the rename fails, name and path keep their old values, and the cover is still
        // renamed on its own.
        if (mp3.renameTo(newMp3)) {
            name = newMp3.getName();
            path = newMp3.getAbsolutePath();
        }
        if (imagePath != null) {
            File jpeg = new File(imagePath);
            File newJpeg = new File(jpeg.getParentFile(), newBase + ".jpeg");
            if (jpeg.renameTo(newJpeg)) {
                imagePath = newJpeg.getAbsolutePath();
            }
        }
    }

    private String baseName() {
        // Only a lowercase ".mp3" is cut; 4 is its length. "Song.MP3" keeps its suffix.
        return name.endsWith(".mp3") ? name.substring(0, name.length() - 4) : name;
    }
}
