/*
 * Key source that prefers a 256-bit AES/GCM key kept in the Android keystore under the alias
 * "<package name>.StringCipher", creating that key on first use. When no keystore key can be had,
 * it uses the key source of the StringCipher it wraps. The first key obtained is cached, so one
 * instance never switches keys.
 */
package com.brivolor.common.crypto;

import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchProviderException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * An AES/GCM key held in the Android keystore. Where there is no keystore for AES keys (before
 * API 23, or no "AndroidKeyStore" provider at all) it hands on the key of the default store it
 * wraps.
 */
public class KeystoreCipher implements StringCipher.KeySource {
    private static final String ANDROID_KEYSTORE = "AndroidKeyStore";

    private final Context context;
    private final StringCipher defaultStore;
    private SecretKey key;

    public KeystoreCipher(Context context, StringCipher defaultStore) {
        this.context = context;
        this.defaultStore = defaultStore;
    }

    @Override
    public synchronized SecretKey getKey() throws GeneralSecurityException, IOException {
        if (key == null) {
            // KeyGenParameterSpec exists only from API 23, so older devices never reach
            // loadKeystoreKey.
            SecretKey keystoreKey = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? loadKeystoreKey() : null;
            // A fallback key is cached as well, so this instance does not try the keystore again.
            key = keystoreKey != null ? keystoreKey : defaultStore.getKeySource().getKey();
        }
        return key;
    }

    /**
     * Returns null when the device has no Android keystore. The key is created on first use; it
     * accepts the caller's IV because StringCipher draws a random one for every value.
     */
    private SecretKey loadKeystoreKey() throws GeneralSecurityException, IOException {
        String alias = context.getPackageName() + ".StringCipher";
        try {
            KeyStore keyStore = KeyStore.getInstance(ANDROID_KEYSTORE);
            // The Android keystore has to be loaded, with no input stream, before its aliases can
            // be read.
            keyStore.load(null);
            if (keyStore.containsAlias(alias)) {
                // Entries in this keystore take no password, hence the null.
                return (SecretKey) keyStore.getKey(alias, null);
            }

            KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEYSTORE);
            generator.init(new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setKeySize(256)
                    .setRandomizedEncryptionRequired(false)
                    .build());
            return generator.generateKey();
        } catch (KeyStoreException | NoSuchProviderException e) {
            return null;
        }
    }
}
