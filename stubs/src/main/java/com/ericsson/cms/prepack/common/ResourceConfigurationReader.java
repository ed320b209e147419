/*
 * Stand-in for the prepack library's per-resource properties reader. getResourceProperty reads the
 * file anew on each call: "<resourceName>.<key>" if present, else "<key>", else null.
 */
package com.ericsson.cms.prepack.common;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;

public class ResourceConfigurationReader {
    private final File file;

    public ResourceConfigurationReader(String folder, String fileName) {
        this.file = new File(folder, fileName);
    }

    public String getResourceProperty(String resourceName, String key) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = Files.newInputStream(file.toPath())) {
            properties.load(in);
        }
        String value = resourceName == null ? null : properties.getProperty(resourceName + "." + key);
        return value != null ? value : properties.getProperty(key);
    }
}
