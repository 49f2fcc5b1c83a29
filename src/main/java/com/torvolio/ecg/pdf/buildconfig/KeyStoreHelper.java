package com.torvolio.ecg.pdf.buildconfig;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.security.KeyPairGenerator;
import java.security.KeyStore;

/**
 * The Android key store holding the RSA key pair ("OHQKeyStore") that encrypts the long-term keys
 * of paired devices on the phone. The pair is made on first use.
 */
public final class KeyStoreHelper {
    private KeyStoreHelper() {
    }

    /** Null when the key store or the key pair can't be had. */
    public static KeyStore loadKeyStore() {
        try {
            KeyStore store = KeyStore.getInstance("AndroidKeyStore");
            store.load(null);
            if (!store.containsAlias("OHQKeyStore")) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
                generator.initialize(new KeyGenParameterSpec.Builder("OHQKeyStore",
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                        .build());
                generator.generateKeyPair();
            }
            return store;
        } catch (Exception e) {
            return null;
        }
    }
}
