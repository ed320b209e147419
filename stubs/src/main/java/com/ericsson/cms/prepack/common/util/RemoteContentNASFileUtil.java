/* Stand-in for the prepack library's shared-storage file access; here plain local files in UTF-8. */
package com.ericsson.cms.prepack.common.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class RemoteContentNASFileUtil {
    private RemoteContentNASFileUtil() {
    }

    /** Writes (replaces) the file, creating missing parent folders. */
    public static boolean writeFile(String path, String content) throws IOException {
        File file = new File(path);
        if (file.getParentFile() != null) {
            Files.createDirectories(file.getParentFile().toPath());
        }
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return true;
    }

    public static String getFileContent(String path) throws IOException {
        File file = new File(path);
        if (!file.isFile()) {
            throw new FileNotFoundException("No such file: " + path);
        }
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
