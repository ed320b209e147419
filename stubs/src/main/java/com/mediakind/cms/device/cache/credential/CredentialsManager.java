/*
 * Stand-in for the device library's credential store: each credential is a file named
 * <resourceName><key> (e.g. "prepack-mkio.token") in the credentials folder. The folder is the system
 * property "credentials.folder", default /opt/external_credentials/.
 */
package com.mediakind.cms.device.cache.credential;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class CredentialsManager {
    public static final String FOLDER_PROPERTY = "credentials.folder";
    public static final String DEFAULT_FOLDER = "/opt/external_credentials/";

    private CredentialsManager() {
    }

    public static File getCredentialsFolder() {
        return new File(System.getProperty(FOLDER_PROPERTY, DEFAULT_FOLDER));
    }

    /** The trimmed file content, or null when there is no such file. */
    public static String getCredentialValue(String resourceName, String key) {
        File file = new File(getCredentialsFolder(), resourceName + key);
        if (!file.isFile()) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read credential " + file, e);
        }
    }
}
