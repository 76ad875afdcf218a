/*
 * Feeds ExoPlayer bytes from a file that an Encrypter decrypts into an InputStream. The
 * constructor prepares the Encrypter once and opens the decrypted stream. open skips it to the
 * requested position and sets how many bytes read may return. close drops the stream, so the next
 * open decrypts again from the start. I/O and decryption errors are wrapped as
 * FileDataSourceException.
 */
package com.dorvaza.utils;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.common.io.ByteStreams;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.GeneralSecurityException;
import java.util.Map;

/**
 * Plays an encrypted file by reading from a decrypted stream opened in the constructor, and
 * opened again by an open() that follows close().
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
        // Init runs only while the shared instance has no crypto object, so later sources reuse
        // the first setup.
        if (crypt._crypto == null) {
            crypt.Init(context, "mp3download");
        }

        try {
            // If decryption fails, inputStream stays null and open() tries again, failing with
            // the error.
            this.inputStream = crypt.GetDecryptedBlockData(filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        try {
            if (inputStream == null) {
                inputStream = Encrypter.GetInstance().GetDecryptedBlockData(path);
            }

            // Only the size is needed here, so the file is closed at once.
            RandomAccessFile file = new RandomAccessFile(this.path, "r");
            long length = file.length();
            file.close();

            this.position = dataSpec.position;
            // Byte counts come from the encrypted file's size on disk. The decrypted stream is
            // skipped forward to dataSpec.position.
            ByteStreams.skipFully(inputStream, dataSpec.position);
            // For example, a 5000-byte file opened at position 1000 with length unset gives 4000.
            // A position past the end gives a negative count and EOFException.
            this.bytesRemaining = dataSpec.length == C.LENGTH_UNSET ? length - dataSpec.position : dataSpec.length;

            if (bytesRemaining < 0) {
                throw new EOFException();
            }

        } catch (IOException e) {
            throw new FileDataSource.FileDataSourceException(e);
        } catch (GeneralSecurityException e) {
            throw new FileDataSource.FileDataSourceException(new IOException(e));
        }

        return bytesRemaining;
    }

    @Override
    public void addTransferListener(TransferListener transferListener) {

    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        // Once bytesRemaining reaches 0, this returns -1, ExoPlayer's end-of-input value, without
        // touching the stream.
        if (bytesRemaining == 0) {
            return -1;
        } else {
            int bytesRead;
            try {
                // The cast is safe because the smaller value is at most readLength.
                bytesRead = inputStream.read(buffer, offset, (int) Math.min(bytesRemaining, readLength));
                // A short read is normal. Only counted bytes move position and bytesRemaining, and
                // a -1 from the stream passes through unchanged.
                if (bytesRead != -1) {
                    position += bytesRead;
                    bytesRemaining -= bytesRead;
                }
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
    public void close() throws IOException {
        if (inputStream != null) {
            inputStream.close();
            // Setting null makes the next open decrypt the file afresh, so its skip starts from
            // byte 0.
            inputStream = null;
        }
    }

    @Override
    public Map getResponseHeaders() {
        return DataSource.super.getResponseHeaders();
    }

}
