package com.dorvaza.utils;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Map;

/**
 * Plays an encrypted file by reading from a decrypted stream opened once in the constructor.
 */
public class StreamDataSource implements DataSource {
    private String path;
    private InputStream inputStream;
    private long bytesRemaining;
    private long position;

    public StreamDataSource(Context context, String filePath) {
        this.path = filePath;
        this.position = 0;

        Encrypter crypt = Encrypter.GetInstance();
        // The shared Encrypter is initialised only on first use.
        if (crypt._crypto == null) {
            crypt.Init(context, "mp3download");
        }

        try {
            // If decryption fails, inputStream stays null and read() throws a
            // NullPointerException.
            this.inputStream = crypt.GetDecryptedBlockData(filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        try {

            RandomAccessFile file = new RandomAccessFile(this.path, "r");
            long length = file.length();
            file.close();

            this.position = dataSpec.position;
            // Byte counts come from the encrypted file's size on disk. A nonzero dataSpec.position
            // only changes the count; the stream is not skipped forward.
            this.bytesRemaining = dataSpec.length == C.LENGTH_UNSET ? length - dataSpec.position : dataSpec.length;

            if (bytesRemaining < 0) {
                throw new EOFException();
            }

        } catch (IOException e) {
            throw new FileDataSource.FileDataSourceException(e);
        }

        return bytesRemaining;
    }

    @Override
    public void addTransferListener(TransferListener transferListener) {

    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (bytesRemaining == 0) {
            return -1;
        } else {
            int bytesRead;
            try {
                // The cast is safe because the smaller value is at most readLength. bytesRemaining
                // is never decreased, so it only ends at -1 from the stream.
                bytesRead = inputStream.read(buffer, offset, (int) Math.min(bytesRemaining, readLength));
                // A -1 return at end of stream still gets added to position.
                position += bytesRead;
                return bytesRead;
            } catch (IOException e) {
                throw new FileDataSource.FileDataSourceException(e);
            }
        }
    }

    @Nullable
    @Override
    public Uri getUri() {
        return Uri.parse(path);
    }

    @Override
    public void close() {

    }

    @Override
    public Map getResponseHeaders() {
        return DataSource.super.getResponseHeaders();
    }

}
