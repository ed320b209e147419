package com.sysavio.workflow.device.envivio.utility;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileUtil {
    private FileUtil() {
    }

    public static boolean validateFileUrl(String url) {
        Pattern p = Pattern.compile("^file://");
        Matcher m = p.matcher(url);
        return m.find();
    }
}
