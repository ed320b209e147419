/*
 * Reads configuration values from a properties file found in a properties folder on the classpath.
 * The reader is built once, when the class loads. Every lookup goes through getProperty, which
 * turns any reader failure into a logged warning and an empty string. The integer getter builds on
 * that and falls back to a caller-given default when a value is missing, blank or not a number.
 */
package com.sysavio.workflow.device.mkio.utility;

import com.ericsson.cms.prepack.common.ResourceConfigurationReader;
import com.mediakind.neptune.common.log.TitleWoContextLogger;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class MkioProperties {
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(MkioProperties.class));
    private static final String DEFAULT_RESOURCE_NAME = "prepack-mkio";
    private static final String PROPERTIES_FOLDER = "/properties/";
    private static final String DEFAULT_PROPERTIES_FILE = "mkio.properties";

    public static final String CLIENT_RETRY_MAX = "client.retry.max";
    public static final String CLIENT_RETRY_INTERVAL_SECONDS = "client.retry.interval.seconds";

    private static ResourceConfigurationReader confReader;
    static {
        // getResource returns null when the folder is absent from the classpath; the getFile call
        // then fails inside this static block, and the class cannot be used.
        String folderPath = MkioProperties.class.getResource(PROPERTIES_FOLDER).getFile();
        confReader = new ResourceConfigurationReader(folderPath, DEFAULT_PROPERTIES_FILE);
    }
    
    private MkioProperties() {
        
    }

    private static String getProperty(String resourceName, String key) {
        try {
            return confReader.getResourceProperty(resourceName, key);
        } catch (Exception e) {
            logger.warn(String.format(
                    "Error occur when getting property: %s, for resource: %s.",
                    key, resourceName));
            return "";
        }
    }

    public static String getStringProperty(String resourceName, String key) {
        return getProperty(resourceName, key);
    }

    /**
     * Example: the value "3" gives 3, while a null or empty value, or text such as "3s" or " 3"
     * that Integer.valueOf rejects, gives defaultValue.
     */
    public static Integer getIntegerPropertyWithDefaultValue(String resourceName, String key,
            Integer defaultValue) {
        try {
            String value = getStringProperty(resourceName, key);
            if (StringUtils.isBlank(value)) {
                return defaultValue;
            }
            return Integer.valueOf(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
    
    public static String getDefaultResourceName() {
        return DEFAULT_RESOURCE_NAME;
    }
}
