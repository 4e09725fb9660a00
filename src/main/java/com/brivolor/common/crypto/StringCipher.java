/*
 * Encrypts and decrypts single strings with AES/GCM, using whatever key its KeySource supplies.
 * Each encrypt draws a fresh 12-byte IV and stores it in front of the sealed bytes, so the same
 * text gives different output every time; decrypt splits the two apart at that offset. A
 * decryption failure becomes null plus an optional analytics event, while an encryption failure
 * throws.
 */
package com.brivolor.common.crypto;

import android.util.Base64;

import com.brivolor.common.analytics.AnalyticsEvents;
import com.brivolor.common.analytics.AnalyticsTracker;
import com.brivolor.common.analytics.FirebaseAnalyticsProvider;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Encrypts strings for storage with AES/GCM under the key of its key source, as Base64 text of a
 * random 12-byte IV followed by the ciphertext and its authentication tag.
 */
public class StringCipher {
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_LENGTH_BITS = 128;
    /**
     * One generator is shared by all IVs.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Supplies the AES key; implemented by AppKeyProvider and KeystoreCipher.
     */
    public interface KeySource {
        SecretKey getKey() throws GeneralSecurityException, IOException;
    }

    private final KeySource keySource;

    public StringCipher(KeySource keySource) {
        this.keySource = keySource;
    }

    KeySource getKeySource() {
        return keySource;
    }

    /**
     * A null value stays null. Failing to encrypt is an error of the platform, not of the value,
     * so it throws instead of storing anything.
     */
    public String encrypt(String plain, AnalyticsTracker tracker) {
        if (plain == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A new IV for every value, because GCM must not reuse an IV under the same key.
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, keySource.getKey(), new GCMParameterSpec(TAG_LENGTH_BITS, iv));
            // doFinal appends the 16-byte tag, so "abc" (3 bytes) seals to 19 bytes.
            byte[] sealed = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));

            byte[] stored = new byte[IV_LENGTH + sealed.length];
            System.arraycopy(iv, 0, stored, 0, IV_LENGTH);
            System.arraycopy(sealed, 0, stored, IV_LENGTH, sealed.length);
            // Continuing the example, 12 + 19 = 31 bytes encode to 44 Base64 characters.
            return Base64.encodeToString(stored, Base64.NO_WRAP);
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException("Unable to encrypt value", e);
        }
    }

    /**
     * A null value stays null. A value that is not valid Base64, was made under another key or was
     * altered returns null and is reported to the tracker as "decrypt_failure".
     */
    public String decrypt(String cipherText, AnalyticsTracker tracker) {
        if (cipherText == null) {
            return null;
        }
        try {
            byte[] stored = Base64.decode(cipherText, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The IV is read from the first 12 bytes. Input shorter than 12 bytes makes
            // GCMParameterSpec throw IllegalArgumentException, which is caught below.
            cipher.init(Cipher.DECRYPT_MODE, keySource.getKey(), new GCMParameterSpec(TAG_LENGTH_BITS, stored, 0, IV_LENGTH));
            // doFinal checks the tag over the remaining bytes and throws on any mismatch, so a
            // wrong key or altered text never yields plaintext.
            byte[] plain = cipher.doFinal(stored, IV_LENGTH, stored.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IOException | IllegalArgumentException e) {
            // Without a tracker, the null result is the only sign of the failure.
            if (tracker != null) {
                Map<String, Object> event = AnalyticsEvents.createEvent("decrypt_failure");
                event.put("error", e.getClass().getSimpleName());
                tracker.logEvent(FirebaseAnalyticsProvider.NAME, event);
            }
            return null;
        }
    }
}
