/*
 * Supplies StringCipher's default AES key. On first use it creates 32 random bytes and stores them
 * as Base64 in a private preferences file. Later calls reuse the key cached in memory.
 */
package com.brivolor.common.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's own 256-bit AES key, kept in the private preferences file "app_key" and created on
 * first use.
 */
public class AppKeyProvider implements StringCipher.KeySource {
    private static final String PREFERENCES_NAME = "app_key";
    private static final String KEY_PREFERENCE = "key";
    /**
     * 32 bytes give the 256-bit key size.
     */
    private static final int KEY_LENGTH = 32;

    private final Context context;
    private SecretKey key;

    /**
     * Only keeps the context: an Application passes itself here before its base context exists.
     */
    public AppKeyProvider(Context context) {
        this.context = context;
    }

    /**
     * A new key is written with commit(), so it is on disk before anything encrypted under it.
     */
    @Override
    public synchronized SecretKey getKey() {
        // The method is synchronized, so two threads on first use cannot each create and store a
        // different key.
        if (key == null) {
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            String encoded = preferences.getString(KEY_PREFERENCE, null);
            byte[] keyBytes;
            if (encoded == null) {
                keyBytes = new byte[KEY_LENGTH];
                new SecureRandom().nextBytes(keyBytes);
                preferences.edit().putString(KEY_PREFERENCE, Base64.encodeToString(keyBytes, Base64.NO_WRAP)).commit();
            } else {
                // Once a key is stored it is read back on every start. Values encrypted under an
                // earlier key stop decrypting if that preference is replaced or removed, because a
                // new key is then created.
                keyBytes = Base64.decode(encoded, Base64.NO_WRAP);
            }
            key = new SecretKeySpec(keyBytes, "AES");
        }
        return key;
    }
}
