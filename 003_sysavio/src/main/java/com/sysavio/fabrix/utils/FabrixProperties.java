/*
 * Reads per-resource settings from Fabrix.properties in the /properties/ classpath folder through
 * a reader built once in the static initializer, and offers typed getters that turn failed lookups
 * into null or a caller default.
 */
package com.sysavio.fabrix.utils;

import com.ericsson.cms.prepack.common.ResourceConfigurationReader;

import org.apache.commons.lang3.StringUtils;

public class FabrixProperties {

    private static final String PROPERTIES_FOLDER = "/properties/";
    private static final String DEFAULT_PROPERTIES_FILE = "Fabrix.properties";

    public static final String CLIENT_RETRY_MAX = "client.retry.max";
    public static final String CLIENT_RETRY_INTERVAL_SECONDS = "client.retry.interval.seconds";

    private static ResourceConfigurationReader confReader;
    static {
        // Class.getResource returns null if the folder is absent, and calling getFile on it then
        // fails the class initialization.
        String folderPath = FabrixProperties.class.getResource(
                PROPERTIES_FOLDER).getFile();
        confReader = new ResourceConfigurationReader(folderPath, DEFAULT_PROPERTIES_FILE);
    }
    
    /**
     * Every exception from the reader becomes null, so a failed lookup looks the same as an unset
     * key.
     */
    private static String getProperty(String resourceName, String key) {
        try {
        return confReader.getResourceProperty(resourceName, key);
        } catch (Exception e){
            return null;
        }
    }
    
    public static Boolean getBooleanProperty(String resourceName, String key) {
        // Only the exact lowercase "true" gives TRUE; "TRUE", " true" or an unset key give FALSE.
        return "true".equals(getProperty(resourceName, key));
    }

    public static String getStringProperty(String resourceName, String key) {
        return getProperty(resourceName, key);
    }
    
    /**
     * Returns null for an unset or unparseable value; Integer.valueOf does not trim, so "12 " also
     * yields null.
     */
    public static Integer getIntegerProperty(String resourceName, String key) {
        try {
            String value = getProperty(resourceName, key);
            if(value==null){
                return null;
            }
            return Integer.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }
    
    /**
     * A blank value (null, "" or spaces) or an unparseable one such as "abc" returns defaultValue.
     */
    public static Integer getIntegerPropertyWithDefaultValue(String resourceName, String key, Integer defaultValue) {
        try {
            String value = getProperty(resourceName, key);
            if(StringUtils.isBlank(value)){
                return defaultValue;
            }
            return Integer.valueOf(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
    
    /**
     * Same rules as getIntegerProperty, parsed as a Long.
     */
    public static Long getLongProperty(String resourceName, String key) {
        try {
            String value = getProperty(resourceName, key);
            if(value==null){
                return null;
            }
            return Long.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
