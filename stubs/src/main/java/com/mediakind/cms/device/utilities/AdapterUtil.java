/*
 * Stand-in for the device library's adapter helpers. setupCertificate loads the key store, trust
 * store and the file holding their shared password from the credentials folder (see
 * CredentialsManager) and gives the client builder their key and trust managers for mutual TLS.
 */
package com.mediakind.cms.device.utilities;

import com.mediakind.cms.device.cache.credential.CredentialsManager;
import com.mediakind.neptune.common.http.CommonHttpClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManagerFactory;

public class AdapterUtil {
    private AdapterUtil() {
    }

    public static void setupCertificate(CommonHttpClient.CommonHttpClientBuilder builder, String keyStoreFile,
            String trustStoreFile, String storePassFile) {
        File folder = CredentialsManager.getCredentialsFolder();
        try {
            char[] password = new String(Files.readAllBytes(new File(folder, storePassFile).toPath()),
                    StandardCharsets.UTF_8).trim().toCharArray();
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(loadStore(new File(folder, keyStoreFile), password), password);
            builder.keyManagers(kmf.getKeyManagers());
            if (trustStoreFile != null && !trustStoreFile.trim().isEmpty()) {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(loadStore(new File(folder, trustStoreFile), password));
                builder.trustManagers(tmf.getTrustManagers());
            }
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("Cannot set up the client certificate: " + e.getMessage(), e);
        }
    }

    public static boolean isAuthenticationModeEnabled(List<String> modes, String mode) {
        for (String each : modes) {
            if (each != null && each.trim().equalsIgnoreCase(mode)) {
                return true;
            }
        }
        return false;
    }

    // The default type (PKCS12) also reads JKS files.
    private static KeyStore loadStore(File file, char[] password) throws IOException, GeneralSecurityException {
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = Files.newInputStream(file.toPath())) {
            store.load(in, password);
        }
        return store;
    }
}
