package com.sysavio.metadatamanager.specimpl.mstv2;

import com.sysavio.metadatamanager.specimpl.IdentifierBase;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/** MSTV2 implementation of Identifier class.
 *
 */
public class MSTV2Identifier extends IdentifierBase {

    /**
     * returns the identifier names with the TTV paths of their fields, as the mapping resource lists them
     * (one "identifier name=TTV path" line each)
     *
     * @return map of identifier name to TTV path
     */
    public Map<String, String> getTTVPaths() {
        Properties mapping = new Properties();
        try (InputStream in = new URL(getMappingResourceUrl()).openStream()) {
            mapping.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the MSTV2 mapping " + getMappingResourceUrl(), e);
        }
        Map<String, String> paths = new HashMap<String, String>();
        for (String name : mapping.stringPropertyNames()) {
            paths.put(name, mapping.getProperty(name).trim());
        }
        return paths;
    }

}
