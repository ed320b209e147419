package com.sysavio.workflow.device.mkio.utility;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileUtil {
    private FileUtil() {

    }

    /**
     * Check whether the File Url starts with "file://".
     * 
     * @param url File URL
     * @return Boolean
     */
    public static boolean validateFileUrl(String url) {
        Pattern p = Pattern.compile("^file://");
        Matcher m = p.matcher(url);
        return m.find();
    }

}
