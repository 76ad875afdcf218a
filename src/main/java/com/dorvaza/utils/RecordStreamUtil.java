/*
 * Records a stream URL to an MP3 file and saves cover art beside it as a JPEG with the same base
 * name, in the app-named folder on external storage. The constructor builds that name from artist
 * and title, creates the folder, and writes the image at once. record then copies the stream until
 * it ends or another thread calls setStop(true).
 */
package com.dorvaza.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.dorvaza.onlinemp3.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class RecordStreamUtil {

    String logTag = "MANRA";
    private volatile boolean stopped = false;
    private String artist = null, title = null, fileName = null, folderPath = null;

    private Bitmap bitmap = null;

    public RecordStreamUtil(Context context, Bitmap bitmap, String artist, String title) {

        this.bitmap = bitmap;
        // A missing artist or title counts as empty, so the file still goes to the app folder.
        this.artist = artist != null ? artist : "";
        this.title = title != null ? title : "";

        // For example, artist "AC/DC" and title " Back_In " give "AC-DC-Back-In".
        this.fileName = toFileNamePart(this.artist) + "-" + toFileNamePart(this.title);
        this.folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getResources().getString(R.string.app_name) + "/";

        if (!new File(folderPath).exists()) {
            new File(folderPath).mkdirs();
        }

        if (this.bitmap != null) {

            Log.d(this.logTag, "RecordStreamUtil: bitmap var");
            saveImage(this.bitmap);
        } else {
            Log.d(this.logTag, "RecordStreamUtil: bitmap yok");
        }

        Log.d(this.logTag, "RecordStreamUtil:  " + this.fileName);
    }


    public void record(String f_url) throws Exception {

        Log.d(logTag, "record: ");

        // An existing file with the same name is overwritten, because FileOutputStream truncates
        // it.
        File file = new File(folderPath, fileName + ".mp3");

        URL url = new URL(f_url);
        InputStream is = url.openStream();

        FileOutputStream fout = new FileOutputStream(file.getPath());

        int i;

        try {
            // The copy goes one byte at a time. stopped is checked only after a byte is written,
            // so a stop set before the call still lets one byte through.
            do {
                i = is.read();
                if (i == -1)
                    break;
                fout.write(i);
            } while (!stopped);

            fout.flush();
        } finally {
            // Both streams are closed also when reading or writing fails.
            fout.close();

            is.close();
        }
    }

    public void saveImage(Bitmap bitmap) {

        if (bitmap == null) {
            return;
        }

        // The shared base name lets RecordAudioHelper pair this image with the recording in the
        // same folder.
        File pictureFile = new File(folderPath, fileName + ".jpeg");

        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            // Quality 100 is the highest JPEG setting. Failures are logged, and the image is
            // skipped.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            Log.d(logTag, "saveImage: " + pictureFile.getPath());
        } catch (Exception error) {
            Log.d(logTag, "saveImage: " + error.toString());
            error.printStackTrace();
        }
    }

    /**
     * Read by record() on another thread, so the field is volatile.
     */
    public void setStop(boolean stopped) {
        this.stopped = stopped;
        Log.d(logTag, "setStop: ");
    }

    /**
     * Turns underscores and both kinds of slash into hyphens so the value cannot add path levels,
     * then trims spaces at the ends.
     */
    private static String toFileNamePart(String value) {
        return value.replace("_", "-").replace('/', '-').replace('\\', '-').trim();
    }
}
