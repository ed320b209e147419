/*
 * Reads device settings from envivio.properties in the classpath properties folder, which is
 * located once when the class loads. Every lookup goes through the one shared reader. Any
 * exception raised while reading is logged and becomes an empty string. The integer helper returns
 * the caller's default when the value is blank or is not a number.
 */
package com.sysavio.workflow.device.envivio.utility;

import com.ericsson.cms.prepack.common.ResourceConfigurationReader;
import com.mediakind.neptune.common.log.TitleWoContextLogger;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class EnvivioProperties {
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(EnvivioProperties.class));
    private static final String PROPERTIES_FOLDER = "/properties/";
    private static final String DEFAULT_PROPERTIES_FILE = "envivio.properties";
	public static final String CLIENT_RETRY_MAX = "client.retry.max";
    public static final String CLIENT_RETRY_INTERVAL_SECONDS = "client.retry.interval.seconds";
    private static ResourceConfigurationReader confReader;

    static {
        // The properties folder must be on the classpath; otherwise getResource returns null and
        // class initialization fails.
        String folderPath = EnvivioProperties.class.getResource(PROPERTIES_FOLDER).getFile();
        confReader = new ResourceConfigurationReader(folderPath, DEFAULT_PROPERTIES_FILE);
    }

    private EnvivioProperties() {
    }

    private static String getProperty(String resourceName, String key) {
        String value;
        try {
            value = confReader.getResourceProperty(resourceName, key);
        } catch (Exception e) {
            // Only the key and the resource name are logged, not the exception itself.
            logger.warn(String.format("Error occur when getting property: %s, for resource: %s.", key, resourceName));
            // Callers cannot tell a failed lookup from a property that is set to an empty value.
            return "";
        }
        return value;
    }

    public static String getStringProperty(String resourceName, String key) {
        return getProperty(resourceName, key);
    }

    public static Integer getIntegerPropertyWithDefaultValue(String resourceName, String key, Integer defaultValue) {
        String value = "";
        try {
            value = getStringProperty(resourceName, key);
            // If the value is not set, then use the default value.
            if (StringUtils.isBlank(value)) {
                return defaultValue;
            }
            // Integer.valueOf does not trim, so "12" gives 12, while "abc" or " 12" fall back to
            // defaultValue.
            return Integer.valueOf(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
