package com.dorvaza.utils;

import android.content.Context;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads downloaded songs, which are stored AES/CBC/PKCS5Padding encrypted: a 16-byte IV, then the
 * cipher text. The key is the SHA-256 digest of the passphrase.
 */
public class Encrypter {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static Encrypter instance;

    /**
     * The key; null until Init.
     */
    public SecretKeySpec _crypto;

    /**
     * This is synchronized so that two threads cannot create two instances.
     */
    public static synchronized Encrypter GetInstance() {
        if (instance == null) {
            instance = new Encrypter();
        }
        return instance;
    }

    public void Init(Context context, String passphrase) {
        try {
            // SHA-256 yields 32 bytes, so the key is a 256-bit AES key.
            byte[] key = MessageDigest.getInstance("SHA-256").digest(passphrase.getBytes(StandardCharsets.UTF_8));
            _crypto = new SecretKeySpec(key, "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The decrypted content of the encrypted file at filePath.
     */
    public InputStream GetDecryptedBlockData(String filePath) throws IOException, GeneralSecurityException {
        DataInputStream in = new DataInputStream(new FileInputStream(filePath));
        byte[] iv = new byte[16];
        // A file shorter than 16 bytes throws EOFException here.
        in.readFully(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // Init must have run first, because _crypto is null until then.
        cipher.init(Cipher.DECRYPT_MODE, _crypto, new IvParameterSpec(iv));
        // The returned stream decrypts as it is read and wraps the file stream, so closing it also
        // closes the file.
        return new CipherInputStream(in, cipher);
    }
}
